// Stand-in for ijkplayer's adapter over the platform player (tv.danmaku.ijk.media.player.AndroidMediaPlayer);
// ijkplayer is served by no registry, and a player is a device that is not rebuilt. This one decodes and
// shows nothing. prepareAsync opens the URL it is given on a background thread, as a real player opens its
// source, and reports to the app's listeners, on the main thread, what a real player would: prepared, with
// the duration the source declares (the sum of #EXTINF for an m3u8 playlist, following a master playlist's
// first variant, or an X-Content-Duration header in seconds; unknown = 0) and the video size if a playlist
// declares RESOLUTION; or, for an unreachable source or an HTTP error, error 1 with MEDIA_ERROR_IO (-1004).
// While started, the position advances with SystemClock; a seek reports seek complete, and the end of a
// known duration reports completion.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidMediaPlayer extends AbstractMediaPlayer {
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            position = duration;
            playing = false;
            if (looping) {
                start();
            } else if (onCompletionListener != null) {
                onCompletionListener.onCompletion(AndroidMediaPlayer.this);
            }
        }
    };
    private String url;
    private int source;
    private boolean prepared;
    private boolean playing;
    private boolean looping;
    private long duration;
    private long position;
    private long startedAt;
    private int videoWidth;
    private int videoHeight;

    public void setSurface(Surface surface) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    public void setAudioStreamType(int streamType) {
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        setDataSource(uri.toString());
    }

    public void setDataSource(String path) throws IOException {
        url = path;
    }

    public void prepareAsync() {
        final String opened = url;
        final int current = source;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long[] found;
                try {
                    found = open(opened, true);
                } catch (IOException e) {
                    found = null;
                }
                final long[] declared = found;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (current == source) {
                            onOpened(declared);
                        }
                    }
                });
            }
        }, "ijk-prepare").start();
    }

    private void onOpened(long[] declared) {
        if (declared == null) {
            if (onErrorListener != null) {
                onErrorListener.onError(this, 1, -1004);
            }
            return;
        }
        prepared = true;
        duration = declared[0];
        videoWidth = (int) declared[1];
        videoHeight = (int) declared[2];
        if (videoWidth > 0 && onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(this, videoWidth, videoHeight, 1, 1);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(this);
        }
    }

    /** {duration ms, width, height} the source at url declares; throws for an unreachable one or an HTTP error. */
    private static long[] open(String url, boolean followVariant) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400) {
                throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode());
            }
            String type = String.valueOf(connection.getContentType()).toLowerCase();
            if (!type.contains("mpegurl") && !new URL(url).getPath().endsWith(".m3u8")) {
                String seconds = connection.getHeaderField("X-Content-Duration");
                return new long[] {seconds == null ? 0 : (long) (Double.parseDouble(seconds) * 1000), 0, 0};
            }
            long[] declared = new long[3];
            double seconds = 0;
            String variant = null;
            boolean streamInfo = false;
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                line = line.trim();
                Matcher size = RESOLUTION.matcher(line);
                if (size.find() && declared[1] == 0) {
                    declared[1] = Long.parseLong(size.group(1));
                    declared[2] = Long.parseLong(size.group(2));
                }
                if (line.startsWith("#EXTINF:")) {
                    seconds += Double.parseDouble(line.substring(8).split(",")[0]);
                } else if (streamInfo && variant == null && !line.isEmpty() && !line.startsWith("#")) {
                    variant = new URL(new URL(url), line).toString();
                }
                streamInfo |= line.startsWith("#EXT-X-STREAM-INF");
            }
            declared[0] = (long) (seconds * 1000);
            if (declared[0] == 0 && variant != null && followVariant) {
                declared[0] = open(variant, false)[0];
            }
            return declared;
        } catch (NumberFormatException e) {
            throw new IOException(e);
        } finally {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        }
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        if (duration > 0 && position >= duration) {
            position = 0;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (playing && duration > 0) {
            handler.postAtTime(completion, startedAt + duration - position);
        }
    }

    public void pause() {
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(completion);
    }

    public void stop() {
        pause();
        prepared = false;
    }

    public void release() {
        reset();
    }

    public void reset() {
        stop();
        source++;
        url = null;
        duration = position = 0;
        videoWidth = videoHeight = 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getDuration() {
        return duration;
    }

    public long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + SystemClock.uptimeMillis() - startedAt;
        return duration > 0 ? Math.min(now, duration) : now;
    }

    public void seekTo(long msec) {
        if (!prepared) {
            return;
        }
        position = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        final int current = source;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (current == source && onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(AndroidMediaPlayer.this);
                }
            }
        });
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }
}
