/*
 * Gives a WebView rounded corners by drawing each frame into an offscreen ARGB bitmap, erasing
 * four corner regions from it, then copying the bitmap onto the real canvas. Size and radius come
 * from setCornerParams or the size setters and must be set before the first frame. draw() stores
 * the scroll offset in fields that the four corner helpers read.
 */
package com.tm.uone.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.webkit.WebView;

public class CornerWebView extends WebView {

    /**
     * DST_OUT clears destination pixels under the drawn path, so each corner path punches a
     * transparent hole; only the paint's opaque alpha matters, not its color.
     */
    private Paint cornerPaint;
    private Paint clearPaint;
    private float cornerRadius;
    private int width;
    private int height;
    private int scrollX;
    private int scrollY;


    public CornerWebView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        clearPaint = new Paint();
        clearPaint.setXfermode(null);

    }

    /**
     * Width and height must be positive before the next draw, as Bitmap.createBitmap rejects zero
     * sizes; a radius of 0 gives empty corner paths and no rounding.
     */
    public void setCornerParams(int width, int height, float radius) {
        this.cornerRadius = radius;
        this.width = width;
        this.height = height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    // draws into an offscreen bitmap, cuts the four corners out, then copies it to the canvas
    @Override
    public void draw(Canvas canvas) {
        scrollX = getScrollX();
        scrollY = getScrollY();
        // super.draw() paints at the scroll offset, so the offscreen canvas is shifted back by the
        // scroll offset and the bitmap only needs the view's own size. A new bitmap is allocated
        // every frame.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // After this shift the point (scrollX, scrollY) sits at the bitmap origin, which is why
        // each corner path adds the scroll offset to its coordinates.
        c.translate(-scrollX, -scrollY);
        super.draw(c);
        drawTopLeftCorner(c);
        drawTopRightCorner(c);
        drawBottomLeftCorner(c);
        drawBottomRightCorner(c);
        canvas.drawBitmap(bitmap, scrollX, scrollY, clearPaint);
        bitmap.recycle();
    }

    private void drawTopLeftCorner(Canvas c) {
        Path path = new Path();
        // The path follows the corner's two edges for one radius, then the arc of the 2r-wide oval
        // from its top point (-90) back to its left point (180); with r = 10 and no scroll it runs
        // (0,10), (0,0), (10,0) and curves back to (0,10).
        path.moveTo(scrollX, scrollY + cornerRadius);
        path.lineTo(scrollX, scrollY);
        path.lineTo(scrollX + cornerRadius, scrollY);
        RectF rectF = new RectF(scrollX, scrollY, scrollX + cornerRadius * 2,
                scrollY + cornerRadius * 2);
        path.arcTo(rectF, -90, -90);
        path.close();
        c.drawPath(path, cornerPaint);
    }

    private void drawBottomLeftCorner(Canvas c) {
        Path path = new Path();
        // Same shape at the bottom-left: the arc starts at the oval's bottom point (90) and sweeps
        // to its left point (180).
        path.moveTo(scrollX, scrollY + height - cornerRadius);
        path.lineTo(scrollX, scrollY + height);
        path.lineTo(scrollX + cornerRadius, scrollY + height);
        RectF rectF = new RectF(scrollX, scrollY + height - cornerRadius *
                2, scrollX + cornerRadius * 2, scrollY + height);
        path.arcTo(rectF, 90, 90);
        path.close();
        c.drawPath(path, cornerPaint);
    }

    private void drawBottomRightCorner(Canvas c) {
        Path path = new Path();
        path.moveTo(scrollX + width - cornerRadius, scrollY + height);
        path.lineTo(scrollX + width, scrollY + height);
        path.lineTo(scrollX + width, scrollY + height - cornerRadius);
        RectF rectF = new RectF(scrollX + width - cornerRadius * 2, scrollY
                + height - cornerRadius * 2, scrollX + width, scrollY + height);
        path.arcTo(rectF, 0, 90);
        path.close();
        c.drawPath(path, cornerPaint);
    }

    private void drawTopRightCorner(Canvas c) {
        Path path = new Path();
        path.moveTo(scrollX + width, scrollY + cornerRadius);
        path.lineTo(scrollX + width, scrollY);
        path.lineTo(scrollX + width - cornerRadius, scrollY);
        RectF rectF = new RectF(scrollX + width - cornerRadius * 2, scrollY,
                scrollX + width, scrollY + cornerRadius * 2);
        path.arcTo(rectF, -90, 90);
        path.close();
        c.drawPath(path, cornerPaint);
    }
}
