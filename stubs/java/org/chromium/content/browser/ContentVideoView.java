// Stand-in for Chromium's full-screen video view (org.chromium.content.browser.ContentVideoView), part of
// the Crosswalk renderer that no registry serves. The stand-in renderer plays no page video, so there is none.
package org.chromium.content.browser;

public class ContentVideoView {
    public static ContentVideoView getContentVideoView() {
        return null;
    }

    public void exitFullscreen(boolean releaseMediaPlayer) {
    }
}
