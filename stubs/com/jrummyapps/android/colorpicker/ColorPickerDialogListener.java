package com.jrummyapps.android.colorpicker;

/**
 * Stand-in for the colour picker library's listener: told the colour chosen in the dialog with the
 * given id, and that the dialog closed.
 */
public interface ColorPickerDialogListener {

    void onColorSelected(int dialogId, int color);

    void onDialogDismissed(int dialogId);
}
