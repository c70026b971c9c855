// Stand-in for AnyLayer (per.goweii.anylayer), which is not served: its toast layer.
package per.goweii.anylayer.toast;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * A short message in a rounded box, shown as a Toast with a custom view, so it needs no activity.
 */
public class ToastLayer {
    private CharSequence message;
    private int textColor = 0xFFFFFFFF;
    private int backgroundColorRes;
    private int gravity = Gravity.BOTTOM;

    /** Message. */
    public ToastLayer message(CharSequence message) {
        this.message = message;
        return this;
    }

    /** Text colour. */
    public ToastLayer textColorInt(int color) {
        textColor = color;
        return this;
    }

    /** Background colour resource. */
    public ToastLayer backgroundColorRes(int colorRes) {
        backgroundColorRes = colorRes;
        return this;
    }

    /** Gravity on the screen. */
    public ToastLayer gravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /** Shows the message for a short while. */
    @SuppressWarnings("deprecation")
    public void show() {
        Context context = application();
        int pad = Math.round(12 * context.getResources().getDisplayMetrics().density);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(pad);
        background.setColor(backgroundColorRes == 0 ? 0xCC000000 : ContextCompat.getColor(context, backgroundColorRes));
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(textColor);
        text.setPadding(pad * 2, pad, pad * 2, pad);
        text.setBackground(background);
        Toast toast = new Toast(context);
        toast.setView(text);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    /** The running application; the library's toast is likewise called without a context. */
    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
