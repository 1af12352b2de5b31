// Stand-in for Crosswalk's web view (org.xwalk.core.XWalkView); Crosswalk is a renderer that no registry
// serves, and it is not rebuilt. This view renders nothing, runs no script and fetches nothing. It keeps
// the URL and title of each page and a back/forward list, and calls the app's resource and UI clients,
// on the main thread, as a page starts, progresses and finishes.
package org.xwalk.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import org.chromium.content_public.browser.NavigationEntry;
import org.xwalk.core.internal.XWalkViewBridge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XWalkView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final XWalkViewBridge bridge = new XWalkViewBridge();
    private final List<String> urls = new ArrayList<String>();
    private final List<String> titles = new ArrayList<String>();
    private final Map<String, Object> jsInterfaces = new HashMap<String, Object>();
    private int index = -1;
    private int loadId;
    private XWalkUIClient uiClient;
    private XWalkResourceClient resourceClient;
    private XWalkDownloadListener downloadListener;
    private NavigationEntry.HitTestData hitTestData;
    private boolean loading;

    public XWalkView(Context context) {
        super(context);
    }

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private XWalkViewBridge getBridge() {
        return bridge;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setDownloadListener(XWalkDownloadListener listener) {
        downloadListener = listener;
    }

    public void addJavascriptInterface(Object object, String name) {
        jsInterfaces.put(name, object);
    }

    /** The object a page's script would reach as window[name]. */
    public Object getJavascriptInterface(String name) {
        return jsInterfaces.get(name);
    }

    public void load(String url, String content) {
        if (url == null || url.length() == 0) {
            return;
        }
        while (urls.size() > index + 1) {
            urls.remove(urls.size() - 1);
            titles.remove(titles.size() - 1);
        }
        urls.add(url);
        titles.add(titleOf(url, content));
        index++;
        startLoad(false, true);
    }

    private static String titleOf(String url, String content) {
        if (content != null) {
            int start = content.indexOf("<title>");
            int end = content.indexOf("</title>");
            if (start >= 0 && end > start) {
                return content.substring(start + 7, end).trim();
            }
        }
        return url;
    }

    /** A new navigation (not a reload, back or forward) first asks the app whether it takes the URL. */
    private void startLoad(final boolean isReload, final boolean isNew) {
        final int id = ++loadId;
        final int entry = index;
        final String url = urls.get(index);
        loading = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (id != loadId) {
                    return;
                }
                if (isNew && resourceClient != null && resourceClient.shouldOverrideUrlLoading(XWalkView.this, url)) {
                    // the app took the URL: the navigation ends before it commits
                    if (id == loadId) {
                        loading = false;
                        urls.remove(entry);
                        titles.remove(entry);
                        index = entry - 1;
                    }
                    return;
                }
                if (resourceClient != null) {
                    resourceClient.onLoadStarted(XWalkView.this, url);
                }
                if (uiClient != null) {
                    uiClient.onPageLoadStarted(XWalkView.this, url);
                }
                if (id != loadId) {
                    return;
                }
                if (resourceClient != null) {
                    resourceClient.shouldInterceptLoadRequest(XWalkView.this, url);
                    resourceClient.onProgressChanged(XWalkView.this, 10);
                    resourceClient.doUpdateVisitedHistory(XWalkView.this, url, isReload);
                    resourceClient.onDocumentLoadedInFrame(XWalkView.this, 1);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (id != loadId) {
                            return;
                        }
                        if (resourceClient != null) {
                            resourceClient.onProgressChanged(XWalkView.this, 100);
                        }
                        // the load finishes in a later turn than its progress, as in a web engine
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (id != loadId) {
                                    return;
                                }
                                loading = false;
                                if (uiClient != null) {
                                    uiClient.onReceivedTitle(XWalkView.this, getTitle());
                                }
                                if (resourceClient != null) {
                                    resourceClient.onLoadFinished(XWalkView.this, url);
                                }
                                if (uiClient != null) {
                                    uiClient.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public String getUrl() {
        return index >= 0 ? urls.get(index) : null;
    }

    public String getCurrentHistoryUrl() {
        return getUrl();
    }

    public String getTitle() {
        return index >= 0 ? titles.get(index) : null;
    }

    public void stopLoading() {
        loadId++;
        if (loading) {
            loading = false;
            // a stopped load ends: the app is told it finished as well as stopped
            if (resourceClient != null) {
                resourceClient.onLoadFinished(this, getUrl());
            }
            if (uiClient != null) {
                uiClient.onPageLoadStopped(this, getUrl(), XWalkUIClient.LoadStatus.CANCELLED);
            }
        }
    }

    public void reload(int mode) {
        if (index >= 0) {
            startLoad(true, false);
        }
    }

    public boolean canGoBack() {
        return index > 0;
    }

    public boolean canGoForward() {
        return index < urls.size() - 1;
    }

    public void goBack() {
        if (canGoBack()) {
            index--;
            startLoad(false, false);
        }
    }

    public void goForward() {
        if (canGoForward()) {
            index++;
            startLoad(false, false);
        }
    }

    public int getCurrentHistoryEntryIndex() {
        return index;
    }

    public boolean removeHistoryEntryAtIndex(int i) {
        if (i < 0 || i >= urls.size() || i == index) {
            return false;
        }
        urls.remove(i);
        titles.remove(i);
        if (i < index) {
            index--;
        }
        return true;
    }

    public void clearHistory() {
        if (index < 0) {
            return;
        }
        String url = urls.get(index);
        String title = titles.get(index);
        urls.clear();
        titles.clear();
        urls.add(url);
        titles.add(title);
        index = 0;
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        if (callback != null) {
            callback.onReceiveValue(null);
        }
    }

    public void setEnablePageCache(boolean enable) {
    }

    public boolean hasEnteredFullscreen() {
        return false;
    }

    public void pauseTimers() {
    }

    public void resumeTimers() {
    }

    public void onHide() {
    }

    public void onShow() {
    }

    public void clearCache(boolean includeDiskFiles) {
    }

    public void onDestroy() {
        loadId++;
        loading = false;
        handler.removeCallbacksAndMessages(null);
    }

    public boolean onNewIntent(Intent intent) {
        return false;
    }

    /** Nothing is rendered, so nothing lies under any point: the result is of the unknown type 0. */
    public void requestNewHitTestDataAt(int x, int y) {
        hitTestData = new NavigationEntry.HitTestData();
    }

    public NavigationEntry.HitTestData getLastHitTestData() {
        return hitTestData;
    }
}
