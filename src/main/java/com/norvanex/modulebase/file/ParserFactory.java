package com.norvanex.modulebase.file;

import com.baoyz.bigbang.segment.Callback;
import com.baoyz.bigbang.segment.SimpleParser;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Parsers for search suggestions (fetched from a suggestion service) and for splitting text into
 * words. Suggestion callbacks run on an OkHttp thread.
 */
public class ParserFactory {

    /**
     * Public suggestion service in OpenSearch form: ["word",["suggestion",...]].
     */
    private static final String FALLBACK_URL = "https://suggestion.baidu.com/su?ie=utf-8&action=opensearch&wd=%s";

    /**
     * The first JSON array holding only strings, e.g. ["a","b"] inside ["q",["a","b"]] or
     * sug({s:["a","b"]}).
     */
    private static final Pattern STRING_ARRAY = Pattern.compile("\\[\\s*\"[^\\[\\]]*]");

    /**
     * sourceUrl holds the word as "%s", or ends where the word is appended. The reply may be
     * JSON or JSONP; its first array of strings is the suggestion list, empty when there is
     * none. A failed request or an unusable sourceUrl goes to the failure callback.
     */
    public static SimpleParser createParser(String sourceUrl) {
        return new SimpleParser() {
            @Override
            public void parse(String text, Callback<String[]> callback) {
                Request request;
                try {
                    String word = URLEncoder.encode(text, "utf-8");
                    String url = sourceUrl.contains("%s") ? sourceUrl.replace("%s", word) : sourceUrl + word;
                    request = new Request.Builder().url(url).build();
                } catch (Exception e) {
                    callback.onError(e);
                    return;
                }
                HttpUtils.CLIENT.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String body;
                        try (Response reply = response) {
                            body = reply.body().string();
                        } catch (IOException e) {
                            callback.onError(e);
                            return;
                        }
                        Matcher matcher = STRING_ARRAY.matcher(body);
                        String[] words;
                        try {
                            words = matcher.find() ? new Gson().fromJson(matcher.group(), String[].class) : new String[0];
                        } catch (RuntimeException e) {
                            callback.onError(e);
                            return;
                        }
                        callback.onResult(words);
                    }
                });
            }
        };
    }

    public static SimpleParser createFallbackParser() {
        return createParser(FALLBACK_URL);
    }

    /**
     * Splits text into words on the calling thread, using the platform's word boundaries (which
     * segment Chinese by dictionary) and dropping spaces and punctuation.
     */
    public static SimpleParser getParser() {
        return new SimpleParser() {
            @Override
            public void parse(String text, Callback<String[]> callback) {
                BreakIterator iterator = BreakIterator.getWordInstance(Locale.CHINA);
                iterator.setText(text);
                ArrayList<String> words = new ArrayList<>();
                for (int start = iterator.first(), end = iterator.next(); end != BreakIterator.DONE;
                     start = end, end = iterator.next()) {
                    for (int i = start; i < end; i++) {
                        if (Character.isLetterOrDigit(text.charAt(i))) {
                            words.add(text.substring(start, end));
                            break;
                        }
                    }
                }
                callback.onResult(words.toArray(new String[0]));
            }
        };
    }
}
