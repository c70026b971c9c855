package com.norvanex.modulebase.events;

import java.util.regex.Pattern;

/**
 * One "--pattern" or "--pattern@option" line of a rule file. pattern is Adblock Plus filter text
 * ("||" domain anchor, "|" start or end anchor, "*" any text, "^" separator); option is the domain
 * list after '@', or null. Filter options after '$' are kept in pattern but not matched.
 */
public class AdblockBeans {

    public String pattern;
    public String option;
    private final Pattern regex;

    public AdblockBeans(String line) {
        String rule = line.startsWith("--") ? line.substring(2) : line;
        int at = rule.indexOf('@');
        if (at >= 0) {
            option = rule.substring(at + 1);
            rule = rule.substring(0, at);
        }
        pattern = rule;
        int dollar = rule.indexOf('$');
        if (dollar >= 0) {
            rule = rule.substring(0, dollar);
        }
        // An empty pattern would match every URL, so it matches none.
        regex = rule.isEmpty() ? null : Pattern.compile(toRegex(rule), Pattern.CASE_INSENSITIVE);
    }

    public boolean matches(String url) {
        return regex != null && url != null && regex.matcher(url).find();
    }

    private static String toRegex(String rule) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int end = rule.length();
        if (rule.startsWith("||")) {
            // scheme, then the host itself or any of its subdomains
            sb.append("^[a-z][a-z0-9+.-]*://([^/?#]*\\.)?");
            start = 2;
        } else if (rule.startsWith("|")) {
            sb.append('^');
            start = 1;
        }
        boolean endAnchor = end > start && rule.charAt(end - 1) == '|';
        if (endAnchor) {
            end--;
        }
        for (int i = start; i < end; i++) {
            char c = rule.charAt(i);
            if (c == '*') {
                sb.append(".*");
            } else if (c == '^') {
                sb.append("(?:[^\\w.%-]|$)");
            } else {
                if ("\\$.|?+()[]{}".indexOf(c) >= 0) {
                    sb.append('\\');
                }
                sb.append(c);
            }
        }
        if (endAnchor) {
            sb.append('$');
        }
        return sb.toString();
    }
}
