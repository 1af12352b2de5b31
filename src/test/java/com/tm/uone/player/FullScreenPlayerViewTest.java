package com.tm.uone.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tm.uone.BrowserActivity;
import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.browser.VideoJsInterface;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.database.MediaPlayerDao;
import com.tm.uone.request.ConfigCheckTask;
import com.tm.uone.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;

import stubserver.StubServer;

/** The player plays what the stand-in server serves (stubserver.PlayerRoutes) through the ijkplayer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerViewTest {
    private static final String PAGE = "http://video.example.com/play/1.html";
    private StubServer server;
    private FullScreenPlayerView player;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        player = newPlayer();
    }

    @After
    public void tearDown() {
        player.stopProgressTimer();
        TestServer.stop(server);
    }

    private static FullScreenPlayerView newPlayer() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BrowserActivity.screenWidth = PlayerUtils.getLongSide(host);
        BrowserActivity.screenHeight = PlayerUtils.getShortSide(host);
        return new FullScreenPlayerView(host);
    }

    private String media(String name) {
        return server.url() + "/video/media/" + name;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The device shows the player's surface once the player has put it up. */
    private void showSurface() {
        idle(0);
        for (SurfaceHolder.Callback c : shadowOf(player.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(player.surfaceHolder);
        }
    }

    /** A page reports its video; the player opens, and plays once the source is open. */
    private void play(String page, String video) throws InterruptedException {
        if (page != null) {
            player.setWebUrl(page, false);
        }
        player.playVideo(video);
        showSurface();
        TestServer.waitFor(() -> player.getMediaInfo().isPlaying());
    }

    /** Where the player is in its media. */
    private long position() {
        return player.controller.getCurrentPosition();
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

    /** The app's configuration, as the launcher screen fetches it, names the video service and its domains. */
    private void useVideoService() throws InterruptedException {
        new ConfigCheckTask().sendRequest();
        TestServer.waitFor(() -> server.host().equals(AppPreferences.getVideoHijackUrl()));
    }

    @Test
    public void aVideoAPageReportsPlaysInTheAppPlayerOverTheBrowserWithItsControlsAndBackClosesIt() throws Exception {
        useVideoService();
        MainActivity browser = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        browser.loadUrl(PAGE);
        idle(0);
        VideoJsInterface page = (VideoJsInterface) browser.getCurrentTab().getWebView().getJavascriptInterface("_VideoEnabledWebView");
        page.notifyStart(media("clip.mp4"));
        player = browser.getTabManager();
        showSurface();
        TestServer.waitFor(() -> player.getMediaInfo().isPlaying());
        assertTrue(player.isShown());
        assertEquals(media("1-normal.mp4"), player.getMediaInfo().getMediaUrl());
        assertEquals("05:00", ((TextView) player.findViewById(R.id.media_player_total_time)).getText().toString());

        centerIcon().performClick();
        assertFalse(player.getMediaInfo().isPlaying());
        centerIcon().performClick();
        assertTrue(player.getMediaInfo().isPlaying());
        SeekBar seekBar = player.findViewById(R.id.media_player_skb);
        tap(seekBar, seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f);
        idle(100);
        assertEquals(150000, position(), 3000);

        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(player.isShown());
        assertFalse(player.getMediaInfo().isPlaying());
    }

    @Test
    public void theBottomBarIsWhatTheRealHeightHasBeyondTheUsableOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(1800);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRealHeight(1920);
        assertEquals(120, PlayerUtils.getBottomBarHeight(activity));
    }

    @Test
    public void fullScreenRotationAndClarity() throws Exception {
        useVideoService();
        play(PAGE, media("clip.mp4"));
        assertEquals(PAGE, server.received("/video/is/parser").get(0).param("url"));

        player.findViewById(R.id.media_player_toggle_full_screen).performClick();
        idle(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ((Activity) player.context).getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        player.onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE);
        idle(0);
        assertTrue(player.isFullScreenShown());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().width);

        TextView clarity = player.findViewById(R.id.media_player_toggle_clarity);
        assertEquals("标清", clarity.getText().toString());
        clarity.performClick();
        find(player, "高清").performClick();
        TestServer.waitFor(() -> media("1-high.mp4").equals(player.getMediaInfo().getMediaUrl()) && player.getMediaInfo().isPlaying());
    }

    @Test
    public void anUnreachableSourceWithoutNetworkShowsTheErrorViewAndRetryPlays() throws Exception {
        int[] asked = {0};
        server.route("/video/media/later.mp4", r -> {
            StubServer.Response file = new StubServer.Response(asked[0]++ == 0 ? 503 : 200, "video/mp4", new byte[0]);
            file.headers.put("X-Content-Duration", "60");
            return file;
        });
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        useVideoService();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        player.setWebUrl("http://video.example.com/play/unknown.html", false);
        player.playVideo(media("later.mp4"));
        showSurface();
        TestServer.waitFor(() -> find(player, "网络异常，点击重试") != null);
        assertFalse(player.getMediaInfo().isPlaying());

        shadowOf(connectivity).setActiveNetworkInfo(connected);
        View message = find(player, "网络异常，点击重试");
        ((ViewGroup) message.getParent()).getChildAt(1).performClick();
        TestServer.waitFor(() -> player.getMediaInfo().isPlaying());
        assertEquals(null, find(player, "网络异常，点击重试"));
    }

    @Test
    public void thePositionOfAPageVideoIsRememberedAndPlaybackResumesFromIt() throws Exception {
        useVideoService();
        play(PAGE, media("clip.mp4"));
        idle(30000);
        player.close();

        player = newPlayer();
        play(PAGE, media("clip.mp4"));
        assertEquals(30000, position(), 1000);
        idle(268000);
        player.close();

        player = newPlayer();
        play(PAGE, media("clip.mp4"));
        assertEquals(0, position(), 1000);
    }

    @Test
    public void aPageLoadedAfterTheVideoClosedLeavesItsPositionWithItsOwnPage() throws Exception {
        String next = "http://video.example.com/play/2.html";
        useVideoService();
        play(PAGE, media("clip.mp4"));
        idle(30000);
        player.close();
        player.setWebUrl(next, false);
        assertEquals(30000, MediaPlayerDao.getInstance().getCurrentPoint(PAGE), 1000);
        assertEquals(-1, MediaPlayerDao.getInstance().getCurrentPoint(next));
        play(null, media("clip.mp4"));
        assertEquals(0, position(), 1000);
    }

    @Test
    public void aVideoInPartsPlaysTheNextPartAfterEachAndAnUnknownPageItsOwnUrl() throws Exception {
        useVideoService();
        play("http://video.example.com/play/2.html", media("clip.mp4"));
        idle(10500);
        TestServer.waitFor(() -> media("2-part2.mp4").equals(player.getMediaInfo().getMediaUrl()) && player.getMediaInfo().isPlaying());

        player = newPlayer();
        play("http://video.example.com/play/unknown.html", media("clip.mp4"));
        assertEquals(media("clip.mp4"), player.getMediaInfo().getMediaUrl());
    }
}
