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

        void onSeekComplete();

        void onCompletion(long position);

        void onPlayerStart();

        void onPreparing();

        /**
         * onError gets two int codes. Only onError returns a value to its caller.
         */
        boolean onError(int arg1, int arg2);

        void onVideoSizeChanged(int width, int height);

        void onBufferUpdate(int percent, long totalByteSize);

        void onMediaParsed();

        void onEnterPlayer();

        void onPrepared(long position, long duration);

        // whether the player's view is shown
        boolean isVideoShown();

        // the SurfaceHolder to render video
        SurfaceHolder getSurfaceHolder();
    }

}
