/*
 * Shows a home page section of function banners in an auto-scrolling pager with page indicators.
 * createView inflates the row, starts scrolling every 3000 ms and wires an AutoScrollPagerHelper
 * to the indicator strip and the HomePageView. bindSection then sets the top divider from the
 * footer setting and the section's split-line flag, feeds the section's function pages to the
 * helper and restarts scrolling if it stopped. setHomePageView has to run before createView, since
 * the helper receives the view only at creation.
 */
package com.tm.uone.homepage.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.entity.NewPageTypes;
import com.tm.uone.entity.SectionEntity;
import com.tm.uone.homepage.HomePageContentManager;
import com.tm.uone.homepage.HomePageView;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.widgets.autoscrollviewpager.AutoScrollPagerHelper;
import com.tm.uone.widgets.autoscrollviewpager.AutoScrollViewPager;

import java.util.List;

public class FunctionSectionView implements SectionView {

    private LayoutInflater inflater;
    private ViewGroup parent;
    private Context context;
    private HomePageView homePageView;

    private AutoScrollViewPager pager;
    private AutoScrollPagerHelper pagerHelper;
    private LinearLayout pagesFrame;
    private TextView divider;

    public FunctionSectionView(LayoutInflater inflater, ViewGroup parent,Context context) {
        this.inflater = inflater;
        this.parent = parent;
        this.context=context;
    }

    @Override
    public View createView() {
        View convertView;
        try {
            // Inflated with the parent for layout params but not attached, so the list adds the
            // row itself.
            convertView = inflater.inflate(R.layout.item_function_image, parent, false);
            pager = (AutoScrollViewPager) convertView.findViewById(R.id.vp_function);
            pager.startAutoScroll(3000);
            pager.setInterval(3000L);
            pager.setCycleType(1);
            divider=(TextView)convertView.findViewById(R.id.top_division);
            pagesFrame = (LinearLayout) convertView.findViewById(R.id.frame_pages);
            pagerHelper = new AutoScrollPagerHelper(pager,context);
            pagerHelper.setIndicatorLayout(pagesFrame);
            pagerHelper.setIndicatorSize(24);
            pagerHelper.setIndicatorSpacing(2);
            pagerHelper.setHomePageView(homePageView);

            convertView.setTag(this);
            // The keyed item_type tag holds the value 4 beside the holder object set just above;
            // the keyed tag does not overwrite the unkeyed one.
            convertView.setTag(R.id.item_type, Integer.valueOf(4));
        } catch (OutOfMemoryError e) {
            CrashLogger.logError("OutOfMemoryError", (Object) "OutOfMemoryError gethotAppView");
            convertView = new View(context);
        }
        return convertView;
    }

    @Override
    public void bindSection(List<SectionEntity> entities, int position) {
        SectionEntity section = entities.get(position);
        NewPageTypes newTypes = section.getNewPageTypes();
        // 最后一项且底部不显示，或不要分割线时，隐藏分割线
        if(position==entities.size()-1&& HomePageContentManager.getInstance(context).getFooterConfig().getDisplay()==0){
            divider.setVisibility(View.GONE);
        }else {
            if (section.getSplitLine()==0){
                divider.setVisibility(View.GONE);
            }else {
                if (!divider.isShown()){
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }

        List<NewHomePageUnit> functionPages = newTypes.getFunctionPages();


        // A null or empty list leaves the helper with its earlier pages. A single page hides the
        // indicator strip, and two or more show it.
        if (functionPages != null && functionPages.size() > 0) {
            pagerHelper.setData(functionPages);
            if (functionPages.size() == 1) {
                pagesFrame.setVisibility(View.GONE);
            } else {
                pagesFrame.setVisibility(View.VISIBLE);
            }
            if (!pager.isAutoScrolling()) {
                pager.startAutoScroll(3000);
            }
        }

    }

    @Override
    public void setHomePageView(HomePageView homePageView) {
        this.homePageView = homePageView;
    }

    public AutoScrollViewPager getPager() {
        return pager;
    }
}
