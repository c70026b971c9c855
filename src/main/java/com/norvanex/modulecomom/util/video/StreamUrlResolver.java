package com.norvanex.modulecomom.util.video;

import android.text.TextUtils;

import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulecomom.tools.m3u8.M3u8Helper;

/**
 * The URL the built-in player and the downloader use for a sniffed video: the local copy of its
 * playlist when one was captured, else the sniffed URL.
 */
public class StreamUrlResolver {

    public static String resolve(UpdateInputEvent video) {
        if (TextUtils.isEmpty(video.getM3u8Content())) {
            return video.getUrl();
        }
        return M3u8Helper.buildPlayUrl(video.getUrl(), video.getM3u8Content());
    }
}
