package com.kongzue.dialog.interfaces;

/**
 * Stand-in for the DialogV3 library's dismiss listener: called once the dialog has closed.
 */
public interface OnDismissListener {
    void onDismiss();
}
