package browser.fragment.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import browser.fragment.home.base.BaseHome;

import com.example.modulewebExposed.jsbridge.JsBridge;
import com.norvanex.modulebase.events.HomeActivityEvent;

import org.greenrobot.eventbus.EventBus;

import custom.WebJsBridge;

/**
 * A home page that is a web page (the navigation page chosen in the settings), with the page
 * bridge (JSInterface) as the tabs have it. Links open in the current tab.
 */
public class WebTheme extends BaseHome {
    /** The fragment manager makes the page again with this, from its arguments. */
    public WebTheme() {
    }

    public WebTheme(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            WebView webView = new WebView(inflater.getContext());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.addJavascriptInterface(new WebJsBridge(new JsBridge(getActivity())), "JSInterface");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL,
                            request.getUrl().toString()));
                    return true;
                }
            });
            webView.loadUrl(getArguments().getString("url"));
            rootView = webView;
        }
        return rootView;
    }

    /** The page has none of the native home's views, so there is nothing to find or load. */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    }
}
