/*
 * Shows a modal dialog with a title, a message whose text carries two clickable spans, and one or
 * two bottom buttons. The chained setters only store values; onCreate looks up the views and
 * builds the span text, then refreshViews copies the stored values into the views. show() runs
 * refreshViews again, so values set before a later show still appear. Button taps go to the
 * BottomClickListener when one is set. Span taps post a sticky HomeActivityEvent carrying a URL
 * from PrivacyHelper on the default EventBus.
 */
package com.norvanex.modulefunc.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.R;

import custom.PrivacyHelper;

import org.greenrobot.eventbus.EventBus;

public class PrivacyDialog extends Dialog {
    /**
     * Public as well as set by setOnClickBottomListener; read at tap time, so it can be swapped
     * after the dialog is built.
     */
    public BottomClickListener clickListener;

    private String message;
    private String title;
    private String positiveText;
    private String negativeText;
    private int iconResId = -1;
    private boolean singleButton = false;

    private Button negativeButton;
    private Button positiveButton;

    private TextView titleView;
    private TextView messageView;
    private View columnLine;
    private final Context context;

    public PrivacyDialog(Context context) {
        super(context, R.style.CustomDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ys);
        // Only taps outside the window are ignored; whether the back key cancels is not changed
        // here.
        setCanceledOnTouchOutside(false);
        // initViews must come first: refreshViews and setClickListeners dereference the view
        // fields it fills.
        initViews();
        refreshViews();
        setClickListeners();
    }

    private void setClickListeners() {
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog never dismisses itself on a tap; only the listener can close it.
                if (PrivacyDialog.this.clickListener != null) {
                    PrivacyDialog.this.clickListener.onPositiveClick();
                }
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrivacyDialog.this.clickListener != null) {
                    PrivacyDialog.this.clickListener.onNegativeClick();
                }
            }
        });
    }

    private void refreshViews() {
        // An empty or null title hides the view, so no blank gap is left above the message.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(this.title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        // A non-empty message replaces the span text built in initViews, so the links show only
        // while message stays empty.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(this.message);
        }
        // Empty texts fall back to string resources, so the buttons are never blank.
        if (!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(this.positiveText);
        } else {
            positiveButton.setText(R.string.agree_this);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(this.negativeText);
        } else {
            negativeButton.setText(R.string.cancel);
        }
        // One-button mode hides the negative button together with the divider between the buttons.
        if (this.singleButton) {
            columnLine.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            columnLine.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show() {
        // On the first show super.show() triggers onCreate, so the views exist before refreshViews
        // runs here.
        super.show();
        refreshViews();
    }

    private void initViews() {
        negativeButton = (Button) findViewById(R.id.negtive);
        positiveButton = (Button) findViewById(R.id.positive);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        columnLine = findViewById(R.id.column_line);
        // The text must contain 《; otherwise indexOf gives -1 and setSpan rejects the range.
        String src = context.getResources().getString(R.string.yinsi_dialog);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(src);
        // Clickable spans over the first and the last 《...》 title in the text
        int start = src.indexOf("《");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Sticky posting keeps the event, so a subscriber that registers later still
                // receives it.
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp", PrivacyHelper.getServiceUrl()));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // After the default link styling, the color is replaced and the underline removed.
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.dialogButtonIOSNormal));
                ds.setUnderlineText(false);
            }
        }, start, start + 6, 0);
        // With only one 《 in the text, both spans cover the same range.
        int end = src.lastIndexOf("《");
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp", PrivacyHelper.getPrivacyUrl()));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(context.getResources().getColor(R.color.dialogButtonIOSNormal));
                ds.setUnderlineText(false);
            }
        }, end, end + 6, 0);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan onClick
        // methods.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        messageView.setText(builder, TextView.BufferType.SPANNABLE);

    }

    /**
     * Returns the dialog so setters can be chained before show().
     */
    public PrivacyDialog setOnClickBottomListener(BottomClickListener onClickBottomListener) {
        this.clickListener = onClickBottomListener;
        return PrivacyDialog.this;
    }

    public String getMessage() {
        return message;
    }

    public PrivacyDialog setMessage(String message) {
        this.message = message;
        return PrivacyDialog.this;
    }

    public String getTitle() {
        return title;
    }

    public PrivacyDialog setTitle(String title) {
        this.title = title;
        return PrivacyDialog.this;
    }


    public String getPositiveText() {
        return positiveText;
    }

    public PrivacyDialog setPositiveText(String positive) {
        this.positiveText = positive;
        return PrivacyDialog.this;
    }

    public String getNegativeText() {
        return negativeText;
    }

    public PrivacyDialog setNegativeText(String negtive) {
        this.negativeText = negtive;
        return PrivacyDialog.this;
    }

    public int getIconResId() {
        return iconResId;
    }


    public boolean isSingleButton() {
        return singleButton;
    }

    public PrivacyDialog setSingleButton(boolean singleButton) {
        this.singleButton = singleButton;
        return PrivacyDialog.this;
    }

    public PrivacyDialog setIconResId(int imageResId) {
        iconResId = imageResId;
        return PrivacyDialog.this;
    }

    /**
     * Callbacks for the two bottom buttons, called from the click handlers set in
     * setClickListeners.
     */
    public interface BottomClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
