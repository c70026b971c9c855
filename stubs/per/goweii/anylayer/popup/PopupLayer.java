// Stand-in for AnyLayer (per.goweii.anylayer), which is not served: its popup layer.
package per.goweii.anylayer.popup;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import per.goweii.anylayer.dialog.DialogLayer;

/**
 * A dialog layer whose content sits at the anchor's left edge, below the anchor when it is in the
 * upper half of the screen and above it otherwise. A tap outside or the back key dismisses it.
 */
public class PopupLayer extends DialogLayer {
    private final View anchor;

    public PopupLayer(View anchor) {
        super(anchor.getContext());
        this.anchor = anchor;
        defaultWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        cancelableOnTouchOutside(true);
        cancelableOnClickKeyBack(true);
    }

    @Override
    public void show() {
        root();
        ViewGroup parent = parent();
        int[] at = new int[2];
        int[] origin = new int[2];
        anchor.getLocationInWindow(at);
        parent.getLocationInWindow(origin);
        int top = at[1] - origin[1];
        boolean above = top + anchor.getHeight() / 2 > parent.getHeight() / 2;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) content.getLayoutParams();
        lp.gravity = Gravity.LEFT | (above ? Gravity.BOTTOM : Gravity.TOP);
        lp.leftMargin = at[0] - origin[0];
        lp.topMargin = above ? 0 : top + anchor.getHeight();
        lp.bottomMargin = above ? parent.getHeight() - top : 0;
        content.setLayoutParams(lp);
        super.show();
    }
}
