/*
 * Applies a prepared topic list on the UI thread: it replaces the adapter's list contents with it
 * and calls notifyDataSetChanged so the rows rebind.
 */
package com.norvanex.luntan.adapter;

import java.util.ArrayList;

class TopicUpdateRunnable implements Runnable{

    final TopicSelectRunnable owner;
    final ArrayList topicDTOS;

    TopicUpdateRunnable(TopicSelectRunnable owner, ArrayList topic){
        this.owner = owner;
        topicDTOS = topic;
    }

    @Override
    public void run() {
        owner.owner.owner.topics.clear();
        owner.owner.owner.topics.addAll(topicDTOS);
        owner.owner.owner.notifyDataSetChanged();
    }
}
