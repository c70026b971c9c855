package browser.utils;

import com.google.gson.Gson;
import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulebase.file.FileUtils;

import java.io.File;
import java.util.Locale;

/**
 * Reads an unpacked extension: its manifest.json and the _locales messages for the device language.
 */
public class VellaNexCrxMainFestUtil {

    /** manifest.json in the extension folder, or null when there is none. */
    public static File getManifestFile(File dir) {
        File file = new File(dir, "manifest.json");
        return file.isFile() ? file : null;
    }

    /**
     * _locales/&lt;lang&gt;/messages.json for the device locale ("zh_CN", then "zh"), falling back to
     * English; null when the extension has no such file.
     */
    public static File getLocalesFile(File dir) {
        Locale locale = Locale.getDefault();
        String[] names = {locale.toString(), locale.getLanguage(), "en"};
        for (String name : names) {
            File file = new File(dir, "_locales/" + name + "/messages.json");
            if (file.isFile()) {
                return file;
            }
        }
        return null;
    }

    /** The manifest as a bean with the locale messages attached, or null when it is not valid JSON. */
    public static VellaNexCrxBean parse(String manifest, File localeFile) {
        try {
            VellaNexCrxBean bean = new Gson().fromJson(manifest, VellaNexCrxBean.class);
            if (bean != null && localeFile != null) {
                bean.setLocalesString(FileUtils.readString(localeFile));
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }
}
