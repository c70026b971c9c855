package com.norvanex.moduleplayer.videocontroller;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvanex.moduleplayer.R;

import xyz.doikki.videoplayer.controller.GestureVideoController;
import xyz.doikki.videoplayer.player.VideoView;
import xyz.doikki.videoplayer.util.PlayerUtils;

/**
 * The player's control layer: a title, a bar with play/pause, the times, a seek bar and the
 * full-screen button, a loading circle, and a message after an error or at the end. A tap shows
 * or hides the bars; while they are hidden a thin progress bar runs along the bottom.
 */
public class StandardVideoController extends GestureVideoController
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    // Assigned in initView, which the super constructor calls, so none has an initializer.
    protected TextView mTitle;
    protected SeekBar mSeekBar;
    private View mBottomBar;
    private ImageView mPlay;
    private TextView mCurrTime;
    private TextView mTotalTime;
    private TextView mFullscreen;
    private TextView mMessage;
    private ProgressBar mLoading;
    private ProgressBar mBottomProgress;
    private int mPlayState;
    private boolean mDragging;

    public StandardVideoController(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.player_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        mTitle = findViewById(R.id.player_title);
        mBottomBar = findViewById(R.id.player_bottom);
        mPlay = findViewById(R.id.player_play);
        mCurrTime = findViewById(R.id.player_curr_time);
        mTotalTime = findViewById(R.id.player_total_time);
        mSeekBar = findViewById(R.id.player_seek);
        mFullscreen = findViewById(R.id.fullscreen);
        mMessage = findViewById(R.id.player_message);
        mLoading = findViewById(R.id.player_loading);
        mBottomProgress = findViewById(R.id.player_bottom_progress);
        mPlay.setOnClickListener(this);
        mFullscreen.setOnClickListener(this);
        mMessage.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    /** Stops the progress updates and the auto-hide this controller has posted. */
    public void destory() {
        stopProgress();
        stopFadeOut();
    }

    /** A video in full screen leaves it first; otherwise the key goes on to the screen. */
    @Override
    public boolean onBackPressed() {
        if (mControlWrapper != null && mControlWrapper.isFullScreen()) {
            return stopFullScreen();
        }
        return super.onBackPressed();
    }

    /** The browser plays on mobile data as on Wi-Fi, so playback never waits for a warning. */
    @Override
    public boolean showNetWarning() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == mPlay) {
            togglePlay();
        } else if (v == mFullscreen) {
            toggleFullScreen();
        } else if (v == mMessage) {
            // After an error replay(false) goes on near the stored position instead of from the start.
            mControlWrapper.replay(mPlayState != VideoView.STATE_ERROR);
        }
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible, Animation anim) {
        showBars(isVisible, anim);
    }

    private void showBars(boolean show, Animation anim) {
        int visibility = show ? VISIBLE : GONE;
        mTitle.setVisibility(visibility);
        mBottomBar.setVisibility(visibility);
        if (anim != null) {
            mTitle.startAnimation(anim);
            mBottomBar.startAnimation(anim);
        }
        mBottomProgress.setVisibility(show ? GONE : VISIBLE);
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        mPlayState = playState;
        boolean waiting = playState == VideoView.STATE_PREPARING || playState == VideoView.STATE_BUFFERING;
        mLoading.setVisibility(waiting ? VISIBLE : GONE);
        mPlay.setImageResource(mControlWrapper.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        mMessage.setVisibility(GONE);
        switch (playState) {
            case VideoView.STATE_PLAYING:
                startProgress();
                showBars(isShowing(), null);
                break;
            case VideoView.STATE_ERROR:
            case VideoView.STATE_PLAYBACK_COMPLETED:
                mMessage.setText(playState == VideoView.STATE_ERROR ? R.string.player_error : R.string.player_replay);
                mMessage.setVisibility(VISIBLE);
                // fall through
            case VideoView.STATE_IDLE:
                stopProgress();
                showBars(false, null);
                mBottomProgress.setVisibility(GONE);
                mSeekBar.setProgress(0);
                mBottomProgress.setProgress(0);
                break;
        }
    }

    @Override
    protected void onPlayerStateChanged(int playerState) {
        super.onPlayerStateChanged(playerState);
        mFullscreen.setText(playerState == VideoView.PLAYER_FULL_SCREEN
                ? R.string.player_exit_fullscreen : R.string.player_fullscreen);
    }

    @Override
    protected void setProgress(int duration, int position) {
        if (mDragging || duration <= 0) {
            return;
        }
        int progress = (int) (position * 1L * mSeekBar.getMax() / duration);
        int buffered = mControlWrapper.getBufferedPercentage() * mSeekBar.getMax() / 100;
        mSeekBar.setProgress(progress);
        mSeekBar.setSecondaryProgress(buffered);
        mBottomProgress.setProgress(progress);
        mBottomProgress.setSecondaryProgress(buffered);
        mCurrTime.setText(PlayerUtils.stringForTime(position));
        mTotalTime.setText(PlayerUtils.stringForTime(duration));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            mCurrTime.setText(PlayerUtils.stringForTime(seekPosition(progress)));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mDragging = true;
        stopProgress();
        stopFadeOut();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mControlWrapper.seekTo(seekPosition(seekBar.getProgress()));
        mDragging = false;
        startProgress();
        startFadeOut();
    }

    private int seekPosition(int progress) {
        return (int) (mControlWrapper.getDuration() * progress / mSeekBar.getMax());
    }
}
