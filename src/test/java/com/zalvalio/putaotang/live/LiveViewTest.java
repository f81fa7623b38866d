/*
 * Drives a view built by the manager through Robolectric: each test sets play data, advances the
 * main looper in virtual time, then checks the inner video view's state or the events the
 * context's emitter has collected. Broadcasts reach the phone and screen observers, and a local
 * HttpServer answers the upload listener the SDK config keeps. The fields status and body let each
 * test choose the server's answer and read what it received.
 */
package com.zalvalio.putaotang.live;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.netease.neliveplayer.sdk.NELivePlayer;
import com.sun.net.httpserver.HttpServer;
import com.zalvalio.putaotang.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    private static final String URI = "http://localhost/vod/sample.mp4";
    /**
     * The same numbers as NEVideoView's STATE_IDLE, STATE_PREPARED, STATE_PAUSED and
     * STATE_PLAYING.
     */
    private static final int IDLE = 0, PREPARED = 2, PAUSED = 3, PLAYING = 4;
    private final List<String> events = new ArrayList<>();
    private final ThemedReactContext context = new ThemedReactContext(RuntimeEnvironment.getApplication(),
            (targetTag, eventName, event) -> events.add(targetTag + eventName + event.getString("info")));
    private final LiveViewManager manager = (LiveViewManager) new LivePackage().createViewManagers(context).get(0);
    private NEVideoPlayerView view;
    private int status = 200;
    private String body;

    @Before
    public void setUp() {
        // A 60 s clip with no preparation delay, so idling the looper for 0 ms is enough to
        // prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URI), new ShadowMediaPlayer.MediaInfo(60000, 0));
        view = manager.createViewInstance(context);
        view.setId(7);
    }

    private void playData(int liveState, boolean autoPlay) {
        WritableMap playData = Arguments.createMap();
        playData.putInt("live_state", liveState);
        playData.putBoolean("autoPlay", autoPlay);
        playData.putString("uri", URI);
        manager.setPlayData(view, playData);
        // Runs the posted preparation so callers see PREPARED or PLAYING right away.
        idle(0);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private int state() {
        return view.mVideoView.getCurrState();
    }

    private void broadcast(String action, String phoneState) {
        // phoneState is null for the screen actions, whose receiver ignores the extra.
        context.sendBroadcast(new Intent(action).putExtra(TelephonyManager.EXTRA_STATE, phoneState));
        idle(0);
    }

    @Test
    public void packageRegistersLiveViewWithOnSyncEvent() {
        assertEquals("Live", manager.getName());
        assertEquals(view.mVideoView, view.findViewById(R.id.video_view));
        assertEquals(Map.of("onSync", Map.of("registrationName", "onSync")),
                manager.getExportedCustomDirectEventTypeConstants());
    }

    @Test
    public void autoPlaySyncsEachSecondUntilDetached() {
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(view);
        playData(1, true);
        idle(2000);
        // Two idled seconds give three syncs, one when playback starts and one per second, with
        // current counting 0, 1, 2; duration 60 is the 60000 ms clip in seconds.
        String sync = "7onSync{\"duration\":60,\"isPlaying\":true,\"current\":";
        assertEquals(List.of(sync + "0}", sync + "1}", sync + "2}"), events);
        ((ViewGroup) view.getParent()).removeView(view);
        idle(3000);
        // Detaching stops the syncs, so three more seconds add no events.
        assertEquals(3, events.size());
    }

    @Test
    public void withoutAutoPlayOnlyPlayStartsAndPlayFalsePauses() {
        // autoPlay false prepares the media but leaves it at PREPARED until setPlay.
        playData(3, false);
        assertEquals(PREPARED, state());
        manager.setPlay(view, true);
        assertEquals(PLAYING, state());
        manager.setPlay(view, false);
        assertEquals(PAUSED, state());
    }

    @Test
    public void moveToSeeksInMillisecondsExceptOnLivestream() {
        playData(1, true);
        manager.setMoveTo(view, 2.7f);
        idle(0);
        // 2.7 s reaches the player as 2700 ms.
        assertEquals(2700, view.mVideoView.getCurrentPosition());
        playData(2, true);
        manager.setMoveTo(view, 30);
        idle(0);
        // Under live_state 2 the 30 s move is dropped and the position stays 0.
        assertEquals(0, view.mVideoView.getCurrentPosition());
    }

    @Test
    public void refreshDoesNothingBeforePlayDataAndReopensAfter() {
        manager.setRefresh(view, true);
        idle(1000);
        // With no play data yet there is no path, so refresh opens no player and sends no events.
        assertEquals(IDLE, state());
        assertTrue(events.isEmpty());
        playData(1, true);
        idle(1500);
        events.clear();
        manager.setRefresh(view, true);
        idle(1000);
        // After 1.5 s of play, refresh restarts from 0: one second later the position is 1000 ms
        // and two events have arrived.
        assertEquals(1000, view.mVideoView.getCurrentPosition());
        assertEquals(2, events.size());
    }

    @Test
    public void ringingStopsPlaybackAndIdleRestoresIt() {
        playData(1, true);
        // RINGING reaches the observers as call state 1 and pauses; IDLE arrives as 0 and resumes.
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(PAUSED, state());
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(PLAYING, state());
    }

    @Test
    public void screenOffStopsPlaybackAndScreenOnRestoresIt() {
        playData(1, true);
        manager.setRefresh(view, true);
        broadcast(Intent.ACTION_SCREEN_OFF, null);
        assertEquals(PAUSED, state());
        broadcast(Intent.ACTION_SCREEN_ON, null);
        assertEquals(PLAYING, state());
    }

    @Test
    public void touchShowsToolbarUntilControllerHides() {
        playData(1, true);
        View toolbar = view.findViewById(R.id.play_toolbar);
        view.mVideoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        // 3000 ms is NEMediaController's DEFAULT_TIMEOUT; the toolbar ends INVISIBLE, not GONE.
        idle(3000);
        assertEquals(View.INVISIBLE, toolbar.getVisibility());
    }

    @Test
    public void exitDestroysPlayerAndUnregistersObservers() {
        playData(1, true);
        view.findViewById(R.id.player_exit).performClick();
        assertEquals(IDLE, state());
        view.mVideoView.setVideoPath(URI);
        idle(0);
        broadcast(TelephonyManager.ACTION_PHONE_STATE_CHANGED, TelephonyManager.EXTRA_STATE_RINGING);
        broadcast(Intent.ACTION_SCREEN_OFF, null);
        // A player opened directly on the inner view keeps playing through ringing and screen off,
        // which shows exit removed the observers.
        assertEquals(PLAYING, state());
    }

    @Test
    public void stopPausesForBackgroundUnlessBackPressed() {
        playData(1, true);
        view.onStop();
        assertEquals(PAUSED, state());
        view.onResume();
        manager.setPlay(view, true);
        view.onBackPressed();
        view.onStop();
        // After onBackPressed, onStop leaves playback running instead of pausing it.
        assertEquals(PLAYING, state());
    }

    @Test
    public void setFileNameShowsTitleCentred() {
        view.setFileName("Clip");
        TextView title = view.findViewById(R.id.file_name);
        assertEquals("Clip", title.getText().toString());
        assertEquals(Gravity.CENTER, title.getGravity());
    }

    @Test
    public void uploadsPostToTheServerAndReportItsAnswer() throws Exception {
        playData(1, false);
        // The listener the view passed to NELivePlayer.init, which the stub keeps.
        NELivePlayer.OnDataUploadListener listener = NELivePlayer.getConfig().dataUploadListener;
        // Port 0 lets the system choose a free port, read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            // Length -1 sends no response body; status is 200 unless the test changes it.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/stats";
        assertTrue(listener.onDataUpload(url, "{\"title\":\"葡萄\"}"));
        // onDataUpload posts the JSON itself as the body, non-ASCII text intact.
        assertEquals("{\"title\":\"葡萄\"}", body);
        String file = Files.writeString(Files.createTempFile("log", ".txt"), "decoder log").toString();
        assertTrue(listener.onDocumentUpload(url, Map.of("appKey", "k1"), Map.of("log", file)));
        assertTrue(body, body.contains("name=\"appKey\"\r\n\r\nk1\r\n"));
        // Both parts follow the layout HttpPostUtils writes: header, blank line, content, CRLF.
        assertTrue(body, body.contains("\r\n\r\ndecoder log\r\n"));
        // The missing file throws inside connPost, so the upload reports false.
        assertFalse(listener.onDocumentUpload(url, Map.of(), Map.of("log", file + ".missing")));
        status = 500;
        // A 500 answer also reports false.
        assertFalse(listener.onDataUpload(url, "{}"));
        server.stop(0);
    }
}
