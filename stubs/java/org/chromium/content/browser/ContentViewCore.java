// Stand-in for Chromium's content view core (org.chromium.content.browser.ContentViewCore), part of the
// Crosswalk renderer that no registry serves. The app only passes it around.
package org.chromium.content.browser;

public class ContentViewCore {
}
