/*
 * Draws text one character at a time, so each wrapped line fills the width between the paddings.
 * The last line of each paragraph keeps natural spacing and is placed left, centred or right by
 * align. onDraw rewraps the text on every draw through wrapLine, which fills lines and
 * justifiedLines. On the first draw, it resizes the view by the difference between its own line
 * count and the TextView layout's.
 */
package com.tm.uone.ordercenter.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字对齐，多用于文字首尾端对齐
 *
 */
public class AlignTextView extends TextView {

    /**
     * 对齐方式
     * ALIGN_LEFT ： 左对齐
     * ALIGN_RIGHT：右对齐
     * ALIGN_CENTER：居中对齐
     */
    public enum Align {
        ALIGN_LEFT, ALIGN_CENTER, ALIGN_RIGHT
        ;
    }

    /**
     * 各行文字
     */
    private List<String> lines = new ArrayList<String>();

    /**
     * 每段末尾文字行
     */
    private List<Integer> justifiedLines = new ArrayList<Integer>();


    /**
     * 文字布局宽度
     */
    private int lineWidth;

    /**
     * 行高
     */
    private float lineHeight;

    /**
     * 默认排列方式
     */
    private Align align = Align.ALIGN_LEFT;

    /**
     * 多行绘制时调整高度
     */
    private boolean needsHeightAdjust = true;

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 默认选择色声明
        setHighlightColor(Color.RED);
    }

    public void setSelectedColor(int color) {
        setHighlightColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // 文字设定
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        // 布局宽度设定
        lineWidth = getMeasuredWidth();

        String content = getText().toString() ;

        // 文字性质
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        Layout layout = getLayout();
        // Nothing is drawn until getLayout() is non-null. lineHeight is the font's descent minus
        // ascent, scaled by the layout's spacing multiplier plus its spacing add.
        if (layout != null) {

            lineHeight = fontMetrics.descent - fontMetrics.ascent;
            lineHeight *= layout.getSpacingMultiplier();
            lineHeight += layout.getSpacingAdd();

            // 文字起始坐标取值
            float fontBase = getTextSize();

            // 根据文字布局进行座标修正
            if ((getGravity() & 0x1000) == 0) {
                // When that gravity bit is clear, the baseline moves down by half the gap between
                // line height and text size. For example, line height 60 and text size 40 put the
                // first baseline at 50.
                fontBase += (lineHeight - getTextSize()) / 2;
            }

            // 去除左右内边距
            int preWhiteSpace = getPaddingLeft();
            int rightWhiteSpace = getPaddingRight();
            lineWidth = lineWidth - preWhiteSpace - rightWhiteSpace;

            // 分析字于字符串，处置各行
            lines.clear();
            justifiedLines.clear();
            String[] texts = content.split("\\n");
            for (String text : texts) {
                wrapLine(textPaint, text);
            }

            // 多行循环
            int lineCount = 0;
            for (int i = 0, lineNum = lines.size(); i < lineNum; i++) {
                float cX = preWhiteSpace;
                float cY = lineCount * lineHeight + fontBase;

                // 获取文字内容前期处理
                String s = (String) lines.get(i);
                float drawWidth = textPaint.measureText(s);
                float extra = lineWidth - drawWidth;
                // 对齐调整
                float dx = s.length() > 1 ? extra / (s.length() - 1) : 0;
                if (justifiedLines.contains(i)) {
                    dx = 0;
                    if (align == Align.ALIGN_CENTER) {
                        cX = cX + extra / 2;
                    } else if (align == Align.ALIGN_RIGHT) {
                        cX = cX + extra;
                    }
                }

                // 逐字绘制
                for (int j = 0; j < s.length(); j++) {
                    float w = textPaint.measureText(s.substring(0, j)) + j * dx;
                    canvas.drawText(s.substring(j, j + 1), cX + w, cY, textPaint);
                }
                lineCount++;
            }
            // 重设高度
            if (needsHeightAdjust) {
                // Runs once: the height changes by getLineHeight() per line this wrapping adds
                // beyond the layout's count, so 5 drawn lines against 4 adds one line height. The
                // flag stops the redraw from resizing again.
                int needHeight = lineCount - getLineCount();
                setHeight((int) (getHeight() + getLineHeight() * needHeight));
                invalidate();
                needsHeightAdjust = false;
            }
        }
    }

    public void setAlign(Align align) {
        this.align = align;
        invalidate();
    }

    private void wrapLine(Paint fontPaint, String text) {
        StringBuffer sb = null;
        int startPos = 0;

        // An empty paragraph, from consecutive newlines, still becomes its own entry so it takes a
        // row.
        if (text.length() == 0) {
            lines.add("\n");
            return;
        } else {
            sb = new StringBuffer("");
        }
        for (int i = 0; i < text.length(); i++) {
            // When adding a character makes the run wider than lineWidth, the current line closes
            // and the next one starts with that character.
            if (fontPaint.measureText(text.substring(startPos, i + 1)) > lineWidth){
                lines.add(sb.toString());
                sb = new StringBuffer();
                startPos = i;
            }
            sb.append(text.charAt(i));
        }
        if (sb.length() > 0){
            lines.add(sb.toString());
        }
        // 段结尾记入
        justifiedLines.add(lines.size() - 1);

    }

}
