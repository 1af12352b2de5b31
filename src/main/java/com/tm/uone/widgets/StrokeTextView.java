/*
 * Draws outlined text by keeping a hidden second TextView whose paint strokes the glyph edges in a
 * grey color. The text, layout params, measure and layout are copied to that twin, and onDraw
 * paints it first so the normal text sits on top of the outline. The twin picks up new text only
 * in onMeasure.
 */
package com.tm.uone.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tm.uone.R;

public class StrokeTextView extends TextView {
    private TextView strokeTextView = null;

    public StrokeTextView(Context context) {
        super(context);
        strokeTextView = new TextView(context);
        updateStrokeStyle();
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeTextView = new TextView(context, attrs);
        updateStrokeStyle();
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        strokeTextView = new TextView(context, attrs, defStyle);
        updateStrokeStyle();
    }

    /**
     * Gravity is copied only when this runs, so call it again after changing gravity.
     */
    public void updateStrokeStyle() {
        TextPaint tp = strokeTextView.getPaint();
        tp.setStrokeWidth(2.f);
        tp.setStyle(Paint.Style.STROKE);
        strokeTextView.setTextColor(getResources().getColor(R.color.grey_progressbar_bg));
        strokeTextView.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        strokeTextView.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence tvText = strokeTextView.getText();

        // A text change reaches the stroke copy only at the next measure, and postInvalidate then
        // redraws both layers.
        if (tvText == null || !tvText.equals(this.getText())) {
            strokeTextView.setText(getText());
            this.postInvalidate();
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        strokeTextView.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        strokeTextView.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The order matters: the stroked copy is drawn first, and the filled text drawn over it
        // leaves only the outline's outer edge showing.
        strokeTextView.draw(canvas);
        super.onDraw(canvas);
    }
}
