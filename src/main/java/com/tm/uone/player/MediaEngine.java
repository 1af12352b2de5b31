package com.tm.uone.player;

import android.view.SurfaceHolder;

/**
 * Implementation of supported operations for specific type of media
 *
 */
public interface MediaEngine {
    /**
     * Starts or resumes playback.
     */
    public void start();


    /**
     * Seeks to specified time position.
     * @param msec the offset in milliseconds from the start to seek to 
     */
    public void seekTo(long msec);

    /**
     * Set UI playback range.
     * @param startTime the UI playback range start time
     * @param endTime the UI playback range end time
     */
    public void setTimeRange(long startTime, long endTime);

    /**
     * Set the SurfaceHolder to render video.
     */
    public void setDisplay(SurfaceHolder surfaceHolder);

    /**
     * Pauses playback.
     */
    public void pause();

    /**
     * The argument is a long named mute, not a float level.
     */
    public void setVolume(long mute);

    /**
     * Stops playing.
     */
    public void stop();

    public void release();

    /**
     * Length of the loaded media. seekTo offsets count in milliseconds from its start.
     */
    long getDuration();
}
