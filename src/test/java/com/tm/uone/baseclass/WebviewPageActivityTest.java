package com.tm.uone.baseclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.tm.uone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page screen that UrlRouter's FAQ link and the app list open: title and page, the failure
 * page while offline with its retry, and the one button that closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebviewPageActivityTest {

    @Test
    public void showsThePageFallsBackOfflineAndClosesOnItsButton() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewPageActivity.class)
                .putExtra("title", "常见问题").putExtra("url", "http://help.example/faq.html").putExtra("buttonNum", 1);
        ActivityController<WebviewPageActivity> controller = Robolectric.buildActivity(WebviewPageActivity.class, intent).setup();
        WebviewPageActivity activity = controller.get();
        WebView webView = (WebView) activity.findViewById(R.id.webview_order);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("http://help.example/faq.html", shadowWebView.getLastLoadedUrl());
        assertEquals("常见问题", ((TextView) activity.findViewById(R.id.commontitle_name)).getText().toString());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowWebView.getWebViewClient().onPageStarted(webView, "http://help.example/faq.html", null);
        View failure = activity.findViewById(R.id.data_load_failure_layout);
        assertEquals(View.VISIBLE, failure.getVisibility());
        assertEquals(View.GONE, webView.getVisibility());
        webView.loadUrl("about:blank");
        failure.performClick();
        assertEquals(View.GONE, failure.getVisibility());
        assertEquals("http://help.example/faq.html", shadowWebView.getLastLoadedUrl());

        activity.findViewById(R.id.tv_iknow).performClick();
        assertTrue(activity.isFinishing());
    }
}
