/*
 * Shows the signed-in account's profile and handles QQ login and binding, nickname and avatar
 * edits, phone and wx binding, and logout. onCreate restores the saved QQ open id and builds the
 * views. It then either shows the stored user or, when the intent tag is qqlogin, starts QQ
 * authorization. A QQ result passes through QqAuthListener, applyQqToken and fetchQqUserInfo into
 * submitQqLogin, whose success reaches LoginHandler and then showUserInfo. The click handlers
 * share the fields userMsg, headImageUrl, isLoginMode and wxBindKey. Several server results end in
 * checkSession, which clears the stored cookie when the server rejects the session.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.user.UserUtil;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.EncryptUtils;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.KeyboardUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.UploadBean;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.NetApiClient;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.LoginMsgBean;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.utils.AnimatorHelper;

public class LoginActivity extends BaseActivity {
    /**
     * Kept in a field so that onActivityResult hands the SDK result to the same listener that
     * started the authorization.
     */
    private IUiListener qqLoginListener;
    /**
     * This activity itself; dialogs and listeners cast it back to AppCompatActivity or Activity.
     */
    private Context activityContext;
    /**
     * Static so that the static applyQqToken can write the token into it; onCreate replaces it on
     * each creation.
     */
    public static Tencent tencentApi;
    /**
     * Open id from the latest QQ token. submitQqLogin sends it as qqkey and LoginHandler saves it
     * to prefs.
     */
    static String openId;


    private ConstraintLayout rootLayout;
    TextView nicknameView;
    ImageView headPicView;
    /**
     * Set only by showUserInfo when a stored user exists. While it is null, updateProfile and
     * phone verification do nothing.
     */
    private UserMsgBean userMsg;
    /**
     * Avatar URL chosen in fetchQqUserInfo. LoginHandler reads it after a successful QQ login.
     */
    String headImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activityContext = LoginActivity.this;
        super.onCreate(savedInstanceState);
        // Prefs must be initialised before the saved openid is read a few lines below.
        SharedPrefs.init(activityContext);
        // Only the exact tag qqlogin changes the start-up path; a null or any other tag shows the
        // stored user.
        String tag = getIntent().getStringExtra("tag");
        try {
            // If creation throws, the exception is only printed and tencentApi keeps its previous
            // static value; startQqLogin reports failure when that value is null.
            tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", activityContext);
            // Restores the saved open id so an existing QQ session can be reused without a new
            // login.
            tencentApi.setOpenId(SharedPrefs.getString("openid", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_login);
        // The views must exist before showUserInfo or the QQ flow write into them.
        initViews();
        Tencent.setIsPermissionGranted(true);
        if (TextUtils.isEmpty(tag) || !TextUtils.equals(tag, "qqlogin")) {
            showUserInfo();
        } else {
            startQqLogin();
        }
    }


    /**
     * Posts the QQ open id and avatar URL to the server. Login true uses the QQ login endpoint;
     * false binds QQ to the stored account and adds its cookie. The method only builds and
     * enqueues the request, so any thread may call it, and the response is handled on the main
     * thread.
     */
    public void submitQqLogin(boolean Login, String qqkey, String img) {
        String httpPath = "";
        RequestBody body = null;
        if (Login) {
            httpPath = ApiUrls.qqLoginUrl();
            body = new FormBody.Builder()
                    .add("qqkey", qqkey) //QQ的key
                    .add("img", img)
                    .build();
        } else {
            UserMsgBean userMsgBean = UserUtil.loadLoginUser();
            // Binding needs a stored user; without one nothing is sent and the user gets no
            // feedback.
            if (userMsgBean == null) return;
            httpPath = ApiUrls.qqBindUrl();
            body = new FormBody.Builder()
                    .add("qqkey", qqkey) //QQ的key
                    .add("img", img)
                    .add("cookie", userMsgBean.getCookie())
                    .build();
        }
        // Connect and read timeouts are both 5 seconds.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(httpPath)
                .post(body)
                .build();

        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            // A network failure shows the failure message and is not retried.
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        ToastUtils.showTextWith(activityContext, getString(R.string.register_fail));
                    }
                });
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // The body is read on the OkHttp thread, and parsing and UI work then move to the
                // main thread.
                String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LoginMsgBean userMsgBean = new Gson().fromJson(result, LoginMsgBean.class);
                            // Status -1 shows the server's detail text; any other status counts as
                            // success.
                            if (userMsgBean == null || userMsgBean.getStatus() == -1) {
                                String detail = userMsgBean.getDetail();
                                ToastUtils.showTextWith(activityContext, detail);
                            } else {
                                // The cookie is saved first. Message 1 then tells LoginHandler to
                                // save the QQ ids and refresh the profile view.
                                SharedPrefs.saveLoginCookie(userMsgBean.getCookie());
                                Message msg = new Message();
                                msg.obj = headImageUrl;
                                msg.what = 1;
                                handler.sendMessage(msg);
                            }
                            // Runs after both branches, so whatever cookie is now stored is
                            // checked by the server.
                            checkSession();
                        } catch (Exception e) {
                            // Malformed JSON, or any other exception thrown while handling the
                            // result, ends in the generic failure toast.
                            ToastUtils.showTextWith(activityContext, getString(R.string.register_fail));
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    /**
     * Built with this activity while the activity is constructed, so its messages run on that
     * thread; it acts only on what 1.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new LoginHandler(this);

    /**
     * Uses the VIP-status request for the stored user only as a session check. A success is
     * ignored; an error clears the stored cookie and shows the expired-login toast on the main
     * thread.
     */
    final void checkSession() {
        NetApiClient.getInstance().checkVipStatus(new NetApiClient.RequestCallback() {

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SharedPrefs.saveLoginCookie("");
                        ToastUtils.showRes(R.string.loginInvalid);
                    }
                });
            }

        }, UserUtil.loadLoginUser());

    }

    //type:  0 图片  1  名字
    public void updateProfile(final int type, String img) {
        // Both edits need the cookie from userMsg, so nothing happens when no user is loaded. The
        // parameter img carries the avatar URL for type 0 and the new nickname for any other type.
        if (userMsg == null) return;
        String url = "";
        RequestBody body = null;
        if (type == 0) {
            url = ApiUrls.editHeadImgUrl();
            body = new FormBody.Builder()
                    .add("cookie", userMsg.getCookie())
                    .add("img", img)
                    .build();
        } else {
            url = ApiUrls.editNicknameUrl();
            body = new FormBody.Builder()
                    .add("cookie", userMsg.getCookie())
                    .add("nickname", img)
                    .build();
        }

        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        // ProfileUpdateCallback applies the change on screen only after an HTTP success; the body
        // is not examined.
        call.enqueue(new ProfileUpdateCallback(this, type, img));
    }

    /**
     * Loads the stored user and caches it in userMsg for the click handlers. It then fills the
     * avatar, nickname and the four account icons. With no stored user it shows the login-failed
     * dialog instead. LoginHandler also calls it after a QQ login.
     */
    final void showUserInfo() {
        final UserMsgBean userMsgBean = UserUtil.loadLoginUser();
        if (userMsgBean != null) {
            userMsg = userMsgBean;
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.nologintitle)
                    .error(R.drawable.nologintitle);
            try {
                // Glide exceptions are ignored; the placeholder and error drawables cover a
                // missing or broken avatar.
                Glide.with(headPicView.getContext()).load(userMsgBean.getAvatar()).apply(options).into(headPicView);
            } catch (Exception e) {
            }
            nicknameView.setText(userMsgBean.getNickname());

            // Each icon switches to its bound drawable only when the matching field is non-empty;
            // otherwise the layout's default image stays.
            if (!TextUtils.isEmpty(userMsgBean.getEmail()))
                emailIcon.setImageResource(R.drawable.email);
            if (!TextUtils.isEmpty(userMsgBean.getPhone()))
                phoneIcon.setImageResource(R.drawable.phone);
            if (!TextUtils.isEmpty(userMsgBean.getQq()))
                qqIcon.setImageResource(R.drawable.qq);
            if (!TextUtils.isEmpty(userMsgBean.getWx()))
                wxIcon.setImageResource(R.drawable.wx);
        } else {
            showLoginFailDialog();
        }
    }

    /**
     * Clears the stored cookie and then offers a new sign-in. OK posts a sticky DIRECTLOGIN event,
     * which a subscriber that registers later still receives, and closes this screen.
     */
    private void showLoginFailDialog() {
        SharedPrefs.saveLoginCookie("");
        MessageDialog.show((AppCompatActivity) activityContext, getResources().getString(R.string.xieyi), getString(R.string.login_fail))
                .setOkButton(activityContext.getResources().getString(R.string.sureopen))
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
                        finish();
                        return false;
                    }
                })
                .setCancelButton(R.string.cancel);
    }

    /**
     * Finds and wires every control. Must run after setContentView and before showUserInfo, which
     * uses the views found here.
     */
    private void initViews() {
        ImageView iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginActivity.this.finish();
                    }
                }
        );
        nicknameView = findViewById(R.id.tv_nickname);
        headPicView = findViewById(R.id.civ_head);

        findViewById(R.id.tv_editname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialog.build((AppCompatActivity) activityContext)
                        .setTitle(R.string.tip)
                        .setMessage(getString(R.string.input_name))
                        .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                if (!TextUtils.isEmpty(inputStr)) {
                                    // Names of 1 to 8 characters are sent: "abcdefgh" goes to
                                    // updateProfile, while "abcdefghi" gets the too-long toast and
                                    // an empty entry gets the cannot-be-empty toast.
                                    if (inputStr.length() < 9) {
                                        updateProfile(1, inputStr);
                                    } else {
                                        ToastUtils.showText(getString(R.string.name_to_long));
                                    }
                                } else {
                                    ToastUtils.showRes(R.string.cannotnull);
                                }
                                return false;
                            }
                        }).setCancelButton(R.string.cancel)
                        .setCancelable(true)
                        .show();
            }
        });

        //更改头像
        findViewById(R.id.tv_edithead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back through onActivityResult with
                // FileUtils.REQUEST_PICK_IMAGE and is uploaded there.
                FileUtils.pickImage(LoginActivity.this);
            }
        });
        findViewById(R.id.edit_pw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Password reset is handed off as a sticky event that carries the endpoint, and
                // this screen closes; account deletion below follows the same pattern.
                SearchInputEvent searchInputEvent = new SearchInputEvent();
                searchInputEvent.setUrl("https://api.app.example/index.php/api/User/resetpassword");
                EventBus.getDefault().postSticky(searchInputEvent);
                LoginActivity.this.finish();
            }
        });
        findViewById(R.id.tv_zhuxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SearchInputEvent searchInputEvent = new SearchInputEvent();
                searchInputEvent.setUrl("https://api.app.example/index.php/api/User/delete");
                EventBus.getDefault().postSticky(searchInputEvent);
                LoginActivity.this.finish();
            }
        });


        //修改手机
        phoneIcon = findViewById(R.id.iv_phone);
        phoneIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bound phone is only shown in a toast; otherwise a dialog opens for entering
                // the number and its verification code.
                if (userMsg != null && !TextUtils.isEmpty(userMsg.getPhone()))
                    ToastUtils.showText(getString(R.string.have_bind) + userMsg.getPhone());
                else {

                    // The dialog closes on an outside touch or the back key and uses zoom-and-fade
                    // animators in both directions.
                    final DialogLayer mAnyLayer = AnyLayer.dialog(activityContext)
                            .contentView(R.layout.dialog_yzmdialog)
                            .avoidStatusBar(true)
                            .backgroundColorInt(Color.parseColor("#370C0C0C"))
                            .gravity(Gravity.CENTER)
                            .cancelableOnTouchOutside(true)
                            .cancelableOnClickKeyBack(true)
                            .contentAnimator(new Layer.AnimatorCreator() {

                                @Override
                                public Animator createInAnimator(View content) {
                                    return AnimatorHelper.createZoomAlphaInAnim(content);
                                }

                                @Override
                                public Animator createOutAnimator(View content) {
                                    return AnimatorHelper.createZoomAlphaOutAnim(content);
                                }

                            });
                    mAnyLayer.show();
                    EditText et_phone = mAnyLayer.getView(R.id.et_phone);
                    EditText et_code = mAnyLayer.getView(R.id.et_code);
                    TextView tv_getcode = mAnyLayer.getView(R.id.tv_getcode);
                    TextView tv_sure = mAnyLayer.getView(R.id.tv_sure);
                    tv_getcode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String phone = et_phone.getText().toString().trim();
                            // The trimmed number is encrypted before the code request. The verify
                            // call below sends the field text as typed.
                            phone = EncryptUtils.encrypt(phone, "<ENCRYPTION_KEY>");
                            NetApiClient.getInstance().sendSmsCode(phone, new NetApiClient.RequestCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    ((Activity) activityContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The success payload is shown as text, and the
                                            // confirm button turns green.
                                            ToastUtils.showTextWith(activityContext, (String) data);
                                            tv_sure.setBackgroundResource(R.drawable.ignore_allgreen);
                                        }
                                    });
                                }

                                @Override
                                public void onError() {
                                    ((Activity) activityContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showTextWith(activityContext, activityContext.getString(R.string.send_code_error));
                                        }
                                    });

                                }
                            });
                        }
                    });
                    tv_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            KeyboardUtils.hideKeyboard(v);
                            // Verification needs the loaded user's cookie; without it the tap only
                            // hides the keyboard.
                            if (userMsg == null) return;
                            NetApiClient.getInstance().verifyPhoneCode(userMsg.getCookie(), et_phone.getText().toString(), et_code.getText().toString(), new NetApiClient.RequestCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    ((Activity) activityContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The server status decides the outcome: 0 marks the
                                            // phone bound and closes the dialog, 1 shows the
                                            // already-bound toast and closes it, and any other
                                            // value leaves the dialog open.
                                            int status = (int) data;
                                            if (status == 0) {
                                                phoneIcon.setImageResource(R.drawable.phone);
                                                mAnyLayer.dismiss();
                                                ToastUtils.showTextWith(activityContext, getString(R.string.bind_success));
                                            } else if (status == 1) {
                                                ToastUtils.showTextWith(activityContext, getString(R.string.phone_be_binded));
                                                mAnyLayer.dismiss();
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onError() {
                                    ((Activity) activityContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Any request error is reported as a wrong code.
                                            ToastUtils.showResWith(activityContext, R.string.code_error);
                                        }
                                    });

                                }
                            });
                        }
                    });
                }
            }
        });


        //修改邮箱
        emailIcon = findViewById(R.id.iv_email);
        emailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A bound email is only shown in a toast. Otherwise binding continues elsewhere: a
                // sticky TOURL event carries the bind URL, and this screen closes.
                if (userMsg != null && !TextUtils.isEmpty(userMsg.getEmail()))
                    ToastUtils.showText(getString(R.string.have_bind) + userMsg.getEmail());
                else {
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, ApiUrls.emailBindUrl()));
                    ((Activity) activityContext).finish();
                }
            }
        });


        //修改微信
        wxIcon = findViewById(R.id.iv_wx);

        //修改QQ
        qqIcon = findViewById(R.id.iv_qq);

        // Either device flag hides the QQ icon. Limited mode also hides the phone and wx icons,
        // but their listeners are still attached below.
        if (DeviceUtils.hidesQqLogin(activityContext) || DeviceUtils.disablesQqLogin(activityContext))
            qqIcon.setVisibility(View.GONE);

        if (DeviceUtils.isLimitedMode(activityContext)) {
            qqIcon.setVisibility(View.GONE);
            phoneIcon.setVisibility(View.GONE);
            wxIcon.setVisibility(View.GONE);
        }
        qqIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An already bound account only gets a toast. Otherwise isLoginMode set to false
                // makes the QQ flow end in a bind rather than a login.
                if (userMsg != null && !TextUtils.isEmpty(userMsg.getQq())) {
                    ToastUtils.showText(getString(R.string.bind_qq));
                } else {
                    isLoginMode = false;
                    startQqLogin();
                }
            }
        });


        // Found before the wx listener is set, because startCountdown writes into it.
        countdownView = findViewById(R.id.tv_time);
        //修改wx
        wxIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userMsg != null && !TextUtils.isEmpty(userMsg.getWx())) {
                    ToastUtils.showText(getString(R.string.bind_wx));
                } else {
                    // A key is created only when none is active, from the stored cookie, with a
                    // 480-second window. Later taps reuse the key and do not start a second poll
                    // or countdown; without a stored cookie the panel shows bind: with an empty
                    // key.
                    boolean newKey = false;
                    if (TextUtils.isEmpty(wxBindKey)) {
                        final UserMsgBean userMsgBean = UserUtil.loadLoginUser();
                        if (userMsgBean != null && !TextUtils.isEmpty(userMsgBean.getCookie())) {
                            wxBindKey = userMsgBean.getCookie();
                            wxCountdown = 480;
                            newKey = true;
                        }
                    }
                    // The panel shows the text bind: followed by the key. Tapping the key row
                    // copies that same text, and tapping the count row copies the yjkj string.
                    findViewById(R.id.ll_wxreg).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_key)).setText("bind:" + wxBindKey);
                    findViewById(R.id.ll_key).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.copyText(activityContext, "bind:" + wxBindKey, getResources().getString(R.string.copysuccess));
                        }
                    });
                    findViewById(R.id.ll_count).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtils.copyText(activityContext, getString(R.string.yjkj), getString(R.string.copy_gongz));
                        }
                    });

                    //开始轮询
                    if (newKey) {
                        pollWxBind();
                        startCountdown();
                    }
                }
            }
        });


        // Logout only clears the stored cookie and closes the screen.
        quitIcon = findViewById(R.id.iv_quit);
        quitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefs.saveLoginCookie("");
                LoginActivity.this.finish();
            }
        });

    }

    /**
     * Seconds left for the active wx bind key; it starts at 480 whenever a key is created.
     */
    private int wxCountdown;
    private TextView countdownView;
    private ImageView phoneIcon;
    private ImageView emailIcon;
    private ImageView qqIcon;
    private ImageView wxIcon;
    // 定义一个倒计时函数
    private void startCountdown() {
        // 检查wxBindKey是否有效，无效则退出
        if (TextUtils.isEmpty(wxBindKey)) {
            // An empty key ends the loop. A poll success, a timeout and onDestroy all clear the
            // key.
            return;
        }

        // 如果倒计时结束
        if (wxCountdown < 0) {
            // The counter drops before each display, so 480 first shows as 479s. The tick after
            // the display reaches -1s lands here: it shows the timeout dialog, clears the key and
            // resets the counter to 480. That tick still posts one more, and the next tick stops
            // at the empty key.
            MessageDialog.show((AppCompatActivity) activityContext, getResources().getString(R.string.tip), getString(R.string.wx_register_out_time));
            wxBindKey = "";
            wxCountdown = 480;
        }

        // 更新倒计时并显示
        wxCountdown--;
        countdownView.setText(wxCountdown + "s");

        // 每秒调用一次自身实现倒计时效果
        countdownView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startCountdown();
            }
        }, 1000); // 每秒更新
    }


    // 每五秒访问接口，直到返回success
    private void pollWxBind() {
        // 检查wxBindKey是否有效，无效则退出
        if (TextUtils.isEmpty(wxBindKey)) {
            // Polling stops once the key is cleared, whether by success, timeout or onDestroy.
            return;
        }

        // 获取登录用户信息，确保有效则继续
        UserMsgBean userMsgBean = UserUtil.loadLoginUser();
        if (userMsgBean == null || TextUtils.isEmpty(userMsgBean.getCookie())) {
            // Polling also needs the stored cookie, which is sent as uuid.
            return;
        }

        // 构建请求
        RequestBody body = new FormBody.Builder()
                .add("uuid", userMsgBean.getCookie()) // 添加uuid参数
                .build();
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.waitWxBindUrl()) // 设置请求url
                .post(body)
                .build();

        // 发送请求
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A network failure is retried after 5 seconds on a new thread, and each retry
                // checks the key and cookie again.
                Log.e("body", e.getMessage());
                // 网络错误，五秒后继续尝试
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                            pollWxBind();
                        } catch (InterruptedException er) {
                            er.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String result = response.body().string();
                // 响应中含登录cookie，只记录长度
                Log.e("body", "length=" + result.length());

                // 检查响应内容是否包含"success"，如果是则停止轮询
                if (result.contains("success")) {
                    try {
                        // The msg field is itself JSON text, so it is parsed a second time to
                        // reach cookie.
                        JSONObject jsonObject = new JSONObject(result);
                        String resultJ = jsonObject.getString("msg");
                        JSONObject jsonObject2 = new JSONObject(resultJ);
                        String loginKey = jsonObject2.getString("cookie");
                        // 保存登录cookie
                        SharedPrefs.saveLoginCookie(loginKey);
                        // The new cookie is checked with the server. Clearing the key then stops
                        // both the poll and the countdown.
                        checkSession();
                        wxBindKey = "";
                        // Dialog, panel and icon changes must run on the main thread because this
                        // callback runs on an OkHttp thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog.show((AppCompatActivity) activityContext, getResources().getString(R.string.tip), getString(R.string.wx_bind_success));
                                findViewById(R.id.ll_wxreg).setVisibility(View.GONE);
                                wxIcon.setImageResource(R.drawable.wx);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 请求不成功，五秒后继续尝试
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                                pollWxBind();
                            } catch (InterruptedException er) {
                                er.printStackTrace();
                            }
                        }
                    }).start();
                }
                response.close();
            }
        });
    }


    @Override
    protected void onDestroy() {
        TipDialog.dismiss();
        // Clearing the key makes any pending countdown or poll tick stop at its next check.
        wxBindKey = "";
        super.onDestroy();
    }

    /**
     * True means QQ logs the user in. Only the QQ icon tap sets it to false, so the QQ flow binds
     * to the current account.
     */
    boolean isLoginMode = true;
    private UserInfo qqUserInfo;
    private ImageView quitIcon;
    /**
     * Text of the active wx bind; empty means no bind is in progress.
     */
    private String wxBindKey = "";
    /**
     * Base QQ SDK listener. It rejects a null result or an empty JSON object and passes any other
     * result to onAuthSuccess, which only logs here. On cancel it closes the wait dialog, and the
     * follow-up dialog's OK closes the screen; errors are only logged.
     */
    class BaseQqListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            if (o == null) {
                Log.e("SDKQQAgentPref", "登录失败");
                return;
            }
            JSONObject response = (JSONObject) o;
            if (response != null && response.length() == 0) {
                Log.e("SDKQQAgentPref", "登录失败2");
                return;
            }
            Log.e("SDKQQAgentPref", "登录成功");
            onAuthSuccess((JSONObject) o);
        }

        protected void onAuthSuccess(JSONObject values) {
            Log.e("login", "doComplete: ");
        }

        @Override
        public void onError(UiError uiError) {
            Log.e("login", "onError: " + uiError.errorDetail + uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            TipDialog.dismiss();
            MessageDialog.show(LoginActivity.this, LoginActivity.this.getResources().getString(R.string.tip), getResources().getString(R.string.LoginActivity_tip2))
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            LoginActivity.this.finish();
                            return false;
                        }
                    });
        }

        @Override
        public void onWarning(int i) {
        }
    }

    /**
     * Shows a wait dialog, then does one of three things: starts QQ authorization, fetches user
     * info through a still-valid session, or reports failure when no SDK instance exists.
     */
    private void startQqLogin() {
        WaitDialog.show((AppCompatActivity) activityContext, activityContext.getResources().getString(R.string.LoginActivity_tip1))
                .setOnBackClickListener(new OnBackClickListener() {
                    @Override
                    public boolean onBackClick() {
                        // Backing out of the wait dialog offers to exit the whole app through
                        // BaseApplication.
                        MessageDialog.show((AppCompatActivity) activityContext, getResources().getString(R.string.xieyi), "启动QQ失败，建议您重启应用")
                                .setOkButton("重启")
                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        BaseApplication.getInstance().exitApp();
                                        return false;
                                    }
                                })
                                .setCancelButton(R.string.cancel);
                        return false;
                    }
                });
        //如果session无效，开始授权登录
        //授权qq登录
        qqLoginListener = new QqAuthListener(this);
        // An invalid session starts a login with scope all; its result comes back through
        // onActivityResult to QqAuthListener.
        if (tencentApi != null && !tencentApi.isSessionValid()) {
            tencentApi.login(LoginActivity.this, "all", qqLoginListener);
        } else if (tencentApi != null) {
            fetchQqUserInfo();
        } else {
            TipDialog.dismiss();
            ToastUtils.showTextWith(activityContext, getString(R.string.register_fail));
        }
    }

    /**
     * Copies the token, expiry and open id from the auth JSON into the shared Tencent instance.
     * openId is assigned before the check, but the SDK is updated only when all three values are
     * non-empty. A missing key throws and the exception is ignored, so earlier values stay.
     */
    public static void applyQqToken(JSONObject values) {
        if (tencentApi == null) return;
        try {
            String accessToken = values.getString("access_token");
            // The local named oepnId holds expires_in, which setAccessToken takes as its second
            // argument.
            String oepnId = values.getString("expires_in");
            openId = values.getString("openid");
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(oepnId) && !TextUtils.isEmpty(openId)) {
                tencentApi.setAccessToken(accessToken, oepnId);
                tencentApi.setOpenId(openId);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Acts only when the session is valid: it requests the QQ profile, picks an avatar URL and
     * submits the login or bind. The local listener shadows the field, so onActivityResult keeps
     * using the auth listener.
     */
    final void fetchQqUserInfo() {
        if (tencentApi != null && tencentApi.isSessionValid()) {

            IUiListener qqLoginListener = new IUiListener() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onComplete(Object response) {
                    //获取qq用户信息
                    TipDialog.dismiss();
                    new Thread() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = (JSONObject) response;
                            // A profile without figureurl submits nothing, and the wait dialog is
                            // already dismissed.
                            if (jsonObject.has("figureurl")) {

                                headImageUrl = null;
                                try {
                                    // When "figureurl_qq_2" is absent, the "figureurl" avatar is used.
                                    headImageUrl = jsonObject.getString("figureurl_qq_2");
                                } catch (JSONException e) {
                                    headImageUrl = jsonObject.optString("figureurl");
                                }
                                // Runs on the new thread; submitQqLogin only builds and enqueues
                                // the request. The open id comes from applyQqToken.
                                submitQqLogin(isLoginMode, openId, headImageUrl);
                            }
                        }

                    }.start();
                }

                @Override
                public void onError(UiError uiError) {
                    Log.e("SDKQQAgentPref", uiError.errorDetail);
                }

                @Override
                public void onWarning(int arg0) {
                }

            };
            qqUserInfo = new UserInfo(this, tencentApi.getQQToken());
            qqUserInfo.getUserInfo(qqLoginListener);
        }
    }

    /**
     * Uploads the file at path as the multipart part file, with file name headimg. On the OkHttp
     * thread it passes the returned URL to updateProfile with type 0; a failure is only logged.
     */
    public void uploadAvatar(String path) {
        File file = new File(path);

        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "headimg", fileBody)
                .build();

        Request request = new Request.Builder()
                .url(ApiUrls.uploadUrl())
                .post(requestBody)
                .build();

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // Connect timeout is 10 seconds and write timeout 15 seconds.
        OkHttpClient okHttpClient = httpBuilder
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                Log.e("aa", "uploadMultiFile() e=" + e);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String str = response.body().string();
                Log.i("bb", "uploadMultiFile() response=" + str);
                UploadBean uploadBean = new Gson().fromJson(str, UploadBean.class);
                updateProfile(0, uploadBean.getUrl());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TAG", "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // The wait dialog is dismissed for every result. Both QQ request codes go to the SDK with
        // the auth listener. A picked image is resolved to a file path and uploaded. Any other
        // code shows the QQ tip dialog, whose OK closes the screen.
        TipDialog.dismiss();
        if (requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        } else if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        } else if (requestCode == FileUtils.REQUEST_PICK_IMAGE) {
            // A null intent or a null Uri uploads nothing.
            if (null != data) {
                Uri originalUri = data.getData();
                if (null != originalUri){
                    String realFilePath = FileUtils.getRealPath(
                            LoginActivity.this, originalUri);
                    uploadAvatar(realFilePath);
                }
            }
        } else {
            MessageDialog.show(this, getResources().getString(R.string.tip), getResources().getString(R.string.LoginActivity_tip2))
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            finish();
                            return false;
                        }
                    });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
