package com.tm.uone.redpackage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;

/**
 * The letter bar beside the contact list: touching a letter scrolls the list to the first contact
 * filed under it ("#" for names that do not start with a Latin letter).
 */
public class QuickAlphabeticBar extends View {
    static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Activity activity;
    private ListView listView;
    private HashMap<String, Integer> alphaIndexer;
    private int barHeight;

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setHight(int height) {
        this.barHeight = height;
    }

    public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
        this.alphaIndexer = alphaIndexer;
    }

    private float rowHeight() {
        return (float) (barHeight > 0 ? barHeight : getHeight()) / LETTERS.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int row = (int) (event.getY() / rowHeight());
            String letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, row))];
            if (alphaIndexer != null && alphaIndexer.containsKey(letter) && listView != null) {
                listView.setSelection(alphaIndexer.get(letter));
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        paint.setColor(Color.GRAY);
        paint.setTextSize(Math.min(row * 0.8f, getWidth() * 0.8f));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(LETTERS[i], getWidth() / 2f, row * (i + 1) - row * 0.2f, paint);
        }
    }
}
