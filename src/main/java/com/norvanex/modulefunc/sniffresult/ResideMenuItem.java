package com.norvanex.modulefunc.sniffresult;

/**
 * A tile of the classic drawer's menu page.
 */
public class ResideMenuItem extends MenuItemBean {

    public ResideMenuItem(String title, int icon, int id) {
        super(title, icon, id);
    }
}
