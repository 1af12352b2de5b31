/*
 * Builds and fills one home page section: a category header with name and icon, a horizontal row
 * of tag items, and up to eight text slots laid out in two rows of four. createView inflates the
 * layout and caches its child views in fields, and bindSection later fills those same fields from
 * one SectionEntity, so createView must run before any bind. setImageOptions must be called before
 * binding, because every image load goes through the injected loader and options. Taps on a tag or
 * a slot read the NewHomePageUnit stored in the tapped view's tag and pass it to the HomePageView
 * given through setHomePageView.
 */
package com.tm.uone.homepage.category;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tm.uone.R;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.entity.NewPageTypes;
import com.tm.uone.entity.SectionEntity;
import com.tm.uone.homepage.HomePageContentManager;
import com.tm.uone.homepage.HomePageView;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.TagListItemLayout;
import com.tm.uone.widgets.slidingmenu.ScreenUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class WellChosenCategoryView implements SectionView {

    private LayoutInflater inflater;
    private ViewGroup parent;
    private Context context;
    private ImageView categoryImage;
    private TextView categoryName;
    private ImageView moreImage;
    private RelativeLayout categoryRoot;
    private HorizontalScrollView scrollView;
    /**
     * The eight slot TextViews, in the order tv_cp1 to tv_cp8. bindSection reads them by index 0
     * to 7, so this order is the order in which web pages are shown.
     */
    private ArrayList<TextView> webPageViews = new ArrayList<>();
    /**
     * One TagListItemLayout for each index page, at the same index. The list is rebuilt only when
     * bindSection decides the tag row has to be recreated.
     */
    private ArrayList<TagListItemLayout> tagItemViews = new ArrayList<>();
    private DisplayImageOptions categoryImageOptions;
    private DisplayImageOptions tagImageOptions;
    private ImageLoader imageLoader;

    private LinearLayout tagContainer;

    private LinearLayout table1Layout;
    private LinearLayout table2Layout;
    private TextView topDivider;
    private View table1Bottom;

    /**
     * Receives the click callbacks. It is null until setHomePageView is called.
     */
    private HomePageView homePageListener;

    public WellChosenCategoryView(LayoutInflater inflater, ViewGroup parent, Context context) {
        this.inflater = inflater;
        this.parent = parent;
        this.context = context;
    }


    @Override
    public View createView() {
        View view = null;
        try {
            // attachToRoot is false, so parent only supplies layout parameters; the caller adds
            // the returned view itself.
            view = inflater.inflate(R.layout.item_well_chosen_category, parent, false);

            moreImage = (ImageView) view.findViewById(R.id.imv_well_chosen_more);
            categoryImage = (ImageView) view.findViewById(R.id.imv_category);
            // The name is 60% of the screen width wide and wraps its content in height (-2). On a
            // 1080 px wide screen this gives 648 px, placed to the right of the category icon.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (ScreenUtil.getScreenWidth(context) * 0.6), -2);
            params.addRule(RelativeLayout.RIGHT_OF, categoryImage.getId());

            categoryName = (TextView) view.findViewById(R.id.tv_well_chosen_category);
            categoryName.setLayoutParams(params);
            categoryName.setSingleLine();
            categoryName.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            categoryRoot = (RelativeLayout) view.findViewById(R.id.rl_indextype_catgory);

            // The list is cleared first, so calling createView again does not append a second set
            // of slots after the old ones. Indices 0 to 7 must stay aligned with the slots.
            webPageViews.clear();
            webPageViews.add((TextView) view.findViewById(R.id.tv_cp1));
            webPageViews.add((TextView) view.findViewById(R.id.tv_cp2));
            webPageViews.add((TextView) view.findViewById(R.id.tv_cp3));
            webPageViews.add((TextView) view.findViewById(R.id.tv_cp4));
            webPageViews.add((TextView) view.findViewById(R.id.tv_cp5));
            webPageViews.add((TextView) view.findViewById(R.id.tv_cp6));
            webPageViews.add((TextView) view.findViewById(R.id.tv_cp7));
            webPageViews.add((TextView) view.findViewById(R.id.tv_cp8));

            tagContainer = (LinearLayout) view.findViewById(R.id.llv_tag_list_item);

            topDivider = (TextView) view.findViewById(R.id.top_division);

            table1Layout = (LinearLayout) view.findViewById(R.id.llv_well_chosen_table1);
            table2Layout = (LinearLayout) view.findViewById(R.id.llv_well_chosen_table2);
            table1Bottom = view.findViewById(R.id.v_table1_bottom);

            scrollView = (HorizontalScrollView) view.findViewById(R.id.horizontalScrollView1);

            // The view's tag holds this object, and item_type marks the view with the value 1.
            view.setTag(this);
            view.setTag(R.id.item_type, 1);
        } catch (OutOfMemoryError e) {
            CrashLogger.logError("OutOfMemoryError", "OutOfMemoryError gethotAppView");
            // When inflation runs out of memory, a blank View is returned instead, and the
            // child-view fields are not assigned by this call.
            view = new View(context);
        }
        return view;
    }

    @Override
    public void bindSection(List<SectionEntity> sections, int position) {
        // The section at position must exist; otherwise get throws. A section with no NewPageTypes
        // leaves the view exactly as it was.
        final SectionEntity sectionEntity = sections.get(position);
        NewPageTypes newPageTypes = sectionEntity.getNewPageTypes();
        if (newPageTypes == null) {
            return;
        }

        // The divider is hidden for the last section when the footer's display flag is 0. In every
        // other case it follows the section's splitLine value, where 0 means hidden.
        if (position == sections.size() - 1
                && HomePageContentManager.getInstance(context).getFooterConfig().getDisplay() == 0) {
            topDivider.setVisibility(View.GONE);
        } else {
            if (sectionEntity.getSplitLine() == 0) {
                topDivider.setVisibility(View.GONE);
            } else {
                // isShown also depends on ancestor visibility, so VISIBLE is set whenever the
                // divider or any parent is not currently shown.
                if (!topDivider.isShown()) {
                    topDivider.setVisibility(View.VISIBLE);
                }
            }
        }

        if (sectionEntity.getShowPageType() == 1) {
            categoryRoot.setVisibility(View.VISIBLE);
        } else {
            categoryRoot.setVisibility(View.GONE);
        }

        // The tag row is rebuilt when the section's tag flag is still 0 or the number of cached
        // item views differs from the number of index pages. Setting the flag to 1 lets later
        // binds of the same entity reuse the existing views.
        if (newPageTypes.getIndexPages() != null
                && (sectionEntity.getTag() == 0 || tagItemViews.size() != newPageTypes.getIndexPages().size())) {
            sectionEntity.setTag(1);

            tagItemViews.clear();
            tagContainer.removeAllViews();

            // An item is 23.2% of the screen width wide and 88% of that width tall. On a 1080 px
            // screen: 1080 * 0.232 = 250.56, cast to 250; 250 * 0.88 = 220.
            int mTagItemWidth = (int) (ScreenUtil.getScreenWidth(context) * 0.232);
            int mTagItemHeight = (int) (mTagItemWidth * 0.88);

            for (int i = 0; i < newPageTypes.getIndexPages().size(); i++) {
                String imageUrl = newPageTypes.getIndexPages().get(i).getImgUrl();
                TagListItemLayout mTagItemView = new TagListItemLayout(context);
                RelativeLayout.LayoutParams mTagItemLayoutParams;
                // The fixed height is used only for type 1 sections whose item has an image URL.
                // All other items wrap their content in height.
                if (!TextUtils.isEmpty(imageUrl) && sectionEntity.getType() == 1) {
                    mTagItemLayoutParams = new RelativeLayout.LayoutParams(mTagItemWidth, mTagItemHeight);
                } else {
                    mTagItemLayoutParams = new RelativeLayout.LayoutParams(mTagItemWidth, -2);
                }
                mTagItemView.setLayoutParams(mTagItemLayoutParams);
                tagItemViews.add(mTagItemView);
                tagContainer.addView(mTagItemView);
            }
        }

        if (newPageTypes.getIndexPages() != null && newPageTypes.getIndexPages().size() > 0) {
            scrollView.setVisibility(View.VISIBLE);
            for (int i = 0; i < newPageTypes.getIndexPages().size(); i++) {
                NewHomePageUnit newAppInfo = null;
                try {
                    newAppInfo = newPageTypes.getIndexPages().get(i);
                    // If there are fewer cached views than pages, get throws here, and the catch
                    // below ends the loop at the first missing view.
                    TagListItemLayout mTagItemView = tagItemViews.get(i);
                    TextView mTvTagListItem = mTagItemView.getmTvTagListItem();
                    if (TextUtils.isEmpty(newAppInfo.getName())) {
                        mTvTagListItem.setVisibility(View.GONE);
                    } else {
                        mTvTagListItem.setVisibility(View.VISIBLE);
                    }
                    mTvTagListItem.setText(newAppInfo.getName());
                    mTvTagListItem.setSingleLine();
                    mTvTagListItem.setEllipsize(TextUtils.TruncateAt.valueOf("END"));

                    ImageView mImgTagListItem = mTagItemView.getmImgTagListItem();

                    String url = newAppInfo.getImgUrl();

                    // http and https URLs go to the image loader, and the label gets the list-item
                    // text colour.
                    if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://")) && sectionEntity.getType() == 1) {
                        mTvTagListItem.setTextColor(context.getResources().getColor(R.color.homepage_discovery_text_listitem));
                        imageLoader.displayImage(url, mImgTagListItem, tagImageOptions);
                    } else if (!TextUtils.isEmpty(url) && sectionEntity.getType() == 1) {
                        Drawable drawable = null;
                        try {
                            InputStream is = context.getAssets().open(url);
                            drawable = Drawable.createFromStream(is, null);
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (drawable != null) {
                            mImgTagListItem.setImageDrawable(drawable);
                        } else {
                            imageLoader.displayImage(url, mImgTagListItem, tagImageOptions);
                        }
                    } else {
                        // Items without an image, and all items outside type 1 sections, show text
                        // only, at size 15.
                        mTvTagListItem.setTextSize(15);
                        mImgTagListItem.setVisibility(View.GONE);
                    }

                    // The listener reads the unit from the view's tag when the item is tapped, so
                    // each click gets the unit that was last bound.
                    mTagItemView.setTag(newAppInfo);

                    mTagItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            NewHomePageUnit newAppInfo = (NewHomePageUnit) view.getTag();
                            homePageListener.openAppFromTag(newAppInfo);
                        }
                    });
                } catch (IndexOutOfBoundsException ex) {
                    break;
                }
            }
        } else {
            scrollView.setVisibility(View.GONE);
        }


        if (newPageTypes.getWebPages() != null && newPageTypes.getWebPages().size() > 0) {
            //页签有数据的时候
            int size = newPageTypes.getWebPages().size();
            // Only eight slots exist, so web pages beyond the eighth are not shown.
            if (size >= 8) {
                size = 8;
            }
            for (int i = 0; i < size; i++) {
                NewHomePageUnit newAppInfo = newPageTypes.getWebPages().get(i);
                TextView textView = webPageViews.get(i);
                String appName = newAppInfo.getName();
                // Names longer than four characters that are not numeric are cut to their first
                // three characters plus "...". For example, "ABCDEF" becomes "ABC...", while
                // "ABCD" and "123456" are shown whole.
                if (appName.length() > 4 && !BrowserUtils.isNumeric(appName)) {
                    appName = appName.substring(0, 3) + "...";
                }
                textView.setText(appName);
                textView.setVisibility(View.VISIBLE);
                textView.setTag(newAppInfo);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NewHomePageUnit newAppInfo = (NewHomePageUnit) v.getTag();
                        homePageListener.openAppFromHome(newAppInfo);
                    }
                });
            }

            // Unused slots, counted from index 7 down to size, lose their text and click listener
            // and keep their current visibility. The more icon shows only when all 8 slots are filled.
            if (size < 8) {
                //页签数量不足8个
                for (int i = 7; i >= size; i--) {
                    TextView textView = webPageViews.get(i);
                    textView.setText("");
                    textView.setOnClickListener(null);
                }
                moreImage.setVisibility(View.GONE);
            } else {
                //8个全有数据
                moreImage.setVisibility(View.VISIBLE);
            }

            // One to four pages fit in the first row, so the second row is hidden and the spacer
            // below the first row is shown. Five to eight pages show both rows and hide that
            // spacer.
            if (size <= 4) {
                table1Layout.setVisibility(View.VISIBLE);
                table2Layout.setVisibility(View.GONE);
                table1Bottom.setVisibility(View.VISIBLE);
            } else {
                table2Layout.setVisibility(View.VISIBLE);
                table1Layout.setVisibility(View.VISIBLE);
                table1Bottom.setVisibility(View.GONE);
            }

            // The spacer height is set to 18 dp whenever there are web pages, even when the spacer
            // itself is hidden.
            ViewGroup.LayoutParams params = table1Bottom.getLayoutParams();
            params.height = AppUtils.dpToPx(context, 18);
            table1Bottom.setLayoutParams(params);

        } else {
            // Without web pages both rows are hidden and only the spacer remains. It is 18 dp high
            // when the category header is shown and 10 dp high otherwise.
            table1Layout.setVisibility(View.GONE);
            table2Layout.setVisibility(View.GONE);
            table1Bottom.setVisibility(View.VISIBLE);

            if (sectionEntity.getShowPageType() == 1) {
                ViewGroup.LayoutParams params = table1Bottom.getLayoutParams();
                params.height = AppUtils.dpToPx(context, 18);
                table1Bottom.setLayoutParams(params);
            } else {
                ViewGroup.LayoutParams params = table1Bottom.getLayoutParams();
                params.height = AppUtils.dpToPx(context, 10);
                table1Bottom.setLayoutParams(params);
            }

            moreImage.setVisibility(View.GONE);
            //页签没有数据的时候
            for (int i = 7; i >= 0; i--) {
                TextView textView = webPageViews.get(i);
                textView.setText("");
            }
        }

        categoryName.setText(newPageTypes.getName());

        // The category icon follows the same rules as the tag images: http or https goes to the
        // image loader, anything else is tried as an asset first. An empty URL leaves the current
        // icon in place.
        String url = newPageTypes.getImgUrl();
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            imageLoader.displayImage(url, categoryImage, categoryImageOptions);
        } else if (!TextUtils.isEmpty(url)) {
            Drawable drawable = null;
            try {
                InputStream is = context.getAssets().open(url);
                drawable = Drawable.createFromStream(is, null);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (drawable != null) {
                categoryImage.setImageDrawable(drawable);
            } else {
                imageLoader.displayImage(url, categoryImage, categoryImageOptions);
            }
        }
    }

    /**
     * Returns the "more" icon found by createView. It is null before createView runs.
     */
    public ImageView getMoreImage() {
        return moreImage;
    }

    /**
     * Stores the loader and the two option sets used by bindSection: one for the category icon and
     * one for the tag images.
     */
    public void setImageOptions(DisplayImageOptions categoryImageOptions, DisplayImageOptions tagImageOptions, ImageLoader imageLoader) {
        this.categoryImageOptions = categoryImageOptions;
        this.imageLoader = imageLoader;
        this.tagImageOptions = tagImageOptions;
    }

    @Override
    public void setHomePageView(HomePageView listener) {
        this.homePageListener = listener;
    }
}
