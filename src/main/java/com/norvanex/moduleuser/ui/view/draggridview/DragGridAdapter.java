/*
 * Binds a list of LauncherIconBean items to grid cells, each with a title, subtitle, icon and
 * delete button. Taps on a cell or its delete button are reported to an OnItemActionListener with
 * the cell's current adapter position. The cell whose item id equals selectedPosition gets a
 * shared highlight drawable. The icon source is chosen from the title's img string and the item
 * id: an http URL or drawable name for id -1, a mipmap for names starting with "bd", and a file
 * path otherwise.
 */
package com.norvanex.moduleuser.ui.view.draggridview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.norvanex.modulebase.file.ShapeUtils;
import com.norvanex.modulenetrequest.net.ImageLoader;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

public class DragGridAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The caller's list is held by reference, so later changes to it show up after the adapter is
     * notified.
     */
    private ArrayList<LauncherIconBean> items; //数据集合
    private int pendingPosition = -1;
    private LayoutInflater inflater;
    private final OnItemActionListener listener;

    /**
     * Compared with each item's id, not with its list position, to decide which cell is
     * highlighted.
     */
    private int selectedPosition;

    /**
     * Only stores the value; cells repaint on their next bind, so the caller must notify the
     * adapter.
     */
    public void setSelectedPosition(int select) {
        this.selectedPosition = select;
    }

    public DragGridAdapter(Context context, ArrayList<LauncherIconBean> lists, int pos, OnItemActionListener callBack) {

        this.items = lists;
        this.context = context;
        this.selectedPosition = pos;
        listener = callBack;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    /**
     * Created lazily, and one instance is shared by every highlighted cell.
     */
    ShapeDrawable selectedDrawable;

    private ShapeDrawable getSelectedDrawable() {
        if (selectedDrawable == null)
            selectedDrawable = ShapeUtils.createShape(10, 0x5C738FFE);
        return selectedDrawable;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof GridViewHolder) {
            final GridViewHolder holder = (GridViewHolder) viewHolder;
            // Both branches set the background, so a recycled holder never keeps an earlier
            // highlight.
            if (selectedPosition == items.get(position).getId()) {
                holder.itemBackground.setBackground(getSelectedDrawable());
            } else
                holder.itemBackground.setBackgroundResource(0);

            holder.itemBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the holder's current adapter position, so a moved item reports its new position.
                    int current = holder.getAdapterPosition();
                    if (current != RecyclerView.NO_POSITION) {
                        listener.onItemClick(current);
                    }
                }
            });

            // The delete button is made visible on every cell.
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("iv_delete", "iv_delete");
                    // NO_POSITION is returned while the holder is being removed or is waiting for
                    // layout; a tap in that state is dropped.
                    int current = holder.getAdapterPosition();
                    if (listener != null && current != RecyclerView.NO_POSITION) {
                        listener.onItemDelete(current);
                    }
                }
            });
            LauncherIconTitleBean title = items.get(position).getTitle();
            // A null title clears the text and icon left from this holder's previous bind.
            if (title != null) {
                String longtitle = title.getTitle();
                holder.titleView.setText(longtitle);
                holder.titleView.setTextColor(title.getColortitle());
                holder.subtitleView.setText(title.getStitle());
                holder.subtitleView.setTextColor(title.getColorstitle());
                if (!TextUtils.isEmpty(title.getImg())) {
                    // Id -1 marks items whose img is either an http URL loaded by Glide or the
                    // name of a drawable resource; getIdentifier() returns 0 when no drawable has
                    // that name.
                    if (items.get(position).getId() == -1) {
                        if (title.getImg().startsWith("http")) {
                            Glide.with(holder.iconView.getContext()).load(title.getImg()).into(holder.iconView);
                        } else {
                            ImageLoader.getInstance().loadResource(context,
                                    context.getResources().getIdentifier(title.getImg(), "drawable", context.getPackageName()),
                                    holder.iconView,
                                    30);
                        }

                    } else {

                        // A name starting with "bd" maps to a mipmap named "icon_" plus the name,
                        // so "bd1" loads icon_bd1. Clearing Glide first stops an earlier load into
                        // this recycled view from overwriting it.
                        if (title.getImg().startsWith("bd")) {
                            try {
                                Glide.with(holder.iconView.getContext()).clear(holder.iconView);
                                holder.iconView.setImageResource(context.getResources().getIdentifier("icon_" + title.getImg(), "mipmap", context.getPackageName()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Any other img is read as a file path; decodeFile() returns null
                                // when the file cannot be decoded.
                                Bitmap myBitmap = BitmapFactory.decodeFile(title.getImg(), null);
                                ImageLoader.getInstance().loadBitmapDirect(context, myBitmap, holder.iconView, 30);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }
                // Visibility is decided separately from loading. An empty img hides the icon and
                // shows the subtitle, a "bd" name shows both, and anything else shows the icon in
                // place of the subtitle. INVISIBLE keeps the icon's space, and an empty img leaves
                // the previous image in the view, only hidden.
                if (TextUtils.isEmpty(title.getImg())) {
                    holder.iconView.setVisibility(View.INVISIBLE);
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else if (title.getImg().startsWith("bd")) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.titleView.setText("");
                holder.subtitleView.setText("");
                holder.iconView.setImageDrawable(null);
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes whenever it moves.
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating without a parent drops any layout params declared on the item layout's root
        // element.
        View view = LayoutInflater.from(context).inflate(R.layout.grid_sc_item, null);

        return new GridViewHolder(view);
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, subtitleView;
        ImageView iconView, deleteView;
        View itemBackground;

        public GridViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            subtitleView = itemView.findViewById(R.id.tv_simple);
            iconView = itemView.findViewById(R.id.civ_img);
            itemBackground = itemView.findViewById(R.id.cl_bg);
            deleteView = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Receives the adapter positions of tapped cells and tapped delete buttons.
     */
    public interface OnItemActionListener {
        void onItemClick(int position);

        void onItemDelete(int position);
    }
}
