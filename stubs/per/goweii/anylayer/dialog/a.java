// Stand-in for AnyLayer (per.goweii.anylayer), which is not served: the dialog layer under the
// shrunk name the callers use.
package per.goweii.anylayer.dialog;

import android.content.Context;

/** The dialog layer; see DialogLayer. */
public class a extends DialogLayer<a> {
    public a(Context context) {
        super(context);
    }
}
