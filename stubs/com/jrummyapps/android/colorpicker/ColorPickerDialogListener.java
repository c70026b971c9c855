package com.jrummyapps.android.colorpicker;

/**
 * Stand-in for the colour picker library's listener. Callers use either the shrunk names a/b or
 * the full names onColorSelected/onDialogDismissed; each pair forwards to the other, so an
 * implementation overrides one of them.
 */
public interface ColorPickerDialogListener {

    default void a(int dialogId, int color) {
        onColorSelected(dialogId, color);
    }

    default void b(int dialogId) {
        onDialogDismissed(dialogId);
    }

    default void onColorSelected(int dialogId, int color) {
        a(dialogId, color);
    }

    default void onDialogDismissed(int dialogId) {
        b(dialogId);
    }
}
