/*
 * Runs a set of lookups for a host and hands each result back through callbacks, mostly as a
 * ComentBean holding a title, a message and an icon link. One lazily created shared instance holds
 * a SafeInfo configuration. The constructor fills it from a built-in JSON string and then replaces
 * it with a remotely fetched copy once that arrives. Most checks post a form signed from the host,
 * or call a GET endpoint, through OkHttp's enqueue, so every callback runs on a background thread.
 * A null result signals failure or no data, and in queryComments it also marks the end of the
 * list.
 */
package com.norvanex.modulefunc.safe;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.user.UserUtil;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulecommon.beans.ComentBean;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.safe.model.SafeInfo;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulenetrequest.ApiUrls;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Holds the context and client for all requests; the static instance is reused by getInstance
 * until clearInstance drops it.
 */
public class SiteSafetyChecker {
    private final Context context;
    private final OkHttpClient httpClient;
    private static SiteSafetyChecker instance = null;
    /**
     * Settings that drive queryIcpRecord, checkSafeBrowsing and checkWeixinSafety: endpoint URLs,
     * CSS selectors and icon links. loadRemoteConfig replaces the whole object from a network
     * thread, so a request started earlier reads the built-in defaults.
     */
    private SafeInfo appBean;

    public SafeInfo getAppBean() {
        return appBean;
    }

    public void setAppBean(SafeInfo appBean) {
        this.appBean = appBean;
    }

    /**
     * Synchronized so concurrent first calls build only one instance. The context passed on that
     * first call is kept for the instance's lifetime, and later context arguments are ignored.
     */
    public static synchronized SiteSafetyChecker getInstance(Context context) {
        if (instance == null) {
            instance = new SiteSafetyChecker(context);
        }
        return instance;
    }

    /**
     * Parses the built-in JSON into appBean first, so every getter has a value before
     * loadRemoteConfig, which runs asynchronously, can finish or fail.
     */
    public SiteSafetyChecker(Context context) {
        this.context = context;
        httpClient = new OkHttpClient();

        // 内置默认配置，远程配置加载后替换
        String jsonString = "{\"jiekou\":\"0\",\"jk1url\":\"http://micp.chinaz.com/?query=%s\",\"jk1_danwei\":\"#icp-cont > div:nth-child(4) > table > tbody > tr:nth-child(1) > td.z-tl\",\"jk1_xz\":\"#icp-cont > div:nth-child(4) > table > tbody > tr:nth-child(2) > td.z-tl\",\"jk1_bah\":\"#icp-cont > div:nth-child(4) > table > tbody > tr:nth-child(3) > td.z-tl\",\"jk1_mc\":\"#icp-cont > div:nth-child(4) > table > tbody > tr:nth-child(4) > td.z-tl\",\"safe_gj\":\"https://urlsec.qq.com/check.html?url=%s\",\"safe_gjtag\":\"#app > div.smain > div > div.layout-right > div > div > div.check-result > div.result > p.result-status.result-unkown > span\",\"safe_wx\":\"https://study.appvendor.example/index.php/api/web/wxdect\",\"jk2url\":\"https://study.appvendor.example/index.php/api/web/wxdectba\"}";
        // Any key in the JSON that SafeInfo does not map is dropped by Gson, and SafeInfo fields
        // absent from the JSON stay at their defaults, for example the icon getters.
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = parser.parse(jsonString).getAsJsonObject();
        Gson gson = new Gson();
        appBean = gson.fromJson(jsonObject, SafeInfo.class);

        // Started last so that a remote configuration, when it arrives, overwrites the defaults
        // set above rather than being overwritten by them.
        loadRemoteConfig();
    }

    //清空实例便于下次重新加载
    public void clearInstance() {
        // Clears only the static reference; objects already holding this instance keep using it,
        // and the next getInstance builds a fresh one that reloads the remote configuration.
        instance = null;
    }

    /**
     * DNS resolution blocks, so it runs on the GeekThreadPools pool, and the callback fires on
     * that pool thread rather than the caller's.
     */
    public void lookupIpAddress(String host, TextCallback callback) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                String IPAddress = "";
                // Any failure, such as an unknown host, leaves IPAddress as the empty string, so
                // the callback always receives a non-null text and callers test for empty rather
                // than null.
                try {
                    InetAddress ReturnStr1 = InetAddress.getByName(host);
                    IPAddress = ReturnStr1.getHostAddress();
                } catch (Exception ex) {
                }
                callback.onResult(IPAddress);
            }
        });
    }

    /**
     * GET request with the host appended to the query string unencoded; the callback receives one
     * ComentBean titled WHOIS, or null on a network error, a bad body or an unknown registrar.
     */
    public void queryWhois(String host, ResultCallback callback) {
        Request request = new Request.Builder()
                .url("https://tenapi.cn/whois/?url=" + host)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    // Newlines are stripped before parsing, and the presence of the characters 200
                    // anywhere in the body is the only success test, so a body lacking them yields
                    // null without parsing.
                    String responseBody = response.body().string().replace("\n", "");
                    if (responseBody.contains("200")) {
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        JSONObject result = jsonResponse.getJSONObject("data");
                        String registrar = result.getString("registrar");
                        // A registrar that reads back as the text null is treated as no record,
                        // and the callback gets null instead of a message full of null fields.
                        if (TextUtils.equals(registrar, "null")) {
                            callback.onResult(null);
                            return;
                        }
                        String registrant = result.getString("registrant");
                        String mail = result.getString("mail");
                        String registration = result.getString("registration");
                        String expiration = result.getString("expiration");

                        // The lanyan_9 resource string must take five arguments in this order:
                        // registrar, registrant, mail, registration, expiration.
                        String msg = String.format(context.getString(R.string.lanyan_9), registrar, registrant, mail, registration, expiration);
                        ComentBean comentBean = new ComentBean("WHOIS", msg, "https://file.vendorweb.example/whois.png");
                        callback.onResult(comentBean);
                    } else {
                        callback.onResult(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(null);
                }
                // Runs after both the success and the failure branches because it sits outside the
                // try block.
                response.close();
            }
        });
    }

    /**
     * Same flow as queryWhois, except that ip and position are read from the top level of the JSON
     * rather than from a data object.
     */
    public void queryServerInfo(String host, ResultCallback callback) {
        Request request = new Request.Builder()
                .url("https://tenapi.cn/serverinfo/?url=" + host)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string().replace("\n", "");
                    if (responseBody.contains("200")) {
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        String ip = jsonResponse.getString("ip");
                        String position = jsonResponse.getString("position");

                        // The lanyan_0 resource string must take two arguments, the ip and then
                        // the position.
                        String msg = String.format(context.getString(R.string.lanyan_0), ip, position);
                        ComentBean comentBean = new ComentBean(context.getString(R.string.lanyan_1), msg, "https://file.vendorweb.example/service.png");
                        callback.onResult(comentBean);
                    } else {
                        callback.onResult(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(null);
                }
                response.close();
            }
        });
    }

    /**
     * The form carries the host, a millisecond timestamp and a sign value. The sign is the
     * lowercased MD5 of the host, the salt text and the lowercased MD5 of the host, joined in that
     * order; the timestamp does not enter the sign. checkSafeBrowsing, queryIcpRecord,
     * checkWeixinSafety and postComment build the sign the same way.
     */
    public void queryComments(String host, ResultCallback callback) {
        // 创建请求体
        RequestBody requestBody = new FormBody.Builder()
                .add("host", host)
                .add("t", System.currentTimeMillis() + "")
                .add("sign", Md5Utils.md5(host + "YOUR_SIGN_SALT" + Md5Utils.md5(host).toLowerCase()).toLowerCase())
                .build();

        Request request = new Request.Builder()
                .url("https://api.appvendor.example/index.php/api/Comment/get")
                .post(requestBody)
                .build();


        Call call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {

                    String responseBody = response.body().string();
                    // Success is judged by the word success appearing anywhere in the body before
                    // the JSON is parsed.
                    if (responseBody.contains("success")) {
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        JSONArray result = jsonResponse.getJSONArray("result");
                        // Each entry is delivered as its own callback, with the nickname as title,
                        // ms as message and img as icon, so a caller collects results until it
                        // sees null.
                        for (int i = 0; i < result.length(); i++) {
                            String nickname = result.getJSONObject(i).getString("nickname");
                            String img = result.getJSONObject(i).getString("img");
                            String ms = result.getJSONObject(i).getString("ms");

                            ComentBean comentBean = new ComentBean(nickname, ms, img);
                            // If entry two of three has no ms field, entry one has already been
                            // delivered and the catch below sends null, which the caller cannot
                            // tell apart from a normal end of the list.
                            callback.onResult(comentBean);

                        }
                        // 以 null 表示列表结束
                        callback.onResult(null);
                    } else {
                        callback.onResult(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(null);
                }
                response.close();
            }
        });
    }

    /**
     * The form is posted to appBean.getSafe_gj() exactly as configured, and the built-in value
     * still contains its %s placeholder because no host is formatted into it.
     */
    public void checkSafeBrowsing(String host, ResultCallback callback) {
        // 创建请求体
        RequestBody requestBody = new FormBody.Builder()
                .add("host", host)
                .add("t", System.currentTimeMillis() + "")
                .add("sign", Md5Utils.md5(host + "YOUR_SIGN_SALT" + Md5Utils.md5(host).toLowerCase()).toLowerCase())
                .build();
        Request request = new Request.Builder()
                .url(appBean.getSafe_gj())
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    // Any body containing the word error is rejected before parsing. Otherwise the
                    // JSON key whose name is the configured safe_gjtag supplies the message.
                    if (!responseBody.contains("error")) {
                        JSONObject jsonResponse = new JSONObject(responseBody);
                        String msg = jsonResponse.getString(appBean.getSafe_gjtag());
                        // An empty message yields null rather than a result with a blank body; a
                        // missing key throws and also ends in null through the catch.
                        if (!TextUtils.isEmpty(msg)) {

                            ComentBean comentBean = new ComentBean(context.getString(R.string.lanyan_2), msg, appBean.getGuanjia());
                            callback.onResult(comentBean);
                        } else
                            callback.onResult(null);
                    } else {
                        callback.onResult(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(null);
                }
                response.close();
            }
        });
    }

    /**
     * jiekou chooses the source. The text 0 scrapes an HTML page using the configured CSS
     * selectors and returns early. Any other value posts a signed form to jk2url and reads JSON.
     */
    public void queryIcpRecord(String host, ResultCallback callback) {
        if (TextUtils.equals(appBean.jiekou, "0")) {
            // jk1url must contain exactly one %s, which receives the host; with the built-in
            // default the host lands in the query parameter.
            String url = String.format(appBean.getJk1url(), host);
            // When BrowserSettings has no user agent a fixed string is sent; otherwise the
            // browser's own agent is sent with the same trailing tokens appended.
            Request request = new Request.Builder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                    .url(url).build();
            Call call = httpClient.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onResult(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        String responseBody = response.body().string();
                        Document doc = Jsoup.parse(responseBody);
                        // Whether the license selector matches anything decides the outcome. A
                        // match fills all four fields from their selectors, and a selector with no
                        // match contributes empty text. No match returns the lanyan_5 not-found
                        // message rather than null.
                        if (!doc.select(appBean.getJk1_bah()).isEmpty()) {

                            SiteSafetyChecker.BeianInfo beianInfo = new SiteSafetyChecker.BeianInfo();
                            beianInfo.setCompanyName(doc.select(appBean.getJk1_danwei()).text());
                            beianInfo.setCompanyType(doc.select(appBean.getJk1_xz()).text());
                            beianInfo.setSiteLicense(doc.select(appBean.getJk1_bah()).text());
                            beianInfo.setSiteName(doc.select(appBean.getJk1_mc()).text());

                            // lanyan_3 takes the company type, company name, license and site
                            // name, in that order.
                            String msg = String.format(context.getString(R.string.lanyan_3), beianInfo.getCompanyType(), beianInfo.getCompanyName(), beianInfo.getSiteLicense(), beianInfo.getSiteName());
                            ComentBean comentBean = new ComentBean(context.getString(R.string.lanyan_4), msg, appBean.getJkicon());
                            callback.onResult(comentBean);
                        } else {
                            // Unlike most checks here, a page without a record still produces a
                            // non-null result, so the caller sees an explicit message; only
                            // exceptions and network failures give null.
                            ComentBean comentBean = new ComentBean(context.getString(R.string.lanyan_4), context.getString(R.string.lanyan_5), appBean.getJkicon());
                            callback.onResult(comentBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onResult(null);
                    }
                    response.close();
                }
            });
            return;
        }
        // 创建请求体
        RequestBody requestBody = new FormBody.Builder()
                .add("host", host)
                .add("t", System.currentTimeMillis() + "")
                .add("sign", Md5Utils.md5(host + "YOUR_SIGN_SALT" + Md5Utils.md5(host).toLowerCase()).toLowerCase())
                .build();

        Request request = new Request.Builder()
                .url(appBean.getJk2url())
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();


                    JsonParser parser = new JsonParser();
                    JsonObject jsonResponse = parser.parse(responseBody).getAsJsonObject();
                    // StateCode must be exactly 1; any other value gives null. A missing
                    // StateCode, Result or field makes get return null, and the resulting
                    // exception is caught and also gives null.
                    if (jsonResponse.get("StateCode").getAsInt() == 1) {
                        JsonObject resultObject = jsonResponse.get("Result").getAsJsonObject();

                        SiteSafetyChecker.BeianInfo beianInfo = new SiteSafetyChecker.BeianInfo();
                        beianInfo.setCompanyName(resultObject.get("CompanyName").getAsString());
                        beianInfo.setCompanyType(resultObject.get("CompanyType").getAsString());
                        beianInfo.setSiteLicense(resultObject.get("SiteLicense").getAsString());
                        beianInfo.setSiteName(resultObject.get("SiteName").getAsString());
                        // This branch formats with lanyan_6 instead of lanyan_3, but passes the
                        // same four arguments in the same order.
                        String msg = String.format(context.getString(R.string.lanyan_6), beianInfo.getCompanyType(), beianInfo.getCompanyName(), beianInfo.getSiteLicense(), beianInfo.getSiteName());
                        ComentBean comentBean = new ComentBean(context.getString(R.string.lanyan_4), msg, "https://beian.miit.gov.cn/img/bg_logo.2ce2f33d.png");
                        callback.onResult(comentBean);
                    } else {
                        callback.onResult(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onResult(null);
                }
                response.close();
            }
        });
    }

    /**
     * Posts the signed form to the configured safe_wx address and reads the Result field as the
     * message, titled with lanyan_7 and shown with the weixin icon from appBean.
     */
    public void checkWeixinSafety(String host, ResultCallback callback) {

        // 创建请求体
        RequestBody requestBody = new FormBody.Builder()
                .add("host", host)
                .add("t", System.currentTimeMillis() + "")
                .add("sign", Md5Utils.md5(host + "YOUR_SIGN_SALT" + Md5Utils.md5(host).toLowerCase()).toLowerCase())
                .build();
        Request request = new Request.Builder()
                .url(appBean.getSafe_wx())
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            // A network failure calls nothing here, so a caller waiting on this check gets no
            // callback at all in that case.
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JSONObject jsonResponse = new JSONObject(responseBody);
                    String msg = jsonResponse.getString("Result");
                    ComentBean comentBean = new ComentBean(context.getString(R.string.lanyan_7), msg, appBean.getWeixin());
                    callback.onResult(comentBean);
                    response.close();
                } catch (Exception e) {
                    // A body that is not JSON, or has no Result key, gives null.
                    callback.onResult(null);
                }
            }
        });
    }

    /**
     * Fetches the configuration from ApiUrls.parmSafeUrl() and swaps appBean only when the whole
     * body parses. On a network failure or parse error the current configuration, built-in or
     * earlier remote, stays in use.
     */
    public void loadRemoteConfig() {

        Request request = new Request.Builder()
                .url(ApiUrls.parmSafeUrl())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String responseBody = response.body().string();
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(responseBody).getAsJsonObject();
                    Gson gson = new Gson();
                    appBean = gson.fromJson(jsonObject, SafeInfo.class);
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns without sending anything when no user is logged in or the user has no mkey. The mkey
     * is sent as the cookie field, alongside the host, timestamp, comment text ms and the usual
     * sign.
     */
    public void postComment(String host, String ms) {
        UserMsgBean userMsgBean = UserUtil.loadLoginUser();
        if (userMsgBean == null || TextUtils.isEmpty(userMsgBean.getMkey())) {
            return;
        }

        // 创建请求体
        RequestBody requestBody = new FormBody.Builder()
                .add("host", host)
                .add("cookie", userMsgBean.getMkey())
                .add("t", System.currentTimeMillis() + "")
                .add("ms", ms)
                .add("sign", Md5Utils.md5(host + "YOUR_SIGN_SALT" + Md5Utils.md5(host).toLowerCase()).toLowerCase())
                .build();

        Request request = new Request.Builder()
                .url("https://api.appvendor.example/index.php/api/Comment/set")
                .post(requestBody)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            // Any HTTP response, whatever its status or body, shows the lanyan_8 dialog; a network
            // failure shows nothing.
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
                ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.show((AppCompatActivity) context, context.getString(R.string.tip),
                                context.getString(R.string.lanyan_8));
                    }
                });
            }
        });
    }

    // 自定义回调接口
    public interface ResultCallback {
        /**
         * Receives null for failure or no data, and in queryComments also as the end marker after
         * the last entry; it is invoked on a background thread.
         */
        void onResult(ComentBean result);
    }

    // 自定义回调接口
    public interface TextCallback {
        /**
         * Receives the resolved address, or an empty string when resolution failed, never null.
         */
        void onResult(String result);
    }

    /**
     * Collects the four fields shown in queryIcpRecord before they are formatted into the message.
     * It is an inner, non-static class, so each instance keeps a reference to its
     * SiteSafetyChecker.
     */
    public class BeianInfo implements Serializable {
        String CompanyName;
        String CompanyType;
        String SiteLicense;
        String SiteName;

        public String getCompanyName() {
            return CompanyName;
        }

        public void setCompanyName(String companyName) {
            CompanyName = companyName;
        }

        public String getCompanyType() {
            return CompanyType;
        }

        public void setCompanyType(String companyType) {
            CompanyType = companyType;
        }

        public String getSiteLicense() {
            return SiteLicense;
        }

        public void setSiteLicense(String siteLicense) {
            SiteLicense = siteLicense;
        }

        public String getSiteName() {
            return SiteName;
        }

        public void setSiteName(String siteName) {
            SiteName = siteName;
        }
    }
}
