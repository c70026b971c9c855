package com.norvanex.modulecomom;

import com.norvanex.modulecomom.tools.m3u8.M3u8Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.*;

/**
 * A sniffed playlist is played from a local copy whose segment and key links point back at the
 * playlist's server.
 */
@RunWith(RobolectricTestRunner.class)
public class M3u8HelperTest {

    private static String fetch(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            // The body is read inside the try-with-resources block, before the response is closed.
            return response.body().string();
        }
    }

    @Test
    public void localCopyLinksSegmentsAndKeysToThePlaylistsServer() throws Exception {
        String playlist = "#EXTM3U\r\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x1\r\n"
                + "#EXTINF:10,\r\n"
                + "seg1.ts\r\n"
                + "#EXTINF:10,\r\n"
                + "/hls/seg2.ts?t=9\r\n"
                + "#EXTINF:10,\r\n"
                + "https://other.cn/seg3.ts\r\n"
                + "#EXT-X-ENDLIST";
        String local = M3u8Helper.buildPlayUrl("https://cdn.cn/v/index.m3u8?token=1", playlist);
        assertTrue(local, local.startsWith("http://127.0.0.1:"));
        // The CRLF input comes back with plain LF line endings and a newline after the last line,
        // and the quoted key URI is resolved like a segment.
        assertEquals("#EXTM3U\n"
                + "#EXT-X-KEY:METHOD=AES-128,URI=\"https://cdn.cn/v/key.bin\",IV=0x1\n"
                + "#EXTINF:10,\n"
                + "https://cdn.cn/v/seg1.ts\n"
                + "#EXTINF:10,\n"
                + "https://cdn.cn/hls/seg2.ts?t=9\n"
                + "#EXTINF:10,\n"
                + "https://other.cn/seg3.ts\n"
                + "#EXT-X-ENDLIST\n", fetch(local));

        // A second playlist is served by the same server.
        String other = M3u8Helper.buildPlayUrl("https://b.cn/x/list.m3u8", "#EXTM3U\nlow/1.ts\n");
        assertEquals(local.substring(0, local.indexOf('/', 8)), other.substring(0, other.indexOf('/', 8)));
        assertEquals("#EXTM3U\nhttps://b.cn/x/low/1.ts\n", fetch(other));
    }
}
