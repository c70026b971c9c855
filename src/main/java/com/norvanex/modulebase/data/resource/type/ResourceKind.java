package com.norvanex.modulebase.data.resource.type;

/**
 * How a resource URL reached the host: XIUTAN from the request sniffer, JIEXI from a parse
 * page, BROWSERSURE from the WebView's own media player, JS from a page script.
 */
public enum ResourceKind {
    XIUTAN, JIEXI, BROWSERSURE, JS
}
