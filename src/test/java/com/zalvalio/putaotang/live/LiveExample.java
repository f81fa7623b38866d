/*
 * The package yields the manager, the manager builds the view and takes the play data, and the
 * main looper is then advanced in virtual time while play is turned off, back on and moved to 60.
 * The emitter handed to the context prints the event name, view tag and info of each event. The
 * uri, live_state and autoPlay system properties override the defaults.
 */
package com.zalvalio.putaotang.live;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** The start (see README): does React Native's part and prints each event that reaches JS. */
@RunWith(RobolectricTestRunner.class)
public class LiveExample {
    @Test
    public void run() {
        String uri = System.getProperty("uri", "http://localhost/vod/sample.mp4");
        // Robolectric's player is told the media's length, as the device's decoder would know it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(120000, 500));
        ThemedReactContext context = new ThemedReactContext(RuntimeEnvironment.getApplication(),
                (targetTag, eventName, event) -> System.out.println(eventName + " " + targetTag + " " + event.getString("info")));
        LiveViewManager manager = (LiveViewManager) new LivePackage().createViewManagers(context).get(0);
        NEVideoPlayerView view = manager.createViewInstance(context);
        // This id is the target tag printed with each event.
        view.setId(1);
        WritableMap playData = Arguments.createMap();
        // Integer.getInteger reads the live_state system property, falling back to 1.
        playData.putInt("live_state", Integer.getInteger("live_state", 1));
        playData.putBoolean("autoPlay", Boolean.parseBoolean(System.getProperty("autoPlay", "true")));
        playData.putString("uri", uri);
        manager.setPlayData(view, playData);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // idleFor runs the main-looper tasks due within three virtual seconds, the 500 ms
        // preparation delay given above included.
        looper.idleFor(Duration.ofSeconds(3));
        manager.setPlay(view, false);
        looper.idleFor(Duration.ofSeconds(2));
        manager.setPlay(view, true);
        // The move is in seconds; LiveViewTest shows 2.7 arriving at the player as 2700 ms.
        manager.setMoveTo(view, 60);
        looper.idleFor(Duration.ofSeconds(3));
    }
}
