package com.norvanex.modulebase.events;

/**
 * Bookmarks changed; bookmark lists reload.
 */
public class UpdateFragmentBook {
}
