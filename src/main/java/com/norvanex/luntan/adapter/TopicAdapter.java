/*
 * RecyclerView adapter that shows topic names, with a divider marking the selected topic. Each
 * bind attaches a TopicClickListener for that position. A tap reports the topic id to the
 * callback. TopicSelectRunnable then builds, on a pool thread, a copy of the list with only the
 * tapped entry selected. TopicUpdateRunnable, on the UI thread, copies that list back into topics
 * and refreshes. topics and context are package-visible so those classes can read them, and
 * context must be an Activity.
 */
package com.norvanex.luntan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.luntan.R;
import com.norvanex.luntan.beans.Login;
import com.norvanex.modulefunc.activitys.BaseApplication;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {
    /**
     * The reference is final, but TopicUpdateRunnable clears and refills the contents, so the list
     * passed in must be mutable.
     */
    final List<Login.DataDTO.TopicDTO> topics;
    final Context context;

    TopicClickCallback listener;

    public TopicAdapter(List<Login.DataDTO.TopicDTO> data_list, Context context, TopicClickCallback listener) {
        this.topics = data_list;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topiv, parent, false);
        return new TopicViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull TopicViewHolder holder, int position) {
        holder.titleText.setText(topics.get(position).getName());
        // isSelected() controls the divider. Both branches are set because holders are recycled.
        if(topics.get(position).isSelected()){
            holder.divider.setVisibility(View.VISIBLE);
        }else {
            holder.divider.setVisibility(View.GONE);
        }

        if(BaseApplication.getInstance().isNightMode()){
            holder.titleText.setTextColor(Color.WHITE);
        }else {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.nightgraytext_black));
        }
        // The listener stores the position at bind time; each selection ends with
        // notifyDataSetChanged, which rebinds the rows with current positions.
        holder.titleText.setOnClickListener(new TopicClickListener(this, position));
    }


    @Override
    public int getItemCount() {
        return topics.size();
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        View divider;

        public TopicViewHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            divider = itemView.findViewById(R.id.v_bottom);
        }
    }

    /**
     * Receives getId() of the tapped topic, not its position.
     */
    public interface TopicClickCallback{
        public void onTopicClick(int topicId);
    }

}
