// Stand-in for Crosswalk's UI callbacks (org.xwalk.core.XWalkUIClient); Crosswalk is served by no registry.
// The stand-in XWalkView calls these as a page starts and stops; the defaults do nothing.
package org.xwalk.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;

public class XWalkUIClient {
    public enum LoadStatus { FINISHED, FAILED, CANCELLED }

    public enum InitiateBy { BY_USER_GESTURE, BY_JAVASCRIPT }

    public XWalkUIClient(XWalkView view) {
    }

    public void onReceivedIcon(XWalkView view, String url, Bitmap icon) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void openFileChooser(XWalkView view, ValueCallback<Uri> uploadFile, String acceptType,
                                String capture) {
        uploadFile.onReceiveValue(null);
    }

    public void onScaleChanged(XWalkView view, float oldScale, float newScale) {
    }

    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }

    public boolean onCreateWindowRequested(XWalkView view, InitiateBy initiator,
                                           ValueCallback<XWalkView> callback) {
        return false;
    }
}
