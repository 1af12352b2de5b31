package com.tm.uone.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tm.uone.R;
import com.tm.uone.testing.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The user center's screens, started by the intents the sliding menu sends.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop(server);
    }

    @Test
    public void avatarIsClippedSavedAndUploaded() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        File picked = File.createTempFile("picked", ".png");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ActivityController<AvatarActivity> controller = Robolectric.buildActivity(AvatarActivity.class,
                new Intent().putExtra("url", picked.getPath())).setup();
        AvatarActivity activity = controller.get();
        activity.findViewById(R.id.done).performClick();

        TestServer.waitFor(activity::isFinishing);
        assertEquals(AvatarActivity.RESULT_CODE_AVATAR, shadowOf(activity).getResultCode());
        byte[] png = shadowOf(activity).getResultIntent().getByteArrayExtra("byteArray");
        assertTrue(png.length > 0);
        assertEquals(png.length, new File(AvatarActivity.avatarPath).length());
        StubServer.Request upload = server.received("/uone/is/user/headImgUpload").get(0);
        assertEquals(AvatarActivity.FILE_NAME + ":" + png.length, upload.param("headImg"));
    }

    @Test
    public void autoReplyPageClosesWhenItsScriptSaysSo() throws Exception {
        AutoReplyActivity activity = Robolectric.buildActivity(AutoReplyActivity.class,
                new Intent().putExtra("url", server.url() + "/reply")).setup().get();
        WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(server.url() + "/reply", shadowOf(page).getLastLoadedUrl());
        Object bridge = shadowOf(page).getJavascriptInterface("handler");
        bridge.getClass().getMethod("close").invoke(bridge);
        TestServer.waitFor(activity::isFinishing);
    }
}
