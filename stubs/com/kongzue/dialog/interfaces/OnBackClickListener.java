package com.kongzue.dialog.interfaces;

/**
 * Stand-in for the DialogV3 library's back-key listener: returning true consumes the back press,
 * false lets the dialog handle it as usual.
 */
public interface OnBackClickListener {
    boolean onBackClick();
}
