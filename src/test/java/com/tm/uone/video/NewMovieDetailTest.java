package com.tm.uone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NewMovieDetailTest {

    @Test
    public void startedByIntentItPlaysItsUrlAndLeavesWhenItEnds() throws Exception {
        StubServer server = TestServer.start();
        try {
            // a playlist of 25.5 s (stubs/server/data/player/movie*.m3u8)
            String url = server.url() + "/video/media/movie.m3u8";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMovieDetail.class)
                    .putExtra("videoUrl", url).putExtra("isDataLoaded", true);
            ActivityController<NewMovieDetail> screen = Robolectric.buildActivity(NewMovieDetail.class, intent).setup();
            NewMovieDetail detail = screen.get();
            SeekBar progress = detail.findViewById(R.id.seekBar);
            TestServer.waitFor(() -> progress.getMax() == 25500);

            assertEquals(url, ((TextView) detail.findViewById(R.id.movie_name)).getText().toString());
            assertEquals("正在播放", stateText(detail));
            detail.findViewById(R.id.play).performClick();
            assertEquals("已暂停", stateText(detail));
            detail.findViewById(R.id.play).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(26000));
            assertTrue(detail.isFinishing());
            // the system pauses what finishes, which stops the screen's progress timer
            screen.pause().stop().destroy();
        } finally {
            TestServer.stop(server);
        }
    }

    private static String stateText(NewMovieDetail detail) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup box = detail.findViewById(R.id.play_state_fragment);
        return ((TextView) box.getChildAt(0)).getText().toString();
    }
}
