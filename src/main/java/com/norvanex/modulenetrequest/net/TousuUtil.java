/*
 * Shows a dialog where the user writes a reason, then posts it together with name to the server.
 * activity and name are fixed at construction, while contentView, dialog and reasonView stay null
 * until the first show. That first show runs initDialog, which inflates the layout and builds the
 * dialog, then bindViews, which finds the text field inside that layout, so the two must run in
 * that order. The submit button trims the typed text and sends it with OkHttp, and the outcome
 * appears as a toast on the UI thread. Later calls to show reuse the same dialog, so the text
 * typed before stays in the field.
 */
package com.norvanex.modulenetrequest.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Complaint dialog: the user writes why name (a search result, a blocking feature, ...) is
 * wrong, and the complaint is posted to the server (form fields context and liyou).
 */
public class TousuUtil {

    private final Activity activity;
    private final String name;
    private View contentView;
    private AlertDialog dialog;
    private EditText reasonView;

    public TousuUtil(Activity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    public void initDialog() {
        contentView = activity.getLayoutInflater().inflate(R.layout.netrequest_tousu, null);
        dialog = new AlertDialog.Builder(activity)
                .setView(contentView)
                .setPositiveButton(R.string.tousu_submit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The text is read at click time; a reason of only spaces is sent as "".
                        submit(reasonView.getText().toString().trim());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public void bindViews() {
        // Searches the view inflated by initDialog, so it needs initDialog to have run first.
        reasonView = contentView.findViewById(R.id.et_tousu);
    }

    public void show() {
        show(activity.getString(R.string.tousu_title));
    }

    public void show(String title) {
        // Builds the dialog only once; every later call reuses it.
        if (dialog == null) {
            initDialog();
            bindViews();
        }
        // Set on every call so show(String) can retitle a dialog that already exists.
        dialog.setTitle(title);
        dialog.show();
    }

    private void submit(String reason) {
        FormBody body = new FormBody.Builder()
                .add("context", name == null ? "" : name)
                .add("liyou", reason)
                .build();
        Request request = new Request.Builder().url(ApiUrls.whiteSetUrl()).post(body).build();
        // OkHttp runs these callbacks on a background thread, so each toast is posted through
        // runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "Submit failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Read before the response is closed; any non-2xx status shows the same failure
                // toast as a network error.
                final boolean ok = response.isSuccessful();
                response.close();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            Toast.makeText(activity, R.string.tousu, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(activity, "Submit failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
