package com.norvanex.modulebase.file;

import android.webkit.MimeTypeMap;

import com.norvanex.modulebase.beans.VideoFormat;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Decides resource types from file extensions (lowercase, without the dot).
 */
public class FileTypeChecker {

    private static final List<String> VIDEO = Arrays.asList("mp4", "m3u8", "flv", "f4v", "ts", "avi",
            "mkv", "mov", "wmv", "rmvb", "rm", "webm", "3gp", "m4v", "mpg", "mpeg");
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "flac", "ogg",
            "wma", "ape", "amr", "opus");
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp",
            "ico", "svg");

    /**
     * The media format named by the Content-Type, else the URL's extension (empty when it has
     * none), so pictures and other files get one too. contentType may come wrapped as a header
     * list, e.g. "[video/mp4]", and may carry parameters ("; charset=...").
     */
    public static VideoFormat detectFormat(String url, String contentType) {
        String mime = contentType.replace("[", "").replace("]", "").split(";")[0].trim().toLowerCase(Locale.ROOT);
        // HLS playlists have several MIME names, not all known to MimeTypeMap.
        String ext = mime.contains("mpegurl") ? "m3u8" : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        VideoFormat format = formatOf(ext);
        return format != null ? format : new VideoFormat(FileUtils.getExtension(url));
    }

    private static VideoFormat formatOf(String ext) {
        return ext != null && isMediaType(ext) ? new VideoFormat(ext) : null;
    }

    /**
     * value may be a bare extension ("mp3") or a URL or file name ending in one.
     */
    public static boolean isAudio(String value) {
        return AUDIO.contains(value.toLowerCase(Locale.ROOT)) || isAudioUrl(value);
    }

    public static boolean isAudioUrl(String url) {
        return AUDIO.contains(FileUtils.getExtension(url));
    }

    /**
     * Video or audio.
     */
    public static boolean isMediaType(String extension) {
        String ext = extension.toLowerCase(Locale.ROOT);
        return VIDEO.contains(ext) || AUDIO.contains(ext);
    }

    /**
     * Images, which helper web views do not load.
     */
    public static boolean isBlockedType(String extension) {
        return IMAGE.contains(extension.toLowerCase(Locale.ROOT));
    }
}
