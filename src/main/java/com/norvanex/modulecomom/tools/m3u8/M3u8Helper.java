package com.norvanex.modulecomom.tools.m3u8;

import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.PortUtils;
import com.norvanex.modulebase.server.FileServer;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays a sniffed playlist from a local copy: relative segment and key URIs are resolved against
 * the playlist's URL, the text is saved in the temp folder and served on 127.0.0.1.
 */
public class M3u8Helper {

    private static final Pattern URI_ATTR = Pattern.compile("URI=\"([^\"]+)\"");

    /** Port of the server over the temp folder; 0 until it has started. */
    private static int port;

    /** The local URL of the saved copy, or url itself when no server could be started. */
    public static synchronized String buildPlayUrl(String url, String m3u8Content) {
        File dir = new File(FileUtils.getTempDir());
        File file = new File(dir, Md5Utils.md5(url) + ".m3u8");
        FileUtils.writeString(file, absolutize(url, m3u8Content));
        if (port == 0) {
            int freePort = PortUtils.findFreePort(10625, 21011);
            try {
                new FileServer(freePort, dir).start();
            } catch (IOException e) {
                e.printStackTrace();
                return url;
            }
            port = freePort;
        }
        return "http://127.0.0.1:" + port + file.getAbsolutePath();
    }

    private static String absolutize(String base, String content) {
        StringBuilder sb = new StringBuilder();
        for (String line : content.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#")) {
                Matcher m = URI_ATTR.matcher(line);
                if (m.find()) {
                    line = line.substring(0, m.start(1)) + resolve(base, m.group(1)) + line.substring(m.end(1));
                }
            } else if (!line.isEmpty()) {
                line = resolve(base, line);
            }
            sb.append(line).append('\n');
        }
        return sb.toString();
    }

    private static String resolve(String base, String ref) {
        try {
            return new URL(new URL(base), ref).toString();
        } catch (MalformedURLException e) {
            return ref;
        }
    }
}
