/*
 * Work run on its own thread for each entry in a bulk download. Video entries skip probing and
 * post a FallbackRunnable. Other entries get a HEAD request whose final address replaces the
 * entry's address, and whose Content-Type and Content-Length headers give an extension, size and
 * MIME type before a SizeReadyRunnable is posted to the UI thread. Any failure is printed and ends
 * the task without starting a download.
 */
package com.norvanex.modulefunc.sniffresult;

import com.norvanex.modulebase.beans.VideoFormat;
import com.norvanex.modulebase.file.FileTypeChecker;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.HttpUtils;
import com.norvanex.modulebase.sniff.model.BaseMedia;
import com.norvanex.modulebase.sniff.model.SniffedMedia;

import java.util.List;
import java.util.Map;

class VideoProbeTask implements Runnable {
    /**
     * Used only to reach its activity for runOnUiThread and the host calls.
     */
    final SniffResultDialog owner;
    final SniffedMedia videoInfo;
    final String path;

    VideoProbeTask(SniffResultDialog owner, SniffedMedia videoInfo, String path) {
        this.owner = owner;
        this.videoInfo = videoInfo;
        this.path = path;
    }

    @Override
    public void run() {
        try {
            if (videoInfo.getType() != BaseMedia.Type.VIDEO) {
                try {
                    HttpUtils.HeadResponse headRequestResponse = HttpUtils.head(videoInfo.getUrl());
                    String realUrl = headRequestResponse.getRealUrl();
                    // Replaced before posting so SizeReadyRunnable guesses the file name from the
                    // final address.
                    videoInfo.setUrl(realUrl);
                    Map<String, List<String>> headerMap = headRequestResponse.getHeaders();
                    if (headerMap != null && headerMap.containsKey("Content-Type")) {
                        // The header list's string form, such as [video/mp4], is what format
                        // detection receives.
                        VideoFormat videoFormat = FileTypeChecker.detectFormat(realUrl,
                                headerMap.get("Content-Type").toString());
                        // Without these headers, or with a non-numeric length, nothing is posted
                        // for the entry.
                        if (headerMap.containsKey("Content-Length") && headerMap.get("Content-Length").size() > 0) {
                            try {
                                long size = Long.parseLong(headerMap.get("Content-Length").get(0));
                                videoInfo.setExtension(videoFormat.getExtension());
                                videoInfo.setSize(size);
                                String type = "";
                                try {
                                    type = FileUtils.getMimeType(videoFormat.getExtension());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                String finalType = type;
                                // A one-second pause on this worker thread; each entry has its own
                                // thread, so the pauses overlap rather than add up.
                                Thread.sleep(1000);
                                owner.activity.runOnUiThread(new SizeReadyRunnable(this, finalType, size));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                owner.activity.runOnUiThread(new FallbackRunnable(this));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
