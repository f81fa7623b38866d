/*
 * Wraps one player object in a small state machine. Setters store options, setVideoPath builds a
 * fresh player from them and starts asynchronous preparation, and the prepared, error, info and
 * completion callbacks move mCurrState and the buffering indicator. start, pause, seekTo and the
 * position queries check that state, so before preparation they do nothing or return 0. The
 * phone-call and background stops record whether playback was running, so the matching restore
 * resumes only what they interrupted.
 */
package com.zalvalio.putaotang.live.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.netease.neliveplayer.sdk.NELivePlayer;

/**
 * Plays a path through the SDK's player, opened as soon as the path is set; the surface is handed
 * to it whenever one exists. State 4 is playing.
 */
public class NEVideoView extends SurfaceView implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    private static final String TAG = "NEVideoView";
    public static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2,
            STATE_PAUSED = 3, STATE_PLAYING = 4, STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Null until the first open and again after release; callers guard it with a null check or
     * through mCurrState, which release resets to IDLE.
     */
    private NELivePlayer mMediaPlayer;
    /**
     * Kept from surfaceCreated so a player opened later can be given the display at once; null
     * while no surface exists.
     */
    private SurfaceHolder mSurfaceHolder;
    private NEMediaController mMediaController;
    private View mBufferingIndicator;
    private String mVideoPath;
    private String mMediaType;
    private int mBufferStrategy;
    private boolean mHardwareDecoder;
    private int mVideoScalingMode = MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT;
    private boolean mEnableBackgroundPlay;
    private boolean mAutoPlay;
    /**
     * Each is set by its stop method only if playback was running at that moment, so a restore
     * never resumes something the user had paused.
     */
    private boolean mStoppedWithCall;
    private boolean mStoppedWithBackground;
    /**
     * PREPARING on open, PREPARED in onPrepared, PLAYING and PAUSED through start and pause,
     * COMPLETED or ERROR from the player, and IDLE again on release.
     */
    private int mCurrState = STATE_IDLE;

    public NEVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers this view for its own surface callbacks, which is how the display reaches the
        // player.
        getHolder().addCallback(this);
    }

    public void setBufferStrategy(int bufferStrategy) {
        mBufferStrategy = bufferStrategy;
    }

    public void setBufferingIndicator(View bufferingIndicator) {
        mBufferingIndicator = bufferingIndicator;
    }

    // A "livestream" has no position to seek to.
    public void setMediaType(String mediaType) {
        mMediaType = mediaType;
    }

    public void setHardwareDecoder(boolean hardwareDecoder) {
        mHardwareDecoder = hardwareDecoder;
    }

    // When true, a background stop pauses the player; when false, it releases the player and the
    // foreground restore opens the path again.
    public void setEnableBackgroundPlay(boolean enableBackgroundPlay) {
        mEnableBackgroundPlay = enableBackgroundPlay;
    }

    /**
     * Opens at once, so the buffer strategy and decoder choice must be set before this call;
     * autoplay and scaling mode are read later, when preparation ends.
     */
    public void setVideoPath(String path) {
        mVideoPath = path;
        openVideo();
    }

    // Handed to the player once the media is prepared.
    public void setVideoScalingMode(int videoScalingMode) {
        mVideoScalingMode = videoScalingMode;
    }

    // Playback starts once the media is prepared only when this is set.
    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setMediaController(NEMediaController mediaController) {
        mMediaController = mediaController;
    }

    private void openVideo() {
        // Drops any previous player first, so a path change or reopen always starts from IDLE with
        // a single player.
        release();
        mMediaPlayer = new NELivePlayer();
        mMediaPlayer.setBufferStrategy(mBufferStrategy);
        mMediaPlayer.setHardwareDecoder(mHardwareDecoder);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mMediaPlayer.setOnInfoListener(this);
        try {
            mMediaPlayer.setDataSource(mVideoPath);
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            // prepareAsync returns at once; onPrepared later moves the state on and hides the
            // indicator shown below.
            mMediaPlayer.prepareAsync();
            mCurrState = STATE_PREPARING;
            showBuffering(true);
        } catch (Exception e) {
            Log.e(TAG, "Unable to open " + mVideoPath, e);
            // A failed open leaves the new player in place with state ERROR, so the playback
            // checks refuse it until the next open.
            mCurrState = STATE_ERROR;
        }
    }

    private void showBuffering(boolean show) {
        if (mBufferingIndicator != null) {
            mBufferingIndicator.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private boolean isInPlaybackState() {
        // True for PREPARED, PAUSED, PLAYING and COMPLETED (2 to 5); IDLE, PREPARING and ERROR are
        // all below 2.
        return mMediaPlayer != null && mCurrState >= STATE_PREPARED;
    }

    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrState = STATE_PLAYING;
        }
    }

    public void pause() {
        // Only a playing player is paused, so a second pause, or a pause before preparation, does
        // nothing.
        if (mCurrState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mCurrState = STATE_PAUSED;
        }
    }

    public void seekTo(long msec) {
        // Outside a playback state or on a livestream the seek is dropped without error; the long
        // is narrowed to int for the player.
        if (isInPlaybackState() && !"livestream".equals(mMediaType)) {
            mMediaPlayer.seekTo((int) msec);
        }
    }

    public long getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getCurrState() {
        return mCurrState;
    }

    public void stopPlayWithCall() {
        // If the user had already paused, this is false and restorePlayWithCall leaves playback
        // paused.
        mStoppedWithCall = mCurrState == STATE_PLAYING;
        pause();
    }

    public void restorePlayWithCall() {
        if (mStoppedWithCall) {
            mStoppedWithCall = false;
            start();
        }
    }

    public void stopPlayWithBackground() {
        mStoppedWithBackground = mCurrState == STATE_PLAYING;
        if (mEnableBackgroundPlay) {
            pause();
        } else {
            // Releasing drops the state to IDLE; restorePlayWithForeground then finds no player
            // and opens the path again.
            release();
        }
    }

    public void restorePlayWithForeground() {
        if (!mStoppedWithBackground) {
            return;
        }
        mStoppedWithBackground = false;
        if (mMediaPlayer != null) {
            start();
        } else {
            // Forced on so the reopened player starts as soon as it is prepared; it also stays on
            // for later opens.
            mAutoPlay = true;
            openVideo();
        }
    }

    public void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Reset even when there is no player, which also clears an ERROR left by a failed open.
        mCurrState = STATE_IDLE;
        showBuffering(false);
    }

    public void destroy() {
        release();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
            mMediaController.toggle();
        }
        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture here; only
        // the down toggles, so one tap toggles once.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mCurrState = STATE_PREPARED;
        // The scaling mode is applied only here, so a change after preparation waits for the next
        // open.
        mp.setVideoScalingMode(mVideoScalingMode);
        showBuffering(false);
        if (mAutoPlay) {
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCurrState = STATE_PLAYBACK_COMPLETED;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "onError " + what + ", " + extra);
        mCurrState = STATE_ERROR;
        showBuffering(false);
        // Returning true marks the error handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            showBuffering(true);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            showBuffering(false);
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // A player opened before the surface existed gets its display here.
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            // Detaches the display so the player stops drawing to the destroyed surface; player
            // and state are kept.
            mMediaPlayer.setDisplay(null);
        }
    }
}
