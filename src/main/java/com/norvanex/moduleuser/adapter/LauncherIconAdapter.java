/*
 * Lists light-app entries and installs one when its icon is tapped and the dialog is confirmed.
 * Installing maps the item's url code through getUrlByCode to a SettingsStore key and stores true
 * under it. It then removes the row from the shared list, calls resetSavedFlag on
 * LauncherIconManager and posts a non-sticky UpdateGridFirstEvent. The context must be an
 * AppCompatActivity for the dialog cast.
 */
package com.norvanex.moduleuser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulefunc.search.TabPreviewDialog;
import com.norvanex.modulenetrequest.net.ImageLoader;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.helper.LauncherIconManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class LauncherIconAdapter extends RecyclerView.Adapter<LauncherIconAdapter.LauncherIconViewHolder> {
    /**
     * This is the caller's list, not a copy; installing removes entries from it.
     */
    private final ArrayList<LauncherIconBean> items;
    private final Context context;
    private final TabPreviewDialog.ItemChangeListener callback;

    /**
     * Order matters: getUrlByCode indexes into this array, and the order is not sorted by code
     * (index 1 holds LIGHT_APP_7, index 2 LIGHT_APP_1).
     */
    static String[] urls = new String[]{
            SettingsStore.LIGHT_APP_0,
            SettingsStore.LIGHT_APP_7,
            SettingsStore.LIGHT_APP_1,
            SettingsStore.LIGHT_APP_2,
            SettingsStore.LIGHT_APP_8,
            SettingsStore.LIGHT_APP_9,
            SettingsStore.LIGHT_APP_12
    };

    // Maps a light app code to its settings key; null for unknown codes.
    public static String getUrlByCode(String code) {
        // Codes are compared as exact strings. For example, "8" gives index 4, which is
        // LIGHT_APP_8, while "3" or "08" leave -1 and return null.
        int apppace = -1;
        if (TextUtils.equals(code, "0")) {
            apppace = 0;
        } else if (TextUtils.equals(code, "2")) {
            apppace = 3;
        } else if (TextUtils.equals(code, "1")) {
            apppace = 2;
        } else if (TextUtils.equals(code, "7")) {
            apppace = 1;
        } else if (TextUtils.equals(code, "8")) {
            apppace = 4;
        } else if (TextUtils.equals(code, "9")) {
            apppace = 5;
        } else if (TextUtils.equals(code, "12")) {
            apppace = 6;
        }
        if (apppace == -1) {
            return null;
        }
        return urls[apppace];
    }

    public LauncherIconAdapter(ArrayList<LauncherIconBean> data_list,
                               Context context,
                               TabPreviewDialog.ItemChangeListener callback) {
        items = data_list;
        this.context = context;
        this.callback = callback;
    }

    @NonNull
    @Override
    public LauncherIconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drag_light_app, parent, false);
        return new LauncherIconViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull LauncherIconViewHolder holder, int position) {
        // A null title clears both text and icon, so a recycled row does not show an earlier item.
        LauncherIconTitleBean title = items.get(position).getTitle();
        if (null != title) {
            String longtitle = title.getTitle();
            holder.titleView.setText(longtitle);
            if (!TextUtils.isEmpty(title.getImg())) {
                // getIdentifier returns 0 when no drawable has that name. An empty img skips
                // loading and clears the icon.
                ImageLoader.getInstance().loadResource(context, this.context.getResources().getIdentifier(title.getImg(), "drawable", this.context.getPackageName()), holder.iconView, 30);
            } else {
                holder.iconView.setImageDrawable(null);
            }
        } else {
            holder.titleView.setText("");
            holder.iconView.setImageDrawable(null);
        }
        // The listener captures this bind's position; notifyDataSetChanged after a removal rebinds
        // rows with updated positions.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.show((AppCompatActivity) context, "提示", "确认安装此轻应用吗，不消耗任何流量？").setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        try {
                            // An unknown code makes getUrlByCode return null. Any exception from
                            // the lookup or the store is swallowed, so the row is still removed
                            // even when no key was written.
                            SettingsStore.putBoolean(getUrlByCode(items.get(position).getUrl()), true);
                        } catch (Exception e) {
                        }
                        items.remove(position);
                        notifyDataSetChanged();
                        LauncherIconManager.getInstance(context).resetSavedFlag();
                        EventBus.getDefault().post(new UpdateGridFirstEvent());
                        return false;
                    }
                });
            }
        });

    }

    @Override
    public int getItemCount() {
        // There is no null guard, so items must be non-null before the adapter is attached.
        return items.size();
    }

    public void release() {
    }


    public class LauncherIconViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        public LauncherIconViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.civ_img);
            titleView = itemView.findViewById(R.id.item_title);
        }

    }

}
