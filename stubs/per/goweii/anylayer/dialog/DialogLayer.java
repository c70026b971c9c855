// Stand-in for AnyLayer (per.goweii.anylayer), which is not served: its dialog layer.
package per.goweii.anylayer.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import per.goweii.anylayer.Layer;
import per.goweii.anylayer.utils.AnimatorHelper;

/**
 * A modal layer: a full-size backdrop with the content view placed on it by gravity.
 */
public class DialogLayer extends Layer {
    protected View content;
    /** Width given to content views that come without layout params. */
    protected int defaultWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    private int layoutId;
    private boolean avoidStatusBar;
    private boolean cancelOutside;
    private boolean cancelBack;
    private int backdropColor = Color.TRANSPARENT;
    private int gravity = Gravity.CENTER;
    private AnimatorCreator animatorCreator;
    private View backdrop;

    public DialogLayer(Context context) {
        super(context);
    }

    /** Content inflated from a layout. */
    public DialogLayer contentView(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    /** Content view. */
    public DialogLayer contentView(View view) {
        content = view;
        return this;
    }

    /** Keeps the content out from under the status bar. */
    public DialogLayer avoidStatusBar(boolean avoid) {
        avoidStatusBar = avoid;
        return this;
    }

    /** Backdrop of black at the given opacity (0 to 1). */
    public DialogLayer backgroundDimAmount(float dimAmount) {
        return backgroundColorInt(Color.argb(Math.round(dimAmount * 255), 0, 0, 0));
    }

    /** Backdrop colour; applies at once to a built layer. */
    public DialogLayer backgroundColorInt(int color) {
        backdropColor = color;
        if (backdrop != null) {
            backdrop.setBackgroundColor(color);
        }
        return this;
    }

    /** Gravity of the content on the screen. */
    public DialogLayer gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Whether a tap on the backdrop dismisses the layer. */
    public DialogLayer cancelableOnTouchOutside(boolean cancelable) {
        cancelOutside = cancelable;
        return this;
    }

    /** Whether the back key dismisses the layer. */
    public DialogLayer cancelableOnClickKeyBack(boolean cancelable) {
        cancelBack = cancelable;
        return this;
    }

    /** Content animators; without them the content zooms in and out. */
    public DialogLayer contentAnimator(AnimatorCreator creator) {
        animatorCreator = creator;
        return this;
    }

    @Override
    protected void onBuild(FrameLayout root) {
        root.setFocusableInTouchMode(true);
        backdrop = new View(activity);
        backdrop.setBackgroundColor(backdropColor);
        backdrop.setOnClickListener(v -> {
            if (cancelOutside) {
                dismiss();
            }
        });
        root.addView(backdrop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (content == null) {
            content = LayoutInflater.from(activity).inflate(layoutId, root, false);
        }
        ViewGroup.LayoutParams given = content.getLayoutParams();
        FrameLayout.LayoutParams lp = given instanceof ViewGroup.MarginLayoutParams
                ? new FrameLayout.LayoutParams((ViewGroup.MarginLayoutParams) given)
                : given != null ? new FrameLayout.LayoutParams(given)
                : new FrameLayout.LayoutParams(defaultWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = gravity;
        if (avoidStatusBar) {
            lp.topMargin += statusBarOverlap();
        }
        // Taps on the content must not reach the backdrop under it.
        content.setClickable(true);
        root.addView(content, lp);
    }

    /** How far the status bar reaches into the activity's content view. */
    private int statusBarOverlap() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(parent());
        if (insets == null) {
            return 0;
        }
        int[] location = new int[2];
        parent().getLocationInWindow(location);
        return Math.max(0, insets.getInsets(WindowInsetsCompat.Type.statusBars()).top - location[1]);
    }

    @Override
    protected Animator onIn() {
        // A reused layer starts from the plain state whatever its last dismiss animation left.
        content.setAlpha(1f);
        content.setScaleX(1f);
        content.setScaleY(1f);
        content.setTranslationX(0f);
        content.setTranslationY(0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(backdrop, View.ALPHA, 0f, 1f),
                animatorCreator != null ? animatorCreator.createInAnimator(content) : AnimatorHelper.createZoomAlphaInAnim(content));
        return set;
    }

    @Override
    protected Animator onOut() {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(backdrop, View.ALPHA, 1f, 0f),
                animatorCreator != null ? animatorCreator.createOutAnimator(content) : AnimatorHelper.createZoomAlphaOutAnim(content));
        return set;
    }

    @Override
    protected boolean onBack() {
        return cancelBack;
    }
}
