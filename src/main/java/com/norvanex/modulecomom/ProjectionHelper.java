/*
 * Sends a media address to a DLNA player through ActivityLauncher.openDlna. Addresses that are not
 * http or https are treated as local file paths. Such a file is served first by a LocalFileServer
 * on a random port, and the address is rewritten to point at this device's Wi-Fi IP. project sets
 * the context field that projectUrl then uses for toasts and launching.
 */
package com.norvanex.modulecomom;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.RandomUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulecomom.server.LocalFileServer;

import java.io.File;
import java.io.IOException;

public class ProjectionHelper {


    /**
     * Set only by project; if projectUrl is called directly, it uses the context from the last
     * project call, or null if there was none.
     */
    private Context context;

    public void project(String mUrl, String name, Context context) {
        this.context = context;
        projectUrl(mUrl, name);
    }

    public void projectUrl(String mUrl, String name) {
        if (TextUtils.isEmpty(mUrl)) {
            Toast.makeText(context, "投屏功能暂不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!mUrl.startsWith("https://") && !mUrl.startsWith("http://")) {
            // Serve the local file over a temporary HTTP server
            int port = RandomUtils.randomInt(10625, 21011);
            LocalFileServer fileServer = new LocalFileServer(port, new File(mUrl.replace("file://", "")));
            try {
                fileServer.start();
            } catch (IOException e) {
                e.printStackTrace();
                // If the server fails to start, the same "unavailable" toast is shown and nothing
                // is launched.
                Toast.makeText(context, "投屏功能暂不可用", Toast.LENGTH_SHORT).show();
                return;
            }
            mUrl = "http://" + AppUtils.getWifiIpAddress(BaseApplication.getInstance()) + ":" + port + mUrl.replace("file://", "");
        }
        ActivityLauncher.openDlna(context, mUrl);

    }

}
