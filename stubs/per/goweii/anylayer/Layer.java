// Stand-in for AnyLayer (per.goweii.anylayer), which is not served: its base layer.
package per.goweii.anylayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer is a full-size FrameLayout laid over the activity's content view. Subclasses fill it
 * once and supply the show and dismiss animators; the layer leaves the view tree when its dismiss
 * animation ends.
 */
public abstract class Layer {

    /** Content animators for showing and dismissing. */
    public interface AnimatorCreator {
        Animator createInAnimator(View target);

        Animator createOutAnimator(View target);
    }

    /** Visibility listener: onShow once the layer is shown, onDismiss once it has been dismissed. */
    public interface OnVisibleChangeListener {
        void onShow(Layer layer);

        void onDismiss(Layer layer);
    }

    /** Click listener. */
    public interface OnClickListener {
        void onClick(Layer layer, View target);
    }

    protected final Activity activity;
    private final List<OnVisibleChangeListener> visibleListeners = new ArrayList<>();
    private FrameLayout root;
    private Animator running;
    private boolean shown;

    protected Layer(Context context) {
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        activity = (Activity) context;
    }

    /** Adds the layer's views to its root; called once. */
    protected abstract void onBuild(FrameLayout root);

    /** Called when the shown layer is laid out, before it is drawn. */
    protected abstract Animator onIn();

    protected abstract Animator onOut();

    /** Whether the back key dismisses the layer while it has focus. */
    protected boolean onBack() {
        return false;
    }

    protected ViewGroup parent() {
        return activity.findViewById(android.R.id.content);
    }

    protected FrameLayout root() {
        if (root == null) {
            root = new FrameLayout(activity) {
                @Override
                public boolean dispatchKeyEvent(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && onBack()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            Layer.this.dismiss();
                        }
                        return true;
                    }
                    return super.dispatchKeyEvent(event);
                }
            };
            onBuild(root);
        }
        return root;
    }

    /** Shows the layer; does nothing while it is shown. */
    public void show() {
        if (shown) {
            return;
        }
        shown = true;
        finishRunning();
        final FrameLayout r = root();
        parent().addView(r, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        r.requestFocus();
        r.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                r.getViewTreeObserver().removeOnPreDrawListener(this);
                if (shown) {
                    play(onIn(), null);
                }
                return true;
            }
        });
        for (OnVisibleChangeListener listener : new ArrayList<>(visibleListeners)) {
            listener.onShow(this);
        }
    }

    /** Dismisses the layer with its dismiss animation. */
    public void dismiss() {
        if (!shown) {
            return;
        }
        shown = false;
        finishRunning();
        play(onOut(), () -> {
            if (root.getParent() != null) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            for (OnVisibleChangeListener listener : new ArrayList<>(visibleListeners)) {
                listener.onDismiss(this);
            }
        });
    }

    /** Whether the layer is shown. */
    public boolean isShown() {
        return shown;
    }

    /** Adds a visibility listener. */
    public void addOnVisibleChangeListener(OnVisibleChangeListener listener) {
        visibleListeners.add(listener);
    }

    /** Finds a view of the layer by id. */
    public <V extends View> V getView(int id) {
        return root().findViewById(id);
    }

    private void play(Animator animator, Runnable end) {
        if (animator == null) {
            if (end != null) {
                end.run();
            }
            return;
        }
        running = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (running == animation) {
                    running = null;
                }
                if (end != null) {
                    end.run();
                }
            }
        });
        animator.start();
    }

    /** Jumps a running animation to its end, so a pending removal happens now. */
    private void finishRunning() {
        if (running != null) {
            Animator animator = running;
            running = null;
            animator.end();
        }
    }
}
