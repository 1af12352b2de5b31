package com.tm.uone.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tm.uone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewMovieDetailTest {

    @Test
    public void startedByIntentItPlaysItsUrlAndLeavesWhenItEnds() {
        String url = "http://127.0.0.1/movie.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 100));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewMovieDetail.class)
                .putExtra("videoUrl", url).putExtra("isDataLoaded", true);
        NewMovieDetail detail = Robolectric.buildActivity(NewMovieDetail.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        assertEquals(url, ((TextView) detail.findViewById(R.id.movie_name)).getText().toString());
        assertEquals(60000, ((SeekBar) detail.findViewById(R.id.seekBar)).getMax());
        assertEquals("正在播放", stateText(detail));

        detail.findViewById(R.id.play).performClick();
        assertEquals("已暂停", stateText(detail));
        detail.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(61000));
        assertTrue(detail.isFinishing());
    }

    private static String stateText(NewMovieDetail detail) {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup box = detail.findViewById(R.id.play_state_fragment);
        return ((TextView) box.getChildAt(0)).getText().toString();
    }
}
