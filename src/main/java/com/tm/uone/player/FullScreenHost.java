/*
 * Contract for entering or leaving full screen and for reporting full-screen and playing state.
 */
package com.tm.uone.player;

/**
 * Full-screen mode
 *
 */
public interface FullScreenHost {
    void enterFullScreen();

    void exitFullScreen();

    boolean isFullScreen();

    boolean isPlaying();
}
