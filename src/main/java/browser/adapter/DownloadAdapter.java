/*
 * Binds a list of DownloadV2Bean records to RecyclerView rows in DownloadedActivity, showing each
 * row's name, date, size, speed, progress, status and a type icon, and letting a tap pause,
 * resume, retry or open a download. A long press opens a bottom menu to share, delete, rename,
 * copy the link, show the path, or open with another app; video files get two more entries, cast
 * and a page link. The adapter and its view holders share the items list, the DownloadDao provider
 * and the FileOpener helper, and each change goes through the provider and then a notify call.
 * Selection mode keeps a parallel list of flags that startSelection must create before anything
 * reads it, and a finished m3u8 playlist can be merged on a worker thread.
 */
package browser.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import browser.ui.activities.DownloadedActivity;
import browser.utils.AriaDownloadUtil;
import browser.utils.MyUtils;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadEntity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.FileOpener;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.PortUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.views.HProgressBarLoading;
import com.norvanex.modulecomom.ProjectionHelper;
import com.norvanex.modulecomom.server.LocalFileServer;
import com.norvanex.modulefunc.search.FilePreviewHelper;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleuser.helper.M3u8Util;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import per.goweii.anylayer.AnyLayer;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder>{



	/**
	 * Held as given by the constructor, not copied; setItems clears and refills this same
	 * instance, so the activity's list and getItems stay the same object.
	 */
	ArrayList<DownloadV2Bean> items;
	private SimpleDateFormat dateFormat;
	private LayoutInflater inflater;
	DownloadedActivity activity;
	public boolean selectMode;
	/**
	 * One flag per row, indexed by adapter position; null until startSelection and again after
	 * endSelection.
	 */
	private List<Boolean> selection;
	FileOpener helper;
	public TextView selectAllButton;
	/**
	 * The cast menu choice replaces this with a new DownloadDao built on the activity.
	 */
	DownloadDao provider;
	/* 构造方法*/
	public DownloadAdapter(DownloadedActivity activity, ArrayList<DownloadV2Bean> downloadV2Beans,DownloadDao downloadV3ProviderWrapper) {
		items=downloadV2Beans;
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity);
		// The pattern comes from a string resource, and Locale.CHINA is fixed whatever the device
		// locale.
		dateFormat = new SimpleDateFormat(resources().getString(R.string.download_date_format), Locale.CHINA);
		helper = new FileOpener(this.activity);
		provider=downloadV3ProviderWrapper;
		// The activity's selectText view, so the select-all label changes show up in the
		// activity's own toolbar text.
		selectAllButton = activity.selectText;
	}

	public class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

		CheckBox checkBox;
		ImageView icon;
		TextView nameView, sizeView, speedView, timeView, statusView;

		LinearLayout mergeLayout;

		LinearLayout playLayout;
		HProgressBarLoading progressBar;

		DownloadViewHolder(View itemView) {
			super(itemView);

			checkBox = (CheckBox) itemView.findViewById(R.id.download_checkbox);
			icon = (ImageView) itemView.findViewById(R.id.download_icon);
			nameView = (TextView) itemView.findViewById(R.id.download_name);

			timeView = (TextView) itemView.findViewById(R.id.download_timestamp);
			sizeView = (TextView) itemView.findViewById(R.id.download_size);
			speedView = (TextView) itemView.findViewById(R.id.download_speed);
			statusView=itemView.findViewById(R.id.download_status);

			mergeLayout=itemView.findViewById(R.id.ll_marge);
			playLayout=itemView.findViewById(R.id.ll_play);

			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);


			progressBar = (HProgressBarLoading) itemView.findViewById(R.id.downloadingItemProgressFinishedView);
			// A maximum of 100 lets the percent string from the record be passed straight in as
			// progress.
			progressBar.setMax(100);

		}

		// 显示选项菜单
		private void showOptionsMenu(View v, int position) {
			// The position is the one captured at long-press time; the menu callback reads
			// items.get(position) again when an entry is picked.
			DownloadV2Bean info= items.get(position);

			// Takes the text after the last dot. With no dot, lastIndexOf gives -1 and the whole
			// name is used, e.g. "clip.MP4" gives "mp4" but "readme" gives "readme".
			int index = info.getName().lastIndexOf(".");
			String extension = info.getName().substring(index + 1).toLowerCase();

			// Seven entries for non-video files; the video list below repeats them and adds two,
			// and the switch depends on this order.
			String[] base3 = {resources().getString(R.string.share)
					,resources().getString(R.string.download_delete)
					,resources().getString(R.string.openorigin)
					,resources().getString(R.string.copyfilename)
					,resources().getString(R.string.copydownlink)
					,resources().getString(R.string.getpath)
					,activity.getString(R.string.other_way)};
			String[] base=new String[]{resources().getString(R.string.share)
					,resources().getString(R.string.download_delete)
					,resources().getString(R.string.openorigin)
					,resources().getString(R.string.copyfilename)
					,resources().getString(R.string.copydownlink)
					,resources().getString(R.string.getpath)
					,activity.getString(R.string.other_way)
					,activity.getString(R.string.dlan_way),
					activity.getString(R.string.tomp4_way),
			};
			String[] base2 = base;
			if(!helper.isVideo(extension))
				base2=base3;

			final String[] ITEMS = base2;

			BottomMenu.show(activity, ITEMS, new OnMenuItemClickListener() {
				@Override
				public void onClick(String text, int mmposition) {
					DownloadV2Bean info= items.get(position);
					// The switch goes by index in ITEMS, so cases 7 and 8 can only be reached from
					// the nine-entry video menu.
					switch (mmposition) {
						case 0:  //分享按钮
							helper.shareFile(info.getName(), info.getPath() + File.separator + info.getName());
							break;
						case 1: //删除
							// The positive button removes only the record and task; the negative
							// button also deletes the file and any segment folders.
							AlertDialog.Builder builder = new AlertDialog.Builder(activity);
							builder.setMessage(R.string.download_delete_waring).setCancelable(true)
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(final DialogInterface dialog, int which) {
											// deleteItem runs on a pool thread and posts the list
											// removal back to the UI thread itself.
											GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
												@Override
												public void run() {
													deleteItem(dialog, position);

												}
											});
											// Dismissed at once, before the worker finishes;
											// deleteItem dismisses the same dialog again on the UI
											// thread.
											dialog.dismiss();
										}

									}).setNegativeButton(R.string.deletewithfile, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, int which) {
									WaitDialog.show(activity, R.string.deleteHc).setCancelable(true);
									// A delayed dismiss of 5000 ms is given as well as the one the
									// worker posts when it ends.
									TipDialog.dismiss(5000);
									GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
										@Override
										public void run() {
											deleteItem(dialog, position);
													File file = new File(info.getPath() + File.separator + info.getName());
													MyUtils.deleteRecursively(file);
													try {
														// For a playlist, the hidden segment folder beside
														// it is deleted too: "show.ts" and "show.m3u8" both
														// give ".show.m3u8_0".
														if(info.getName().contains(".ts")||info.getName().contains(".m3u8")){
                                                            //同时删除切片文件夹
															 file = new File(info.getPath()+ File.separator
																	+"." +info.getName().replace(".ts",".m3u8")+"_0");
															MyUtils.deleteRecursively(file);

															// When the folder's last path segment equals the
															// name without its extension, e.g. path ".../show"
															// and name "show.m3u8", the whole folder is deleted.
															if(TextUtils.equals(info.getPath().substring(info.getPath().lastIndexOf("/")+1),
																	info.getName().replace(".m3u8","").replace(".ts",""))){
																file = new File(info.getPath());
																MyUtils.deleteRecursively(file);
															}
														}
													}catch (Exception e){
                                                        e.printStackTrace();
													}
											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													TipDialog.dismiss();
												}
											});
										}
									});
									dialog.dismiss();
								}
							}).create().show();

							break;
						case 2:    //打开原始网页
							// Posted sticky so a subscriber that registers after this activity
							// finishes still receives it.
							EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, items.get(position).getWeburl()));
							activity.finish();
							break;
						case 3:   //重命名

							// The input starts out holding the current name; OK renames the file
							// on disk first and changes the record only if that works.
							InputDialog.build(activity)
									.setTitle(R.string.tip)
									.setMessage(R.string.copyfilename)
									.setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
										@Override
										public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
											File file = new File(info.getPath()+File.separator + inputStr);
											// Returning true leaves the dialog open so another
											// name can be tried; false lets it close after a
											// successful rename.
											if(file.exists()){
												AnyLayer.toast().message(activity.getString(R.string.file_exise)).textColorInt(Color.WHITE)
														.backgroundColorRes(R.color.colorAccent).gravity(Gravity.CENTER).show();
												return true;
											}
											file = new File(info.getPath()+File.separator + info.getName());
											if(!file.renameTo(new File(info.getPath()+File.separator +inputStr))){
												ToastUtils.postToastEvent(activity.getString(R.string.fail));
												return true;
											}
											// The record is renamed in the list and in the
											// database, then every row is redrawn.
											items.get(position).setName(inputStr);
											provider.updateDownload(items.get(position));
											notifyDataSetChanged();
											return false;
										}
									})
									.setCancelButton(R.string.cancel)

									.setHintText(R.string.please_input)
									.setInputText(items.get(position).getName())
									.setCancelable(true)
									.show();

							break;
						case 4:
							DialogUtils.copyText(activity, items.get(position).getUrl(), activity.getString(R.string.copyok));
							break;
						case 5:
							new AlertDialog.Builder(activity)
									.setTitle(R.string.tip)
									.setMessage(items.get(position).getPath())
									.create()
									.show();

							break;


						case 6: //打开方式
							helper.openFile(info.getName(), info.getPath() + File.separator + info.getName());

							break;
						case 7: //投屏
							// Only the name changes, e.g. "clip.m3u8" becomes "clip.mp4"; names
							// without ".m3u8" are left as they are, on disk and in the record.
							File file = new File(items.get(position).getPath() + File.separator + items.get(position).getName());
							String name = items.get(position).getName();
							provider=new DownloadDao(activity);
							items.get(position).setName(name.replace(".m3u8",".mp4"));
							file.renameTo(new File(items.get(position).getPath() + File.separator +name.replace(".m3u8",".mp4")));
							provider.updateDownload(items.get(position));
							// Serves the download's folder on a free port between the two bounds;
							// if start throws, the exception is printed and casting goes ahead.
							int port= PortUtils.findFreePort(10625,21011);
							LocalFileServer fileServer=new LocalFileServer(port,new File(items.get(position).getPath()));
							try {
								fileServer.start();
							} catch (IOException e) {
								e.printStackTrace();
							}
							// URLEncoder uses form encoding, which turns spaces into "+", so they
							// are swapped for "%20": "my clip.mp4" becomes "my%20clip.mp4".
							String url="http://"+ AppUtils.getWifiIpAddress(BaseApplication.getInstance())
									+":"+port+items.get(position).getPath()+File.separator+ URLEncoder.encode(items.get(position).getName()).replace("+", "%20");
							ProjectionHelper projectionHelper=new ProjectionHelper();
							projectionHelper.project(url,items.get(position).getName(),activity);
							break;
						case 8:
							EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, ApiUrls.clubUrl()+"archives/"+45+"/"));
							activity.finish();
							break;

					}

				}
			});
		}

		/**
		 * Runs on a worker thread: removes the database row, stops and cancels the Aria task, then
		 * removes the row on the UI thread. Any exception here leaves the list as it was.
		 */
		final void deleteItem(final DialogInterface dialog, final int position) {
			try {
				DownloadV2Bean info = items.get(position);
				File file = new File(info.getPath() + File.separator + info.getName());

				DownloadDao.deleteDownloadById(info.getId());

				AriaDownloadUtil ariaDownload=	new AriaDownloadUtil().getInstance(activity);

				ariaDownload.stopDownload(info);
				// taskid is parsed as a long; a bad value throws here and is caught, so the row is
				// still removed below.
				try {
					Aria.upload(activity).load(Long.parseLong(info.getTaskid())).cancel(true);
                    Aria.download(activity).load(Long.parseLong(info.getTaskid())).removeRecord();
				} catch (Exception e) {
					e.printStackTrace();
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Removes by object; the position is used only to tell the RecyclerView
						// which row went.
						items.remove(info);
						notifyItemRemoved(position);
						activity.updateSummaryAndVisibility();
						dialog.dismiss();
					}
				});

			} catch (Exception e) {

			}
		}

		@Override
		public void onClick(View v) {

			// May be NO_POSITION (-1) while the layout changes; toggleItem rejects it, and
			// items.get(-1) throws into the catch below.
			final int position = getAdapterPosition();
			try {
				if (v == itemView) {
					if (selectMode) {
						toggleItem(position);
					} else {

						DownloadV2Bean info= items.get(position);

						// Status moves running to taskStop, taskFail to taskStart, taskStop to
						// running, and taskComplete opens the file; any other status does nothing.
						// The status is set before redrawing so the row shows the new state.
						if(info.getStatus().equals("running")){

							items.get(position).setStatus("taskStop");
							AriaDownloadUtil ariaDownload = new AriaDownloadUtil().getInstance(activity);
							ariaDownload.stopDownload(info);
							// "-1" is the speed value onBindViewHolder treats as hidden.
							items.get(position).setSpeed("-1");
							notifyDataSetChanged();

						}else if(info.getStatus().equals("taskFail")){
							items.get(position).setStatus("taskStart");
							AriaDownloadUtil ariaDownload = new AriaDownloadUtil().getInstance(activity);
							ariaDownload.restartDownload(info);
							notifyDataSetChanged();
						}
						else if(info.getStatus().equals("taskStop")){
							items.get(position).setStatus("running");
							AriaDownloadUtil ariaDownload=	new AriaDownloadUtil().getInstance(activity);
							ariaDownload.resumeDownload(info);
							notifyDataSetChanged();
						}
						else if(info.getStatus().equals("taskComplete")){
							// A playlist's keys are rewritten on a worker before it opens; the
							// return skips the plain open below, and failures show the fail toast.
							if(info.getName().endsWith(".m3u8")){
								GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
									@Override
									public void run() {
										try {
											M3u8Util.rewriteM3u8Keys(activity,info);
											helper.openFileFromView(info.getName(), info.getPath() + File.separator + info.getName(),v);

										} catch (Exception e) {
											e.printStackTrace();
											ToastUtils.postToastEvent(activity.getString(R.string.fail));
										}
									}
								});
								return;
							}

							helper.openFileFromView(info.getName(), info.getPath() + File.separator + info.getName(),v);
						}
						}

				}
			}catch (Exception e){
				e.printStackTrace();
			}

		}

		/**
		 * 路径编码转换
		 */
		public String encodePath(String path) {
			// Slashes are swapped for this marker before encoding and back after, so only the
			// segments are encoded: "/a b/c" gives "/a+b/c".
			String AND = "1a2b3c";
			String newPath = path.replace("/", AND);
			try {
				newPath = URLEncoder.encode(newPath, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return newPath.replace(AND, "/");
		}

		@Override
		public boolean onLongClick(View v) {
			int position = getAdapterPosition();
			if (v == itemView) {
				showOptionsMenu(v, position);
			}
			// Returning true consumes the long press, so no click follows it.
			return true;
		}
	}

	private Resources resources() {
		return activity.getResources();
	}

	@Override
	public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView attaches the row itself.
		View itemView = inflater.inflate(R.layout.layout_downloaded_list_item, parent, false);
		return new DownloadViewHolder(itemView);
	}



	@Override
	public void onBindViewHolder(DownloadViewHolder holder, int position) {
		if (selectMode) {
			if (holder.checkBox.getVisibility() != View.VISIBLE)
				holder.checkBox.setVisibility(View.VISIBLE);
			// The stored flag is read only when selection exists and covers this position.
			if (selection != null && selection.size() > position)
				holder.checkBox.setChecked(selection.get(position).booleanValue());
		} else if (holder.checkBox.getVisibility() == View.VISIBLE) {
			holder.checkBox.setVisibility(View.GONE);
		}

		DownloadV2Bean info = items.get(position);

		try {
			holder.nameView.setText(info.getName());

			// The date is stored in seconds; appending "000" turns it into milliseconds, e.g. "12"
			// becomes 12000. A bad value throws and is caught after the name is already set.
			long date = Long.parseLong(info.getDate() + "000");
			holder.timeView.setText(dateFormat.format(date));

		}catch (Exception e){
			e.printStackTrace();
		}


		try {
			Long.parseLong(info.getLength());
			// Length is in bytes: zero or less hides the size, 1572864 shows "1.5MB", and text
			// that does not parse is shown as it is.
			if (Long.parseLong(info.getLength()) <= 0) {
				holder.sizeView.setVisibility(View.GONE);
			} else {
				holder.sizeView.setText(String.format(Locale.US, "%.1fMB",
						Float.parseFloat(info.getLength()) / (1024f * 1024f)));
				holder.sizeView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			holder.sizeView.setText(info.getLength());
			holder.sizeView.setVisibility(View.VISIBLE);
		}

		// Rows share holders, so visibility is set in both branches.
		if(!"-1".equals(info.getSpeed())){
			holder.speedView.setVisibility(View.VISIBLE);
			holder.speedView.setText(info.getSpeed());
		}
		else holder.speedView.setVisibility(View.GONE);

		// Percent is a whole-number string; anything but "100" shows the bar at that value.
		if(!"100".equals(info.getPercent())){
			int pos=  Integer.parseInt(info.getPercent());
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setNormalProgress(pos);
		}
		else
			holder.progressBar.setVisibility(View.GONE);

		String hiuzui = helper.getExtension(info.getName());

		// Checks run in order: a taskStop row at 100 falls through to finish. The else after
		// data_deny belongs to the inner isVideo test, and the next else to the taskFail test.
		if (info.getStatus().equals("taskStop")&&!"100".equals(info.getPercent()))
            holder.statusView.setText(R.string.pause);
		else if(info.getStatus().equals("taskFail"))
			if(helper.isVideo(hiuzui))
            	holder.statusView.setText(R.string.data_deny);
			else  holder.statusView.setText(R.string.fail);
		else if(info.getStatus().equals("jiexi"))
			holder.statusView.setText(R.string.decoding);
		else if (info.getStatus().equals("taskComplete")||"100".equals(info.getPercent())) {
			holder.statusView.setText(R.string.finish);
			holder.progressBar.setVisibility(View.GONE);

		}
		else
			holder.statusView.setText("");


		holder.icon.setTag(R.id.imageid,info.getUrl());

		String filepath=info.getPath() + File.separator+info.getName();
		File file=new File(filepath);
		// Both are hidden first so a recycled holder does not keep them from an earlier row.
		holder.mergeLayout.setVisibility(View.GONE);
		holder.playLayout.setVisibility(View.GONE);
		// Icons depend on the extension only while the file exists; a missing file at 100 percent
		// shows have_delete in place of the status.
		if(file.exists()){


			if (helper.isApk(hiuzui))
				Glide.with(holder.icon.getContext()).load(R.drawable.format_apk).into(holder.icon);
			else if (helper.isAudio(hiuzui))
				Glide.with(holder.icon.getContext()).load(R.drawable.format_music).into(holder.icon);
			else if (helper.isVideo(hiuzui)) {
				// Only a finished video is loaded from disk for a thumbnail; an unfinished one
				// keeps the plain video icon.
				if("100".equals(info.getPercent())){
					RequestOptions options = new RequestOptions().placeholder(R.drawable.format_vedio);
					Glide.with(holder.icon.getContext()).load(info.getPath() + File.separator + info.getName()).apply(options).into(holder.icon);
				}
                else Glide.with(holder.icon.getContext()).load(R.drawable.format_vedio).into(holder.icon);


				// Merge and play are offered only for an m3u8 that has reached 100 percent.
				if(TextUtils.equals( hiuzui,"m3u8")&&TextUtils.equals(info.getPercent(),"100")){
					holder.mergeLayout.setVisibility(View.VISIBLE);
					holder.mergeLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							mergeM3u8(info);
						}
					});
					holder.playLayout.setVisibility(View.VISIBLE);
				}
			}
			else if (helper.isArchive(hiuzui) || helper.isRar(hiuzui))
				Glide.with(holder.icon.getContext()).load(R.drawable.format_zip).into(holder.icon);
			else if (helper.isImage(hiuzui)){
				RequestOptions options = new RequestOptions().placeholder(R.drawable.format_unknown);
				Glide.with(holder.icon.getContext()).load(info.getPath() + File.separator + info.getName()).apply(options).into(holder.icon);
			}
			else if (helper.isCrx(hiuzui)){
				RequestOptions options = new RequestOptions().placeholder(R.drawable.file_crx);
				Glide.with(holder.icon.getContext()).load(info.getPath() + File.separator + info.getName()).apply(options).into(holder.icon);
			}
			else
				Glide.with(holder.icon.getContext()).load(R.drawable.format_unknown).into(holder.icon);
		}
		else{
			if("100".equals(info.getPercent())){
				Glide.with(holder.icon.getContext()).load(R.drawable.format_unknown).into(holder.icon);
				holder.statusView.setText(R.string.have_delete);
			}
			else {
				Glide.with(holder.icon.getContext()).load(R.drawable.format_unknown).into(holder.icon);
			}

		}

	}
	/**
	 * 更新 'select all' 文本
	 */
	private void updateSelectAllText() {
		if (isAllSelected())
            selectAllButton.setText(R.string.label_select_none);
		else
            selectAllButton.setText(R.string.label_select_all);
	}


	/**
	 * 合并m3u8切片
	 */
	private void mergeM3u8(DownloadV2Bean info) {
		// All work runs on a pool thread; dialogs and redraws are posted to the UI thread.
		GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
			@Override
			public void run() {
				try {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							WaitDialog.show(activity, R.string.start_marge).setCancelable(true);
						}
					});
					String path= info.getPath();
					String filename=info.getPath() + File.separator + info.getName();

					File file = new File(filename);
					String data= FileUtils.readText(file);
					// Only the playlist lines naming the segment files Aria wrote (in a folder
					// beside the playlist) are kept, so tags and other lines are left out of the
					// merge; with none there is nothing to merge.
					String[] datas= data.split("\n");
					List<String> output = new ArrayList<String>();
					for(String item:datas){
						item = item.trim();
						if(TextUtils.isEmpty(item)) continue;
						if(item.startsWith(path))
							output.add(item);
					}
					// When Aria holds several entities for the URL, the last one is used; with
					// none, or no segment lines, the merge fails.
					List<DownloadEntity> entities = Aria.download(activity).getDownloadEntity(info.getUrl());
					if(entities.size()>0 && !output.isEmpty()) {
						DownloadEntity downloadEntity = entities.get(entities.size() - 1);
						if (!M3u8Util.mergeTsFiles(downloadEntity,output)) {
							mergeFailed();
							return;
						}
						ToastUtils.postToastEvent(activity.getString(R.string.marge_success));
						// The record's name moves from .m3u8 to .mp4, so the row and the preview
						// below use the mp4 name.
						info.setName(info.getName().replace(".m3u8", ".mp4"));

						provider.updateDownload(info);
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									TipDialog.dismiss();
									notifyDataSetChanged();
									FilePreviewHelper.preview((info.getPath() + File.separator + info.getName()),activity);
                                }
                                catch (Exception e){

                                }
							}
						});
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								WaitDialog.show(activity, R.string.deleteHc).setCancelable(true);
								TipDialog.dismiss(5000);
							}
						});
						GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
							@Override
							public void run() {
                                try {
                                    // the merged playlist's own (dot-prefixed) segment folder
                                    File segments = new File(output.get(0)).getParentFile();
                                    if (segments.getName().startsWith(".")) {
                                        AppUtils.deleteRecursively(segments);
                                    }
                                }catch (Exception e){

                                }
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										TipDialog.dismiss();
									}
								});
							}
						});

					}
					else {
						mergeFailed();
					}
				} catch (Exception e) {
					mergeFailed();

				}
			}});
	}

	/** Tells of a failed merge and closes its wait. */
	private void mergeFailed() {
		// The toast goes out as an event, so it can be called from a worker; the dismiss is posted
		// to the UI thread.
		ToastUtils.postToastEvent(activity.getString(R.string.marge_fail));
		activity.runOnUiThread(TipDialog::dismiss);
	}

	/**
	 * @return true 如果所有项目被选中
	 */
	private boolean isAllSelected() {
		// True for an empty list; selection must not be null when this runs.
		for (Boolean b : selection)
			if (!b.booleanValue())
				return false;
		return true;
	}

	/**
	 * 选择/取消选择所有项
	 */
	public void toggleSelectAll() {
		// If every row is selected all are cleared, else all are selected: two of three checked
		// gives three checked.
		boolean newValue = !isAllSelected();
		Collections.fill(selection, Boolean.valueOf(newValue));
		if (newValue) {
            selectAllButton.setText(R.string.label_select_none);
		} else {
            selectAllButton.setText(R.string.label_select_all);
		}
		notifyDataSetChanged();
	}

	/**
	 * Builds a fresh all-false list sized to the current items; selectMode is left for the caller
	 * to set.
	 */
	public void startSelection() {
		int size = getItemCount();
		selection = new ArrayList<>(size);
		for (int i = 0; i < size; i++)
			selection.add(Boolean.valueOf(false));
        selectAllButton.setText(R.string.label_select_all);
		notifyDataSetChanged();
	}

	public void endSelection() {
		selection.clear();
		selection = null;
		notifyDataSetChanged();
	}

	/**
	 * 在 'selection' 中切换位置
	 *
	 * @param position 要切换的位置
	 */
	private void toggleItem(int position) {
		// Rejects NO_POSITION and indexes past the end, so a click during a layout change does
		// nothing.
		if (position < 0 || position >= getItemCount())
			return;
		selection.set(position, !selection.get(position));
		notifyItemChanged(position);
		updateSelectAllText();
	}

	/**
	 * @return List of selected DownloadV2Bean items, or an empty List if !selectMode
	 */
	public List<DownloadV2Bean> getSelectedItems() {
		// Walks indexes up to getItemCount, so selection must be as long as items.
		if (!selectMode)
			return new ArrayList<>();
		List<DownloadV2Bean> result = new ArrayList<>();
		int size = getItemCount();
		for (int i = 0; i < size; i++)
			if (selection.get(i).booleanValue())
				result.add(this.items.get(i));
		return result;
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public void setItems(ArrayList<DownloadV2Bean> list) {
		// Copies first so that setItems(getItems()) keeps its data: without the copy, clear would
		// empty the source before addAll. No notify is made here, so the caller refreshes the
		// view.
		ArrayList<DownloadV2Bean> shadow = new ArrayList<>(list);
		items.clear();
		items.addAll(shadow);

	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<DownloadV2Bean> getItems() {
		return items;
	}
}
