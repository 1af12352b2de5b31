package com.tm.uone.widgets.headImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The avatar cropper: a ZoomImageView under a square frame whose outside is dimmed. clip() cuts
 * out what the frame shows.
 */
public class ClipImageLayout extends RelativeLayout {
    private final ZoomImageView zoomImageView;
    private final int horizontalPadding;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                getResources().getDisplayMetrics());
        zoomImageView = new ZoomImageView(context);
        zoomImageView.setHorizontalPadding(horizontalPadding);
        addView(zoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(new BorderView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ZoomImageView getZoomImageView() {
        return zoomImageView;
    }

    /** The square the frame shows, with the given margin left and right, as a new bitmap. */
    public Bitmap clip(int margin) {
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        zoomImageView.draw(new Canvas(whole));
        int side = getWidth() - 2 * margin;
        return Bitmap.createBitmap(whole, margin, (getHeight() - side) / 2, side, side);
    }

    private class BorderView extends View {
        private final Paint paint = new Paint();

        BorderView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int side = getWidth() - 2 * horizontalPadding;
            int top = (getHeight() - side) / 2;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xAA000000);
            canvas.drawRect(0, 0, getWidth(), top, paint);
            canvas.drawRect(0, top + side, getWidth(), getHeight(), paint);
            canvas.drawRect(0, top, horizontalPadding, top + side, paint);
            canvas.drawRect(getWidth() - horizontalPadding, top, getWidth(), top + side, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            canvas.drawRect(horizontalPadding, top, horizontalPadding + side, top + side, paint);
        }
    }
}
