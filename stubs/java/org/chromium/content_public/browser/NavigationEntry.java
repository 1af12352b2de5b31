// Stand-in for Chromium's navigation entry (org.chromium.content_public.browser.NavigationEntry), part of
// the Crosswalk renderer that no registry serves. HitTestData describes what lies under a touch point.
package org.chromium.content_public.browser;

public class NavigationEntry {
    public static class HitTestData {
        public int hitTestResultType;
        public String hitTestResultExtraData;
        public String href;
        public String imgSrc;
    }
}
