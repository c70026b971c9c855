/*
 * Reads a user script's header lines to pull out the name, version, description and the include
 * and match patterns. After one second it opens the install dialog with them through the
 * activity's uiHandler. It runs off the caller's thread because ScriptInstallCallback submits it
 * to a thread pool.
 */
package browser.ui.activities;

import android.text.TextUtils;

class ScriptMetadataParser implements Runnable {
    final ScriptInstallCallback callback;
    final String res;

    ScriptMetadataParser(ScriptInstallCallback callback, String res) {
        this.callback = callback;
        this.res = res;
    }

    @Override
    public void run() {
        String[] res2 = res.split("\n");
        String name = "";
        String des = "";
        StringBuilder match = new StringBuilder();
        // reads the userscript header until the first line of code
        for (int i = 0; i < res2.length; i++) {
            // For // @name  My Script, removing the tag, the spaces and the slashes leaves
            // MyScript; a later // @version 1.2 appends to give MyScript1.2, so the version must
            // follow the name to be kept.
            if (res2[i].contains("@name ")) {
                name = res2[i].replace("@name", "");
                name = name.replaceAll(" ", "");
                name = name.replaceAll("/", "");
            } else if (res2[i].contains("@description")) {
                // The description keeps its inner spaces; only slashes are dropped and the ends
                // trimmed.
                des = res2[i].replace("@description", "");
                des = des.replaceAll("/", "").trim();
            } else if (res2[i].contains("@version")) {
                String version = res2[i].replace("@version", "");
                version = version.replaceAll(" ", "");
                version = version.replaceAll("/", "");
                name = name + version;
            } else if (res2[i].contains("@include")) {
                String[] splitContent = res2[i].split("@include");
                if (splitContent.length > 1) {
                    if (match.length() != 0)
                        match.append(",");
                    final String str = splitContent[splitContent.length - 1].trim();
                    match.append(str);
                }

            } else if (res2[i].contains("@match")) {
                String[] splitContent = res2[i].split("@match");
                if (splitContent.length > 1) {
                    if (match.length() != 0)
                        match.append(",");
                    final String str = splitContent[splitContent.length - 1].trim();
                    match.append(str);
                }
            } else if (!TextUtils.isEmpty(res2[i]) && !res2[i].contains("//")) {
                break;
            }
        }
        final String finalName = name;
        final String finalDes = des;
        callback.homeActivity.uiHandler.postDelayed(new ScriptInstallDialogRunnable(this, finalName, finalDes, match), 1000);
    }
}
