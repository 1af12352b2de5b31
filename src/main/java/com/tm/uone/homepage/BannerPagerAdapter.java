/*
 * Feeds banner pages to a ViewPager: one ImageView is created per item at construction and reused
 * for that position, and its picture is loaded from the item's image URL by Universal Image Loader
 * when the pager instantiates the page. Each ImageView is itself the page key object, so
 * instantiateItem returns the view and isViewFromObject compares by identity.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.entity.NewHomePageUnit;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<ImageView> imageViews;
    private List<NewHomePageUnit> items;
    private Context context;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    public BannerPagerAdapter(List<NewHomePageUnit> items, Context context) {

        this.items = items;
        this.context = context;
        imageViews = new ArrayList<>();
        displayOptions = buildDisplayOptions();
        imageLoader = ImageLoader.getInstance();
        // The page count is fixed here: getCount reads imageViews, so items added to the list
        // later get no page.
        for (int i = 0; i < this.items.size(); i++) {
            imageViews.add(new ImageView(this.context));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the cached view so the same instance can be added again when the page comes back
        // into range.
        container.removeView(imageViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ImageView imageView = imageViews.get(position);
        imageLoader.displayImage(items.get(position).getImgUrl(), imageView, displayOptions);
        container.addView(imageView);
        return imageViews.get(position);
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private DisplayImageOptions buildDisplayOptions() {

        // A default image stands in while loading, for an empty URL and on failure; memory caching
        // is off while AppPreferences.isRuntimeFlag() is true, disk caching is on, images are not
        // scaled and decode as RGB_565 (2 bytes per pixel), and loading starts after 100 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.image_function_default)
                .showImageForEmptyUri(R.mipmap.image_function_default).showImageOnFail(R.mipmap.image_function_default).resetViewBeforeLoading(false).cacheInMemory(!AppPreferences.isRuntimeFlag()).cacheOnDisc(true)
                .imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(100).build();
        return options;
    }
}
