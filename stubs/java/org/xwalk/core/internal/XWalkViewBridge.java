// Stand-in for Crosswalk's view bridge (org.xwalk.core.internal.XWalkViewBridge); Crosswalk is served by
// no registry. The stand-in XWalkView hands it out through its private getBridge().
package org.xwalk.core.internal;

import org.chromium.content.browser.ContentViewCore;

public class XWalkViewBridge {
    private final XWalkSettings settings = new XWalkSettings();
    private final ContentViewCore content = new ContentViewCore();

    public XWalkSettings getSettings() {
        return settings;
    }

    public ContentViewCore getXWalkContentForTest() {
        return content;
    }
}
