/*
 * Shows banner images in an endlessly scrolling ViewPager with page-indicator dots, moves to the
 * next page every three seconds, and reports taps to a listener. createView inflates the layout
 * and calls setupPager. setupPager fills the banner list from the single image URL, attaches the
 * adapter and listeners, and starts a Timer whose task posts to a Handler that moves the pager.
 * The adapter reports a huge page count and maps each page to a real banner by modulo, so swiping
 * in either direction almost never ends. Loaded image heights are cached per URL and used to
 * resize the pager container, and release stops the timer and clears that cache.
 */
package com.tm.uone.ordercenter.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tm.uone.R;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.ordercenter.entity.PackageBannerInfo;
import com.tm.uone.ordercenter.ui.BusinessActivity;
import com.tm.uone.util.BrowserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BannerView {

    /**
     * Virtual page count used for looping; the starting page sits near its middle so both
     * directions have room.
     */
    private static final int MAX_POSITION = Integer.MAX_VALUE;

    private ViewPager viewPager;

    private RelativeLayout pagerLayout;

    private LinearLayout indicatorLayout;

    private Context context;

    private List<PackageBannerInfo> banners;

    OnBannerClickListener listener;

    private String imageUrl;

    /**
     * Set on finger down and cleared on finger up; while it is true, neither the timer task nor
     * the Handler moves the page.
     */
    private boolean userTouching = false;

    /**
     * Time of the last finger up; the timer task skips each tick until AUTO_SCROLL_DELAY
     * milliseconds have passed since it.
     */
    private long lastTouchTime = 0L;

    /**
     * Virtual page index from 0 up to MAX_POSITION; toRealPosition maps it to an index into
     * banners.
     */
    private int currentPosition = 0;

    /**
     * Width of each page, the short side of the screen; every scaled image height is computed
     * against it.
     */
    private final int pageWidth;

    /**
     * Height of the default drawable when scaled to pageWidth, used until a real image size is
     * known.
     */
    private final int pageHeight;

    private final int AUTO_SCROLL_DELAY = 3000;

    private Timer timer;

    private TimerTask timerTask;

    /**
     * Scaled banner size keyed by the imageUrl field, filled when an image finishes loading.
     */
    private Map<String, LayoutSize> sizeCache = new HashMap<String, LayoutSize>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The context must be a BusinessActivity or the cast for getShortSide fails. pageWidth is
     * assigned before calcHeight runs because calcHeight scales by it.
     */
    public BannerView(Context context) {
        super();
        this.context = context;
        pageWidth = BrowserUtils.getShortSide((BusinessActivity) this.context);
        pageHeight = calcHeight(((BitmapDrawable) this.context.getResources().getDrawable(R.mipmap.package_banner_default)).getBitmap());
    }

    /**
     * indicatorLayout and imageUrl must be set before setupPager, because updateBanners reads
     * both. The pager container gets LinearLayout params, so its parent in the layout is expected
     * to be a LinearLayout.
     */
    public RelativeLayout createView(String imageUrl) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout container = (RelativeLayout) inflater.inflate(R.layout.package_banner, null,
                true);

        pagerLayout = (RelativeLayout) container.findViewById(R.id.viewpager_layout);

        viewPager = (ViewPager) container.findViewById(R.id.homepage_viewpager);
        pagerLayout.setLayoutParams(new LinearLayout.LayoutParams(pageWidth, pageHeight));

        indicatorLayout = (LinearLayout) container.findViewById(R.id.frame_pages);
        this.imageUrl = imageUrl;
        setupPager();
        return container;
    }

    /**
     * Rebuilds the list from imageUrl, giving one entry or none if the URL is empty, and picks a
     * starting virtual position. The start is MAX_POSITION / 2 rounded down to a multiple of the
     * banner count so that it maps to banner 0: with 2 banners, 1073741823 % 2 is 1, giving
     * 1073741822, and 1073741822 % 2 is 0.
     */
    public void updateBanners() {
        if (banners == null) {
            banners = new ArrayList<PackageBannerInfo>();
        }
        banners.clear();
        if (!TextUtils.isEmpty(imageUrl)) {

            PackageBannerInfo banner = new PackageBannerInfo();
            banner.setUrl(imageUrl);
            banners.add(banner);
        }

        if (banners != null && banners.size() > 0) {
            currentPosition = (MAX_POSITION / 2) - (MAX_POSITION / 2 % banners.size());
            // Dots are built only for two or more banners; a single banner shows none.
            if (banners.size() > 1 && indicatorLayout != null) {
                rebuildIndicators();
                indicatorLayout.getChildAt(toRealPosition(currentPosition)).setBackgroundResource(
                        R.mipmap.page_indicator_on);
            }
        } else {
            currentPosition = 0;
        }

        // getItemPosition returns POSITION_NONE, so this call makes the pager recreate every page.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Called from createView; it sets up tap detection and page tracking, jumps to the starting
     * position and starts auto scrolling.
     */
    private void setupPager() {
        updateBanners();
        viewPager.setAdapter(adapter);
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            boolean moved = false;

            int downX, downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        userTouching = true;
                        moved = false;
                        downX = (int) event.getRawX();
                        downY = (int) event.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        int moveX = (int) event.getRawX() - downX;
                        int moveY = (int) event.getRawY() - downY;
                        // A movement of more than 8 pixels on either axis since the down event
                        // counts as a drag, so the up event is not taken as a tap.
                        if (Math.abs(moveX) > 8 || Math.abs(moveY) > 8) {
                            moved = true;
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        userTouching = false;
                        lastTouchTime = System.currentTimeMillis();
                        // A tap reports the banner at currentPosition, which onPageSelected keeps
                        // in step with the page on screen.
                        if (!moved) {
                            if (banners != null && banners.size() > 0) {
                                PackageBannerInfo banner = banners.get(toRealPosition(currentPosition));

                                if (banner != null && listener != null) {
                                    listener.onBannerClick(banner);
                                }
                            }
                        }
                        break;
                    }
                }
                return false;
            }

        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPosition = i;
                if (banners != null && banners.size() > 1) {
                    int position = toRealPosition(currentPosition);
                    updateIndicator(position);

                    // Reapplies the cached size so the container matches the loaded image after a
                    // page change.
                    if (sizeCache.get(imageUrl) != null) {
                        pagerLayout.setLayoutParams(new LinearLayout.LayoutParams(sizeCache
                                .get(imageUrl).width, sizeCache.get(imageUrl).height));

                    }

                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

        });

        viewPager.setCurrentItem(currentPosition);
        startAutoScroll();
    }

    /**
     * Adds one "off" dot per banner with a 15 pixel left margin; all dots share one params object
     * and so get the same margin.
     */
    public void rebuildIndicators() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        indicatorLayout.removeAllViews();
        for (int i = 0; i < banners.size(); i++) {
            ImageView dot = new ImageView(context);
            layoutParams.leftMargin = 15;
            dot.setLayoutParams(layoutParams);
            dot.setBackgroundResource(R.mipmap.page_indicator_off);
            indicatorLayout.addView(dot);
        }
    }

    /**
     * Turns the dot at position on and all others off; position must be a real index, not a
     * virtual one.
     */
    public void updateIndicator(int position) {
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            if (position == i) {
                indicatorLayout.getChildAt(i).setBackgroundResource(R.mipmap.page_indicator_on);
            } else {
                indicatorLayout.getChildAt(i).setBackgroundResource(R.mipmap.page_indicator_off);
            }
        }
    }

    /**
     * Maps a virtual page to a banner index: with 3 banners, page 1073741824 gives 1073741824 % 3
     * = 1. Returns 0 when the list is null or empty, which avoids a division by zero.
     */
    private int toRealPosition(int position) {
        return (banners != null && banners.size() > 0) ? position % banners.size() : 0;
    }

    /**
     * The Handler is created with no Looper argument, so its messages run on the thread that built
     * this object, which lets the Timer thread move the ViewPager indirectly. It checks
     * userTouching again because a touch can begin between the timer tick and the message.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!userTouching) {
                currentPosition++;
                // Wraps back to 0 instead of running past the last virtual page.
                if (currentPosition == MAX_POSITION) {
                    currentPosition = 0;
                }
                viewPager.setCurrentItem(currentPosition);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Schedules a tick every AUTO_SCROLL_DELAY ms after a first delay of the same length, but only
     * when no timer exists and there are at least two banners; returns whether it scheduled one. A
     * TimerTask can be scheduled only once, so any old task is cancelled and replaced.
     */
    public boolean startAutoScroll() {
        if (timer == null && banners != null && banners.size() > 1) {
            if (timer == null) {
                timer = new Timer();

            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            if (timerTask == null) {
                timerTask = new TimerTask() {

                    @Override
                    public void run() {

                        if (banners != null && viewPager != null && banners.size() > 0) {
                            // Example: a tick 2000 ms after the finger was lifted is skipped, and
                            // the next tick, 5000 ms after, posts the message.
                            boolean idleToScroll = System.currentTimeMillis() - lastTouchTime >= AUTO_SCROLL_DELAY;
                            if (!userTouching && idleToScroll) {
                                handler.sendEmptyMessage(0);
                            }
                        }
                    }
                };
            }
            if (timer != null && timerTask != null) {
                timer.schedule(timerTask, AUTO_SCROLL_DELAY, AUTO_SCROLL_DELAY);
            }
            return true;
        }
        return false;
    }

    /**
     * A cancelled Timer cannot schedule again, so both fields are set to null and startAutoScroll
     * can build new ones.
     */
    public void stopAutoScroll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    /**
     * Backs the pager; each page is a new ImageView bound to the banner at position % size.
     */
    private PagerAdapter adapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            // More than one banner gives MAX_POSITION virtual pages for endless swiping; otherwise
            // there is exactly one page, even when the list is empty.
            return (banners != null && banners.size() > 1) ? MAX_POSITION : 1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Returns early unless the container is a ViewPager and the page object is a View,
            // since only then can the page be removed.
            if (!(container instanceof ViewPager) || !(object instanceof View)) {

                return;
            }
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public Object instantiateItem(View container, final int position) {

            ImageView imageView = new ImageView(context);

            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            layoutParams.height = ViewPager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = ViewPager.LayoutParams.MATCH_PARENT;
            imageView.setLayoutParams(layoutParams);
            final int realPosition = toRealPosition(position);

            // Loads the banner image asynchronously. When no banner exists for the page, the
            // default drawable is shown and the container gets its default size.
            if (banners != null && realPosition < banners.size()) {

                ImageViewAware imageViewAware = new ImageViewAware(imageView, false);
                imageLoader.displayImage(banners.get(realPosition).getUrl(), imageViewAware,
                        buildDisplayOptions(), new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // A cached size for imageUrl is reused for the container.
                                // Otherwise the page is sized to pageWidth by the scaled height,
                                // that size is cached, and only page 0 resizes the container.
                                if (sizeCache.keySet().contains(imageUrl)) {

                                    pagerLayout.setLayoutParams(new LinearLayout.LayoutParams(
                                            sizeCache.get(imageUrl).width, sizeCache.get(imageUrl).height));

                                } else {
                                    String url = imageUrl;
                                    ViewPager.LayoutParams params = new ViewPager.LayoutParams();
                                    int height = calcHeight(bitmap);
                                    params.height = height;
                                    params.width = pageWidth;
                                    view.setLayoutParams(params);
                                    LayoutSize size = new LayoutSize();
                                    size.width = pageWidth;
                                    size.height = height;
                                    sizeCache.put(url, size);
                                    if (realPosition == 0) {
                                        pagerLayout.setLayoutParams(new LinearLayout.LayoutParams(pageWidth,
                                                height));
                                    }
                                }

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });

            } else {

                pagerLayout.setLayoutParams(new LinearLayout.LayoutParams(pageWidth, pageHeight));
                imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.package_banner_default));
            }
            // The id is the virtual position, which can be very large in looping mode.
            imageView.setId(position);
            if (container instanceof ViewPager) {
                ((ViewPager) container).addView(imageView);
            }
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be recreated on notifyDataSetChanged, so a changed URL shows at
            // once.
            return android.support.v4.view.PagerAdapter.POSITION_NONE;
        }
    };

    /**
     * Images are decoded without scaling at 2 bytes per pixel (RGB_565) and cached on disk, and
     * loading starts after a 100 ms delay.
     */
    private DisplayImageOptions buildDisplayOptions() {

        // The same default drawable fills all three image slots. The boolean that follows is the
        // negation of AppPreferences.isRuntimeFlag().
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.package_banner_default)
                .showImageForEmptyUri(R.mipmap.package_banner_default)
                .showImageOnFail(R.mipmap.package_banner_default)
                .resetViewBeforeLoading(false)
                .cacheInMemory(!AppPreferences.isRuntimeFlag())
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
    }

    /**
     * 根据比例, 计算出图片合理的显示高度.
     */

    private int calcHeight(Bitmap bitmap) {
        // Example: a 720 by 240 image with pageWidth 1080 gives 1080 * 240 / 720 = 360. Returns 0
        // when either side is not positive, which avoids dividing by zero.
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        if (bitmap.getHeight() <= 0 || bitmap.getWidth() <= 0) {
            return 0;
        }
        return pageWidth * height / width;
    }

    /**
     * Width and height in pixels, as stored in sizeCache.
     */
    public static class LayoutSize {

        int width;

        int height;

    }

    public interface OnBannerClickListener {
        void onBannerClick(PackageBannerInfo banner);
    }

    /**
     * Stopping the timer means no further messages reach the Handler; the size cache is also
     * cleared.
     */
    public void release() {
        if (context != null) {
            context = null;
        }

        if (sizeCache != null) {
            sizeCache.clear();
        }
        stopAutoScroll();

    }

}
