// Stand-in for the device's camera, which is not rebuilt: the frame it "sees" is the image file
// camera/frame.png in the app's files folder, put there by whoever holds the code up to it.
package com.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CameraFrame {
    public static File file(Context context) {
        return new File(context.getFilesDir(), "camera/frame.png");
    }

    /** The current frame, or null when the camera sees nothing. */
    public static Bitmap capture(Context context) {
        try (FileInputStream in = new FileInputStream(file(context))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
