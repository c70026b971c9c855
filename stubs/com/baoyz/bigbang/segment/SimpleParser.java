package com.baoyz.bigbang.segment;

/**
 * Stand-in for the BigBang segment library's parser: turns a text into an array of strings and
 * hands it to the callback.
 */
public abstract class SimpleParser {
    public abstract void parse(String text, Callback<String[]> callback);
}
