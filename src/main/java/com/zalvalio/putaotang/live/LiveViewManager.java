/*
 * Exposes NEVideoPlayerView to React Native as the native component "Live". Each JS prop is turned
 * into a call on the player view. It also registers the onSync direct event that the view emits
 * with playback info.
 */
package com.zalvalio.putaotang.live;

import android.support.annotation.Nullable;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class LiveViewManager extends SimpleViewManager<NEVideoPlayerView> {
    /**
     * The component name that JavaScript looks this view up by.
     */
    public static final String REACT_CLASS = "Live";
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public NEVideoPlayerView createViewInstance(ThemedReactContext reactContext) {
        return new NEVideoPlayerView(reactContext);
    }

    @ReactProp(name = "playData")
    public void setPlayData(NEVideoPlayerView view,ReadableMap readableMap) {
        int live_state=readableMap.getInt("live_state");
        boolean autoPlay=readableMap.getBoolean("autoPlay");
        String uri=readableMap.getString("uri");
        // live_state 2 plays as a live stream and any other value as localaudio, so {live_state:
        // 2, autoPlay: true, uri} becomes initPlayer("livestream", true, uri).
        String video_type=live_state==2?"livestream":"localaudio";
        view.initPlayer(video_type,autoPlay,uri);
    }

    @ReactProp(name = "play")
    public void setPlay(NEVideoPlayerView view,Boolean play) {
        view.onPlayClick(play);
    }

    @ReactProp(name = "moveTo")
    public void setMoveTo(NEVideoPlayerView view, float moveTo) {
        // moveTo arrives in seconds and the view seeks in milliseconds, so 12.5 becomes 12500.
        view.playViewSeekTo((long) (moveTo*1000));
    }

    @ReactProp(name = "refreshClick")
    public void setRefresh(NEVideoPlayerView view,Boolean refreshClick) {
        // The prop value is ignored. Each time React sets the prop, the player is rebuilt, so JS
        // must change the value to trigger another refresh.
        view.onRefreshClick();
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of("onSync",MapBuilder.of("registrationName", "onSync")); // 固定写法 registrationName key
    }
}
