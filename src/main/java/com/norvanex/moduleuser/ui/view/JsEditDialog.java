/*
 * Provides a dialog for writing, running, saving, deleting and uploading a user script that is run
 * in the host browser's web view. One shared instance is kept in a static field by getInstance and
 * cleared by destroy; openForEdit and the fill methods load a stored record, or the last unsaved
 * draft, into the form. Save turns the form into a MySptBean through buildBean, writes it with
 * MySptDao and mirrors the change in the BrowserSettings script list, while delete removes the
 * record from both. Whether editingItem is null decides between add and update mode, the save
 * label and whether delete is shown.
 */
package com.norvanex.moduleuser.ui.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.example.moduledatabase.dao.MySptDao;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.JSForListViewNetBean;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.example.moduledatabase.user.UserUtil;
import com.google.gson.Gson;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulecommon.BaseDialog;
import com.norvanex.moduleuser.R;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulewebbase.utils.WebPageUtils;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class JsEditDialog extends BaseDialog {
    private Context context;

    private LinearLayout contentLayout;
    private EditText contentEdit;
    /**
     * Null means add mode; otherwise the record being edited, found in storage and in the script
     * list by its md5.
     */
    private JSForListViewNetBean editingItem;

    public interface OnSaveListener {
        void onSaved(MySptBean updated);
    }

    private OnSaveListener saveListener;

    /**
     * Written into the built bean's jscourse; only fillFields changes it, so it stays empty unless
     * that method is called.
     */
    private String sourceUrl = "";

    TextView deleteButton;
    TextView saveButton;

    public void setItem(JSForListViewNetBean mitem1) {
        this.editingItem = mitem1;
        updateButtons();
    }

    /**
     * Reset to null by destroy, so the next getInstance builds new views instead of reusing the
     * old ones.
     */
    public static JsEditDialog instance = null;


    /**
     * The context is used only when a new instance is created; a later call with another context
     * still gets the first one.
     */
    public static synchronized JsEditDialog getInstance(Context context) {
        if (instance == null) {
            instance = new JsEditDialog(context);
        }
        return instance;
    }

    /**
     * Builds the views and shows the dialog.
     */
    public JsEditDialog(Context context) {
        this.context = context;
        // The context is stored both here and in the base class's mContext.
        mContext = context;
        onInit();
    }

    /**
     * setItem must run before loadContent, because loadContent chooses between the saved draft and
     * the stored record by checking editingItem.
     */
    public void openForEdit(JSForListViewNetBean item, OnSaveListener cb) {
        this.saveListener = cb;
        setItem(item);
        loadContent();
    }

    public void showEditPanel() {
        rootView.findViewById(R.id.cl_edit).setVisibility(View.VISIBLE);
    }

    /**
     * Every "yjok" anywhere in the text is removed, not just a leading one; for example
     * "yjokalert(1)" becomes "alert(1)". Empty text gives "".
     */
    public String getContent() {
        String content = contentEdit.getText().toString();
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return content.replaceAll("yjok", "");
    }

    /**
     * Returns null after a toast when the name or the content is empty, so callers must check the
     * result. The record key is the md5 of the name, so two scripts with the same name get the
     * same key.
     */
    public MySptBean buildBean() {
        EditText et_name = rootView.findViewById(R.id.et_name);
        String name = et_name.getText().toString();
        EditText et_intro = rootView.findViewById(R.id.et_intro);
        String intro = et_intro.getText().toString();
        EditText et_host = rootView.findViewById(R.id.et_host);
        String host = et_host.getText().toString();
        String content = getContent();
        // "*" matches every page; a plain host is wrapped into a contains-pattern
        if (host.equals("*")) {
            host = "";
        } else if (!TextUtils.isEmpty(host) && !host.contains("*")) {
            host = ".*" + host + ".*";
        }

        if (TextUtils.isEmpty(intro)) {
            // An empty description is replaced by a fixed default text, so the bean never carries
            // an empty intro.
            intro = "这个人很懒，没有描述";
        }


        if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(name)) {

            if (content.startsWith("yjok")) {
                content = content.replace("yjok", "");
            }

            JSFromNetBean jsFromNetBean = new JSFromNetBean();
            jsFromNetBean.setJsname(name);
            jsFromNetBean.setJsintroduce(intro);
            jsFromNetBean.setJsconttent(content);
            jsFromNetBean.setJscourse(sourceUrl);
            jsFromNetBean.setJscondition(host);
            jsFromNetBean.setJssimpletitie(name);
            jsFromNetBean.setJskey(Md5Utils.md5(name));
            jsFromNetBean.setJsdefault("0");
            jsFromNetBean.setJseffective("0");
            // The negated millisecond value is divided by 1000 first and only then narrowed to
            // int.
            jsFromNetBean.setId((int) (-System.currentTimeMillis() / 1000));


            RadioGroup rg_pos = rootView.findViewById(R.id.rg_pos);
            // The checked radio button sets the position: tv_before gives 3, tv_in gives 1 and any
            // other choice, including none, gives 2.
            if (rg_pos.getCheckedRadioButtonId() == R.id.tv_before) {
                jsFromNetBean.setPosition(3);
            } else if (rg_pos.getCheckedRadioButtonId() == R.id.tv_in) {
                jsFromNetBean.setPosition(1);
            } else {
                jsFromNetBean.setPosition(2);
            }

            // The record id is taken from the bean, and the last argument is the current time in
            // milliseconds as a string.
            return new MySptBean(jsFromNetBean.getId(), -1, jsFromNetBean, Md5Utils.md5(name), "0", System.currentTimeMillis() + "");
        } else {
            ToastUtils.show(context.getString(R.string.please_set_message));
            return null;
        }

    }

    /**
     * Empty content does not overwrite the draft, so the previous draft is kept. Delete also ends
     * here, so a deleted script's text is kept as the draft.
     */
    public void saveAndClose() {
        String content = getContent();
        if (!TextUtils.isEmpty(content)) {
            // Keep the unsaved script so it is restored when the dialog opens again
            SharedPrefs.putString(AppConstants.TESTING_JS_KEY, content);
        }
        // Destroyed rather than hidden, so the next getInstance shows a fresh dialog.
        destroy();
    }

    @Override
    public void destroy() {
        super.destroy();
        instance = null;
    }

    public ViewGroup getLayout() {
        return contentLayout;
    }

    /**
     * The url becomes sourceUrl and match goes into the host field; the edit panel is then shown.
     */
    public void fillFields(String res, String name, String des, String url, String match) {
        this.sourceUrl = url;
        EditText et_name = rootView.findViewById(R.id.et_name);
        et_name.setText(name);
        EditText et_intro = rootView.findViewById(R.id.et_intro);
        et_intro.setText(des);
        contentEdit.setText(res);
        EditText et_host = rootView.findViewById(R.id.et_host);
        et_host.setText(match);
        showEditPanel();
    }

    /**
     * fillFields first leaves the host field empty, then it is set to url; weburl is what becomes
     * sourceUrl.
     */
    public void fillForEdit(String res, String name, String des, String weburl, String url, JSForListViewNetBean item) {
        setItem(item);
        fillFields(res, name, des, weburl, "");
        EditText et_host = rootView.findViewById(R.id.et_host);
        et_host.setText(url);
        updateButtons();
    }

    /**
     * The save label only changes when deleteButton is not null, so both buttons must have been
     * found by initViews first.
     */
    private void updateButtons() {
        if (this.editingItem != null) {
            // 编辑模式
            if (this.deleteButton != null) {
                this.deleteButton.setVisibility(View.VISIBLE);
                if (this.saveButton != null) this.saveButton.setText(R.string.update);
            }
        } else {
            if (this.deleteButton != null) {
                this.deleteButton.setVisibility(View.GONE);
                if (this.saveButton != null)
                    this.saveButton.setText(R.string.item_appsettle_text_2);
            }
        }
    }

    /**
     * res must not be null, since its bean is read at once. The radio choice comes from
     * editingItem's position string: 0 checks tv_before, 1 checks tv_in and any other number
     * checks rb_end.
     */
    public void fillFromBean(MySptBean res) {
        EditText et_name = rootView.findViewById(R.id.et_name);
        et_name.setText(res.getJsBean().getJsname());
        EditText et_intro = rootView.findViewById(R.id.et_intro);
        et_intro.setText(res.getJsBean().getJsintroduce());
        contentEdit.setText(res.getJsBean().getJsconttent());
        EditText et_host = rootView.findViewById(R.id.et_host);
        et_host.setText(res.getJsBean().getJscondition());
        try {
            if (this.editingItem != null) {
                int position = Integer.parseInt(this.editingItem.getPosition());
                if (position == 0) {
                    RadioButton tv_before = rootView.findViewById(R.id.tv_before);
                    tv_before.setChecked(true);
                } else if (position == 1) {
                    RadioButton tv_in = rootView.findViewById(R.id.tv_in);
                    tv_in.setChecked(true);
                } else {
                    RadioButton rb_end = rootView.findViewById(R.id.rb_end);
                    rb_end.setChecked(true);
                }
            }
            // If the position is not a number, the exception skips this call, but the edit panel
            // is still shown.
            updateButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showEditPanel();
    }

    @Override
    protected void onInit() {
        initViews();
        buildDialog();
    }

    protected void loadContent() {
        // Cleared first, so text from the last use of the shared instance does not remain when
        // there is neither a draft nor a record.
        contentEdit.setText("");
        if (this.editingItem == null) {
            String saved = SharedPrefs.getString(AppConstants.TESTING_JS_KEY, "");
            if (!TextUtils.isEmpty(saved)) {
                contentEdit.setText(saved);
            }
        } else {
            // Whatever getByMd5 returns goes straight to fillFromBean, which needs a non-null
            // bean.
            MySptBean byMD5 = MySptDao.getByMd5(this.editingItem.getMd5());
            fillFromBean(byMD5);
        }


    }

    /**
     * Must run before any fill or load method, because they all use rootView and contentEdit,
     * which are set here.
     */
    protected void initViews() {
        rootView = (ViewGroup) View.inflate(context, R.layout.dialog_edit, null);
        contentLayout = rootView.findViewById(R.id.linearLayout);
        contentEdit = rootView.findViewById(R.id.et_content);
        deleteButton = rootView.findViewById(R.id.tv_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (editingItem == null) return;
                String md5 = editingItem.getMd5();
                MySptDao.deleteByMd5(md5);
                ArrayList<JSFromNetBean> mJScode_list = BrowserSettings.getInstance().getJsList();
                // After each removal i is decreased, so the item that moves into slot i is checked
                // as well and every entry with this md5 is removed.
                for (int i = 0; i < mJScode_list.size(); i++) {
                    String md51 = mJScode_list.get(i).getMd5();
                    if (!TextUtils.isEmpty(md51) && md51.equals(md5)) {
                        BrowserSettings.getInstance().getJsList().remove(i);
                        i--;
                    }
                }
                ToastUtils.show(context.getString(R.string.delete_success));
                saveAndClose();

            }
        });
        TextView tv_ok = rootView.findViewById(R.id.tv_ok);

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The cast needs a context that implements BrowserHost; if the cast or the
                    // injection throws, only a toast is shown.
                    String userjsconttent = WebPageUtils.fillJsForWebView(((BrowserHost) context).getWebView(), getContent());
                    ((BrowserHost) context).getWebView().loadUrl("javascript:" + (userjsconttent));
                } catch (Exception e) {
                    ToastUtils.showRes(context, R.string.you_can_debug_reside);
                    e.printStackTrace();
                }
            }
        });


        ImageView tv_quit = rootView.findViewById(R.id.tv_quit);

        tv_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveAndClose();
            }
        });

        ImageView tv_copy = rootView.findViewById(R.id.tv_copy);

        tv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = getContent();
                if (!TextUtils.isEmpty(s))
                    DialogUtils.copyText(context, s, context.getString(R.string.copyok));
            }
        });

        TextView tv_parse = rootView.findViewById(R.id.tv_parse);
        tv_parse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replaces the whole content with the text of the first clipboard item; an empty
                // clipboard or non-text item leaves the field unchanged.
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = cm.getPrimaryClip();
                if (clip == null || clip.getItemCount() == 0) return;
                ClipData.Item item = clip.getItemAt(0);
                CharSequence text = item.getText();
                if (text == null) return;
                String content = text.toString();
                contentEdit.setText(content);
            }
        });
        ImageView tv_clear = rootView.findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contentEdit.setText("");
            }
        });
        saveButton = rootView.findViewById(R.id.tv_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MySptBean mySptBean = buildBean();
                if (mySptBean != null) {
                    if (editingItem != null) {
                        // Update mode writes under the old md5; then the first list entry with
                        // that old md5 is replaced by the new bean.
                        int set = MySptDao.upsertWithMd5(mySptBean, editingItem.getMd5());
                        JSFromNetBean jsFromNetBean = new JSFromNetBean();
                        jsFromNetBean.setJsdefault("0");
                        // The bean is given the record's md5 so that later edits and deletes can
                        // find it in the script list.
                        mySptBean.getJsBean().setMd5(mySptBean.getMd5());
                        for (int i = 0; i < BrowserSettings.getInstance().getJsList().size(); i++) {
                            if (TextUtils.equals(BrowserSettings.getInstance().getJsList().get(i).getMd5(), editingItem.getMd5())) {
                                BrowserSettings.getInstance().getJsList().remove(i);
                                break;
                            }
                        }
                        // The listener and the script list are updated before the write result is
                        // checked, so a failed write still changes the in-memory list.
                        if (saveListener != null) saveListener.onSaved(mySptBean);
                        BrowserSettings.getInstance().addJs(mySptBean.getJsBean());

                        // The dialog closes only when the write reports more than zero; otherwise
                        // it stays open with the form filled in.
                        if (set > 0) {
                            ToastUtils.showRes(context, R.string.editsuccess);
                            saveAndClose();
                        }
                    } else {
                        // Add mode writes under the md5 of the name, so a new script with an
                        // existing name goes through the same upsert call.
                        int set = MySptDao.upsert(mySptBean);
                        JSFromNetBean jsFromNetBean = new JSFromNetBean();
                        jsFromNetBean.setJsdefault("0");
                        mySptBean.getJsBean().setMd5(mySptBean.getMd5());
                        BrowserSettings.getInstance().addJs(mySptBean.getJsBean());
                        if (set > 0) {
                            ToastUtils.showRes(context, R.string.addsuccess);
                            saveAndClose();
                        }

                    }
                } else {
                    showEditPanel();
                }
            }
        });
        TextView tv_upload = rootView.findViewById(R.id.tv_upload);
        tv_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel is shown first so the form stays visible if buildBean fails.
                showEditPanel();
                MySptBean mySptBean = buildBean();
                if (mySptBean != null) {
                    UserMsgBean userInfo = UserUtil.loadLoginUser();
                    // With no logged-in user, or a user with no key, the fixed "nologin" value is
                    // sent as the cookie field.
                    String key = "nologin";
                    if (userInfo != null && !TextUtils.isEmpty(userInfo.getMkey())) {
                        key = userInfo.getMkey();
                    }
                    RequestBody body = new FormBody.Builder()
                            .add("string", new Gson().toJson(mySptBean.getJsBean()))
                            .add("cookie", key)
                            .build();
                    OkHttpClient okHttpClient = new OkHttpClient();
                    Request request = new Request.Builder()
                            .url(ApiUrls.uploadJsUrl())
                            .post(body)
                            .build();
                    Call call = okHttpClient.newCall(request);
                    // The request runs off the main thread, and a network failure is ignored
                    // without any message.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The response body is shown as a toast; the UI thread is reached
                            // through the context, which must be an Activity.
                            final String application = response.body().string();
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.show(application);
                                }
                            });

                            //此时的代码执行在子线程，修改UI的操作请使用handler跳转到UI线程。
                            response.close();
                        }
                    });
                } else {
                    showEditPanel();
                }
            }
        });

    }
}
