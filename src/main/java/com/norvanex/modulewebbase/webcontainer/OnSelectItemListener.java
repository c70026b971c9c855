package com.norvanex.modulewebbase.webcontainer;

/**
 * Implemented by the activity that shows the long-press menu for images and links of a page. x
 * and y are where the press began, type is the WebView.HitTestResult code.
 */
public interface OnSelectItemListener {

    void onImageSelected(int x, int y, int type, String url);

    void onAnchorSelected(int x, int y, int type, String url);
}
