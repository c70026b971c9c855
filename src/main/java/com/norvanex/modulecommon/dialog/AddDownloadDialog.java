/*
 * AddDownloadDialog keeps one instance for each Context, and each show call builds a new dialog
 * view. The fields are filled from the arguments, and the Callback hears about typing and each
 * button press. Every button reads the field text at the moment it is pressed, not the values that
 * were passed in.
 */
package com.norvanex.modulecommon.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norvanex.modulecommon.R;

/**
 * Asks for the address, file name and folder of a download. Type 0 adds a new task; any other
 * type is about a link already known and also offers open, copy and share.
 */
public class AddDownloadDialog {
    /**
     * The last instance handed out; it is replaced whenever a different Context asks for one.
     */
    private static AddDownloadDialog instance;
    private final Context context;

    public interface Callback {
        /** The address as it is being typed. */
        void onInput(String text);

        void onOpen(String url);

        void onConfirm(String url, String path, String name);

        void onCopy(String url);

        void onShare(String url);
    }

    private AddDownloadDialog(Context context) {
        this.context = context;
    }

    public static synchronized AddDownloadDialog getInstance(Context context) {
        // Contexts are compared by identity, so any other Context gets a new instance.
        if (instance == null || instance.context != context) {
            instance = new AddDownloadDialog(context);
        }
        return instance;
    }

    /**
     * size may be empty or null, and then its row is hidden; note that onConfirm later receives
     * path before name, the opposite of this parameter order.
     */
    public void show(String url, String name, String path, String size, Callback callback, int type) {
        View view = View.inflate(context, R.layout.dialog_add_download, null);
        EditText urlEdit = view.findViewById(R.id.et_url);
        EditText nameEdit = view.findViewById(R.id.et_name);
        EditText pathEdit = view.findViewById(R.id.et_path);
        TextView sizeView = view.findViewById(R.id.tv_size);
        urlEdit.setText(url);
        nameEdit.setText(name);
        pathEdit.setText(path);
        sizeView.setText(size);
        sizeView.setVisibility(TextUtils.isEmpty(size) ? View.GONE : View.VISIBLE);
        // The listener is added after the fields are filled, so the initial text does not fire
        // onInput.
        urlEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                callback.onInput(s.toString());
            }
        });
        // The dialog from show() is kept so that the open and share actions can close it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.add_download)
                .setView(view)
                .setPositiveButton(R.string.sure, (d, which) -> callback.onConfirm(
                        urlEdit.getText().toString(), pathEdit.getText().toString(), nameEdit.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
        // Type 0 hides the open, copy and share row.
        view.findViewById(R.id.ll_actions).setVisibility(type == 0 ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.tv_open).setOnClickListener(v -> {
            dialog.dismiss();
            callback.onOpen(urlEdit.getText().toString());
        });
        // Copy leaves the dialog open, while open and share dismiss it before calling back.
        view.findViewById(R.id.tv_copy).setOnClickListener(v -> callback.onCopy(urlEdit.getText().toString()));
        view.findViewById(R.id.tv_share).setOnClickListener(v -> {
            dialog.dismiss();
            callback.onShare(urlEdit.getText().toString());
        });
    }
}
