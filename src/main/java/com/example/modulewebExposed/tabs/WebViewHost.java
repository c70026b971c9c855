/*
 * Public VideoSniffer subclass that only passes its BrowserHost to the superclass constructor.
 */
package com.example.modulewebExposed.tabs;

import com.norvanex.modulewebbase.webcontainer.BrowserHost;

import custom.VideoSniffer;

public class WebViewHost extends VideoSniffer {
    public WebViewHost(BrowserHost browserHost) {
        super(browserHost);
    }
}
