/*
 * Shows one home page category as a table row: a bracketed, shortened category title followed by
 * up to four link cells. createView inflates the row, sizes the title and cells as fractions of
 * the screen width and keeps the four cells in order in cpViews. bindSection then sets the divider
 * and background strips from the section's tag, fills cells from the category's web pages and
 * clears the rest. Clicks go to the HomePageView read at click time.
 */
package com.tm.uone.homepage.category;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.entity.NewPageTypes;
import com.tm.uone.entity.SectionEntity;
import com.tm.uone.homepage.HomePageContentManager;
import com.tm.uone.homepage.HomePageView;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.slidingmenu.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class TableSectionView implements SectionView {

    private LayoutInflater inflater;
    private ViewGroup parent;
    private Context context;
    private HomePageView homePageView;

    private TextView titleView;
    private ArrayList<TextView> cpViews = new ArrayList<>();
    private TextView topDivider;
    private TextView topBgView;
    private TextView bottomBgView;

    public TableSectionView(LayoutInflater inflater, ViewGroup parent,Context context) {
        this.inflater = inflater;
        this.parent = parent;
        this.context=context;
    }

    @Override
    public View createView() {
        View convertView;
        try {
            convertView = inflater.inflate(R.layout.startpage_gridview_tableitem, parent, false);
            titleView = (TextView) convertView.findViewById(R.id.tv_sorttext);
            topBgView = (TextView) convertView.findViewById(R.id.tv_top_bg_white);
            bottomBgView = (TextView) convertView.findViewById(R.id.tv_bottom_bg);


            topDivider = (TextView) convertView.findViewById(R.id.top_division);
            TextView cp1 = (TextView) convertView.findViewById(R.id.tv_cp1);
            TextView cp2 = (TextView) convertView.findViewById(R.id.tv_cp2);
            TextView cp3 = (TextView) convertView.findViewById(R.id.tv_cp3);
            TextView cp4 = (TextView) convertView.findViewById(R.id.tv_cp4);


            // Widths are 19% of the screen for the title, 19.5% for each of the first three cells
            // and 22.5% for the last, which sums to the full width. On a 1080-pixel screen that
            // gives 205, 210 and 243 pixels after the int cast.
            int mCategoryWidth = (int) (ScreenUtil.getScreenWidth(context)*(0.19));
            int mMWidth = (int) (ScreenUtil.getScreenWidth(context)*(0.195));
            int mLeastWidth = (int) (ScreenUtil.getScreenWidth(context)*(0.225));
            titleView.setWidth(mCategoryWidth);
            cp1.setWidth(mMWidth);
            cp2.setWidth(mMWidth);
            cp3.setWidth(mMWidth);
            cp4.setWidth(mLeastWidth);
            // Cleared first, so a second createView on the same object replaces the cells rather
            // than appending four more after the old ones.
            cpViews.clear();
            cpViews.add(cp1);
            cpViews.add(cp2);
            cpViews.add(cp3);
            cpViews.add(cp4);

            convertView.setTag(this);
            convertView.setTag(R.id.item_type, Integer.valueOf(3));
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


        switch (entities.get(position).getTag()){
            case -1:
                topDivider.setVisibility(View.GONE);
                topBgView.setVisibility(View.GONE);
                bottomBgView.setVisibility(View.GONE);
                break;
            case 2:
                topDivider.setVisibility(View.GONE);
                topBgView.setVisibility(View.VISIBLE);
                bottomBgView.setVisibility(View.GONE);
                break;
            case 3:
                if (position==entities.size()-1&& HomePageContentManager.getInstance(context).getFooterConfig().getDisplay()==0){
                    topDivider.setVisibility(View.GONE);
                }else {
                    if (entities.get(position).getSplitLine()==0){
                        topDivider.setVisibility(View.GONE);
                    }else {
                        if (!topDivider.isShown()){
                            topDivider.setVisibility(View.VISIBLE);
                        }
                    }
                }
                topBgView.setVisibility(View.GONE);
                bottomBgView.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (position==entities.size()-1&& HomePageContentManager.getInstance(context).getFooterConfig().getDisplay()==0){
                    topDivider.setVisibility(View.GONE);
                }else {
                    if (entities.get(position).getSplitLine()==0){
                        topDivider.setVisibility(View.GONE);
                    }else {
                        if (!topDivider.isShown()){
                            topDivider.setVisibility(View.VISIBLE);
                        }
                    }
                }
                topBgView.setVisibility(View.VISIBLE);
                bottomBgView.setVisibility(View.VISIBLE);
                break;
        }

        String sortname = newTypes.getName();
        // Titles over three characters keep two and gain an ellipsis, so "abcd" is shown as
        // "[ab...]"; a three-character title is shown whole.
        if(sortname.length() > 3)
            sortname = sortname.substring(0,2)+"...";
        titleView.setText("["+sortname+"]");
        titleView.setTag(position);

        List<NewHomePageUnit> mPages = newTypes.getWebPages();
        int pageSize = 4;
        int itemSize = mPages.size();
        // Only the first four web pages are shown; with fewer pages the loop stops at the list
        // size.
        if (itemSize < pageSize) {
            pageSize = itemSize;
        }

        for (int j = 0; j < pageSize; j++) {
            NewHomePageUnit page = mPages.get(j);
            TextView txt = cpViews.get(j);
            String itemName = page.getName();
            // A unit with a null or empty name gets a blank, unclickable cell, but its slot still
            // counts toward the four.
            if (TextUtils.isEmpty(itemName)) {
                txt.setText("");
                txt.setTag(null);
                txt.setOnClickListener(null);
                continue;
            }
            // Non-numeric names over four characters keep three and gain an ellipsis, so "abcdef"
            // becomes "abc...".
            if ((itemName.length() > 4) && !(BrowserUtils.isNumeric(itemName)))
                itemName = itemName.substring(0, 3) + "...";
            txt.setText(itemName);
            txt.setVisibility(View.VISIBLE);
            txt.setTag(page);
            txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewHomePageUnit page1 = (NewHomePageUnit) v.getTag();
                    // homePageView is read when the click happens, so it must be set by then; the
                    // page comes from the cell's tag set above.
                    homePageView.openAppFromHome(page1);
                }
            });
        }
        // Cells past the last bound page are cleared from the end. Two pages, for example, clear
        // indices 3 and 2, so a recycled row keeps no stale links.
        if (pageSize < 4) {
            for (int k = 4 - 1; k >= pageSize; k--) {
                cpViews.get(k).setText("");
                cpViews.get(k).setTag(null);
                cpViews.get(k).setOnClickListener(null);
            }
        }

    }


    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void setHomePageView(HomePageView homePageView) {
        this.homePageView = homePageView;
    }
}
