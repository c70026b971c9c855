package com.norvanex.modulewebbase.webcontainer;

import java.util.List;

/**
 * The user's choice of sites whose videos keep the page's own player instead of the app's.
 */
public interface WebVideoControl {

    List<String> getHosts();
}
