package com.norvanex.modulebase.events;

/**
 * Home icons changed; the icon grid reloads.
 */
public class UpdateGridFirstEvent {
}
