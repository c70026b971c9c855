/*
 * Shows a print-settings overlay as its own window above an activity, where the user picks a paper
 * size and a colour mode from two spinners, and saves the choice to SharedPrefs. The constructor
 * builds the size labels, inflates the layout through initViews and fills the spinners from stored
 * preferences through setupSpinners. show adds the root view to the WindowManager and fades the
 * content in; dismiss fades it out and removes the view when that fade ends. The confirm button
 * saves the current spinner positions before dismissing, while cancel, a tap on the root view and
 * the back key dismiss without saving. The animating flag is shared by show, dismiss and both fade
 * animators, so a request made while a fade runs is ignored; static helpers capture a measured
 * view into a bitmap and blur a bitmap with RenderScript.
 */
package com.norvanex.moduleuser.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.print.PrintAttributes;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

public class PdfPrintPopup {
    private Activity activity;
    private WindowManager.LayoutParams layoutParams;
    private ViewGroup rootView;
    private ViewGroup contentLayout;
    private WindowManager windowManager;
    /**
     * Set to true as soon as show is called and to false when dismiss accepts a request, so it
     * changes before the matching fade finishes; the back-key listener and isShowing read it.
     */
    private boolean showing;
    /**
     * Guard shared by show and dismiss: each returns early when it is already set, and only the
     * end listeners in fadeIn and fadeOut clear it, so a request made mid-fade is dropped rather
     * than queued.
     */
    private boolean animating;
    /**
     * Fade-in length in milliseconds; dismiss passes half of it, so with 200 the fade-out lasts
     * 100 ms.
     */
    private final int animDuration = 200;
    /**
     * Copied unchanged into the content layout's bottom margin in initViews, with no unit
     * conversion here.
     */
    private int bottomMargin;
    /**
     * Subtracted from the screen height to size the overlay window in initViews.
     */
    private int statusBarHeight;
    private Spinner sizeSpinner, colorSpinner;
    /**
     * Maps the colour spinner position to the value saved under USERPREFERENCE_pdf_color: position
     * 0 stores 1 and position 1 stores 2. Its length has to match the number of colour options,
     * because the confirm handler indexes it with the spinner position.
     */
    int[] colorValues = new int[] { 1, 2 };
    int[] sizeValues = new int[] { -1, 0, 1, 2 };
    /**
     * Labels for the size spinner; the position in this array, not a media size object, is what
     * gets saved, so the order of entries fixes the meaning of every stored index.
     */
    String[] sizeNames;
    /**
     * Last positions reported by the spinners; both start at 0 and are written to SharedPrefs only
     * when the confirm button is clicked.
     */
    int sizeIndex = 0;
    int colorIndex = 0;

    /**
     * Needs an Activity because it reads that activity's resources and system services. Both int
     * arguments must be stored before initViews runs, since initViews reads them to build the
     * layout parameters.
     */
    public PdfPrintPopup(Activity activity, int bottomMargin, int statusBarHeight) {
        this.activity = activity;
        // Entry order matters. The ISO A series starts at index 0, so index 4, the default chosen
        // in setupSpinners, is the string from R.string.mediasize_iso_a4. Inserting or moving an
        // entry shifts which size an index saved earlier points to.
        sizeNames = new String[] {
                activity.getResources().getString(R.string.mediasize_iso_a0),
                activity.getResources().getString(R.string.mediasize_iso_a1),
                activity.getResources().getString(R.string.mediasize_iso_a2),
                activity.getResources().getString(R.string.mediasize_iso_a3),
                activity.getResources().getString(R.string.mediasize_iso_a4),
                activity.getResources().getString(R.string.mediasize_iso_a5),
                activity.getResources().getString(R.string.mediasize_iso_a6),
                activity.getResources().getString(R.string.mediasize_iso_a7),
                activity.getResources().getString(R.string.mediasize_iso_a8),
                activity.getResources().getString(R.string.mediasize_iso_a9),
                activity.getResources().getString(R.string.mediasize_iso_a10),
                activity.getResources().getString(R.string.mediasize_iso_b0),
                activity.getResources().getString(R.string.mediasize_iso_b1),
                activity.getResources().getString(R.string.mediasize_iso_b2),
                activity.getResources().getString(R.string.mediasize_iso_b3),
                activity.getResources().getString(R.string.mediasize_iso_b4),
                activity.getResources().getString(R.string.mediasize_iso_b5),
                activity.getResources().getString(R.string.mediasize_iso_b6),
                activity.getResources().getString(R.string.mediasize_iso_b7),
                activity.getResources().getString(R.string.mediasize_iso_b8),
                activity.getResources().getString(R.string.mediasize_iso_b9),
                activity.getResources().getString(R.string.mediasize_iso_b10),
                activity.getResources().getString(R.string.mediasize_iso_c0),
                activity.getResources().getString(R.string.mediasize_iso_c1),
                activity.getResources().getString(R.string.mediasize_iso_c2),
                activity.getResources().getString(R.string.mediasize_iso_c3),
                activity.getResources().getString(R.string.mediasize_iso_c4),
                activity.getResources().getString(R.string.mediasize_iso_c5),
                activity.getResources().getString(R.string.mediasize_iso_c6),
                activity.getResources().getString(R.string.mediasize_iso_c7),
                activity.getResources().getString(R.string.mediasize_iso_c8),
                activity.getResources().getString(R.string.mediasize_iso_c9),
                activity.getResources().getString(R.string.mediasize_iso_c10),
                activity.getResources().getString(R.string.mediasize_na_letter),
                activity.getResources().getString(R.string.mediasize_na_legal),
                activity.getResources().getString(R.string.mediasize_na_ledger),
                activity.getResources().getString(R.string.mediasize_na_tabloid),
                activity.getResources().getString(R.string.mediasize_na_index_3x5),
                activity.getResources().getString(R.string.mediasize_na_index_4x6),
                activity.getResources().getString(R.string.mediasize_na_index_5x8),
                activity.getResources().getString(R.string.mediasize_na_monarch),
                activity.getResources().getString(R.string.mediasize_na_quarto),
                activity.getResources().getString(R.string.mediasize_na_foolscap),
                activity.getResources().getString(R.string.mediasize_chinese_roc_8k),
                activity.getResources().getString(R.string.mediasize_chinese_roc_16k),
                activity.getResources().getString(R.string.mediasize_chinese_prc_1),
                activity.getResources().getString(R.string.mediasize_chinese_prc_2),
                activity.getResources().getString(R.string.mediasize_chinese_prc_3),
                activity.getResources().getString(R.string.mediasize_chinese_prc_4),
                activity.getResources().getString(R.string.mediasize_chinese_prc_5),
                activity.getResources().getString(R.string.mediasize_chinese_prc_6),
                activity.getResources().getString(R.string.mediasize_chinese_prc_7),
                activity.getResources().getString(R.string.mediasize_chinese_prc_8),
                activity.getResources().getString(R.string.mediasize_chinese_prc_9),
                activity.getResources().getString(R.string.mediasize_chinese_prc_10),
                activity.getResources().getString(R.string.mediasize_chinese_prc_16k),
                activity.getResources().getString(R.string.mediasize_chinese_om_pa_kai),
                activity.getResources().getString(R.string.mediasize_chinese_om_dai_pa_kai),
                activity.getResources().getString(R.string.mediasize_chinese_om_jurro_ku_kai),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b10),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b9),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b8),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b7),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b6),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b5),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b4),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b3),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b2),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b1),
                activity.getResources().getString(R.string.mediasize_japanese_jis_b0),
                activity.getResources().getString(R.string.mediasize_japanese_jis_exec),
                activity.getResources().getString(R.string.mediasize_japanese_chou4),
                activity.getResources().getString(R.string.mediasize_japanese_chou3),
                activity.getResources().getString(R.string.mediasize_japanese_chou2),
                activity.getResources().getString(R.string.mediasize_japanese_hagaki),
                activity.getResources().getString(R.string.mediasize_japanese_oufuku),
                activity.getResources().getString(R.string.mediasize_japanese_kahu),
                activity.getResources().getString(R.string.mediasize_japanese_kaku2),
                activity.getResources().getString(R.string.mediasize_japanese_you4)
        };

        ArrayList<PrintAttributes.MediaSize> list = new ArrayList<>();
        list.add(PrintAttributes.MediaSize.UNKNOWN_PORTRAIT);
        list.add(PrintAttributes.MediaSize.UNKNOWN_LANDSCAPE);

        list.add(PrintAttributes.MediaSize.ISO_A0);
        list.add(PrintAttributes.MediaSize.ISO_A1);
        list.add(PrintAttributes.MediaSize.ISO_A2);
        list.add(PrintAttributes.MediaSize.ISO_A3);
        list.add(PrintAttributes.MediaSize.ISO_A4);
        list.add(PrintAttributes.MediaSize.ISO_A5);
        list.add(PrintAttributes.MediaSize.ISO_A6);
        list.add(PrintAttributes.MediaSize.ISO_A7);
        list.add(PrintAttributes.MediaSize.ISO_A8);
        list.add(PrintAttributes.MediaSize.ISO_A9);
        list.add(PrintAttributes.MediaSize.ISO_A10);

        list.add(PrintAttributes.MediaSize.ISO_B0);
        list.add(PrintAttributes.MediaSize.ISO_B1);
        list.add(PrintAttributes.MediaSize.ISO_B2);
        list.add(PrintAttributes.MediaSize.ISO_B3);
        list.add(PrintAttributes.MediaSize.ISO_B4);
        list.add(PrintAttributes.MediaSize.ISO_B5);
        list.add(PrintAttributes.MediaSize.ISO_B6);
        list.add(PrintAttributes.MediaSize.ISO_B7);
        list.add(PrintAttributes.MediaSize.ISO_B8);
        list.add(PrintAttributes.MediaSize.ISO_B9);
        list.add(PrintAttributes.MediaSize.ISO_B10);

        list.add(PrintAttributes.MediaSize.ISO_C0);
        list.add(PrintAttributes.MediaSize.ISO_C1);
        list.add(PrintAttributes.MediaSize.ISO_C2);
        list.add(PrintAttributes.MediaSize.ISO_C3);
        list.add(PrintAttributes.MediaSize.ISO_C4);
        list.add(PrintAttributes.MediaSize.ISO_C5);
        list.add(PrintAttributes.MediaSize.ISO_C6);
        list.add(PrintAttributes.MediaSize.ISO_C7);
        list.add(PrintAttributes.MediaSize.ISO_C8);
        list.add(PrintAttributes.MediaSize.ISO_C9);
        list.add(PrintAttributes.MediaSize.ISO_C10);

        list.add(PrintAttributes.MediaSize.NA_LETTER);
        list.add(PrintAttributes.MediaSize.NA_LEGAL);
        list.add(PrintAttributes.MediaSize.NA_LEDGER);
        list.add(PrintAttributes.MediaSize.NA_TABLOID);
        list.add(PrintAttributes.MediaSize.NA_INDEX_3X5);
        list.add(PrintAttributes.MediaSize.NA_INDEX_4X6);
        list.add(PrintAttributes.MediaSize.NA_INDEX_5X8);
        list.add(PrintAttributes.MediaSize.NA_MONARCH);
        list.add(PrintAttributes.MediaSize.NA_QUARTO);
        list.add(PrintAttributes.MediaSize.NA_FOOLSCAP);

        list.add(PrintAttributes.MediaSize.ROC_8K);
        list.add(PrintAttributes.MediaSize.ROC_16K);
        list.add(PrintAttributes.MediaSize.PRC_1);
        list.add(PrintAttributes.MediaSize.PRC_2);
        list.add(PrintAttributes.MediaSize.PRC_3);
        list.add(PrintAttributes.MediaSize.PRC_4);
        list.add(PrintAttributes.MediaSize.PRC_5);
        list.add(PrintAttributes.MediaSize.PRC_6);
        list.add(PrintAttributes.MediaSize.PRC_7);
        list.add(PrintAttributes.MediaSize.PRC_8);
        list.add(PrintAttributes.MediaSize.PRC_9);
        list.add(PrintAttributes.MediaSize.PRC_10);
        list.add(PrintAttributes.MediaSize.PRC_16K);
        list.add(PrintAttributes.MediaSize.OM_PA_KAI);
        list.add(PrintAttributes.MediaSize.OM_DAI_PA_KAI);
        list.add(PrintAttributes.MediaSize.OM_JUURO_KU_KAI);
        list.add(PrintAttributes.MediaSize.JIS_B10);
        list.add(PrintAttributes.MediaSize.JIS_B9);
        list.add(PrintAttributes.MediaSize.JIS_B8);
        list.add(PrintAttributes.MediaSize.JIS_B7);
        list.add(PrintAttributes.MediaSize.JIS_B6);
        list.add(PrintAttributes.MediaSize.JIS_B5);
        list.add(PrintAttributes.MediaSize.JIS_B4);
        list.add(PrintAttributes.MediaSize.JIS_B3);
        list.add(PrintAttributes.MediaSize.JIS_B2);
        list.add(PrintAttributes.MediaSize.JIS_B1);
        list.add(PrintAttributes.MediaSize.JIS_B0);
        list.add(PrintAttributes.MediaSize.JIS_EXEC);
        list.add(PrintAttributes.MediaSize.JPN_CHOU4);
        list.add(PrintAttributes.MediaSize.JPN_CHOU3);
        list.add(PrintAttributes.MediaSize.JPN_CHOU2);
        list.add(PrintAttributes.MediaSize.JPN_HAGAKI);
        list.add(PrintAttributes.MediaSize.JPN_OUFUKU);
        list.add(PrintAttributes.MediaSize.JPN_KAHU);
        list.add(PrintAttributes.MediaSize.JPN_KAKU2);
        list.add(PrintAttributes.MediaSize.JPN_YOU4);


        // This WindowManager is the one fadeOut uses to remove the overlay; show fetches it again
        // before adding the view.
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.bottomMargin = bottomMargin;
        this.statusBarHeight = statusBarHeight;
        // Initialised before setupSpinners, which reads the saved spinner positions through it.
        SharedPrefs.init(activity);
        // Must run before setupSpinners, which needs the spinner views found here. It must also
        // run after the two margin fields are assigned, because initViews reads them.
        initViews();
        setupSpinners();
    }

    /**
     * Attaches an adapter and a listener to each spinner and then restores its saved position.
     * Each listener is attached before setSelection, so the restored position is reported back
     * into sizeIndex or colorIndex.
     */
    private void setupSpinners() {
        // Size Spinner
        ArrayAdapter<String> sizeAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, sizeNames);
        sizeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sizeSpinner.setAdapter(sizeAdapter);
        sizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                sizeIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Falls back to position 4 when nothing is stored, which is the label read from
        // R.string.mediasize_iso_a4.
        sizeSpinner.setSelection(SharedPrefs.getInt("USERPREFERENCE_pdf_zhiv2", 4));

        // Color Spinner
        String[] colorOptions = { activity.getString(R.string.blackwhite), activity.getString(R.string.colorful) };
        // The option order has to line up with colorValues: the first label is saved as 1 and the
        // second as 2.
        ArrayAdapter<String> colorAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, colorOptions);
        colorSpinner.setAdapter(colorAdapter);
        colorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                colorIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Restores the saved position, not the saved colour value. With nothing stored it selects
        // position 1, the label from R.string.colorful.
        colorSpinner.setSelection(SharedPrefs.getInt("USERPREFERENCE_pdf_colorindex", 1));
    }

    /**
     * Builds the view tree and the window layout parameters that show, dismiss and the fades work
     * on, and finds the two spinners that setupSpinners fills.
     */
    public void initViews() {
        // Inflated without a parent, so the root gets no layout params from the XML; its size
        // comes from the WindowManager.LayoutParams built below.
        rootView = (ViewGroup) View.inflate(activity, R.layout.dialog_pdf, null);
        contentLayout = rootView.findViewById(R.id.linearLayout);
        sizeSpinner = rootView.findViewById(R.id.sn_zhiz);
        colorSpinner = rootView.findViewById(R.id.sn_color);
        TextView tv_sure = rootView.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves positions rather than media sizes: the size index, the mapped colour value
                // and the raw colour position, which setupSpinners reads back on the next
                // construction.
                SharedPrefs.putInt("USERPREFERENCE_pdf_zhiv2", sizeIndex);
                SharedPrefs.putInt("USERPREFERENCE_pdf_color", colorValues[colorIndex]);
                SharedPrefs.putInt("USERPREFERENCE_pdf_colorindex", colorIndex);
                // Runs after the writes, so the preferences are saved even when dismiss ignores
                // the request because a fade is still running.
                dismiss();
            }
        });
        TextView tv_cancel = rootView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves the stored preferences untouched; spinner changes made before cancelling
                // stay only in this instance's index fields.
                dismiss();
            }
        });
        // The cast needs the view with id linearLayout to sit directly inside a ConstraintLayout
        // in dialog_pdf; any other parent throws ClassCastException here.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        contentLayout.setLayoutParams(lp);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window height is the screen height minus the status bar. For a 2340-pixel screen and
        // an 80-pixel status bar the window is 2260 pixels tall, and the gravity below centres it.
        layoutParams.height = DisplayUtils.getScreenHeight(activity) - statusBarHeight;
        // 设置图片格式，效果为背景透明
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
        // A click that reaches the root view, rather than being taken by a clickable child, closes
        // the popup without saving.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Receives both the down and the up event of a key while the root has focus, which show
        // requests. On a back press while showing, dismiss runs first and the return value
        // reflects its result. If no fade was running, showing is now false and the event is
        // reported as unhandled. If a fade was running, dismiss ignores it, showing stays true and
        // the event is consumed. Every other key is consumed while showing is true.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && showing) {
                    dismiss();
                }
                return showing;
            }
        });
    }


    /**
     * Sets showing at once. Unless a fade is already running, it then adds the root view to the
     * window and starts the fade-in, whose end clears animating. Exceptions from the window calls
     * are printed and not rethrown.
     */
    public void show() {
        showing = true;
        Log.i("Log.i", "showPopupWindow: " + animating);
        if (!animating) {
            animating = true;
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                activity.getWindow().setAttributes(lp);
                // Measuring with two zero specs, which mean UNSPECIFIED mode, asks for the
                // content's unconstrained size, so measured width and height exist before the
                // window's first layout pass.
                contentLayout.measure(0, 0);
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // WindowManager throws if the same view is added twice; the catch below prints
                // such an exception instead of letting it escape.
                windowManager.addView(rootView, layoutParams);
                // Content alpha runs from 0 to 1 over animDuration, and animating stays true until
                // this animator ends.
                fadeIn(contentLayout, 0f, 1f, animDuration, true);
                // Focus is taken so the key listener set in initViews receives the back key.
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                rootView.requestFocusFromTouch();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its measured size, so the view must have been
     * measured first. A zero measured width or height makes Bitmap.createBitmap throw
     * IllegalArgumentException. The caller owns the returned bitmap.
     */
    public static  Bitmap captureView( View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    private void applyBlurBackground(Bitmap bitmap) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        Bitmap blurredBitmap = blurBitmap(activity, scaledBitmap, 24);
        contentLayout.setAlpha(0f);
        contentLayout.setBackgroundDrawable(new BitmapDrawable(blurredBitmap));
        fadeAlpha(contentLayout, 0, 1, animDuration);
    }

    /**
     * Uses RenderScript from API 17 upward; below that it returns the same bitmap unblurred. The
     * two branches differ in ownership: the RenderScript path recycles the input and returns a new
     * bitmap, while the fallback returns the input itself. Callers should therefore only keep
     * using the returned bitmap.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return renderScriptBlur(context, bitmap, radius);
        } else {
            return bitmap;
        }
    }

    /**
     * Blurs src into a new ARGB_8888 bitmap of the same size and returns it; src is recycled and
     * must not be drawn afterwards. The radius goes to ScriptIntrinsicBlur.setRadius, which
     * accepts values above 0 up to 25, so 24 works and 30 throws.
     */
    public static Bitmap renderScriptBlur(Context context, Bitmap src, int radius){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            //记录创建的中间Bitmap
            Bitmap bitmap = Bitmap.createBitmap(
                    src.getWidth(), src.getHeight(),
                    Bitmap.Config.ARGB_8888);
            // A new RenderScript context is created on every call and destroyed just before the
            // blurred bitmap is returned.
            RenderScript renderScript = RenderScript.create(context);
            // 创建一个模糊效果的RenderScript的工具对象
            ScriptIntrinsicBlur blurScript =
                    ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            // 由于RenderScript并没有使用VM来分配内存,所以需要使用Allocation类来创建和分配内存空间
            Allocation tmpIn = Allocation.createFromBitmap(renderScript, src);
            Allocation tmpOut = Allocation.createFromBitmap(renderScript, bitmap);
            // 设置渲染的模糊程度, 25f是最大模糊度
            blurScript.setRadius(radius);
            // 设置blurScript对象的输入内存
            blurScript.setInput(tmpIn);
            // 将输出数据保存到输出内存中
            blurScript.forEach(tmpOut);
            // 将Allocation中的数据复制到Bitmap
            tmpOut.copyTo(bitmap);
            // Recycled only after the blur has run and its result has been copied into the output
            // bitmap; from here on only the returned bitmap is usable.
            src.recycle();
            renderScript.destroy();
            return bitmap;
        }
        // Reached only below API 17; there src is returned unchanged and is not recycled.
        return src;
    }

    /**
     * Ignored while any fade is running, including the fade-in started by show, so a dismiss
     * within the first 200 ms leaves the popup open. Otherwise showing clears at once, and the
     * view is removed only when the fade-out ends.
     */
    public void dismiss() {
        Log.i("Log.i", "dismissPopupWindow: " + animating);
        if (!animating) {
            animating = true;
            showing = false;
            // Half of animDuration, so the fade-out takes 100 ms.
            fadeOut(contentLayout, 1f, 0, animDuration / 2, true);
        }
    }

    /**
     * Returns the same object that show passes to addView, so changes made to it take effect the
     * next time the window is added.
     */
    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * Exposes the view whose alpha the fades animate; any alpha set on it from outside during a
     * fade is overwritten on the next animation frame.
     */
    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    /**
     * Tracks the request rather than the animation: it is true from the moment show is called and
     * false from the moment dismiss is accepted.
     */
    public boolean isShowing() {
        return showing;
    }

    //Fade in View
    private void fadeAlpha(View view, int startValue, int endValue, int duration) {
        ValueAnimator va = ValueAnimator.ofFloat(startValue, endValue).setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        va.start();
    }

    //Fade in View
    private void fadeIn(View view, float startValue, float endValue, int duration, boolean isWhile) {
        ValueAnimator va = ValueAnimator.ofFloat(startValue, endValue).setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires when the animator is cancelled, so the flag is cleared
                // in either case.
                animating = false;
            }
        });
        va.start();
    }

    //Fade out View
    public void fadeOut(View view, float startValue, float endValue, int duration, boolean isWhile) {
        ValueAnimator va = ValueAnimator.ofFloat(startValue, endValue).setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    // removeViewImmediate detaches the view at once, before animating is cleared,
                    // so a following show adds a view that is no longer attached. If the view was
                    // never added, the exception is caught and printed.
                    windowManager.removeViewImmediate(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                animating = false;
            }
        });
        va.start();
    }
}
