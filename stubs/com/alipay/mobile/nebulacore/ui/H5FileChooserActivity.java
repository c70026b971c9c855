package com.alipay.mobile.nebulacore.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Stand-in for mPaaS Nebula's H5FileChooserActivity: picks a file for a page's file input and
 * broadcasts it locally as "FILE_CHOOSER_RESULT" with the extra "fileUri" (null when nothing was
 * picked). The extra "acceptTypes" (String[] of MIME types) narrows the choice; the extra
 * "isCaptureEnabled" is not acted on: the system chooser lists whatever pickers are installed.
 */
public class H5FileChooserActivity extends Activity {
    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        String[] types = getIntent().getStringArrayExtra("acceptTypes");
        if (types != null && types.length > 0 && types[0] != null && !types[0].isEmpty()) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, types);
        }
        try {
            startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICK);
        } catch (RuntimeException e) {
            deliver(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        deliver(resultCode == RESULT_OK && data != null ? data.getData() : null);
    }

    private void deliver(Uri uri) {
        Intent result = new Intent("FILE_CHOOSER_RESULT");
        result.putExtra("fileUri", uri);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
        finish();
    }
}
