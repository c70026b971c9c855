package com.norvanex.modulebase.events;

/**
 * Cloud bookmarks were fetched; local bookmark lists reload.
 */
public class UpdateLocalBookEventGetYun {
}
