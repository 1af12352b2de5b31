// Stand-in for Crosswalk's download callback (org.xwalk.core.XWalkDownloadListener); Crosswalk is served
// by no registry.
package org.xwalk.core;

import android.content.Context;

public abstract class XWalkDownloadListener {
    public XWalkDownloadListener(Context context) {
    }

    public abstract void onDownloadStart(String url, String userAgent, String contentDisposition,
                                         String mimetype, long contentLength);
}
