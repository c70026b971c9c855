package com.kongzue.dialog.interfaces;

/**
 * Stand-in for the DialogV3 library's menu listener: called with the chosen item's text and index.
 */
public interface OnMenuItemClickListener {
    void onClick(String text, int index);
}
