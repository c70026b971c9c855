/*
 * Builds a dialog with a title, two text fields and up to two buttons from a builder whose setters
 * only store values until create() inflates the layout. create() fills the fields from the stored
 * text and hints, hides a field or button on marker values or missing text, and wires the buttons
 * to the caller's DialogInterface listeners with the new dialog. The builder and the dialog both
 * keep references to the created fields, so the builder's getters and immediate setters read or
 * change what the dialog shows.
 */
package com.norvanex.modulebase.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norvanex.modulebase.R;

public class TwoEditDialog extends Dialog {

    public TwoEditDialog(Context context) {
        super(context);
    }

    /**
     * create() uses this constructor, with R.style.Dialog as the theme.
     */
    public TwoEditDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Each dialog keeps its own fields, assigned by the create() call that built it.
     */
    private EditText urlEdit,nameEdit;

    /**
     * Returns null until the builder's create() has assigned the field.
     */
    public EditText getUrlEdit() {
        return urlEdit;
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class TwoEditDialogBuilder {
        private Context context;
        private String title;
        private String urlText = "";
        private String nameText = "";
        /**
         * The hints are static, so a hint set through any builder carries over to every builder
         * created later in the process, until it is set again.
         */
        private static CharSequence urlHint;
        private static CharSequence nameHint;
        private String positiveText;
        private String negativeText;
        private View contentView;
        private EditText urlEdit, nameEdit;

        private DialogInterface.OnClickListener
                positiveListener, negativeListener;

        public TwoEditDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * Null before create(); after it, this is the same EditText that the dialog shows.
         */
        public EditText getUrlEdit() {
            return urlEdit;
        }

        public TwoEditDialogBuilder setUrlText(String url) {
            urlText = url;
            return this;
        }

        public TwoEditDialogBuilder setNameText(String title) {
            nameText = title;
            return this;
        }

        /**
         * Unlike setUrlText, this also changes a dialog that already exists; the stored value
         * matters only for a later create().
         */
        public TwoEditDialogBuilder setUrlTextImmediately(String url) {
            urlText = url;
            urlEdit.setText(url);
            return this;
        }

        public TwoEditDialogBuilder setNameTextImmediately(String title) {
            nameText = title;
            nameEdit.setText(title);
            return this;
        }

        /**
         * Reads the live field, so it returns what the user typed rather than the value given to
         * setUrlText.
         */
        public String getUrlText() {
            return urlEdit.getText().toString();
        }

        public String getNameText() {
            return nameEdit.getText().toString();
        }

        public TwoEditDialogBuilder setTitleRes(int title) {
            // Resolves the resource through Context.getText and keeps it as a String.
            this.title = (String) context.getText(title);
            return this;
        }


        public TwoEditDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TwoEditDialogBuilder setUrlHint(String url) {
            urlHint = url;
            return this;
        }


        public TwoEditDialogBuilder setNameHint(String title) {
            nameHint = title;
            return this;
        }

        /**
         * Set a custom content view for the Dialog.
         */
        public TwoEditDialogBuilder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public TwoEditDialogBuilder setPositiveButton(int positiveButtonText,
                                                      DialogInterface.OnClickListener listener) {
            this.positiveText =
                    (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        public TwoEditDialogBuilder setPositiveButton(String positiveButtonText,
                                                      DialogInterface.OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public TwoEditDialogBuilder setNegativeButton(int negativeButtonText,
                                                      DialogInterface.OnClickListener listener) {
            this.negativeText =
                    (String) context.getText(negativeButtonText);
            this.negativeListener = listener;
            return this;
        }

        public TwoEditDialogBuilder setNegativeButton(String negativeButtonText,
                                                      DialogInterface.OnClickListener listener) {
            this.negativeText = negativeButtonText;
            this.negativeListener = listener;
            return this;
        }


        /**
         * Create the custom dialog
         */
        public TwoEditDialog create() {
            // Builds the dialog and assigns the edit fields. Call it before any
            // ...Immediately setter or text getter.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final TwoEditDialog dialog = new TwoEditDialog(context, R.style.Dialog);
            // Inflated without a parent, so its layout params come from the addContentView call
            // that follows.
            final View layout = inflater.inflate(R.layout.twoedit_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // Each field is stored in both the dialog and the builder, so a second create() on the
            // same builder points the builder at the newer dialog's fields.
            dialog.nameEdit = nameEdit = (EditText) layout.findViewById(R.id.down_name);
            nameEdit.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    // Enter on key-down in either field clicks the positive button, which runs its
                    // listener as if it were tapped; other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((TextView) layout.findViewById(R.id.positiveButton)).performClick();
                        return true;
                    }
                    return false;
                }
            });

            dialog.urlEdit = urlEdit = (EditText) layout.findViewById(R.id.down_url);
            urlEdit.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                        ((TextView) layout.findViewById(R.id.positiveButton)).performClick();
                        return true;
                    }
                    return false;
                }
            });

            // Hints are applied only when non-empty; otherwise the layout's own hints stay.
            if (!TextUtils.isEmpty(nameHint)) {
                nameEdit.setHint(nameHint);
            }

            if (!TextUtils.isEmpty(urlHint)) {
                urlEdit.setHint(urlHint);
            }

            // The exact text "not show" hides the field. An empty value, the default, leaves the
            // layout's text, and any other value is filled in.
            if (urlText.equals("not show")) {
                urlEdit.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(urlText)) {
                urlEdit.setText(urlText);
            }

            if (nameText.equals("not show")) {
                nameEdit.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(nameText)) {
                nameEdit.setText(nameText);
            }


            // set the positive button text and it's listener
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton))
                        .setText(positiveText);
                // A null listener leaves the visible button without a click handler here. The
                // listener is not followed by a dismiss, so it has to close the dialog itself if
                // that is wanted.
                if (positiveListener != null) {
                    layout.findViewById(R.id.positiveButton)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    // The listener receives the dialog built by this create() call
                                    // and BUTTON_POSITIVE as the button index.
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the negative button text and it's listener
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                // The same rule applies to the negative button: it is hidden when no text was set,
                // otherwise labelled, and its listener receives BUTTON_NEGATIVE.
                if (negativeListener != null) {
                    layout.findViewById(R.id.negativeButton)
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog,
                                            DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // create the dialog with the custom view
            dialog.setContentView(layout);
            // The dialog is returned unshown, so the caller must call show() on it.
            return dialog;
        }
    }
}
