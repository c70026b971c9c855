package com.norvanex.modulewebbase.impls;

import com.norvanex.modulewebbase.webcontainer.WebContainer;

/**
 * A tab implementation (YjWebViewBase and its subclasses), as held in the tab lists.
 */
public interface YjWebViewImpls extends WebContainer {
}
