/*
 * Shows one horizontal bar per page in a centred row; the selected page's bar is highlighted and
 * the rest use the normal colour. setPageCount must run first, because it builds the bar list that
 * setSelectedPage recolours. noTrance picks one of two highlight colours and takes effect at the
 * next recolouring.
 */
package com.tm.uone.ordercenter.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.tm.uone.R;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;

import java.util.ArrayList;
import java.util.List;

public class PageIndicatorView extends LinearLayout {

    private Context context = null;

    /**
     * 单页宽度
     */
    private int lineWidth = 382;

    /**
     * 线条粗细
     */
    private int lineThickness = 2;

    /**
     * 当前、选中页
     */
    private int selectedPage = 0;

    /**
     * 指示线
     */
    private List<View> lineViews = null;

    // 屏幕短边大小
    private int screenSide;

    private boolean noTrance = false;

    public PageIndicatorView(Context context) {
        this(context, null);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        this.context = context;
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.HORIZONTAL);
        // screenSide keeps the shorter screen side, so bar widths come out the same in either
        // orientation.
        int width = BrowserUtils.getScreenWidth(this.context);
        int height = BrowserUtils.getScreenHeight(this.context);
        if (width > height) {
            screenSide = height;
        } else {
            screenSide = width;
        }

        // These dp-to-pixel conversions are defaults only; setPageCount replaces lineWidth.
        lineWidth = AppUtils.dpToPx(context, lineWidth);
        lineThickness = AppUtils.dpToPx(context, lineThickness);
    }

    public void setPageCount(int count) {
        // All bars together span half the short side, so 1080 px across 4 pages gives 135 each.
        // count must be positive, because integer division by zero throws.
        lineWidth = (screenSide /2) / count;
        if (lineViews == null) {
            lineViews = new ArrayList<View>();
        } else {
            lineViews.clear();
            removeAllViews();
        }

        LayoutParams params = new LayoutParams(lineWidth, 1);
        // 需要添加的线条总数
        for (int i = 0; i < count; ++i) {
            View v = new View(context);
            v.setBackgroundResource(R.color.page_indicator_line_normal);
            // A single page's bar stays in the list but is not added, so no indicator is visible.
            if (count > 1) {
                addView(v, params);
            }
            lineViews.add(v);
        }
        if(lineViews.size()>1){
            if(noTrance){
                lineViews.get(0).setBackgroundResource(R.color.page_swipeview_notrance);
            }else{
                lineViews.get(0).setBackgroundResource(R.color.page_swipeview_trance);
            }
        }
        selectedPage = 0;
    }

    public void setSelectedPage(int pageIndex) {
        selectedPage = pageIndex;
        for (int j = 0, count = lineViews.size(); j < count; j++) {
            // An index outside 0..count-1 leaves every bar in the normal colour.
            if (j == pageIndex) {
                if(noTrance){
                    lineViews.get(j).setBackgroundResource(R.color.page_swipeview_notrance);
                }else{
                    lineViews.get(j).setBackgroundResource(R.color.page_swipeview_trance);
                }
            } else {
                lineViews.get(j).setBackgroundResource(R.color.page_indicator_line_normal);
            }
        }
    }
    public void setNoTranceFlag(boolean noTrance){
        this.noTrance = noTrance;
    }
    public int getSelectedPage() {
        return selectedPage;
    }
}
