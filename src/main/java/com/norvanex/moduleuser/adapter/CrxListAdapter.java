/*
 * Lists extension entries (CrxNet.ListsBean), each with an icon, name, intro and status label; a
 * tap downloads, enables or disables an entry, and a long press uninstalls it. The status field
 * drives both the label and the tap branch: -1 means not downloaded, 0 selects one toggle
 * direction and any other value the other. The entry named Tampermonkey takes its label from a
 * boolean pref instead. A toggle updates the row bean, the matching VellaNexCrxBean held by
 * BaseApplication and a SharedPrefs int keyed by entry name, then posts a sticky HomeActivityEvent
 * on EventBus. The context must be an AppCompatActivity, because every dialog casts it.
 */
package com.norvanex.moduleuser.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.beans.CrxNet;
import com.norvanex.moduleuser.R;
import com.norvanex.modulenetrequest.ApiUrls;
import custom.PrivacyHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;

public class CrxListAdapter extends RecyclerView.Adapter {


    /**
     * Used for inflating rows, reading strings and showing dialogs; it is cast to
     * AppCompatActivity and Activity, so it must be an activity.
     */
    private final Context context;
    /**
     * Holds the caller's list itself, not a copy, so the uninstall removal also shrinks the list
     * the caller passed in.
     */
    private ArrayList<CrxNet.ListsBean> items;
    ShapeDrawable placeholder;


    public CrxListAdapter(ArrayList<CrxNet.ListsBean> list, Context context) {
        items = list;
        this.context = context;


    }

    public interface ItemActionListener {
        void onItemSelected(int i);

        void onItemRemoved(int i);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the adapter can be built before data arrives.
        return items == null ? 0 : items.size();
    }


    @Override
    public long getItemId(int i) {
        // The id is just the position, so after a removal the rows below take over their
        // neighbours' ids.
        return i;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, final int position) {
        // onCreateViewHolder only creates CrxViewHolder, so this check passes for every row this
        // adapter made.
        if (viewholder instanceof CrxViewHolder) {
            CrxViewHolder holder = (CrxViewHolder) viewholder;
            final CrxNet.ListsBean listsBean = items.get(position);
            Glide.with(holder.icon.getContext()).load(listsBean.getIcon_image()).into(holder.icon);
            // For Tampermonkey the label comes from the crxstatusTampermonkey pref: false shows
            // download, true shows installed, whatever the status field holds.
            if (TextUtils.equals(listsBean.getName(), "Tampermonkey")) {
                boolean isTrue = SharedPrefs.getBoolean("crxstatusTampermonkey", false);
                holder.statusText.setText(!isTrue ? R.string.download : R.string.installed);
            } else {
                // Status -1 shows download, 0 shows qiyong, and any other value, for example 1,
                // shows jinyong.
                if (listsBean.getStatus() == -1) {
                    holder.statusText.setText(R.string.download);
                } else {
                    if (listsBean.getStatus() == 0) {
                        holder.statusText.setText(R.string.qiyong);
                    } else {
                        holder.statusText.setText(R.string.jinyong);
                    }
                }
            }

            // Only status 0 entries can be uninstalled; returning false for the others leaves the
            // long press unconsumed.
            holder.container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    try {
                        if (listsBean.getStatus() != 0)
                            return false;
                        // The entry name fills the single format argument of crx_tip_uninstall.
                        String showInfo = String.format(context.getString(R.string.crx_tip_uninstall), listsBean.getName());
                        MessageDialog.show((AppCompatActivity) context, context.getResources().getString(R.string.tip), showInfo)
                                .setCancelButton(R.string.cancel).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        try {
                                            // If no bean matches the crxkey, crxList.getPath()
                                            // throws and the catch below leaves the row and its
                                            // files untouched.
                                            VellaNexCrxBean crxList = BaseApplication.getInstance().getCrxBeanById(listsBean.getCrxkey());
                                            BaseApplication.getInstance().getCrxBeans().remove(crxList);
                                            File file =  new File(crxList.getPath());
                                            AppUtils.deleteRecursively(file);
                                            // Removes by the position captured when this row was
                                            // bound; notifyDataSetChanged rebinds every row, so
                                            // the remaining rows get fresh positions and
                                            // listeners.
                                            items.remove(position);
                                            notifyDataSetChanged();
                                            // The event is sticky, so a subscriber that registers
                                            // later still receives it; here it carries the bean's
                                            // ID.
                                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.REMOVECRX, crxList.getID()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        return false;
                                    }
                                });
                        // Returning true marks the long press as consumed once the dialog is
                        // shown.
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The entry is reread at click time from the position captured at bind.
                        CrxNet.ListsBean listsBean = items.get(position);
                        if (listsBean.getStatus() == -1) {
                            // Both URLs are read before any dialog opens, so the dialog callbacks
                            // below can use them.
                            String edgurl = items.get(position).getEdgurl();
                            String downloadurl = items.get(position).getDownloadurl();
                            if (TextUtils.equals(listsBean.getName(), "Tampermonkey")) {
                                boolean isTrue = SharedPrefs.getBoolean("crxstatusTampermonkey", false);
                                // If the pref is already set, the click clears it and shows
                                // download. Otherwise the pref is set only when the dialog's OK is
                                // pressed.
                                if (isTrue) {
                                    holder.statusText.setText(R.string.download);
                                    SharedPrefs.putBoolean("crxstatusTampermonkey", false);
                                } else {
                                    MessageDialog.show((AppCompatActivity) context, R.string.crx_tip1, R.string.crx_tip2, R.string.sure, R.string.cancel, R.string.touping4)
                                            .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    holder.statusText.setText(R.string.installed);
                                                    SharedPrefs.putBoolean("crxstatusTampermonkey", true);
                                                    return false;
                                                }
                                            }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    // The third button posts a TOURL event for the
                                                    // plugv2.html page under ApiUrls.clubUrl() and opens
                                                    // the main activity with an empty argument.
                                                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, ApiUrls.clubUrl() + "plugv2.html"));
                                                    ActivityLauncher.openMain(context, "");
                                                    return false;
                                                }
                                            });
                                }
                                return;
                            }
                            // Without the permission, a dialog offers cancel, an OK that opens a
                            // light-app page, and a third button that goes on to the download
                            // dialog; with it, the download dialog opens directly.
                            boolean b1 = PrivacyHelper.checkPermission(context);
                            if (!b1) {
                                MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.x5neihe_tip)
                                        .setCancelButton(R.string.cancel).setOkButton(context.getString(R.string.go_down_1)).setOtherButton(context.getString(R.string.keep_install))
                                        .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                            @Override
                                            public boolean onClick(BaseDialog baseDialog, View v) {
                                                ActivityLauncher.openLightApp(context, "https://debugtbs.qq.com");
                                                return false;
                                            }
                                        }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                                            @Override
                                            public boolean onClick(BaseDialog baseDialog, View v) {
                                                showDownloadDialog(edgurl, downloadurl);
                                                return false;
                                            }
                                        });
                                return;
                            }

                            showDownloadDialog(edgurl, downloadurl);
                            return;
                        }
                        // Status 0 switches to INUSER in four places (pref keyed by name, app-wide
                        // bean if present, row bean, label) and posts OPENCRX with the crxkey.
                        if (listsBean.getStatus() == 0) {
                            SharedPrefs.putInt(listsBean.getName(), CrxNet.StatusType.INUSER.getState());
                            VellaNexCrxBean crxList = BaseApplication.getInstance().getCrxBeanById(listsBean.getCrxkey());
                            if (crxList != null) {
                                crxList.setLocalStatus(CrxNet.StatusType.INUSER.getState());
                            }
                            listsBean.setStatus(CrxNet.StatusType.INUSER.getState());
                            holder.statusText.setText(R.string.jinyong);
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.OPENCRX, listsBean.getCrxkey()));
                        } else {
                            listsBean.setStatus(CrxNet.StatusType.NOUSE.getState());
                            VellaNexCrxBean crxList = BaseApplication.getInstance().getCrxBeanById(listsBean.getCrxkey());
                            if (crxList != null) {
                                crxList.setLocalStatus(CrxNet.StatusType.NOUSE.getState());
                            }
                            SharedPrefs.putInt(listsBean.getName(), CrxNet.StatusType.NOUSE.getState());
                            holder.statusText.setText(R.string.qiyong);
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.REMOVECRX, listsBean.getCrxkey()));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Name and intro are set on every bind, so a recycled row never keeps the previous
            // entry's text.
            holder.nameText.setText(listsBean.getName());
            holder.introText.setText(listsBean.getIntro());

        }

    }

    /**
     * Confirms a download: OK posts a sticky TOURL event for each non-empty URL and finishes the
     * activity. If both URLs are set, two events are posted, and EventBus keeps only the latest
     * sticky event of a type, so a later subscriber gets the edgurl one. If both are empty,
     * nothing is posted.
     */
    private void showDownloadDialog(String edgurl, String downloadurl) {
        MessageDialog.show((AppCompatActivity) context, R.string.warn, R.string.crx_kadun_tip)
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        if (!TextUtils.isEmpty(downloadurl)) {
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, downloadurl));
                            ((Activity) context).finish();
                        }
                        if (!TextUtils.isEmpty(edgurl)) {
                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, edgurl));
                            ((Activity) context).finish();
                        }
                        return false;
                    }
                }).setCancelButton(R.string.cancel).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        return false;
                    }
                });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View itemView = layoutInflater.inflate(R.layout.crx_list_item, viewGroup, false);
        return new CrxViewHolder(itemView);
    }

    /**
     * Caches the row's views by id; container (cl_bg) receives both the tap and the long-press
     * listeners.
     */
    class CrxViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView statusText, nameText, introText;
        View container;

        public CrxViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            statusText = itemView.findViewById(R.id.tv_open);
            nameText = itemView.findViewById(R.id.tv_name);
            introText = itemView.findViewById(R.id.tv_intro);
            container = itemView.findViewById(R.id.cl_bg);


        }


    }

}
