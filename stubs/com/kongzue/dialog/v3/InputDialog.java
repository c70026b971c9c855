package com.kongzue.dialog.v3;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;

/**
 * Stand-in for the DialogV3 library's input dialog: a message dialog with an EditText whose text
 * the ok listener receives.
 */
public class InputDialog extends BaseDialog<InputDialog> {
    private final EditText input;

    private InputDialog(AppCompatActivity activity) {
        super(activity);
        input = new EditText(activity);
        input.setSingleLine();
        setOkButton(android.R.string.ok);
    }

    public static InputDialog build(AppCompatActivity activity) {
        return new InputDialog(activity);
    }

    public static InputDialog show(AppCompatActivity activity, String title, String message) {
        return build(activity).setTitle(title).setMessage(message).showLater();
    }

    public InputDialog setInputText(String text) {
        input.setText(text);
        input.setSelection(input.length());
        return this;
    }

    public InputDialog setHintText(int hintId) {
        input.setHint(hintId);
        return this;
    }

    public InputDialog setOkButton(int textId, OnInputDialogButtonClickListener listener) {
        return setOkButton(context.getString(textId), listener);
    }

    public InputDialog setOkButton(String text, OnInputDialogButtonClickListener listener) {
        return setOkButton(text, (dialog, v) -> listener.onClick(dialog, v, input.getText().toString()));
    }

    @Override
    protected View createContent() {
        return input;
    }
}
