package com.tm.uone.ordercenter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tm.uone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The order center's web pages: ordering on the operator's page (O5c) and the usage instructions (O12). */
@RunWith(RobolectricTestRunner.class)
public class OrderWebPagesTest {

    private static WebView page(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview_order);
    }

    @Test
    public void webOrderOpensTheOperatorsPageOrShowsTheFailurePage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebOrderActivity.class)
                .putExtra("orderDestination", "http://order.example/buy?p=p1");
        WebOrderActivity activity = Robolectric.buildActivity(WebOrderActivity.class, intent).setup().get();
        assertEquals("http://order.example/buy?p=p1", shadowOf(page(activity)).getLastLoadedUrl());

        activity = Robolectric.buildActivity(WebOrderActivity.class).setup().get();
        assertEquals(View.GONE, page(activity).getVisibility());
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.weborder_content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof RelativeLayout);
    }

    @Test
    public void usageInstructionsLoadTheHelpPageAndCloseOnIKnow() {
        UseSuggestionActivity activity = Robolectric.buildActivity(UseSuggestionActivity.class).setup().get();
        assertEquals("http://help.example/app/freeapp_android.html", shadowOf(page(activity)).getLastLoadedUrl());
        activity.findViewById(R.id.tv_iknow).performClick();
        assertTrue(activity.isFinishing());
    }
}
