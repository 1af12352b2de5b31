package com.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.tm.uone.R;
import com.zxing.camera.CameraFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {
    private static void showToCamera(Bitmap frame) throws Exception {
        File file = CameraFrame.file(RuntimeEnvironment.getApplication());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void aScannedCodeWithLogoOpensItsTextInTheBrowser() throws Exception {
        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        String text = "http://127.0.0.1/share?id=沃";
        showToCamera(QrCodeUtils.createQrCode(text, logo, BarcodeFormat.QR_CODE, 366, 366));
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tm.uone.MainActivity", opened.getComponent().getClassName());
        assertEquals(text, opened.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFrameWithoutCodeKeepsTheScreenOpen() throws Exception {
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        showToCamera(blank);
        CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.capture_not_found),
                ((TextView) activity.findViewById(R.id.capture_hint)).getText().toString());
    }
}
