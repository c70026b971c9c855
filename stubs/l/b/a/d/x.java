package l.b.a.d;

import lib.text.codec.util.TextEncoder;

/**
 * Stand-in for a shrunk library class whose e(String) escapes text for a double-quoted
 * JavaScript string literal; it does what TextEncoder.escape does.
 */
public final class x {

    private x() {
    }

    public static String e(String text) {
        return TextEncoder.escape(text);
    }
}
