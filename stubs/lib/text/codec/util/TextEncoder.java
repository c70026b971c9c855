package lib.text.codec.util;

/**
 * Stand-in for the text-codec library's escaper: makes text safe to splice between the quotes of
 * a JavaScript string literal ("..." or '...'), also inside an HTML script block. A null text
 * gives "".
 */
public final class TextEncoder {

    private TextEncoder() {
    }

    public static String escape(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': out.append("\\\\"); break;
                case '"': out.append("\\\""); break;
                case '\'': out.append("\\'"); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                case '\u2028': out.append("\\u2028"); break;
                case '\u2029': out.append("\\u2029"); break;
                case '/':
                    // "</script>" inside a string would end an inline script block.
                    out.append(i > 0 && text.charAt(i - 1) == '<' ? "\\/" : "/");
                    break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
