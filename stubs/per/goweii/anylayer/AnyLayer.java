// Stand-in for AnyLayer (per.goweii.anylayer), which is not served: the entry point under the
// library's real name, for the one caller that uses it. The shrunk name is b.
package per.goweii.anylayer;

import android.content.Context;

import per.goweii.anylayer.dialog.a;

/** Creates layers; same as b. */
public class AnyLayer {

    /** A dialog layer, as b.b(context). */
    public static a dialog(Context context) {
        return b.b(context);
    }
}
