/*
 * Shows search engines as RecyclerView rows, each with an icon loaded through ImageLoader and a
 * name. The row whose position equals the index selected in SearchEngines gets the highlight
 * color. Tapping a row passes its position to the Context cast to BrowserHost. The adapter keeps
 * the list it is given rather than a copy, so edits to that list reach the screen only through the
 * usual notify calls.
 */
package com.norvanex.modulesearch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.modulenetrequest.net.ImageLoader;
import com.norvanex.modulesearch.R;
import com.norvanex.modulewebbase.utils.SearchEngines;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;

import java.util.ArrayList;

public class SearchEngineAdapter extends RecyclerView.Adapter<SearchEngineAdapter.ViewHolder> {

    private final ArrayList<SearchEnigneBean> dataList;
    /**
     * This Context is used for image loading, colors, the SearchEngines lookup and the click cast.
     * If it is not a BrowserHost, each tap throws a ClassCastException, which is caught and
     * printed.
     */
    private final Context context;

    public SearchEngineAdapter(ArrayList<SearchEnigneBean> data_list, Context mct) {
        dataList=data_list;
        context=mct;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yj_search_engine_list, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The adapter position is both compared with the selected index in SearchEngines and passed to
     * selectSearchEngine. Rows are therefore taken to be in the same order as the engines there.
     */
    @Override
    public void onBindViewHolder(@NonNull SearchEngineAdapter.ViewHolder holder, int position) {
        ImageLoader.getInstance().loadUrl(context,dataList.get(position).getIcon(),holder.icon,5);
        holder.name.setText(dataList.get(position).getName());
        // The currently selected engine is highlighted
        if(position== SearchEngines.getInstance(context).getSelectedPos()){
            holder.name.setTextColor(context.getResources().getColor(R.color.holo_green_dark));
        }else{
            holder.name.setTextColor(context.getResources().getColor(R.color.left_fonts_color));
        }

        // The listener keeps the position it had at bind time, so a row that moves without being
        // rebound reports its old position.
        holder.background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ((BrowserHost)context).selectSearchEngine(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void clear() {
    }



    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        LinearLayout background;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            name = itemView.findViewById(R.id.tv_name);
            background=itemView.findViewById(R.id.ll_bg);

        }

    }


}
