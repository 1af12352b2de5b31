/*
 * Decodes bitmaps scaled down toward a requested width and height, and acts as the ImageWorker
 * step that turns a resource id into a bitmap. The static helpers decode twice: first with
 * inJustDecodeBounds to read the size, then with a whole-number inSampleSize worked out by
 * calculateInSampleSize. Subclasses can override processBitmap to use another source while keeping
 * reqWidth and reqHeight.
 */
package com.tm.uone.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

public class ImageResizer extends ImageWorker {

    private static final String TAG = "ImageWorker";
    /**
     * The requested size; in the resource decode, a value of 0 or less on either side turns
     * sampling off.
     */
    protected int reqWidth;
    protected int reqHeight;


    public ImageResizer(Context context, int reqWidth, int reqHeight) {
        super(context);
        setSize(reqWidth, reqHeight);
    }

    public ImageResizer(Context context, int imagevalue) {
        super(context);
        setSquareSize(imagevalue);
    }

    public void setSize(int width, int height) {
        reqWidth = width;
        reqHeight = height;
    }

    public void setSquareSize(int imagevalue) {
        setSize(imagevalue, imagevalue);
    }

    private Bitmap decodeResource(int resObj) {
        Log.d(TAG, "processBitmap - " + resObj);
        return decodeSampledBitmapFromResource(context.getResources(), resObj, reqWidth, reqHeight);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        // data must be an int resource id or its string form, otherwise parseInt throws
        // NumberFormatException.
        return decodeResource(Integer.parseInt(String.valueOf(data)));
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        if (reqWidth > 0 && reqHeight > 0) {
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        } else {
            options.inSampleSize = 1;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Being static synchronized, file decodes share one class-wide lock and run one at a time
     * across threads.
     */
    public static synchronized Bitmap decodeSampledBitmapFromFile(String fileName, int reqWidth,
                                                                  int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(fileName, options);
    }

    /**
     * Picks a ratio from the shorter side, then raises it until the decoded pixel count is at most
     * twice the requested area.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // An image already within both limits keeps 1 and is decoded at full size.
        if (height > reqHeight || width > reqWidth) {
            // Example: width 1000, height 3000, request 300x300 takes this else path with
            // round(1000/300) = 3.
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
            final float totalPixels = width * height;
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;
            // Continuing the example: 3,000,000 pixels over a 180,000 cap gives 333,333 at 3 and
            // 187,500 at 4, then 120,000 at 5, so 5 is returned.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

}
