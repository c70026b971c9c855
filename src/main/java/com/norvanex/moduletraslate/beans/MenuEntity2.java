package com.norvanex.moduletraslate.beans;

/**
 * A collected translation: the history row's id, the question and its result.
 */
public class MenuEntity2 {
    public String id;
    public String question;
    public String result;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
