package com.tm.uone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tm.uone.BrowserActivity;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.request.ConfigCheckTask;
import com.tm.uone.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerViewTest {
    private static final String PAGE = "http://video.example.com/play/1.html";
    private Activity host;
    private FullScreenPlayerView player;
    private ShadowMediaPlayer media;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> media = shadow);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.screenWidth = PlayerUtils.getLongSide(host);
        BrowserActivity.screenHeight = PlayerUtils.getShortSide(host);
        player = new FullScreenPlayerView(host);
    }

    @After
    public void tearDown() {
        player.stopProgressTimer();
    }

    private static void media(String url, int duration) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The page reports its video; the device then shows the player's surface. */
    private void playFromPage(String videoUrl) {
        player.playVideo(videoUrl);
        idle(0);
        for (SurfaceHolder.Callback c : shadowOf(player.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(player.surfaceHolder);
        }
        idle(0);
    }

    /** A page of the video service's domain reports its video; the service tells the media URLs. */
    private void playPage(String page) throws InterruptedException {
        media = null;
        player.setWebUrl(page, false);
        playFromPage("http://video.example.com/v.mp4");
        TestServer.waitFor(() -> media != null && media.isReallyPlaying());
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View centerIcon() {
        for (int i = 0; i < player.getChildCount(); i++) {
            if (player.getChildAt(i) instanceof ImageView && player.getChildAt(i).getTag() instanceof Boolean) {
                return player.getChildAt(i);
            }
        }
        return null;
    }

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
    }

    /** The app's configuration, as fetched at start, names the video service and its domains. */
    private static void useVideoService(StubServer server) throws InterruptedException {
        new ConfigCheckTask().sendRequest();
        TestServer.waitFor(() -> server.host().equals(AppPreferences.getVideoHijackUrl()));
    }

    @Test
    public void aPageVideoPlaysInTheAppPlayerWhichPausesResumesAndSeeks() {
        media("http://127.0.0.1/v.mp4", 120000);
        playFromPage("http://127.0.0.1/v.mp4");

        assertTrue(player.isShown());
        assertTrue(media.isReallyPlaying());
        assertEquals("02:00", ((TextView) player.findViewById(R.id.media_player_total_time)).getText().toString());

        centerIcon().performClick();
        assertFalse(media.isReallyPlaying());
        centerIcon().performClick();
        assertTrue(media.isReallyPlaying());

        SeekBar seekBar = player.findViewById(R.id.media_player_skb);
        tap(seekBar, seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f);
        idle(100);
        assertEquals(60000, media.getCurrentPositionRaw(), 2000);
        assertTrue(media.isReallyPlaying());
    }

    @Test
    public void fullScreenRotationClarityAndBack() throws Exception {
        StubServer server = TestServer.start();
        try {
            useVideoService(server);
            for (String clarity : new String[] {"low", "normal", "high"}) {
                media(server.url() + "/video/media/1-" + clarity + ".mp4", 300000);
            }
            playPage(PAGE);
            assertEquals(DataSource.toDataSource(server.url() + "/video/media/1-normal.mp4"), media.getDataSource());
            assertEquals("http://video.example.com/play/1.html", server.received("/video/is/parser").get(0).param("url"));

            player.findViewById(R.id.media_player_toggle_full_screen).performClick();
            idle(0);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.getRequestedOrientation());
            RuntimeEnvironment.setQualifiers("+land");
            player.onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE);
            idle(0);
            assertTrue(player.isShowing());
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);

            TextView clarity = player.findViewById(R.id.media_player_toggle_clarity);
            assertEquals("标清", clarity.getText().toString());
            clarity.performClick();
            find(player, "高清").performClick();
            idle(0);
            assertEquals(DataSource.toDataSource(server.url() + "/video/media/1-high.mp4"), media.getDataSource());
            assertTrue(media.isReallyPlaying());

            player.close();
            assertFalse(player.isShown());
            assertFalse(media.isReallyPlaying());
        } finally {
            TestServer.stop(server);
        }
    }

    @Test
    public void anErrorWithoutNetworkShowsTheErrorViewAndRetryPlaysAgain() {
        media("http://127.0.0.1/v.mp4", 120000);
        playFromPage("http://127.0.0.1/v.mp4");
        ShadowConnectivityManager network = shadowOf(host.getSystemService(ConnectivityManager.class));
        NetworkInfo connected = host.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        media.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

        View message = find(player, "网络异常，点击重试");
        assertNotNull(message);
        assertFalse(media.isReallyPlaying());
        network.setActiveNetworkInfo(connected);
        ((ViewGroup) message.getParent()).getChildAt(1).performClick();
        idle(0);
        assertTrue(media.isReallyPlaying());
        assertEquals(null, find(player, "网络异常，点击重试"));
    }

    @Test
    public void thePositionOfAPageVideoIsRememberedAndPlaybackResumesFromIt() throws Exception {
        StubServer server = TestServer.start();
        try {
            useVideoService(server);
            media(server.url() + "/video/media/1-normal.mp4", 300000);
            playPage(PAGE);
            idle(30000);
            player.close();

            player = new FullScreenPlayerView(Robolectric.buildActivity(Activity.class).setup().get());
            playPage(PAGE);
            assertEquals(30000, media.getCurrentPositionRaw(), 1000);
            idle(268000);
            player.close();

            player = new FullScreenPlayerView(Robolectric.buildActivity(Activity.class).setup().get());
            playPage(PAGE);
            assertEquals(0, media.getCurrentPositionRaw(), 1000);
        } finally {
            TestServer.stop(server);
        }
    }

    @Test
    public void aVideoInPartsPlaysTheNextPartAfterEachAndAnUnknownPageItsOwnUrl() throws Exception {
        StubServer server = TestServer.start();
        try {
            useVideoService(server);
            media(server.url() + "/video/media/2-part1.mp4", 10000);
            media(server.url() + "/video/media/2-part2.mp4", 10000);
            playPage("http://video.example.com/play/2.html");
            idle(10500);
            assertEquals(DataSource.toDataSource(server.url() + "/video/media/2-part2.mp4"), media.getDataSource());
            assertTrue(media.isReallyPlaying());

            media("http://video.example.com/v.mp4", 10000);
            player = new FullScreenPlayerView(Robolectric.buildActivity(Activity.class).setup().get());
            playPage("http://video.example.com/play/unknown.html");
            assertEquals(DataSource.toDataSource("http://video.example.com/v.mp4"), media.getDataSource());
        } finally {
            TestServer.stop(server);
        }
    }
}
