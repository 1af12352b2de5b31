/*
 * Fills its bounds with a rounded rectangle whose four corner radii are kept in fields and copied
 * into a RoundRectShape by buildShape(), which runs in the constructor and on every bounds change.
 * Radius setters therefore show only after the next bounds change.
 */
package com.tm.uone.widgets;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;

public class RoundRectDrawable extends Drawable {
    private RoundRectShape shape;
    private Paint paint = new Paint();

    private static final float DEFAULT_RADIUS = 25;
    private float topLeft = 0;
    /**
     * By default only the two right corners are rounded, by 25 px.
     */
    private float topRight = DEFAULT_RADIUS;
    private float bottomLeft = 0;
    private float bottomRight = DEFAULT_RADIUS;

    private float[] radii;

    public RoundRectDrawable(String color) {
        if (!TextUtils.isEmpty(color)) {
            try {
                // The color is a hex string without '#', e.g. "ff0000" becomes "#ff0000"; an
                // unparsable value falls back to #666666.
                paint.setColor(Color.parseColor("#" + color));
            } catch (Exception e) {
                paint.setColor(Color.parseColor("#666666"));
            }
        }else {
            paint.setColor(Color.parseColor("#666666"));
        }
        // 204 of 255 is 80% opacity, kept until setAlpha replaces it.
        paint.setAlpha(204);
        paint.setAntiAlias(true);
        if(shape==null)
            buildShape();
    }


    public float getTopLeft() {
        return topLeft;
    }

    public void setTopLeft(float topLeft) {
        this.topLeft = topLeft;
    }

    public float getTopRight() {
        return topRight;
    }

    public void setTopRight(float topRight) {
        this.topRight = topRight;
    }

    public float getBottomLeft() {
        return bottomLeft;
    }

    public void setBottomLeft(float bottomLeft) {
        this.bottomLeft = bottomLeft;
    }

    public float getBottomRight() {
        return bottomRight;
    }

    public void setBottomRight(float bottomRight) {
        this.bottomRight = bottomRight;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        buildShape();
        // Resizing after rebuilding lets the new shape compute its outline for the current bounds
        // size.
        shape.resize(bounds.right - bounds.left, bounds.bottom - bounds.top);
    }

    private void buildShape() {
        // RoundRectShape takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left.
        radii = new float[] { topLeft, topLeft,
                topRight, topRight,
                bottomRight, bottomRight,
                bottomLeft, bottomLeft };
        shape = new RoundRectShape(radii, null, null);
    }

    @Override
    public void draw(Canvas canvas) {
        if (shape != null)
            shape.draw(canvas, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent regardless of color or alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
