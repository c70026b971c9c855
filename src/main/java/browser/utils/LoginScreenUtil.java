/*
 * Runs a full-screen login and registration dialog with three panels (account, password and code)
 * that slide in and out sideways, plus a key-based login that polls a server. showLoginDialog
 * builds the dialog and binds its views, and the OK button starts at nextStepListener.
 * nextStepListener checks the account and hands over to showPhonePasswordStep or showCodeStep, and
 * each step swaps the dialog's OK and Cancel listeners for its own. Fields such as isRegister,
 * isPhoneLogin, mSign, mWxLoginKey and mWxLoginTime carry state between steps. Network results are
 * moved onto the UI thread through the Context, which the code casts to Activity and
 * AppCompatActivity.
 */
package browser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.EncryptUtils;
import com.norvanex.modulefunc.search.NetApiClient;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleuser.helper.ActivityLauncher;
import com.norvanex.moduleuser.ui.activitys.LoginActivity;

import custom.PrivacyHelper;

import ext.app.web.page.UrlOpener;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance keeps one instance until its dialog is dismissed. The view fields are assigned only
 * inside the dialog's onBind, so every step method expects showLoginDialog to have run first.
 */
public class LoginScreenUtil {

    /**
     * This is cast to Activity and AppCompatActivity for runOnUiThread, the dialogs and starting
     * LoginActivity, so a Context that is neither makes those casts throw ClassCastException.
     */
    final Context mContext;
    private FullScreenDialog mLoginDialog;
    /**
     * These panels slide across the dialog. tv_canonekey switches from the password panel to code
     * login, and it is made visible only for accounts that match the mobile-number pattern.
     */
    private View boxUserName, boxPassword, boxCode, tv_canonekey;
    EditText editUserName, editCode;
    TextView tv_error;
    private EditText editPassword;
    private CheckBox cb_agree;
    ImageView iv_head;
    /**
     * Created lazily by getInstance and set back to null by the dismiss listener, so the Context
     * of the first caller after each dismissal is the one kept.
     */
    private static LoginScreenUtil mInstance = null;
    /**
     * Becomes true when the user taps the go-register hint after a failed account check. It sends
     * nextStepListener straight to the code step, and it makes the password steps call
     * registerAccount instead of loginByPassword.
     */
    boolean isRegister = false;
    /**
     * Key of the key-based login. An empty value means no session is active, and both the poll
     * loop and the countdown loop return on their next run once it is empty.
     */
    private String mWxLoginKey;
    /**
     * Seconds left for the current key. It is set to 480 when a new key is made and again on
     * dismissal, and each countdown tick lowers it by one.
     */
    private int mWxLoginTime;
    private TextView mTv_time;

    /**
     * Its width is the slide distance for every panel animation, so it must be laid out with a
     * non-zero width whenever a step runs.
     */
    private RelativeLayout activityRootView;

    public LoginScreenUtil(Context context) {
        this.mContext = context;
    }

    // Polls the server every 5 seconds until the WeChat login key has been confirmed.
    private void pollWxLoginStatus() {
        if (TextUtils.isEmpty(mWxLoginKey)) {
            return;
        }
        // The poll sends the bare key as the uuid field, while the user sees and copies it with a
        // "reg:" prefix.
        RequestBody requestBody = new FormBody.Builder()
                .add("uuid", mWxLoginKey)
                .build();

        // Each poll builds a new client with 5 s connect and read timeouts, so a stalled request
        // fails after about 5 s and takes the retry path.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();

        Request request =
                new Request.Builder().url(ApiUrls.getWxLoginCheckUrl()).
                        post(requestBody).build();
        Call call = client.newCall(request);
        // Both callbacks run on an OkHttp background thread. UI work is therefore posted with
        // runOnUiThread, and each retry waits on its own new thread with Thread.sleep.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {


                // After a network failure the poll is retried 5 s later. The retry returns at once
                // if the key was cleared in the meantime, and that is what ends the loop after a
                // dismissal or a timeout.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                            pollWxLoginStatus();
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // The body is read once as a string and matched by substring. Any reply containing
                // "success" is parsed as a confirmation, and any other reply schedules another
                // poll 5 s later.
                String ress = response.body().string();

                if (ress.contains("success")) {

                    try {
                        // The reply is nested: its "msg" field is itself a JSON string holding
                        // "cookie", so it is parsed twice. If either level lacks its field, the
                        // JSONException is printed and no further poll is scheduled on this path.
                        JSONObject jsonObject = new JSONObject(ress);
                        String msg = jsonObject.getString("msg");
                        jsonObject = new JSONObject(msg);
                        String cookie = jsonObject.getString("cookie");
                        SharedPrefs.saveCookie(cookie);
                        // Clearing the key stops the countdown on its next tick. It also makes the
                        // next tap on the login icon create a fresh key instead of reusing this
                        // one.
                        mWxLoginKey = "";
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLoginDialog.doDismiss();
                                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(5000);
                                pollWxLoginStatus();
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
                // The response is closed after both branches, because the retry branch only starts
                // a sleeping thread and returns.
                response.close();
            }
        });
    }

    // Counts the WeChat login key's remaining seconds down once per second.
    private void tickWxLoginTimer() {
        // This return is how the countdown ends. The dismiss listener, a confirmed poll and the
        // timeout branch below all clear the key.
        if (TextUtils.isEmpty(mWxLoginKey)) {
            return;
        }
        // Worked timing from 480: each tick first checks the value and then lowers it, so the
        // label shows 479s, 478s and so on. The tick that finds -1 shows the timeout message,
        // clears the key and dismisses the dialog, and the following tick stops at the empty-key
        // check.
        if (mWxLoginTime < 0) {
            MessageDialog.show((AppCompatActivity) mContext, mContext.getResources().getString(R.string.tip), mContext.getString(R.string.wx_outtime));
            mWxLoginKey = "";
            mLoginDialog.doDismiss();
        }
        mWxLoginTime -= 1;
        mTv_time.setText(mWxLoginTime + "s");
        // Ticks are posted on mTv_time's handler, so they run on the UI thread about 1000 ms apart
        // without a separate thread.
        mTv_time.postDelayed(new Runnable() {
            @Override
            public void run() {
                tickWxLoginTimer();
            }
        }, 1000);
    }

    /**
     * The callback and root layout are stored first because the step methods and the dismiss
     * listener read mCb and activityRootView later.
     */
    public void showLoginDialog(RelativeLayout activityRoot, CallBack mCb) {
        this.mCb = mCb;
        this.activityRootView = activityRoot;
        // The dialog is kept in mLoginDialog so the key-login poll, the countdown and the qq
        // button can dismiss it from outside onBind.
        mLoginDialog = FullScreenDialog.build((AppCompatActivity) mContext);
        // onBind is where all the view fields are assigned; before it runs they are still null.
        mLoginDialog.setCustomView(R.layout.layout_full_login, new FullScreenDialog.OnBindView() {
            @Override
            public void onBind(final FullScreenDialog dialog, View rootView) {
                View tv_yinsi = rootView.findViewById(R.id.tv_yinsi);
                iv_head = rootView.findViewById(R.id.iv_head);
                tv_yinsi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UrlOpener().open(mContext, PrivacyHelper.getPrivacyUrl());
                    }
                });
                View tv_service = rootView.findViewById(R.id.tv_service);
                tv_service.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UrlOpener().open(mContext, PrivacyHelper.getServiceUrl());
                    }
                });

                cb_agree = rootView.findViewById(R.id.cb_agree);
                boxUserName = rootView.findViewById(R.id.box_userName);
                editUserName = rootView.findViewById(R.id.edit_userName);
                // In email account mode the account hint asks for an email. Further down, the same
                // mode hides the alternate login buttons and their heading.
                if (DeviceUtils.isEmailAccountMode(mContext)) {
                    editUserName.setHint(R.string.input_email);
                }
                boxPassword = rootView.findViewById(R.id.box_password);
                editPassword = rootView.findViewById(R.id.edit_password);
                tv_canonekey = rootView.findViewById(R.id.tv_canonekey);
                // This switches from the password panel to code login. It sets isPhoneLogin, sends
                // an SMS code and slides the code panel in over the password panel, and the OK
                // button then logs in through loginByPhoneCode.
                tv_canonekey.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isPhoneLogin = true;
                        showCodeStep(dialog);
                    }
                });
                boxCode = rootView.findViewById(R.id.box_code);
                editCode = rootView.findViewById(R.id.edit_code);
                tv_code = rootView.findViewById(R.id.tv_code);
                tv_error = rootView.findViewById(R.id.tv_error);
                mTv_time = rootView.findViewById(R.id.tv_time);
                View iv_qqlogin = rootView.findViewById(R.id.iv_qqlogin);
                // The qq button is hidden on the rains platform or when its login is disabled. Its
                // listener is still attached, but a gone view receives no taps.
                if (DeviceUtils.isRainsPlatform(mContext) || DeviceUtils.isQqLoginDisabled(mContext)) {
                    iv_qqlogin.setVisibility(View.GONE);
                }
                iv_qqlogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoginDialog.doDismiss();
                        ActivityLauncher.openQqLogin(mContext);
                    }
                });
                View iv_wxlogin = rootView.findViewById(R.id.iv_wxlogin);
                iv_wxlogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A key is created only when none is active. Tapping again during a
                        // session just shows the same key and panel, because the poll and the
                        // countdown start only when isNewKey is true.
                        boolean isNewKey = TextUtils.isEmpty(mWxLoginKey);
                        if (isNewKey) {
                            mWxLoginKey = UUID.randomUUID().toString();
                            mWxLoginTime = 480;
                        }
                        // The key is shown with a "reg:" prefix, and the key panel copies that
                        // exact string, prefix included, to the clipboard.
                        rootView.findViewById(R.id.ll_wxreg).setVisibility(View.VISIBLE);
                        TextView tv_key = rootView.findViewById(R.id.tv_key);
                        tv_key.setText("reg:" + mWxLoginKey);
                        rootView.findViewById(R.id.ll_key).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DialogUtils.copyText(mContext, "reg:" + mWxLoginKey, mContext.getString(R.string.copy_pw));
                            }
                        });
                        rootView.findViewById(R.id.ll_count).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The other panel copies a fixed string resource with its own
                                // confirmation text, separate from the key.
                                DialogUtils.copyText(mContext, mContext.getString(R.string.yjkj), mContext.getString(R.string.copy_gongz));
                            }
                        });
                        if (isNewKey) {
                            // Polling and the countdown start together, once per key, and both
                            // stop when the key is cleared.
                            pollWxLoginStatus();
                            tickWxLoginTimer();
                        }
                    }
                });
                // This runs after the listeners are attached, so in email mode it hides both
                // buttons whatever the platform check above decided.
                if (DeviceUtils.isEmailAccountMode(mContext)) {
                    iv_qqlogin.setVisibility(View.GONE);
                    iv_wxlogin.setVisibility(View.GONE);
                    rootView.findViewById(R.id.tv_login1).setVisibility(View.GONE);
                }
            }
        })
                .setOkButton(R.string.next_step, nextStepListener)
                .setCancelButton(R.string.cancel).setTitle(mContext.getString(R.string.login_register)).setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // The dialog keeps one dismiss listener. The next getInstance call builds a new
                // instance bound to the caller's Context; pending poll and tick loops stop, and the
                // next opening starts a new 480 s key.
                mInstance = null;
                mWxLoginTime = 480;
                mWxLoginKey = "";
                isRegister = false;
                // Because mInstance is already null here, a call to getInstance from
                // onDialogDismissed gets a new instance.
                mCb.onDialogDismissed();
            }
        });
        // Cleared on each opening, so only a tap on tv_canonekey during this opening turns on code
        // login.
        isPhoneLogin = false;
        mLoginDialog.show();
    }

    /**
     * synchronized so that concurrent first calls create a single instance. The Context passed on
     * later calls is ignored until a dismissal clears mInstance.
     */
    public static synchronized LoginScreenUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LoginScreenUtil(context);
        }
        return mInstance;
    }

    /**
     * Handles the first OK press. Every back button reinstalls it as the OK listener, so every
     * return from a later step starts over from here.
     */
    OnDialogButtonClickListener nextStepListener = new OnDialogButtonClickListener() {
        @Override
        public boolean onClick(BaseDialog baseDialog, View v) {
            String account = editUserName.getText().toString().trim();

            // The agreement checkbox is checked before the account, so an unchecked box is warned
            // about first even when the account is empty.
            if (!cb_agree.isChecked()) {
                TipDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.please_click_ys), TipDialog.TYPE.WARNING);
                return true;
            }
            if (TextUtils.isEmpty(account)) {
                TipDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.input_accout), TipDialog.TYPE.WARNING);
                return true;
            }
            if (TextUtils.isEmpty(account)) {
                TipDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.input_accout), TipDialog.TYPE.WARNING);
                return true;
            }
            // The first press checks the account with the server. Once the go-register hint has
            // set isRegister, the same listener skips the check and goes straight to sending a
            // code.
            if (!isRegister) {
                // The wait dialog stays up while fetchCaptcha runs, and both of checkAccount's
                // callbacks call TipDialog.dismiss(100) when a result arrives.
                WaitDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.check_accout)).setOnBackClickListener(new OnBackClickListener() {
                    @Override
                    public boolean onBackClick() {
                        return false;
                    }
                });
                checkAccount((FullScreenDialog) baseDialog);
            } else {
                showCodeStep((FullScreenDialog) baseDialog);
            }
            return true;
        }
    };
    /**
     * Sends the trimmed account to fetchCaptcha. Success moves to the password step and loads the
     * returned image as the avatar, while an error offers registration instead.
     */
    private void checkAccount(FullScreenDialog baseDialog) {

        NetApiClient.getInstance().fetchCaptcha(editUserName.getText().toString().trim(), new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss(100);
                        showPhonePasswordStep(baseDialog);
                        // The success value is cast to String and loaded by Glide into iv_head
                        // after the panel starts sliding.
                        Glide.with(iv_head.getContext()).load((String) obj).into(iv_head);
                    }
                });
            }

            @Override
            public void onError() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss(100);
                        // The error text doubles as a button. Tapping it sets isRegister and
                        // replays nextStepListener with the same dialog, which now takes the code
                        // branch.
                        tv_error.setVisibility(View.VISIBLE);
                        tv_error.setText(R.string.go_register);
                        tv_error.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                isRegister = true;
                                nextStepListener.onClick(baseDialog, v);
                            }
                        });
                    }
                });
            }
        });
    }

    private TextView tv_code;

    /**
     * Holds the sign returned by verifyCodeForSign for the entered code. The phone path passes it
     * straight to loginByPhoneCode, and the registration path stores it before the password step.
     */
    String mSign;

    /**
     * Sends the code and shows the code panel at once, without waiting for the send result.
     * isPhoneLogin decides which panel slides out and what OK does: in the phone path OK logs in,
     * otherwise it verifies the code and then opens showPasswordStep.
     */
    private void showCodeStep(FullScreenDialog baseDialog) {
        // The account text is encrypted with EncryptUtils before sendSmsCode. Both OK handlers
        // below encrypt it the same way for verifyCodeForSign.
        String pw = EncryptUtils.encrypt(editUserName.getText().toString().trim(), "YOUR_16_BYTE_KEY");
        NetApiClient.getInstance().sendSmsCode(pw, new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToastText(mContext, (String) obj);
                        // The server message is always shown as a toast. Only when it contains the
                        // success text tested here does tv_code change to the code_get_right
                        // string.
                        if (((String) obj).contains("发送成功")) {
                            tv_code.setText(R.string.code_get_right);
                        }
                    }
                });
            }

            @Override
            public void onError() {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToastText(mContext, mContext.getString(R.string.send_code_error));
                    }
                });
            }
        });

        // Worked slide with a root width of 1080: the password panel animates to x = -1080, and
        // the code panel is placed at x = 1080, made visible and animated to 0, each over 300 ms.
        // The code panel is positioned before it becomes visible, so it never shows at its old
        // place.
        if (isPhoneLogin) {
            boxPassword.animate().x(-activityRootView.getWidth()).setDuration(300);
            boxCode.setX(activityRootView.getWidth());
            boxCode.setVisibility(View.VISIBLE);
            boxCode.animate().x(0).setDuration(300);
            editCode.setFocusable(true);
            editCode.requestFocus();
            tv_error.setVisibility(View.GONE);

            // Going back reverses the slide and restores the Cancel text and the nextStepListener
            // OK listener, so the next OK press runs the account check again.
            baseDialog.setCancelButton(mContext.getString(R.string.last_step), new OnDialogButtonClickListener() {

                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    boxPassword.animate().x(0).setDuration(300);
                    boxCode.animate().x(activityRootView.getWidth()).setDuration(300);
                    editUserName.setFocusable(true);
                    editUserName.requestFocus();
                    ((FullScreenDialog) baseDialog).setCancelButton(R.string.cancel, null);
                    ((FullScreenDialog) baseDialog).setOkButton(mContext.getString(R.string.next_step), nextStepListener);
                    return true;
                }
            });
            baseDialog.setOkButton(mContext.getString(R.string.login), new OnDialogButtonClickListener() {

                @Override
                public boolean onClick(BaseDialog dialog, View v) {
                    // An empty code is caught here with a warning, and nothing is sent.
                    if (TextUtils.isEmpty(editCode.getText().toString().trim())) {
                        TipDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.please_input_code), TipDialog.TYPE.WARNING);
                        return true;
                    }
                    String pw = EncryptUtils.encrypt(editUserName.getText().toString().trim(), "YOUR_16_BYTE_KEY");
                    NetApiClient.getInstance().verifyCodeForSign(pw, editCode.getText().toString().trim(), new NetApiClient.RequestCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The sign is stored on the UI thread, then loginByPhoneCode
                                    // is sent with the account text and that sign.
                                    mSign = (String) obj;

                                    NetApiClient.getInstance().loginByPhoneCode(editUserName.getText().toString(), mSign, new NetApiClient.RequestCallback() {
                                        @Override
                                        public void onSuccess(Object obj) {
                                            // A successful code login closes the dialog and opens
                                            // LoginActivity. This path does not call
                                            // onLoginSuccess.
                                            dialog.doDismiss();
                                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                                        }

                                        @Override
                                        public void onError() {
                                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showShortToastText(mContext, mContext.getString(R.string.register_fail));
                                                }
                                            });
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShortToastText(mContext, mContext.getString(R.string.code_error));
                                }
                            });
                        }
                    });
                    return true;
                }
            });
        } else {
            // Registration path: the account panel slides out instead of the password panel,
            // because the password is entered only after the code is verified.
            boxUserName.animate().x(-activityRootView.getWidth()).setDuration(300);
            boxCode.setX(activityRootView.getWidth());
            boxCode.setVisibility(View.VISIBLE);
            boxCode.animate().x(0).setDuration(300);
            editCode.setFocusable(true);
            editCode.requestFocus();
            tv_error.setVisibility(View.GONE);

            baseDialog.setCancelButton(mContext.getString(R.string.last_step), new OnDialogButtonClickListener() {

                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    boxUserName.animate().x(0).setDuration(300);
                    boxCode.animate().x(activityRootView.getWidth()).setDuration(300);
                    editUserName.setFocusable(true);
                    editUserName.requestFocus();
                    ((FullScreenDialog) baseDialog).setCancelButton(R.string.cancel, null);
                    ((FullScreenDialog) baseDialog).setOkButton(mContext.getString(R.string.next_step), nextStepListener);
                    return true;
                }
            });
            // OK now reads register. A verified code stores mSign and moves to showPasswordStep,
            // while a rejected code shows a toast and leaves this panel in place.
            baseDialog.setOkButton(mContext.getString(R.string.register), new OnDialogButtonClickListener() {

                @Override
                public boolean onClick(BaseDialog dialog, View v) {
                    if (TextUtils.isEmpty(editCode.getText().toString().trim())) {
                        TipDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.please_input_code), TipDialog.TYPE.WARNING);
                        return true;
                    }
                    String pw = EncryptUtils.encrypt(editUserName.getText().toString().trim(), "YOUR_16_BYTE_KEY");
                    NetApiClient.getInstance().verifyCodeForSign(pw, editCode.getText().toString().trim(), new NetApiClient.RequestCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mSign = (String) obj;
                                    showPasswordStep(baseDialog);
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShortToastText(mContext, mContext.getString(R.string.code_error));
                                }
                            });
                        }
                    });
                    return true;
                }
            });
        }

    }

    CallBack mCb;

    /**
     * Third registration step, called only after a verified code: the code panel slides out left
     * and the password panel comes in from the right. Its OK handler picks registerAccount or
     * loginByPassword according to isRegister.
     */
    final void showPasswordStep(FullScreenDialog baseDialog) {
        boxCode.animate().x(-activityRootView.getWidth()).setDuration(300);
        boxPassword.setX(activityRootView.getWidth());
        boxPassword.setVisibility(View.VISIBLE);
        boxPassword.animate().x(0).setDuration(300);
        editPassword.setFocusable(true);
        editPassword.requestFocus();
        tv_error.setVisibility(View.GONE);

        // Going back shows the code panel again but installs nextStepListener on OK. The next
        // press therefore restarts at nextStepListener, which with isRegister set sends a new
        // code.
        baseDialog.setCancelButton(mContext.getString(R.string.last_step), new OnDialogButtonClickListener() {

            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                boxCode.animate().x(0).setDuration(300);
                boxPassword.animate().x(activityRootView.getWidth()).setDuration(300);
                editCode.setFocusable(true);
                editCode.requestFocus();
                ((FullScreenDialog) baseDialog).setCancelButton(R.string.cancel, null);
                ((FullScreenDialog) baseDialog).setOkButton(mContext.getString(R.string.next_step), nextStepListener);
                return true;
            }
        });
        baseDialog.setOkButton(mContext.getString(R.string.register), new OnDialogButtonClickListener() {

            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                // An empty password stops here with a warning, and nothing is sent.
                if (TextUtils.isEmpty(editPassword.getText().toString().trim())) {
                    TipDialog.show((AppCompatActivity) mContext, mContext.getResources().getString(R.string.input_pw), TipDialog.TYPE.WARNING);
                    return true;
                }
                if (isRegister) {
                    // registerAccount takes the trimmed password first and the trimmed account
                    // second, and loginByPassword below uses the same order.
                    NetApiClient.getInstance().registerAccount(editPassword.getText().toString().trim(), editUserName.getText().toString().trim(), new NetApiClient.RequestCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // onLoginSuccess receives an empty string after both a
                                    // registration and a password login, before the tip is
                                    // dismissed and the dialog is closed.
                                    mCb.onLoginSuccess("");
                                    TipDialog.dismiss();
                                    baseDialog.doDismiss();
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TipDialog.dismiss();
                                    // After a failed registration a message explains the failure,
                                    // and the caller is asked through openUrl to open the web
                                    // registration page.
                                    MessageDialog.show((AppCompatActivity) mContext, mContext.getResources().getString(R.string.tip), mContext.getString(R.string.register_fail_d));
                                    mCb.openUrl("https://api.browser.example/index.php/api/User/register");
                                }
                            });
                        }
                    });
                } else {
                    NetApiClient.getInstance().loginByPassword(editPassword.getText().toString().trim(), editUserName.getText().toString().trim(), new NetApiClient.RequestCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCb.onLoginSuccess("");
                                    TipDialog.dismiss();
                                    baseDialog.doDismiss();
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A wrong password turns tv_error into a recovery link.
                                    // Tapping it closes the dialog and asks the caller to open the
                                    // reset page, whose platform parameter depends on
                                    // isRainsPlatform.
                                    TipDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.pw_wrong), TipDialog.TYPE.WARNING);
                                    tv_error.setText(R.string.forget_find);
                                    tv_error.setVisibility(View.VISIBLE);
                                    tv_error.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((FullScreenDialog) baseDialog).doDismiss();
                                            mCb.openUrl("https://api.browser.example/index.php/api/User/resetpassword?platform=" + (DeviceUtils.isRainsPlatform(mContext) ? "rains" : "vellanex"));
                                        }
                                    });
                                }
                            });
                        }
                    });
                }

                // The wait dialog appears after the request is handed to NetApiClient. The success
                // and registration-failure callbacks call TipDialog.dismiss, and a wrong password
                // shows a TipDialog warning instead.
                WaitDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.login_in));
                return true;
            }
        });
    }

    /**
     * Set by tv_canonekey and cleared on each showLoginDialog. showCodeStep reads it to choose
     * between code login and the registration path.
     */
    private boolean isPhoneLogin = false;

    /**
     * Second step for an account the server accepted: the account panel slides out and the
     * password panel comes in. The OK handling matches showPasswordStep, but the label follows
     * isRegister and going back returns to the account panel.
     */
    final void showPhonePasswordStep(FullScreenDialog baseDialog) {
        boxUserName.animate().x(-activityRootView.getWidth()).setDuration(300);
        boxPassword.setX(activityRootView.getWidth());
        boxPassword.setVisibility(View.VISIBLE);
        boxPassword.animate().x(0).setDuration(300);
        editPassword.setFocusable(true);
        editPassword.requestFocus();
        tv_error.setVisibility(View.GONE);
        // Mobile numbers may also log in with a verification code.
        Pattern pattern = Pattern.compile("^[1]\\d{10}$");
        // Worked check: the pattern needs a 1 followed by exactly ten digits. "12345678901" (11
        // digits) matches and shows the code-login link, while a 10-digit number or one with a
        // leading "+" does not.
        Matcher matcher = pattern.matcher(editUserName.getText().toString().trim());

        // This is the only place tv_canonekey is made visible, and nothing in this class hides it
        // again.
        if (matcher.matches()) {
            tv_canonekey.setVisibility(View.VISIBLE);
        }

        baseDialog.setCancelButton(mContext.getString(R.string.last_step), new OnDialogButtonClickListener() {

            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                boxUserName.animate().x(0).setDuration(300);
                boxPassword.animate().x(activityRootView.getWidth()).setDuration(300);
                editUserName.setFocusable(true);
                editUserName.requestFocus();
                ((FullScreenDialog) baseDialog).setCancelButton(R.string.cancel, null);
                ((FullScreenDialog) baseDialog).setOkButton(mContext.getString(R.string.next_step), nextStepListener);
                return true;
            }
        });
        // The label is chosen once, from isRegister at the moment this step opens.
        baseDialog.setOkButton(mContext.getString(isRegister ? R.string.register : R.string.login), new OnDialogButtonClickListener() {

            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                if (TextUtils.isEmpty(editPassword.getText().toString().trim())) {
                    TipDialog.show((AppCompatActivity) mContext, mContext.getResources().getString(R.string.input_pw), TipDialog.TYPE.WARNING);
                    return true;
                }
                if (isRegister) {
                    NetApiClient.getInstance().registerAccount(editPassword.getText().toString().trim(), editUserName.getText().toString().trim(), new NetApiClient.RequestCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCb.onLoginSuccess("");
                                    TipDialog.dismiss();
                                    baseDialog.doDismiss();
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    TipDialog.dismiss();
                                    MessageDialog.show((AppCompatActivity) mContext, mContext.getResources().getString(R.string.tip), mContext.getString(R.string.register_fail_d));
                                    mCb.openUrl("https://api.browser.example/index.php/api/User/register");
                                }
                            });
                        }
                    });
                } else {
                    NetApiClient.getInstance().loginByPassword(editPassword.getText().toString().trim(), editUserName.getText().toString().trim(), new NetApiClient.RequestCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mCb.onLoginSuccess("");
                                    TipDialog.dismiss();
                                    baseDialog.doDismiss();
                                }
                            });
                        }

                        @Override
                        public void onError() {
                            ((Activity) mContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The same recovery link as in showPasswordStep, with the same
                                    // platform parameter.
                                    TipDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.pw_wrong), TipDialog.TYPE.WARNING);
                                    tv_error.setText(R.string.forget_find);
                                    tv_error.setVisibility(View.VISIBLE);
                                    tv_error.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ((FullScreenDialog) baseDialog).doDismiss();
                                            mCb.openUrl("https://api.browser.example/index.php/api/User/resetpassword?platform=" + (DeviceUtils.isRainsPlatform(mContext) ? "rains" : "vellanex"));
                                        }
                                    });
                                }
                            });
                        }
                    });
                }

                WaitDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.login_in));
                return true;
            }
        });
    }

    /**
     * Implemented by the caller of showLoginDialog. This class calls onLoginSuccess and openUrl
     * from the UI thread.
     */
    public interface CallBack {
        /**
         * Every call in this class passes an empty string.
         */
        void onLoginSuccess(String value);

        /**
         * Asked for the registration page after a failed registration, or for the password reset
         * page after a wrong password.
         */
        void openUrl(String url);

        /**
         * Called from the dismiss listener after mInstance and the key-login state are reset.
         */
        void onDialogDismissed();
    }
}
