/*
 * Wraps the NELivePlayer SDK in a layout that React Native can embed. initView inflates the player
 * layout once. initPlayer, driven by LiveViewManager props, then configures the SDK, registers
 * phone-call and screen-state observers, starts the video view and begins a once-per-second loop
 * that sends duration, playing state and position to JavaScript as an onSync event. The observers
 * pause and resume playback through the video view and share the isScreenOff and isBackground
 * flags with onStop and onResume. Teardown goes through onDestroy, from either the exit button or
 * detachment from the window, and both paths also clear the handler queue to end the sync loop.
 */
package com.zalvalio.putaotang.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.SDKConfig;
import com.zalvalio.putaotang.R;
import com.zalvalio.putaotang.live.media.NEMediaController;
import com.zalvalio.putaotang.live.media.NEVideoView;
import com.zalvalio.putaotang.live.receiver.NEPhoneCallStateObserver;
import com.zalvalio.putaotang.live.receiver.NEScreenStateObserver;
import com.zalvalio.putaotang.live.receiver.NEScreenStateObserver.ScreenStateEnum;
import com.zalvalio.putaotang.live.receiver.Observer;
import com.zalvalio.putaotang.live.util.HttpPostUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class NEVideoPlayerView extends LinearLayout {
    private static final String TAG = "NEVideoPlayerView";
    private static final int SHOW_PROGRESS = 16;
    private static final int SHOW_STATE = 17;
    /**
     * Sent by initPlayer only to start the sync loop. handleMessage treats every message alike, so
     * its reposts use 0 instead.
     */
    private static final int SHOW_DURATION = 18;
    /**
     * Interval in milliseconds between onSync events.
     */
    private static final int DELAY_TIME = 1000;
    private TextView mFileName;
    private ImageButton mPlayBack;
    private NEMediaController mMediaController;
    public NEVideoView mVideoView;
    private View mBuffer;
    private RelativeLayout mPlayToolbar;
    /**
     * Set by the exit button or onBackPressed. Once it is true, onStop and onResume do nothing, so
     * leaving the player never marks it as backgrounded.
     */
    private boolean mBackPressed;
    private NEScreenStateObserver mScreenStateObserver;
    /**
     * True after onStop has stopped playback for the background. The screen-off handler checks it
     * so it does not stop an already stopped player.
     */
    private boolean isBackground;
    /**
     * Tracks the last screen event. SCREEN_ON then only restores playback that SCREEN_OFF stopped,
     * and onStop and onResume stay idle while the screen is dark.
     */
    private boolean isScreenOff;
    String videoPath = "http://203.0.113.40:7780/vod/20171026/sample.m3u8";

    /**
     * Every constructor ends in initView, so the player layout exists before any prop reaches
     * initPlayer.
     */
    public NEVideoPlayerView(Context context) {
        super(context);
        initView();
    }

    public NEVideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NEVideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public NEVideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
    private void initView(){
        // The layout is inflated without a parent, so its root layout params are dropped. The
        // MATCH_PARENT params passed to addView below make it fill this view.
        View view=View.inflate(getContext(), R.layout.activity_player,null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPlayBack = view.findViewById(R.id.player_exit);
        // Alpha 0 makes the exit button's background drawable fully transparent; the button itself
        // stays clickable.
        mPlayBack.getBackground().setAlpha(0);
        mFileName = view.findViewById(R.id.file_name);
        mPlayToolbar = view.findViewById(R.id.play_toolbar);
        mBuffer = view.findViewById(R.id.buffering_prompt);
        // The controller is built in code rather than taken from the layout, and it is attached to
        // the video view only in initPlayer.
        mMediaController = new NEMediaController(getContext());
        mVideoView = view.findViewById(R.id.video_view);
        addView(view,layoutParams);
    }

    private String mMediaType;
    private String mDecodeType;
    private boolean autoPlay;
    private String mVideoPath;
    private Uri mUri;
    private String mTitle;
    /**
     * initPlayer resets this to true on every call, so hardware decoding is requested on each
     * start and refresh.
     */
    private boolean mHardware = true;
    private boolean mEnableBackgroundPlay = true;

    /**
     * This can run more than once, because onRefreshClick calls it again with the stored type,
     * autoPlay and path. Those fields are saved first for that reason.
     */
    public void initPlayer(String mediaType, Boolean autoPlay,String videoPath) {
        this.mMediaType=mediaType;
        this.autoPlay=autoPlay;
        this.mVideoPath=videoPath;
        // 初始化播放器 SDK
        SDKConfig config = new SDKConfig();
        config.dataUploadListener = mOnDataUploadListener;
        // The SDK is initialised on every call, and the config hands it mOnDataUploadListener for
        // its upload requests.
        NELivePlayer.init(getContext(), config);

        // 注册电话来电监听
        NEPhoneCallStateObserver.getInstance().observeLocalPhoneObserver(
                localPhoneObserver, true);
        // A second call (refresh, new playData) keeps the receiver that is already registered.
        if (mScreenStateObserver == null) {
            mScreenStateObserver = new NEScreenStateObserver(getContext());
            mScreenStateObserver.observeScreenStateObserver(screenStateObserver,
                    true);
        }

        mHardware = true;

        // Live streams get buffer strategy 1 and every other type gets 3. With LiveViewManager's
        // mapping, live_state 2 selects 1 and any other state selects 3.
        if (mediaType.equals("livestream")) {
            mVideoView.setBufferStrategy(1);
        } else {
            mVideoView.setBufferStrategy(3);
        }

        mVideoView.setBufferingIndicator(mBuffer);
        mVideoView.setMediaType(mediaType);
        mVideoView.setHardwareDecoder(mHardware);
        mVideoView.setEnableBackgroundPlay(mEnableBackgroundPlay);
        mVideoView.setVideoPath(videoPath);
        mVideoView.requestFocus();

        mVideoView.setVideoScalingMode(1);
        mVideoView.setAutoPlay(autoPlay);
        mVideoView.setMediaController(mMediaController);

        // start is called whether or not autoPlay is set; the flag was handed to the video view
        // just above.
        mVideoView.start();

        // Starts the periodic sync loop, replacing one that a previous call started. After this,
        // handleMessage reposts itself every DELAY_TIME ms until the exit button or
        // onDetachedFromWindow clears the queue.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendEmptyMessage(SHOW_DURATION);

        // setOnClickListener replaces any earlier listener, so repeating this on refresh leaves a
        // single exit handler.
        mPlayBack.setOnClickListener(mOnClickEvent);
        mMediaController.setOnShownListener(mOnShowListener);
        mMediaController.setOnHiddenListener(mOnHiddenListener);
    }

    /**
     * true resumes through start and false pauses. The sync loop reports the new state within one
     * DELAY_TIME tick.
     */
    public void onPlayClick(Boolean play) {
        if (play) {
            mVideoView.start();
        } else {
            mVideoView.pause();
        }
    }
    public void onRefreshClick() {
        // Before the first initPlayer there is no type or path to rebuild from, so a refresh does
        // nothing.
        if (mMediaType == null || mVideoPath == null) {
            return;
        }
        if (mVideoView != null) {
            // The current player is released first, so initPlayer builds a fresh one instead of
            // starting on top of the running one.
            mVideoView.release();
        }
        initPlayer(mMediaType,autoPlay,mVideoPath);
    }

    /**
     * Playback stops on ringing and resumes on idle. Any other state, such as off-hook, only logs,
     * so a call answered after ringing stays stopped until it ends.
     */
    Observer<Integer> localPhoneObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer event) {
            if (event == TelephonyManager.CALL_STATE_IDLE) { // 空闲，通常是通话结束
                mVideoView.restorePlayWithCall();
            } else if (event == TelephonyManager.CALL_STATE_RINGING) { // 电话响铃
                mVideoView.stopPlayWithCall();
            } else {
                Log.i(TAG, "localPhoneObserver onEvent " + event);
            }
        }
    };

    Observer<ScreenStateEnum> screenStateObserver = new Observer<ScreenStateEnum>() {
        @Override
        public void onEvent(ScreenStateEnum event) {
            if (event == ScreenStateEnum.SCREEN_ON) { // 亮屏
                Log.i(TAG, "onScreenOn ");
                // Restoring only when isScreenOff was set keeps a SCREEN_ON without an earlier
                // SCREEN_OFF from starting playback.
                if (isScreenOff) {
                    mVideoView.restorePlayWithForeground();
                }
                isScreenOff = false;
            } else if (event == ScreenStateEnum.SCREEN_OFF) { // 暗屏
                Log.i(TAG, "onScreenOff ");
                isScreenOff = true;
                // If onStop already stopped playback for the background, the second stop is
                // skipped. isScreenOff is still set, so onStop and onResume stay idle while the
                // screen is dark.
                if (!isBackground) {
                    mVideoView.stopPlayWithBackground();
                }

            } else {
                // Any other screen event only logs, so resuming after the screen comes back is
                // left to SCREEN_ON.
                Log.i(TAG, "onUserPresent ");
            }

        }
    };

    View.OnClickListener mOnClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.player_exit) {
                Log.i(TAG, "player_exit");
                // mBackPressed is set before onStop, so onStop skips its background stop and the
                // view is torn down directly by onDestroy.
                mBackPressed = true;
                onStop();
                onDestroy();
                // onDestroy does not touch the handler, so the queue is cleared here to end the
                // once-per-second onSync loop.
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    };

    NEMediaController.OnShownListener mOnShowListener = new NEMediaController.OnShownListener() {
        @Override
        public void onShown() {
            mPlayToolbar.setVisibility(View.VISIBLE);
            // requestLayout and the two invalidates force a fresh layout and redraw right after
            // the toolbar becomes visible with the controller.
            mPlayToolbar.requestLayout();
            mVideoView.invalidate();
            mPlayToolbar.postInvalidate();
        }
    };

    NEMediaController.OnHiddenListener mOnHiddenListener = new NEMediaController.OnHiddenListener() {
        @Override
        public void onHidden() {
            // INVISIBLE keeps the toolbar's space in the layout, so nothing around it shifts when
            // the controller hides.
            mPlayToolbar.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Each upload reports to the SDK whether the server answered 200.
     */
    NELivePlayer.OnDataUploadListener mOnDataUploadListener = new NELivePlayer.OnDataUploadListener() {
        @Override
        public boolean onDataUpload(String mediaType, String data) {
            Log.d(TAG, "onDataUpload url:" + mediaType + ", data:" + data);
            // The first argument carries the target URL, which sendData opens directly and posts
            // the data to as JSON.
            return sendData(mediaType, data);
        }

        @Override
        public boolean onDocumentUpload(String mediaType,
                                        Map<String, String> params, Map<String, String> filepaths) {
            Log.d(TAG, "onDataUpload url:" + mediaType + ", params:"
                    + params + ",filepaths:" + filepaths);
            // Form params and file paths go through HttpPostUtils, and its connPost result is
            // returned to the SDK unchanged.
            HttpPostUtils post = new HttpPostUtils(mediaType, params, filepaths);
            return post.connPost();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int currState = mVideoView.getCurrState();
            long duration = mVideoView.getDuration();
            long position = mVideoView.getCurrentPosition();
            // Millisecond values are cut to whole seconds by integer division. A duration of
            // 125800 ms at position 42300 ms while playing gives
            // {"duration":125,"isPlaying":true,"current":42}.
            StringBuilder jsonInfo = new StringBuilder();
            // 状态 4 表示正在播放
            jsonInfo.append("{").append("\"duration\"").append(":").append(duration/1000).append(",").
                    append("\"isPlaying\"").append(":").append(currState == NEVideoView.STATE_PLAYING).append(
                    ",").append("\"current\"").append(":").append(position/1000).
                    append("}");
            Log.d(TAG,jsonInfo.toString());
            syncReact(jsonInfo.toString());
            // The repost uses what 0, which works because msg.what is never read. The loop ends
            // only when removeCallbacksAndMessages clears the queue.
            mHandler.sendEmptyMessageDelayed(0, DELAY_TIME);
        }
    };

    /**
     * statusCode stays 0 when any exception is thrown, so the result is false then. It is true
     * only for a 200 response; other codes are logged and count as failure.
     */
    private boolean sendData(String urlStr, String content) {
        int statusCode = 0;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connection setup gives up after 5000 ms.
            conn.setConnectTimeout(5000);
            conn.setDoOutput(true);// 使用 URL 连接进行输出
            conn.setDoInput(true);// 使用 URL 连接进行输入
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            // getOutputStream opens the connection, so the method and request properties above
            // must be set before this call.
            OutputStream out = conn.getOutputStream();
            out.write(content.getBytes("UTF-8"));
            out.close();

            // getResponseCode waits for the server's reply to the body that was just written and
            // closed.
            statusCode = conn.getResponseCode();
            if(statusCode == 200){
                Log.i(TAG, " sendData finished,data:" + content);
            }else {
                Log.i(TAG, " sendData, response: " + statusCode);
            }
            conn.disconnect();
        } catch (IOException e) {
            Log.e(TAG, "sendData, recv code is error: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "sendData, recv code is error2: " + e.getMessage());
        }

        return statusCode == 200;
    }

    /**
     * The title is stored even when the label is missing. When the label exists, the title is
     * shown centred.
     */
    public void setFileName(String fileName) {
        this.mTitle = fileName;
        if (this.mFileName != null) {
            this.mFileName.setText(mTitle);
            this.mFileName.setGravity(Gravity.CENTER);
        }
    }

    /**
     * This only records the exit so that later onStop and onResume calls do nothing; it does not
     * stop playback itself.
     */
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        mBackPressed = true;
    }

    /**
     * Destroys the controller and video view and unregisters both observers. Nulling
     * mScreenStateObserver lets a later initPlayer register a fresh receiver. The sync handler is
     * left alone, so each caller clears it separately.
     */
    public void onDestroy() {
        Log.i(TAG, "NEVideoPlayerActivity onDestroy");

        if (mMediaController != null) {
            mMediaController.destroy();
        }
        if (mVideoView != null) {
            mVideoView.destroy();
        }

        NEPhoneCallStateObserver.getInstance().observeLocalPhoneObserver(
                localPhoneObserver, false);
        if (mScreenStateObserver != null) {
            mScreenStateObserver.observeScreenStateObserver(screenStateObserver,
                    false);
            mScreenStateObserver = null;
        }
    }

    /**
     * This only clears isBackground; it never restarts playback itself.
     */
    public void onResume() {
        Log.i(TAG, "NEVideoPlayerActivity onResume");
        if (!mBackPressed && !isScreenOff) {
            if (isBackground) {
                isBackground = false;
            }
        }

    }

    public void onStop() {
        Log.i(TAG, "NEVideoPlayerActivity onStop");
        // Skipped after an exit, and while the screen is off, because the SCREEN_OFF handler has
        // already dealt with stopping.
        if (!mBackPressed && !isScreenOff) {
            mVideoView.stopPlayWithBackground();
            isBackground = true;
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.onDestroy();
        if(mHandler!=null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    /**
     * Takes milliseconds; LiveViewManager converts the seconds it receives.
     */
    protected void playViewSeekTo(long seekTo){
        mVideoView.seekTo(seekTo);
    }

    public void syncReact(String jsonInfo) {
        WritableMap event = Arguments.createMap();
        event.putString("info", jsonInfo);
        // The cast holds because LiveViewManager creates this view with a ThemedReactContext. The
        // "onSync" name must match the key LiveViewManager exports, and getId() is the React tag
        // that routes the event to this component.
        ReactContext reactContext = (ReactContext)getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                "onSync",
                event);
    }
}
