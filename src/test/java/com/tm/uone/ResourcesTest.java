package com.tm.uone;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ResIds;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appNameKeepsTheIdTheCodeHolds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(ResIds.StringIds.app_name, R.string.app_name);
        assertEquals("沃浏览器", context.getString(ResIds.StringIds.app_name));
    }
}
