// Stand-in for Crosswalk's per-view settings (org.xwalk.core.internal.XWalkSettings); Crosswalk is served
// by no registry. The stand-in renderer runs no page, so the values are only kept.
package org.xwalk.core.internal;

public class XWalkSettings {
    private String userAgent = "Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 (KHTML, like Gecko)"
            + " Crosswalk/23.53.589.4 Mobile Safari/537.36";
    private boolean domStorage;
    private boolean appCache;
    private String appCachePath;
    private int cacheMode = -1;
    private boolean fileAccess;
    private boolean database;
    private boolean geolocation;
    private boolean saveFormData;
    private boolean javaScript;
    private boolean javaScriptOpenWindows;
    private boolean multipleWindows;
    private boolean wideViewPort;
    private boolean scriptsCloseWindows;

    public String getUserAgentString() {
        return userAgent;
    }

    public void setUserAgentString(String ua) {
        userAgent = ua;
    }

    public void setDomStorageEnabled(boolean flag) {
        domStorage = flag;
    }

    public void setAppCacheEnabled(boolean flag) {
        appCache = flag;
    }

    public void setAppCachePath(String path) {
        appCachePath = path;
    }

    public void setCacheMode(int mode) {
        cacheMode = mode;
    }

    public int getCacheMode() {
        return cacheMode;
    }

    public void setAllowFileAccess(boolean allow) {
        fileAccess = allow;
    }

    public void setDatabaseEnabled(boolean flag) {
        database = flag;
    }

    public void setGeolocationEnabled(boolean flag) {
        geolocation = flag;
    }

    public void setSaveFormData(boolean save) {
        saveFormData = save;
    }

    public void setJavaScriptEnabled(boolean flag) {
        javaScript = flag;
    }

    public boolean getJavaScriptEnabled() {
        return javaScript;
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {
        javaScriptOpenWindows = flag;
    }

    public void setSupportMultipleWindows(boolean support) {
        multipleWindows = support;
    }

    public void setUseWideViewPort(boolean use) {
        wideViewPort = use;
    }

    public void setAllowScriptsToCloseWindows(boolean allow) {
        scriptsCloseWindows = allow;
    }
}
