package com.github.ikidou.fragmentBackHandler;

/**
 * Stand-in for the shrunk name under which some callers implement FragmentBackHandler.
 */
public interface b extends FragmentBackHandler {
}
