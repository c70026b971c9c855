package com.norvanex.modulebase.events;

/**
 * Asks the host to search for or open typed text: input (search box text), searchText, text or
 * url, whichever the sender sets.
 */
public class SearchInputEvent {

    private String input;
    private String searchText;
    private String text;
    private String url;

    public void setInput(String input) {
        this.input = input;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getInput() {
        return input;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
