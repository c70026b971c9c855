package com.norvanex.modulemovie.ui.activitys;

import android.os.Bundle;

import com.norvanex.modulebase.events.SearchVipEvent;
import com.norvanex.modulecommon.activitys.LightApp;

import org.greenrobot.eventbus.EventBus;

/**
 * The VIP code page: the light-app screen on the address that openVipCode hands over as a sticky
 * SearchVipEvent.
 */
public class LightVipCode extends LightApp {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SearchVipEvent event = EventBus.getDefault().removeStickyEvent(SearchVipEvent.class);
        if (event != null) {
            getIntent().putExtra("url", event.getUrl());
        }
        super.onCreate(savedInstanceState);
    }
}
