// Stand-in for AnyLayer (per.goweii.anylayer), which is not served: its entry point.
package per.goweii.anylayer;

import android.content.Context;
import android.view.View;

import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.popup.PopupLayer;
import per.goweii.anylayer.toast.ToastLayer;

/** Creates layers. */
public class AnyLayer {

    /** A dialog layer over the activity of the context. */
    public static DialogLayer dialog(Context context) {
        return new DialogLayer(context);
    }

    /** A popup layer placed by the anchor view. */
    public static PopupLayer popup(View anchor) {
        return new PopupLayer(anchor);
    }

    /** A toast. */
    public static ToastLayer toast() {
        return new ToastLayer();
    }
}
