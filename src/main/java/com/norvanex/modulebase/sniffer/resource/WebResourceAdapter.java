package com.norvanex.modulebase.sniffer.resource;

/**
 * Handed along with a sniffed request by the WebView core that saw it, so the host can reach
 * that core's view of the resource. Each core supplies its own implementation.
 */
public interface WebResourceAdapter {
}
