/*
 * Shows a bottom popup that describes the page element the user touched in the current web view.
 * The activity holds that element as touchedDomBean, and page script tracks it as intouDom.
 * Opening the popup fills the labels, dims the activity and highlights the element. The parent
 * button moves the selection up one level, the block button stores the element's link or source
 * URL as a rule, and the remove button deletes the element and stores a JSON rule for its host.
 * Closing goes through hide, which undoes the dimming and the highlight; show must run first,
 * because the later scripts call the helpers it injects.
 */
package browser.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import browser.ui.activities.HomeActivity;

import com.example.moduledatabase.sql.model.AdBlockBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulefunc.store.AdBlockDao;
import com.norvanex.modulemain.R;


public class DomBlockPopup {


    private final LinearLayout rootLayout;
    private final TextView ruleIdView;
    private final TextView ruleClassView;
    private final TextView ruleUrlView;
    private final TextView ruleMsgView;
    private final TextView blockButton;
    private HomeActivity activity;
    private PopupWindow popupWindow;
    private View contentView;
    private LayoutInflater inflater;

    /**
     * Anchor view for showAtLocation; the popup is pinned to the bottom of this view's window.
     */
    private  final View parentView;

    @SuppressLint("ParserError")
    public DomBlockPopup(HomeActivity context, View parentView) {
        activity = context;
        this.parentView = parentView;
        inflater = context.getLayoutInflater();
        contentView = inflater.inflate(R.layout.window_dom_block, null);
        rootLayout = (LinearLayout) contentView.findViewById(R.id.cl_root);
        ruleIdView = (TextView)contentView.findViewById(R.id.et_rule_id);
        ruleIdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        ruleClassView = (TextView) contentView.findViewById(R.id.et_rule_class);
        ruleClassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        ruleUrlView = (TextView) contentView.findViewById(R.id.et_rule_url);
        ruleUrlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        ruleMsgView = (TextView) contentView.findViewById(R.id.et_rule_msg);
        ruleMsgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        TextView tv_parent = contentView.findViewById(R.id.tv_parent);
        tv_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs in page script: it clears the highlight class, moves intouDom to its parent
                // element, reports the new element's rule data back through JSInterface.touedDom,
                // and then highlights the parent. It relies on removeClass and addClass, which
                // show has already injected.
                context.currentWebView.loadJs("javascript:removeClass(intouDom,'yujianselectcss');intouDom=intouDom.parentElement;" +
                        "JSInterface.touedDom(JSON.stringify(target_to_rules(intouDom)));" +
                        "addClass(intouDom,'yujianselectcss')");
            }
        });
        blockButton = contentView.findViewById(R.id.tv_block);
        blockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Prefers href and falls back to src. For example, an image with an empty href and
                // src "a/b.png" yields "a/b.png". The button is hidden when both are empty, so
                // this path expects at least one of them.
                String rule_url = !TextUtils.isEmpty(activity.touchedDomBean.getHref()) ? activity.touchedDomBean.getHref() : activity.touchedDomBean.getSrc();
                // Stays null when host parsing throws, and the rule is still inserted with a null
                // host.
                String origin_host= null;
                try {
                    origin_host = UrlUtils.getHost(rule_url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The rule is keyed by the MD5 of the URL and stamped with the current time in
                // milliseconds as text.
                AdBlockDao.insert(new AdBlockBean(-1,rule_url, 2,
                        origin_host,"", System.currentTimeMillis()+"",
                        Md5Utils.md5(rule_url)));
                ToastUtils.showShortToast(context,R.string.addsuccess);
            }
        });
        TextView tv_quit = contentView.findViewById(R.id.tv_quit);
        tv_quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hide();
            }
        });
        TextView tv_removead = contentView.findViewById(R.id.tv_removead);
        tv_removead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The element is removed from the page before the rule is built, so it disappears
                // even if the steps below throw.
                context.currentWebView.loadJs("javascript:intouDom.remove();");
                try {
                    String url = context.currentWebView.getUrl();
                    String origin_host = UrlUtils.getHost(url);
                    // The host comes from the page URL, not the element, so the stored rule
                    // applies to the site showing it.
                    context.touchedDomBean.setOrigin_host(origin_host);
                    String json = new Gson().toJson(context.touchedDomBean);
                    // The JSON is inlined as a script literal and evaluated, and the host is
                    // wrapped in single quotes. This lets the page apply the new rule at once to
                    // other matching elements.
                    context.currentWebView.loadJs("javascript:removeAdByUserMarkRule( eval("+json +"),'"+origin_host+"')");
                    AdBlockBean adBlockBean = new AdBlockBean(0, json, 0, origin_host, url, System.currentTimeMillis() + "",
                            Md5Utils.md5(json));
                    AdBlockDao.insert(adBlockBean);
                }catch (Exception e){
                    e.printStackTrace();
                    // On failure the popup stays open, so the user can retry or quit.
                    return;
                }
                // Reached only when the rule was sent and stored.
                hide();
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Gives the window a non-null background, which PopupWindow needs for outside touches and
        // Back to dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissals by outside touch or Back end here. By then the window is no longer
                // showing, so hide takes its cleanup branch.
                hide();
            }
        });
        popupWindow.setAnimationStyle(R.style.BottomPopupWindow);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();
        // Without touch-mode focus, contentView would not receive the key events handled below.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // The Menu key toggles the popup closed; other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_MENU && popupWindow.isShowing()) {
                    hide();
                    return true;
                }
                return false;
            }
        });
    }
    public void show() {
        // Labels are filled before the window appears, so stale text from a previous element is
        // never shown.
        updateInfo();
        // Dims the activity from full opacity to 0.6; hide reverses these same two values.
        DisplayUtils.setBackgroundAlpha(activity, 1.0F, 0.6F);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        // JS helpers for toggling the highlight class on the selected element
        String bdjs = "" +
        "function hasClass(elem, cls) {\n" +
                "  cls = cls || '';\n" +
                "  if (cls.replace(/\\s/g, '').length == 0) return false; //当cls没有参数时，返回false\n" +
                "  return new RegExp(' ' + cls + ' ').test(' ' + elem.className + ' ');\n" +
                "}" +
                "function removeClass(elem, cls) {\n" +
                "  if (hasClass(elem, cls)) {\n" +
                "    var newClass = ' ' + elem.className.replace(/[\\t\\r\\n]/g, '') + ' ';\n" +
                "    while (newClass.indexOf(' ' + cls + ' ') >= 0) {\n" +
                "      newClass = newClass.replace(' ' + cls + ' ', ' ');\n" +
                "    }\n" +
                "    elem.className = newClass.replace(/^\\s+|\\s+$/g, '');\n" +
                "  }\n" +
                "}" +
                "function addClass(elem, cls) {\n" +
                "  if (!hasClass(elem, cls)) {\n" +
                "    elem.className = elem.className == '' ? cls : elem.className + ' ' + cls;\n" +
                "  }\n" +
                "}";
        // The helpers are injected again on every show, and then the current element is
        // highlighted.
        activity.currentWebView.loadJs(bdjs+"addClass(intouDom,'yujianselectcss')");
    }

    public void updateInfo() {
        try {
            // Any failure, such as touchedDomBean being null, is caught below, and the labels keep
            // their earlier text.
            ruleIdView.setText("id::" + (!TextUtils.isEmpty(activity.touchedDomBean.getId())?activity.touchedDomBean.getId():"此节点没有"));
            ruleClassView.setText("class::" + (!TextUtils.isEmpty(activity.touchedDomBean.getClass_name())?activity.touchedDomBean.getClass_name():"此节点没有"));
            ruleUrlView.setText("href::" + (!TextUtils.isEmpty(activity.touchedDomBean.getHref())?activity.touchedDomBean.getHref():activity.touchedDomBean.getSrc()));
            // The block button is shown only when there is a URL to turn into a rule.
            if (TextUtils.isEmpty(activity.touchedDomBean.getHref()) && TextUtils.isEmpty(activity.touchedDomBean.getSrc()))
                blockButton.setVisibility(View.GONE);
            else
                blockButton.setVisibility(View.VISIBLE);
            // The warning colour marks an element with neither id nor class; green marks an
            // element that has at least one of them.
            if (TextUtils.isEmpty(activity.touchedDomBean.getId()) && TextUtils.isEmpty(activity.touchedDomBean.getClass_name())) {
                ruleMsgView.setText(R.string.dom_select_0);
                ruleMsgView.setTextColor(Color.RED);
            } else {
                ruleMsgView.setText(R.string.dom_select_1);
                ruleMsgView.setTextColor(Color.GREEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void hide() {
        // Dismissing fires onDismiss, which calls hide again. That second call finds the window
        // closed and falls through to the cleanup below, so the cleanup runs once per close.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        // Restores full opacity and removes the highlight from the selected element.
        DisplayUtils.setBackgroundAlpha(activity, 0.6F, 1.0F);
        activity.currentWebView.loadJs("javascript:removeClass(intouDom,'yujianselectcss')");
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow!=null && popupWindow.isShowing();
    }

}
