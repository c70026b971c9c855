/*
 * Click handler for one topic row: reports the topic's id to the adapter's callback at once, then
 * hands the selection update to a pool thread through TopicSelectRunnable.
 */
package com.norvanex.luntan.adapter;

import android.view.View;

import com.geek.thread.GeekThreadPools;

class TopicClickListener implements View.OnClickListener{

    final TopicAdapter owner;
    final int position;

    TopicClickListener(TopicAdapter owner, int position){
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        owner.listener.onTopicClick(owner.topics.get(position).getId());
        GeekThreadPools.executeWithGeekThreadPool(new TopicSelectRunnable(this));
    }
}
