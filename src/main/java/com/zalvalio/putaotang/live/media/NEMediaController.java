/*
 * Keeps one showing flag and one delayed hide posted to the main looper. show notifies only on the
 * change from hidden to shown, but it restarts the 3000 ms countdown on every call, so calling
 * show again keeps the controls up longer. hide, called directly or fired by the timer, cancels
 * the countdown and notifies only on the change to hidden. Both listeners must be set before the
 * first call that changes state.
 */
package com.zalvalio.putaotang.live.media;

import android.content.Context;
import android.os.Handler;

/**
 * Tells its listeners when the playback controls show and hide. Once shown, it hides itself after
 * DEFAULT_TIMEOUT ms.
 */
public class NEMediaController {
    private static final int DEFAULT_TIMEOUT = 3000;
    private final Handler mHandler;
    private boolean mShowing;
    private OnShownListener mShownListener;
    private OnHiddenListener mHiddenListener;

    private final Runnable mFadeOut = this::hide;

    public interface OnShownListener {
        void onShown();
    }

    public interface OnHiddenListener {
        void onHidden();
    }

    public NEMediaController(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    public void setOnShownListener(OnShownListener listener) {
        mShownListener = listener;
    }

    public void setOnHiddenListener(OnHiddenListener listener) {
        mHiddenListener = listener;
    }

    public void toggle() {
        if (mShowing) {
            hide();
        } else {
            show();
        }
    }

    public void show() {
        if (!mShowing) {
            mShowing = true;
            mShownListener.onShown();
        }
        mHandler.removeCallbacks(mFadeOut);
        mHandler.postDelayed(mFadeOut, DEFAULT_TIMEOUT);
    }

    public void hide() {
        mHandler.removeCallbacks(mFadeOut);
        if (mShowing) {
            mShowing = false;
            mHiddenListener.onHidden();
        }
    }

    public void destroy() {
        // Cancels only the pending hide, with no listener call and mShowing left as it is.
        mHandler.removeCallbacks(mFadeOut);
    }
}
