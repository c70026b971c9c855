package com.norvanex.moduleplayer.sysplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norvanex.moduleplayer.R;

/**
 * The floating window's frame around the player: dragging it moves the window, the corner
 * handle resizes it, and it has close and full-screen buttons. In music mode a cover hides the
 * picture while the sound goes on; tapping the cover pauses or resumes.
 */
public class TCControllerFloat extends FrameLayout {

    public interface Callback {
        /** The window's new top-left corner on screen. */
        void onPositionChanged(int x, int y);

        void onClose();

        /** The screen point the corner handle was dragged to; save is set when the drag ends. */
        void onSizeChanged(int width, int height, boolean save);

        void onFullscreenClick();
    }

    private final int mTouchSlop;
    private final View mMusicCover;
    private Callback mCallback;
    private boolean mMusic;
    private float mDownX;
    private float mDownY;
    private int mStartX;
    private int mStartY;

    public TCControllerFloat(Context context, SuperPlayerView player) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        LayoutInflater.from(context).inflate(R.layout.player_float, this);
        mMusicCover = findViewById(R.id.player_float_music);
        mMusicCover.setOnClickListener(v -> {
            if (player.isPlaying()) {
                player.pause();
            } else {
                player.resume();
            }
        });
        // Both buttons leave music mode first, so the player can take its view back.
        findViewById(R.id.player_float_close).setOnClickListener(v -> {
            mMusic = false;
            mCallback.onClose();
        });
        findViewById(R.id.player_float_full).setOnClickListener(v -> {
            mMusic = false;
            mCallback.onFullscreenClick();
        });
        findViewById(R.id.player_float_resize).setOnTouchListener((v, e) -> {
            int action = e.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
                mCallback.onSizeChanged((int) e.getRawX(), (int) e.getRawY(), action == MotionEvent.ACTION_UP);
            }
            return true;
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public boolean isMusic() {
        return mMusic;
    }

    /** Switches to music mode: the picture is covered and playback goes on. */
    public void goMusic() {
        mMusic = true;
        mMusicCover.setVisibility(VISIBLE);
    }

    /** A move past the touch slop is taken from the player's controls and drags the window. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getRawX();
            mDownY = ev.getRawY();
            ViewGroup.LayoutParams lp = getLayoutParams();
            if (lp instanceof WindowManager.LayoutParams) {
                mStartX = ((WindowManager.LayoutParams) lp).x;
                mStartY = ((WindowManager.LayoutParams) lp).y;
            }
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && (Math.abs(ev.getRawX() - mDownX) > mTouchSlop || Math.abs(ev.getRawY() - mDownY) > mTouchSlop);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mCallback != null) {
            mCallback.onPositionChanged(mStartX + (int) (ev.getRawX() - mDownX), mStartY + (int) (ev.getRawY() - mDownY));
        }
        return true;
    }
}
