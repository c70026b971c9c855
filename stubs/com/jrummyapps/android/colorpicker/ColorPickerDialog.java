package com.jrummyapps.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

/**
 * Stand-in for the colour picker library's dialog (the library needs the support library, which is not
 * served), built through newBuilder()...create().
 * It shows a grid of colour swatches (the starting colour first when it is not among them); a tap
 * reports the colour with the dialog id and closes the dialog, and closing reports the dismissal.
 */
public class ColorPickerDialog extends DialogFragment {
    private static final int[] SWATCHES = {Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
            Color.RED, 0xFFFF9800, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA,
            0xFF795548};
    private static final String COLOR = "color", TITLE = "title", ID = "id";
    private ColorPickerDialogListener listener;

    public static Builder newBuilder() {
        return new Builder();
    }

    public void setColorPickerDialogListener(ColorPickerDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int start = args.getInt(COLOR);
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(4);
        grid.setPadding(size / 4, size / 4, size / 4, 0);
        boolean listed = Color.alpha(start) == 0;
        for (int color : SWATCHES) {
            listed |= color == start;
        }
        if (!listed) {
            addSwatch(grid, start, size);
        }
        for (int color : SWATCHES) {
            addSwatch(grid, color, size);
        }
        return new AlertDialog.Builder(getActivity()).setTitle(args.getInt(TITLE)).setView(grid).create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDialogDismissed(getArguments().getInt(ID));
        }
    }

    private void addSwatch(GridLayout grid, int color, int size) {
        View swatch = new View(getActivity());
        swatch.setBackgroundColor(color);
        swatch.setOnClickListener(v -> {
            if (listener != null) {
                listener.onColorSelected(getArguments().getInt(ID), color);
            }
            dismiss();
        });
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(size / 8, size / 8, size / 8, size / 8);
        grid.addView(swatch, params);
    }

    /** Builds the dialog from its starting colour, title and dialog id. */
    public static final class Builder {
        private final Bundle args = new Bundle();

        public Builder setColor(int color) {
            args.putInt(COLOR, color);
            return this;
        }

        public Builder setDialogTitle(int titleId) {
            args.putInt(TITLE, titleId);
            return this;
        }

        public Builder setDialogId(int dialogId) {
            args.putInt(ID, dialogId);
            return this;
        }

        /** Option of the full picker; the swatch stand-in has no use for it. */
        public Builder setDialogType(int option) {
            return this;
        }

        /** Option of the full picker; the swatch stand-in has no use for it. */
        public Builder setShowAlphaSlider(boolean option) {
            return this;
        }

        /** Option of the full picker; the swatch stand-in has no use for it. */
        public Builder setAllowPresets(boolean option) {
            return this;
        }

        public ColorPickerDialog create() {
            ColorPickerDialog dialog = new ColorPickerDialog();
            dialog.setArguments(new Bundle(args));
            return dialog;
        }
    }
}
