/*
 * Runs off the UI thread to mark only the tapped position as selected in a copy of the adapter's
 * topics, then posts that copy to the UI thread for TopicUpdateRunnable to apply.
 */
package com.norvanex.luntan.adapter;

import android.app.Activity;

import com.norvanex.luntan.beans.Login;

import java.util.ArrayList;

class TopicSelectRunnable implements Runnable{

    final TopicClickListener owner;
    TopicSelectRunnable(TopicClickListener owner){
        this.owner = owner;
    }
    @Override
    public void run() {
        // Only the references are copied, so setSelected changes the adapter's own entries.
        // Example: three topics with position 1 become false, true, false.
        ArrayList<Login.DataDTO.TopicDTO> topicDTOS =new ArrayList<>(owner.owner.topics);
        for (int i = 0; i < topicDTOS.size(); i++) {
            if (i == owner.position) {
                topicDTOS.get(i).setSelected(true);
            }else {
                topicDTOS.get(i).setSelected(false);
            }
        }
        ((Activity) owner.owner.context).runOnUiThread(new TopicUpdateRunnable(this, topicDTOS));
    }
}
