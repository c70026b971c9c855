package com.norvanex.modulebase.model.resource.type;

/**
 * Where a sniffed resource was found: XIUTAN is the request sniffer.
 */
public enum ResourceSource {
    XIUTAN
}
