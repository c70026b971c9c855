package com.norvanex.moduletraslate.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the translation API, read with Gson: {"from":"en","to":"zh",
 * "trans_result":[{"src":"hello","dst":"你好"}]}, one entry per paragraph of the question.
 */
public class TransWrapper {
    @SerializedName("trans_result")
    private List<Bean> transResult;

    public List<Bean> getTransResult() {
        return transResult;
    }

    /** One translated paragraph. */
    public static class Bean {
        private String dst;

        public String getDst() {
            return dst;
        }
    }
}
