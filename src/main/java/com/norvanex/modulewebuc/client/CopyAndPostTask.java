package com.norvanex.modulewebuc.client;

import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Map;

class CopyAndPostTask implements Runnable {
    final MediaPlayerImpl owner;
    final String finalS;
    final SuperPlayerView videoview;
    final Map  headers;

    CopyAndPostTask(MediaPlayerImpl owner, String finalS, SuperPlayerView videoview, Map headers) {
        this.owner = owner;
        this.finalS = finalS;
        this.videoview = videoview;
        this.headers = headers;
    }

    @Override
    public void run() {
        try {

            File input = new File(finalS.replace("file://", ""));
            // The copy is named after the MD5 of the whole source URL plus .m3u8, so the same URL
            // always maps to the same temp file and a later play overwrites the earlier copy.
            String m3u8url = FileUtils.getTempDir() + "/" + Md5Utils.md5(finalS) + ".m3u8";
            File output   = new File(m3u8url);
            FileChannel inputStream = new FileInputStream(input).getChannel();
            FileChannel outputStream = new FileOutputStream(output).getChannel();
            if (outputStream != null) {
                try {
                    // Position 0 with the source size copies the whole file in one call; an
                    // IOException returns early, after the finally block has closed both channels.
                    outputStream.transferFrom(inputStream,0,inputStream.size());
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (inputStream != null)
                        inputStream.close();
                    if (outputStream != null)
                        outputStream.close();
                }
            }
            // The server start and the view update are posted to the application handler rather
            // than run on this worker thread.
            BaseApplication.getInstance().getHandler().post(new LocalServerTask(this,output,m3u8url));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
