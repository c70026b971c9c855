package com.github.ikidou.fragmentBackHandler;

/**
 * Stand-in for the FragmentBackHandler library's interface: a fragment that may consume the back
 * press (returns true when it did).
 */
public interface FragmentBackHandler {
    boolean onBackPressed();
}
