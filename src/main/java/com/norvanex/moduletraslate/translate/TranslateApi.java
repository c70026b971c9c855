package com.norvanex.moduletraslate.translate;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norvanex.modulebase.file.Md5Utils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Client of the Baidu general text translation API. Each request carries the app id, a salt and
 * the signature md5(appid + query + salt + key). Blocking: call it off the main thread.
 */
public class TranslateApi {
    private static final String TRANSLATE_URL = "https://fanyi-api.baidu.com/api/trans/vip/translate";
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String appId;
    private final String securityKey;

    public TranslateApi(String appId, String securityKey) {
        this.appId = appId;
        this.securityKey = securityKey;
    }

    /**
     * Translates query from the language from ("auto" to detect it) into to ("zh", "en", "jp",
     * "fra", ...) and answers the service's JSON reply, which holds "trans_result". An error reply
     * (e.g. {"error_code":"52003","error_msg":"UNAUTHORIZED USER"}) is thrown as an IOException.
     */
    public String translate(String query, String from, String to) throws IOException {
        String salt = String.valueOf(System.currentTimeMillis());
        FormBody body = new FormBody.Builder()
                .add("q", query)
                .add("from", from)
                .add("to", to)
                .add("appid", appId)
                .add("salt", salt)
                .add("sign", Md5Utils.md5(appId + query + salt + securityKey))
                .build();
        String reply;
        try (Response response = CLIENT.newCall(new Request.Builder().url(TRANSLATE_URL).post(body).build()).execute()) {
            reply = response.body().string();
        }
        JsonElement json;
        try {
            json = JsonParser.parseString(reply);
        } catch (RuntimeException e) {
            throw new IOException(reply, e);
        }
        if (!json.isJsonObject() || !json.getAsJsonObject().has("trans_result")) {
            throw new IOException(reply);
        }
        return reply;
    }
}
