package com.example.modulewebExposed.host;

import com.example.modulewebExposed.tabs.TabController;

/**
 * A screen that drives its tabs through a TabController (the main screen).
 */
public interface TabControllerOwner {

    TabController getTabController();
}
