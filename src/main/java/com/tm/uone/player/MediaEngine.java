package com.tm.uone.player;

import android.view.SurfaceHolder;

/**
 * Implementation of supported operations for specific type of media
 *
 */
public interface MediaEngine {
    /**
     * Saves the position and releases the player.
     */
    public void release();


    /**
     * Starts playback of a prepared player and seeks to the given position.
     * @param msec the offset in milliseconds from the start to seek to 
     */
    public void seekTo(long msec);

    /**
     * Runs seekTo(position) once the delay has passed.
     * @param delay milliseconds to wait
     * @param position the offset in milliseconds to play from
     */
    public void seekToLater(long delay, long position);

    /**
     * Set the SurfaceHolder to render video.
     */
    public void setDisplay(SurfaceHolder surfaceHolder);

    /**
     * Builds the player and prepares the current media.
     */
    public void prepare();

    /**
     * Seeks to the given millisecond position, without starting playback.
     */
    public void seek(long position);

    /**
     * Pauses playing.
     */
    public void pause();

    /**
     * Starts or resumes playback.
     */
    public void resume();

    /**
     * Where playback is in the loaded media, in milliseconds from its start.
     */
    long getCurrentPosition();
}
