// Stand-in for AnyLayer (per.goweii.anylayer), which is not served: its entry point ("AnyLayer")
// under the shrunk name the callers use.
package per.goweii.anylayer;

import android.content.Context;
import android.view.View;

import per.goweii.anylayer.dialog.a;
import per.goweii.anylayer.popup.PopupLayer;
import per.goweii.anylayer.toast.ToastLayer;

/** Creates layers. */
public class b {

    /** A dialog layer over the activity of the context. */
    public static a b(Context context) {
        return new a(context);
    }

    /** A popup layer placed by the anchor view. */
    public static PopupLayer l(View anchor) {
        return new PopupLayer(anchor);
    }

    /** A toast. */
    public static ToastLayer n() {
        return new ToastLayer();
    }
}
