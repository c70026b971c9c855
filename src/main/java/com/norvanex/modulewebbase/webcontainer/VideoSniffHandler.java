package com.norvanex.modulewebbase.webcontainer;

import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.events.VideoInputEvent;

import java.util.ArrayList;

/**
 * Collects the videos sniffed on pages and offers the best one for the app's mini player.
 */
public interface VideoSniffHandler {

    /**
     * Pages (hosts) whose videos are played by the app's player.
     */
    void setCachedVideoUrl(String hosts);

    String getCachedVideoUrl();

    ArrayList<UpdateInputEvent> getVideos();

    void handleVideoInput(VideoInputEvent event);

    void reset();
}
