/*
 * Fetches search suggestions through a segment parser built from a configured source address,
 * switching to a fallback parser once a probe fails. init stores the address and runs the probe,
 * so it must come before any suggest call. All state is static and shared by every caller:
 * getInstance returns one stateless object whose methods read the static parser fields. suggest
 * cleans the parser results before handing them to the callback, while suggestRaw passes them on
 * untouched.
 */
package com.norvanex.modulebase.file;

import android.content.Context;
import android.text.TextUtils;

import com.baoyz.bigbang.segment.Callback;
import com.baoyz.bigbang.segment.SimpleParser;

import java.net.URLDecoder;

public class SearchSuggest {
    static String sourceUrl;
    //备用方案开关
    private static boolean useFallback = false;

    /**
     * volatile lets the double-checked locking in getInstance publish the built object to other
     * threads.
     */
    private static volatile SearchSuggest instance = null;

    private static SimpleParser parser;

    //备用方案
    private static SimpleParser fallbackParser ;

    //检查当前的api服务是否能正常使用，不能用就尝试使用备用方案
    public static void checkAvailability(Context context) {
        // A fixed sample phrase is parsed as a probe. An empty or null result, or an error, sets
        // useFallback, and no code sets it back to false. Because the callback may arrive later,
        // suggest calls made before it returns still use the primary parser.
        parser = ParserFactory.createParser(sourceUrl);
        parser.parse("晨星应用很好用", new Callback<String[]>() {
            @Override
            public void onResult(String result[]) {
                if (result == null || result.length <= 0){
                    useFallback = true;
                    fallbackParser = ParserFactory.createFallbackParser();
                }
            }
            @Override
            public void onError(Exception e) {
                useFallback = true;
                fallbackParser = ParserFactory.createFallbackParser();
            }
        });
    }


    public static SearchSuggest getInstance() {
        if (instance == null) {
            synchronized (SearchSuggest.class) {
                if (instance == null) {
                    // The object has no fields, so it does not matter which thread first creates
                    // it.
                    instance = new SearchSuggest();
                }
            }
        }
        return instance;
    }

    public static void init(Context context, String sourceUrl) {
        SearchSuggest.sourceUrl = sourceUrl;
        checkAvailability(context);
    }

    /**
     * Changes the input array in place, then builds a new array of its non-blank entries. For
     * example, ["a%20b", "font", " "] gives ["a b"]: " " is blanked because the tag text contains
     * a space.
     */
    private String[] cleanResults(String[] result) {
        if (result == null) {
            return new String[0];
        }
        int length = 0;
        for (int i = 0; i < result.length; i++) {
            try {
                result[i] = URLDecoder.decode(result[i], "utf-8").replace("\"", "");
                // Entries that are substrings of the lowercased tags from
                // AppUtils.highlightKeyword, such as "font" or ".", are blanked and not counted.
                // An entry whose decode throws is kept as it is and counted unless blank.
                if ("</font>.<font color=\"#cd0000\">".contains(result[i].toLowerCase())) {
                    result[i] = "";
                } else if (!TextUtils.isEmpty(result[i].trim())) {
                    length++;
                }
            } catch (Exception e1) {
                if (result[i] != null && !TextUtils.isEmpty(result[i].trim())) {
                    length++;
                }
            }
        }
        // The first pass counts the entries to keep, so this array is sized exactly before the
        // second pass fills it.
        String mWd_lists[] = new String[length];
        int index = 0;
        for (int i = 0; i < result.length; i++) {
            try {
                // A null entry throws on trim, and the empty catch skips it.
                if (!TextUtils.isEmpty(result[i].trim())) {
                    mWd_lists[index] = result[i];
                    index++;
                }
            } catch (Exception e1) {

            }
        }
        return mWd_lists;
    }

    public void suggest(String wd, SuggestCallback callback) {
        if (useFallback){
            // A parser is created here if none exists, which also covers a call made before init.
            if (fallbackParser == null){
                fallbackParser = ParserFactory.createFallbackParser();
            }
            fallbackParser.parse(wd, new Callback<String[]>() {
                @Override
                public void onResult(String result[]) {
                    callback.onResult(cleanResults(result));
                }
                @Override
                public void onError(Exception e) {
                }
            });
        }else {
            if (parser == null){
                parser = ParserFactory.createParser(sourceUrl);
            }
            parser.parse(wd, new Callback<String[]>() {
                @Override
                public void onResult(String result[]) {
                    callback.onResult(cleanResults(result));
                }
                @Override
                public void onError(Exception e) {
                }
            });
        }
    }

    public void suggestRaw(String wd, SuggestCallback callback) {
        if (useFallback){
            if (fallbackParser == null){
                fallbackParser = ParserFactory.createFallbackParser();
            }
            fallbackParser.parse(wd, new Callback<String[]>() {
                @Override
                public void onResult(String result[]) {
                    // Results pass through as received, including null, with no decoding or
                    // filtering.
                    callback.onResult(result);
                }
                @Override
                public void onError(Exception e) {
                }
            });
        }else {
            if (parser == null){
                parser = ParserFactory.createParser(sourceUrl);
            }
            parser.parse(wd, new Callback<String[]>() {
                @Override
                public void onResult(String[] strings) {
                    callback.onResult(strings);
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }

    public interface SuggestCallback {
        void onResult(String[] data);
    }
}
