package com.tm.uone.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tm.uone.util.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading and writing bitmaps and their files.
 */
public class BitmapUtils {

    public static String encodeUrlSpaces(String url) {
        return url == null ? null : url.replace(" ", "%20");
    }

    public static boolean isExternalStorageMounted() {
        return FileUtil.isExternalStorageMounted();
    }

    public static void writeBytesToFile(byte[] bytes, String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    public static void saveBitmapToFile(Bitmap bitmap, String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        writeBytesToFile(out.toByteArray(), path);
    }

    /**
     * Decodes a file scaled down to fit width x height and to hold at most maxPixels pixels.
     */
    public static Bitmap loadBitmapFromFile(String path, int width, int height, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = Math.max(1, ImageResizer.calculateInSampleSize(options, width, height));
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * The image at the Uri as JPEG bytes, or null when it cannot be read.
     */
    public static byte[] getBitmapBytesFromUri(Context context, Uri uri) {
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            if (bitmap == null) {
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }
}
