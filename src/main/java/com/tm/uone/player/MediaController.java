package com.tm.uone.player;

import android.view.SurfaceHolder;

import com.tm.uone.entity.MediaPlayerInfo;

/**
 * Adds a data source, surface attachment, async preparation and reset on top of MediaEngine.
 * PlaybackListener receives the resulting playback events.
 */
public interface MediaController extends MediaEngine {

    void attachSurface(SurfaceHolder surfaceHolder);

    void detachSurface(SurfaceHolder surfaceHolder);

    void setDataSource(String url);

    void handlePlayNext();

    void reset();

    MediaPlayerInfo getMediaInfo();

    interface PlaybackListener {

        void onPrepared();

        void onSeekComplete(long seekPosition);

        void onCompletion();

        void onVideoSizeChanged();

        /**
         * onError and onInfo get two int codes each. Only onError returns a value to its caller.
         */
        boolean onError(int arg1, int arg2);

        void onInfo(int arg1, int arg2);

        void onBufferUpdate(int percent, long totalByteSize);

        void onPlayPause();

        void onPlayStart();

        void onProgressChanged2(long duration, long bufferedPosition);

        // the media whether or not buffered
        boolean isBuffering();

        // the SurfaceHolder to render video
        SurfaceHolder getSurfaceHolder();
    }

}
