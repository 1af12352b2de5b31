package com.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tm.uone.R;
import com.zxing.camera.CameraFrame;

/**
 * The QR-scanning screen: it reads the camera's frame, and the text of the code it holds opens in
 * the browser screen, as any link the app opens does.
 */
public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        Bitmap frame = CameraFrame.capture(this);
        ((ImageView) findViewById(R.id.capture_frame)).setImageBitmap(frame);
        String text = frame == null ? null : decode(frame);
        if (text == null) {
            ((TextView) findViewById(R.id.capture_hint)).setText(R.string.capture_not_found);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", text);
        startActivity(new Intent().setClassName(this, "com.tm.uone.MainActivity").putExtras(bundle));
        finish();
    }

    /** The text of the code that the image holds, or null when it holds none. */
    static String decode(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
