package com.tm.uone.redpackage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tm.uone.R;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Recommend reward: the share page, "my reward", and recommending to contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendRewardTest {

    @Test
    public void myRewardPageGetsThePhoneNumberAddedToItsQuery() {
        OrderCenterPrefs.setRawPhoneNum("13800000000");
        MyRewardActivity activity = Robolectric.buildActivity(MyRewardActivity.class,
                new Intent().putExtra("rewardUrl", "http://reward.example/my?act=1")).setup().get();
        assertEquals("http://reward.example/my?act=1&phoneNumber=13800000000",
                shadowOf((WebView) activity.findViewById(R.id.webview_faq)).getLastLoadedUrl());
        activity = Robolectric.buildActivity(MyRewardActivity.class,
                new Intent().putExtra("rewardUrl", "http://reward.example/my")).setup().get();
        assertEquals("http://reward.example/my?phoneNumber=13800000000",
                shadowOf((WebView) activity.findViewById(R.id.webview_faq)).getLastLoadedUrl());
    }
}
