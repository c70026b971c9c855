/*
 * Declares the operations that a tab or header bar offers to the rest of the screen. These cover
 * access to its root view and heights, adding, removing and selecting tabs, its title text and
 * icon, switching between light, dark and incognito colours, the bookmark view, the first button,
 * and wiring up the bottom controller callback. Only the signatures are declared here.
 */
package com.norvanex.modulecolorful.tab;

import android.view.View;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.callback.BottomControllerCallback;

public interface TabBarView {
    /**
     * In BaseTabBarView this returns -1 until the top bar has been laid out with a nonzero height.
     */
    int getTopHeight();

    View getView();

    void setVisibility(int visibility);

    void addTab();

    void setOnClickListener(View.OnClickListener onClickListener);

    void initHome();

    void destory();

    void initTabView();

    void tabViewRemove(int position);

    String getText();

    void setText(String title);

    void selectTab();

    void setIcon(HomeActivityEvent homeActivityEvent);

    void setCallback(BottomControllerCallback callback);

    void setNewTabButtonNumber(int size, int number);

    void setmBackgroundColor(int startColor);

    void changetoBlack();

    void changetoLight();

    int getHeight();

    void iconChangetoLight();

    void iconChangetoBlack();

    void setBgColorWithIncoginito();

    void addBookMarkView();

    void setFirstButtonVisibility(BaseBottom.FirstButtonTag firstViewTag);
}
