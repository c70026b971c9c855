package com.norvanex.modulebase.beans;

/**
 * The server's app-update reply, parsed with Gson and handed to the update callback as is.
 */
public class UpdateBean {
}
