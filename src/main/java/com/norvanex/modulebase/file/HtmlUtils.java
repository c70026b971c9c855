package com.norvanex.modulebase.file;

import org.jsoup.Jsoup;

public class HtmlUtils {

    /**
     * The visible text of an HTML fragment: tags dropped, entities decoded and runs of white space
     * collapsed to one space, so "<b>A &amp; B</b>" gives "A & B".
     */
    public static String stripHtml(String html) {
        return Jsoup.parse(html).text();
    }
}
