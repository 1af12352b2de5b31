/*
 * Builds and drives the browser home page: a ListView with a banner header, one row per
 * SectionEntity, an optional footer, a title bar that tints as the header scrolls away, and a
 * traffic-status tip. The constructor pulls sections, carousel images and footer config from
 * HomePageContentManager. createView must then run to inflate the layout and wire the adapter and
 * scroll listener; refreshHeaderView, updateTrafficTip, resumeBanners and pauseBanners act on the
 * views it created. The inner HomePageAdapter picks a row view class from each section's type and
 * binds data only after setInitializing(false). List scrolling feeds scrollHeader and
 * updateTitleBar, idle scroll states save a position that resumeBanners restores, and the favorite
 * grid's editing state is mirrored by two translucent mask views in the list's parent.
 */
package com.tm.uone.homepage;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView.RecyclerListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tm.uone.BrowserController;
import com.tm.uone.R;
import com.tm.uone.baseclass.ListViewBase;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.database.CustomHotAppStore;
import com.tm.uone.entity.NewFootConfig;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.entity.NewPageTypes;
import com.tm.uone.entity.SectionEntity;
import com.tm.uone.entity.StatusIdentification;
import com.tm.uone.entity.StatusIdentification.ConfigJson;
import com.tm.uone.homepage.category.FunctionSectionView;
import com.tm.uone.homepage.category.TableSectionView;
import com.tm.uone.homepage.category.WellChosenCategoryView;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.TrafficUsageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.TrafficInquiry;
import com.tm.uone.ordercenter.ui.AppPageActivity;
import com.tm.uone.ordercenter.ui.BusinessActivity;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.popwindow.UrlRouter;
import com.tm.uone.scheduler.TaskTimer;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.usercenter.TrafficHelpActivity;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NightModeUtils;
import com.tm.uone.widgets.MyGridView;
import com.tm.uone.widgets.RoundRectDrawable;
import com.tm.uone.widgets.autoscrollviewpager.AutoScrollViewPager;
import com.zxing.CaptureActivity;

import java.util.List;
import java.util.TimerTask;

/**
 * 主页控制器
 *
 */
public class HomePageController{
    private Context context;
    /**
     * Receives bottom-bar visibility changes and the user center request; each use checks it for
     * null first, so a controller without a callback still works.
     */
    private BrowserController callback;
    private DisplayImageOptions categoryOptions;
    private DisplayImageOptions wellChosenOptions;
    private ImageLoader imageLoader;
    /**
     * Passed on to every row view, the favorite grid, the banner and the popup grid, and used to
     * reach the browser controller when a popup unit is picked.
     */
    private HomePageView pageView;
    //主页列表
    private ListViewBase listView;
    //自定义appbar
    private RelativeLayout titleBar;
    //顶部图片头
    private RelativeLayout headerLayout;
    /**
     * Title bar buttons; their icon and text color are swapped between light and dark sets
     * whenever updateTitleBar runs.
     */
    private TextView userCenterView;
    private TextView scanView;
    private TextView applicationView;
    // color header tint
    private FadingActionBarHelper titleBarTint;
    //数据集divider
    private FrameLayout dividerView;
    //数据集footer
    private FrameLayout footerView;
    private TextView footerContentView;
    //顶部初始Y
    private int scrollOffset;
    //头部动态积分高度(固定)
    private int headerHeight;
    /**
     * Stays null until the first refreshHeaderView call, so banner pause and resume calls before
     * that do nothing.
     */
    private BannerController bannerHeader;
    //顶部banner数据列表
    private List<NewHomePageUnit> banners;
    //底部页脚
    private NewFootConfig footConfig;
    //page数据集合
    private List<SectionEntity> sections;
    // list offset
    private int savedFirstPosition;
    /**
     * Pixel top of the first visible child when the list last went idle; paired with
     * savedFirstPosition for setSelectionFromTop in resumeBanners.
     */
    private int savedTopOffset;
    /**
     * Holds the "settings" preferences opened in createView; the editor is used only to clear the
     * two first-visit flags.
     */
    private SharedPreferences preferences;
    private Editor preferencesEditor;
    //默认appbar深色
    private boolean titleDark = false;
    //app列表第一次进入标志
    private boolean firstVisitApp = false;
    //二维码第一次进入标志
    private boolean firstVisitScan = false;

    // 外间scroll监听器
    private OnScrollListener outerScrollListener;

    //标题图标
    private Bitmap iconBitmap;
    private ImageView titleImageView;
    private TextView bottomLineView;
    //适配器
    private HomePageAdapter adapter;
    //流量提醒
    private TextView trafficTipView;

    /**
     * While true, getView creates row views but binds no section data into them;
     * setInitializing(false) followed by a data-set change fills them.
     */
    private boolean initializing = true;
    /**
     * True while the configured footer is attached; the divider footer is only added or removed
     * while this is false.
     */
    private boolean footerShown = false;

    /**
     * Delay handed to each visible function-section pager when resumeBanners restarts its auto
     * scroll.
     */
    public static final int AUTO_SCROLL_DELAY = 3000;

    /**
     * Called by the favorite grid when its state changes: passes 0 to the browser's bottom bar and
     * adds or removes the float masks to match the grid's editing state.
     */
    private FavoriteGridController.ChangeListener floatListener = new FavoriteGridController.ChangeListener() {
        @Override
        public void onChanged() {
            if (callback != null) {
                callback.setBottomBarVisibility(0);
            }
            if (adapter != null) {
                adapter.updateFloatMask();
            }
        }
    };

    /**
     * Attached to both float masks: a tap passes 8 to the bottom bar, then resetFloatViews
     * refreshes the grid and removes the masks once it has left editing.
     */
    private OnClickListener floatClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.setBottomBarVisibility(8);
            }
            resetFloatViews();
        }
    };

    /**
     * Only stores references and loads data; no view exists until createView, so methods touching
     * listView or titleImageView must not be called before it.
     */
    public HomePageController(Context c, BrowserController callback, HomePageView pageView) {
        this.context = c;
        this.callback = callback;
        this.pageView = pageView;

        // Image options are built once per controller, so AppPreferences.isRuntimeFlag is read only at
        // construction.
        imageLoader = ImageLoader.getInstance();
        wellChosenOptions = buildWellChosenOptions();
        categoryOptions = buildCategoryOptions();
        loadData();
    }

    /**
     * 加载主页数据
     */
    public void loadData() {
        // Replaces the section, banner and footer snapshots from the shared content manager
        // without touching any view; the adapter and footer pick up the new lists on the next
        // reloadAdapter or data-set change.
        HomePageContentManager manager = HomePageContentManager.getInstance(context);
        sections = manager.getSections();
        banners = manager.getCarouselImgs();
        footConfig = manager.getFooterConfig();
    }

    /**
     * 创建视图
     */
    public View createView(Context c) {
        // First-visit flags default to true, so a fresh install shows the "first" icon variants
        // until the matching button is tapped once.
        preferences = c.getSharedPreferences("settings", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        firstVisitApp = preferences.getBoolean("isFirstVisitAppList", true);
        firstVisitScan = preferences.getBoolean("isFirstVisitScan", true);

        // The header's scroll range is taken as the content width, and scrollHeader clamps offsets
        // to minus this value.
        headerHeight = AppConfig2.contentWidth;

        final LayoutInflater layoutInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the page layout; every view lookup below depends on the ids in it, and
        // titleImageView is used later by loadTitleIcon without a null check.
        View layoutView = layoutInflater.inflate(R.layout.startpage, null, true);

        //listview
        listView = (ListViewBase) layoutView.findViewById(R.id.homepage_listview);

        //top view
        titleBar = (RelativeLayout)layoutView.findViewById(R.id.relativeLayout);
        // clickListener has no case for the title bar's id, so a tap on the bar is consumed
        // without any action.
        titleBar.setOnClickListener(clickListener);
        userCenterView = (TextView) layoutView.findViewById(R.id.tv_usercenter);
        scanView = (TextView) layoutView.findViewById(R.id.tv_scan);

        // Both branches set white text; only the icon differs, the "first" variant being used
        // while any of the flag bits three to five is set.
        if (HomePageFlags.hasAnyBit3To5Set()) {
        	userCenterView.setCompoundDrawablesWithIntrinsicBounds(null, this.context.getResources().getDrawable(R.mipmap.ic_user_center_white_first), null, null);
        	userCenterView.setTextColor(this.context.getResources().getColor(R.color.white));
        } else {
        	userCenterView.setCompoundDrawablesWithIntrinsicBounds(null, this.context.getResources().getDrawable(R.mipmap.ic_user_center_white), null, null);
        	userCenterView.setTextColor(this.context.getResources().getColor(R.color.white));
        }
        userCenterView.setOnClickListener(clickListener);
        scanView.setOnClickListener(clickListener);

        applicationView = (TextView)layoutView.findViewById(R.id.tv_application);
        applicationView.setOnClickListener(clickListener);
        //中间有个icon
        titleImageView = (ImageView) layoutView.findViewById(R.id.img_title);
        //底部分隔条
        bottomLineView = (TextView) layoutView.findViewById(R.id.bottom_line);
        // The title bar, its bottom line and the traffic tip share the parent with the list, so
        // they are raised to draw over the scrolling rows.
        titleBar.bringToFront();
        bottomLineView.bringToFront();

        //流量提醒
        trafficTipView = (TextView) layoutView.findViewById(R.id.tv_traffic_tip);
        trafficTipView.bringToFront();
        // Ordered users are sent on according to the stored status config; other users get a
        // dialog offering login or a business description page.
        trafficTipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfo.isOrdered()) {
                    ThirdPartyStats.onEvent(context, "HomeEvent", "Status", "已开通");

                    StatusIdentification status = AppPreferences.getStatusIdentification();
                    if (status != null) {
                        ConfigJson config = status.getConfigJson();

                        if (config != null) {
                            // Forward type 1 opens the traffic help screen in-app and type 2
                            // routes the configured URL; any other type, or a missing status or
                            // config, leaves the tap with only the stats event.
                            if (config.getForwardType() == 1) {

                                Intent it = new Intent(context, TrafficHelpActivity.class);
                                // The help screen receives "closebtn" true only when traffic
                                // display is turned off for the user.
                                if (!UserInfo.isTrafficDiaplay()) {
                                    it.putExtra("closebtn", true);
                                }
                                context.startActivity(it);
                            } else if (config.getForwardType() == 2) {
                                UrlRouter.handleUrl(context, config.getForwardUrl());
                            }
                        }
                    }
                } else {
                    ThirdPartyStats.onEvent(context, "HomeEvent", "Status", "未开通");

                    // A fresh dialog is built on each tap; its three buttons each log a distinct
                    // "Guide" event before acting.
                    final SmsOrderDialog dialog = new SmsOrderDialog(context);
                    dialog.setTitle(context.getString(R.string.traffic_tip_title));
                    dialog.setDescription(context.getString(R.string.traffic_tip_content));
                    dialog.setCommitText(context.getString(R.string.traffic_tip_right_botton));
                    dialog.setCommitListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a logged-out user is sent to BusinessActivity with userType 1;
                            // a logged-in user gets a toast and the dialog stays open.
                            if (!UserInfo.isLogin()) {
                                ThirdPartyStats.onEvent(context, "HomeEvent", "Guide", "立即登录");

                                Intent intent = new Intent(context, BusinessActivity.class);
                                intent.putExtra("userType", 1);
                                context.startActivity(intent);
                                dialog.dismiss();
                            } else {
                                BrowserUtils.showToast(context, "亲，您已经登录了哦");
                            }
                        }
                    });
                    dialog.setCancelText(context.getString(R.string.traffic_tip_left_botton));
                    dialog.setCancelTextColor(context.getResources().getColor(R.color.titlebar_textcolor_press));
                    // Opens BusinessActivity without the userType extra, then closes the dialog.
                    dialog.setCancelListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThirdPartyStats.onEvent(context, "HomeEvent", "Guide", "了解业务");

                            Intent intent = new Intent(context, BusinessActivity.class);
                            context.startActivity(intent);
                            dialog.dismiss();
                        }
                    });

                    dialog.setCloseListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ThirdPartyStats.onEvent(context, "HomeEvent", "Guide", "关闭");
                            dialog.dismiss();
                        }
                    });
                }
            }
        });

        // Owns the title bar background drawable; updateTitleBar drives its alpha from the scroll
        // offset.
        titleBarTint = new FadingActionBarHelper(titleBar, context.getResources().getDrawable(R.drawable.actionbar_bg));

        // When AppConfig2.margin is non-zero the title bar takes exactly that height and full
        // width; the same margin is subtracted from the header height in updateTitleBar.
        int statusBarHeight = AppConfig2.margin;
        if (statusBarHeight != 0){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
            params.height = statusBarHeight;
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            titleBar.setLayoutParams(params);
        }

        //view header
        headerLayout = (RelativeLayout)layoutInflater.inflate(R.layout.banner_image, null, true);
        // This placeholder header is looked up by tag elsewhere and is swapped for the banner view
        // by the first refreshHeaderView call.
        headerLayout.setTag("imageHeader");
        listView.addHeaderView(headerLayout);

        //view footer
        footerView = (FrameLayout)layoutInflater.inflate(R.layout.layout_foot, null, true);
        footerContentView = (TextView) footerView.findViewById(R.id.foot_content);
        // Runs before the divider is inflated and before setAdapter, so the configured footer is
        // attached first and showTrafficTip then sees a footer count above zero.
        updateFooter();

        //view div
        dividerView = (FrameLayout)layoutInflater.inflate(R.layout.layout_div, null, true);

        // set on sroll
        outerScrollListener = new PauseOnScrollListener(imageLoader, true, true);

        //adapter
        adapter = new HomePageAdapter();
        // Header and footer views are added before setAdapter, which older ListView versions
        // require.
        listView.setAdapter(adapter);

        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // A function-section row leaving the screen stops its pager, so recycled rows do not keep
        // auto scrolling off screen.
        listView.setRecyclerListener(new RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                Object obj = view.getTag();
                if (obj != null && obj instanceof FunctionSectionView) {
                    FunctionSectionView sectionView = (FunctionSectionView)obj;
                    AutoScrollViewPager pager = sectionView.getPager();
                    if (pager != null) {
                        pager.stopAutoScroll();
                    }
                }
            }
        });


        // With both arguments zero the progress comes out as zero or NaN, either of which yields
        // an alpha of 0, so the bar starts fully transparent.
        updateTitleBar(0, 0);
        setupScrollListener();

        return layoutView;
    }

    /**
     * 刷新轮播banner
     */
    public void refreshHeaderView() {
        // The first call creates the banner and swaps it in as the list header using the banners
        // loaded by loadData; later calls reload the carousel list from the content manager and
        // only update the existing banner.
        try {
            if (bannerHeader != null) {
                banners = HomePageContentManager.getInstance(context).getCarouselImgs();
                bannerHeader.updateData(banners);
            } else {
                // Removing and re-adding the header keeps it as the single header view, so
                // headerLayout and the scroll math keep referring to the visible banner.
                bannerHeader = new BannerController(context);
                RelativeLayout sub = bannerHeader.createView(pageView);
                listView.removeHeaderView(headerLayout);
                headerLayout = sub;
                listView.addHeaderView(headerLayout);
                bannerHeader.updateData(banners);

                headerLayout.setTag("homebanner");
            }
        } catch (OutOfMemoryError e) {
            CrashLogger.logError("OutOfMemoryError", "refershHeaderView OutOfMemoryError");
        }
    }

    /**
     * 刷新页脚
     */
    public void updateFooter() {

        // A missing config or a display value of 0 detaches the footer and clears footerShown,
        // which lets the traffic tip add its divider instead.
        if (footConfig == null
                || footConfig.getDisplay() == 0) {
            listView.removeFooterView(footerView);
            footerView.setVisibility(View.GONE);
            footerShown = false;
            return;
        }

        // The footer is added only while the list holds no footer view, so repeated calls do not
        // stack it.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(footerView);
            footerView.setVisibility(View.VISIBLE);
            footerShown = true;
        }
        if (footerContentView != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 75);
            footerContentView.setText(footConfig.getContent());
            footerContentView.setTextColor(context.getResources().getColor(R.color.menu_text_black_disable));

            // Align "center" and any unrecognised value center the text; "left" only centers it
            // vertically.
            if (footConfig.getAlign().equals("center")){
                params.leftMargin = 0;
                footerContentView.setGravity(Gravity.CENTER);
            }else if (footConfig.getAlign().equals("left")){
                params.leftMargin = 15;
                footerContentView.setGravity(Gravity.CENTER_VERTICAL);
            }else{
                params.leftMargin = 0;
                footerContentView.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * Re-applies the footer config and tells the favorite grid to reload without forcing it, then
     * redraws every row from the current sections list.
     */
    public void reloadAdapter() {
        updateFooter();

        if (adapter != null) {
            adapter.reload(false);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * adapter
     */
    class HomePageAdapter extends BaseAdapter {

        /**
         * Created again from the context each time a new row view is needed and handed to the row
         * view constructors.
         */
        LayoutInflater inflater;
        /**
         * One favorite grid controller serves every type-0 row; it is created lazily on the first
         * type-0 row and answers the editing and reload calls below.
         */
        FavoriteGridController floatingHelper;

        @Override
        public int getCount() {
            // A null sections list yields an empty adapter, but getItem and getItemViewType index
            // sections directly and assume it is set.
            return sections != null ? sections.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return sections.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the list cannot track rows by id across data changes.
            return 0;
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null observers are ignored here instead of being passed to BaseAdapter.
            if (observer!=null)
            {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WellChosenCategoryView wellChosenCategoryView = null;
            TableSectionView sectionView = null;
            FunctionSectionView functionSectionView = null;

            int type = getItemViewType(position);
            // A recycled view is reused only when its item_type tag equals this row's type; a row
            // view object is then recovered from its plain tag, and any other case builds a fresh
            // view below.
            if(convertView!=null && ((Integer) convertView.getTag(R.id.item_type)).intValue() == type) {
                Object tag = convertView.getTag();
                switch (type) {
                    case 0:
                        break;
                    case 1:
                    case 2:
                        if (tag instanceof WellChosenCategoryView) {
                            wellChosenCategoryView = (WellChosenCategoryView)tag;
                        }
                        break;
                    case 3:
                        if (tag instanceof TableSectionView) {
                            sectionView = (TableSectionView)tag;
                        }
                        break;
                    case 4:
                        if (tag instanceof FunctionSectionView) {
                            functionSectionView = (FunctionSectionView)tag;
                        }
                        break;
                }
            } else{
                // Types 1 and 2 share one view class; types 3 and 4 use table and function section
                // views, each wired to the page view.
                inflater = LayoutInflater.from(context);
                switch (type) {
                    case 0:
                        // Each new type-0 view is produced by the one shared controller, and its
                        // change listener is re-registered every time.
                        if (floatingHelper == null) {
                            floatingHelper = new FavoriteGridController(context, pageView);
                        }
                        convertView = floatingHelper.createView();
                        floatingHelper.setListener(floatListener);
                        break;
                    case 1:
                    case 2:
                        wellChosenCategoryView = new WellChosenCategoryView(inflater, parent, context);
                        wellChosenCategoryView.setHomePageView(pageView);
                        convertView = wellChosenCategoryView.createView();
                        break;
                    case 3:
                        sectionView = new TableSectionView(inflater, parent, context);
                        sectionView.setHomePageView(pageView);
                        convertView = sectionView.createView();
                        break;
                    case 4:
                        functionSectionView = new FunctionSectionView(inflater, parent, context);
                        functionSectionView.setHomePageView(pageView);
                        convertView = functionSectionView.createView();
                        break;
                }
            }

            // While initializing, rows are returned unbound; type 0 needs no binding here because
            // the favorite grid fills itself.
            if (!initializing) {
                switch (type) {
                    case 0:
                        break;
                    case 1:
                    case 2:
                        wellChosenCategoryView.setImageOptions(categoryOptions, wellChosenOptions, imageLoader);
                        wellChosenCategoryView.bindSection(sections, position);

                        ImageView more = wellChosenCategoryView.getMoreImage();
                        // The row position is stored on the "more" button so the shared click
                        // handler can open the popup for the right section.
                        more.setTag(position);
                        more.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int pos = (Integer)v.getTag();
                                showSortPopup(pos);
                            }
                        });
                        break;
                    case 3:
                        NewPageTypes types = sections.get(position).getNewPageTypes();
                        // A table section is bound only when it has at least one web page;
                        // otherwise the row keeps whatever it last showed.
                        if (sectionView != null
                                && types != null
                                && types.getWebPages() != null
                                && types.getWebPages().size() > 0) {
                            sectionView.bindSection(sections, position);
                            TextView titleView = sectionView.getTitleView();
                            if (titleView != null) {
                                titleView.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int pos = (Integer)v.getTag();
                                        showSortPopup(pos);
                                    }
                                });
                            }
                        }
                        break;
                    case 4:
                        NewPageTypes types2 = sections.get(position).getNewPageTypes();
                        // A function section is bound only when its page types are present.
                        if (types2 != null) {
                            functionSectionView.bindSection(sections, position);
                        }
                        break;
                }
            }

            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // The section's type is used directly as the view type and must lie in 0 to 4,
            // matching getViewTypeCount.
            SectionEntity section = sections.get(position);
            return section.getType();
        }

        @Override
        public int getViewTypeCount() {
            return 5;
        }

        /**
         * isForce is passed straight to the favorite grid; refreshIfNeeded forces it after stored
         * hot-app data changed, reloadAdapter does not.
         */
        public void reload(boolean isForce) {
            if (floatingHelper != null) {
                floatingHelper.reload(isForce);
            }
        }

        public boolean isEditing() {
            return floatingHelper != null ? floatingHelper.isEditing() : false;
        }

        public void refresh() {
            if (floatingHelper != null) {
                floatingHelper.refresh();
            }
        }

        /**
         * Masks are added or removed from the list's parent, not the list, so they stay fixed over
         * the screen while the grid is edited.
         */
        public void updateFloatMask() {
            final ViewGroup parentViewGroup = (ViewGroup)listView.getParent();
            if (isEditing()) {
                addFloatMask(parentViewGroup);
            } else {
                removeFloatMask(parentViewGroup);
            }
        }

        private void addFloatMask(ViewGroup parent) {
            View topFloatView = parent.findViewWithTag("topFloatView");
            View bottomFloatView = parent.findViewWithTag("bottomFloatView");
            // Masks are built only when one is missing; if exactly one exists it is removed first,
            // so both are always recreated as a pair.
            if (topFloatView == null || bottomFloatView == null) {
                if (topFloatView != null || bottomFloatView != null) {
                    removeFloatMask(parent);
                }
                //create top float view
                View empty = floatingHelper.getRootView();
                int top = empty.getTop();
                int bottom = empty.getBottom();
                // The top mask covers down to the grid's top but never less than the title bar;
                // the bottom mask covers from the grid's bottom plus 10 pixels. With parent height
                // 1800, grid top 300, bottom 900 and title bar 150, the masks are 300 and 910
                // high.
                int bottomHeight = parent.getHeight() - bottom + 10;
                int topHeight = top;
                if (topHeight <= titleBar.getHeight()) {
                    topHeight = titleBar.getHeight();
                }

                View top1 = new View(context);
                top1.setTag("topFloatView");
                top1.setBackgroundResource(R.color.white_transparency);
                top1.setOnClickListener(floatClickListener);
                LayoutParams topParams = new LayoutParams(LayoutParams.MATCH_PARENT, topHeight);
                topParams.addRule(RelativeLayout.ALIGN_TOP, R.id.homepage_listview);
                parent.addView(top1, topParams);

                View bottom1 = new View(context);
                bottom1.setTag("bottomFloatView");
                bottom1.setBackgroundResource(R.color.white_transparency);
                bottom1.setOnClickListener(floatClickListener);
                LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, bottomHeight);
                bottomParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.homepage_listview);
                parent.addView(bottom1, bottomParams);

                // While the masks are up the list is told to intercept move events;
                // removeFloatMask turns this off again.
                listView.setInterceptMove(true);
            }
        }

        private void removeFloatMask(ViewGroup parent) {
            View view = parent.findViewWithTag("topFloatView");
            if (view != null) {
                parent.removeView(view);
            }
            view = parent.findViewWithTag("bottomFloatView");
            if (view != null) {
                parent.removeView(view);
            }
            listView.setInterceptMove(false);
        }
    }

    /**
     * Stops the top banner and the pager of every visible function-section row; visible children
     * are addressed from index 0 up to the visible count.
     */
    public void pauseBanners() {
        if (bannerHeader != null && bannerHeader.isAutoScrolling()) {
            bannerHeader.stopAutoScroll();
        }

        if (listView != null) {
            final int firstVisibleItem = listView.getFirstVisiblePosition();
            final int lastVisibleItem = listView.getLastVisiblePosition();
            final int itemCount = lastVisibleItem - firstVisibleItem + 1;
            for (int i = 0; i < itemCount; ++i) {
                final View view = listView.getChildAt(i);
                Object obj = view.getTag();
                if (obj != null && obj instanceof FunctionSectionView) {
                    FunctionSectionView sectionView = (FunctionSectionView)obj;
                    AutoScrollViewPager pager = sectionView.getPager();
                    if (pager != null) {
                        pager.stopAutoScroll();
                    }
                }
            }
        }
    }


    // auto scroll banners
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void resumeBanners() {
        // refresh title icon
        loadTitleIcon();

        // Banner auto scroll starts only if stopped, so repeated resume calls do not restart it.
        if (bannerHeader != null && !bannerHeader.isAutoScrolling()) {
            bannerHeader.startAutoScroll();
        }

        refreshIfNeeded();

        if (listView != null) {
            // Restores the position saved when the list last went idle, after the hot-app data
            // check that may reload the favorite grid.
            listView.setSelectionFromTop(savedFirstPosition, savedTopOffset);
        }

        if (listView != null) {
            final int firstVisibleItem = listView.getFirstVisiblePosition();
            final int lastVisibleItem = listView.getLastVisiblePosition();
            // If the list has no laid-out rows the last position is INVALID_POSITION and no pager
            // is started.
            if (lastVisibleItem != ListView.INVALID_POSITION) {
                final int itemCount = lastVisibleItem - firstVisibleItem + 1;
                for (int i = 0; i < itemCount; ++i) {
                    final View view = listView.getChildAt(i);
                    Object obj = view.getTag();
                    if (obj != null && obj instanceof FunctionSectionView) {
                        FunctionSectionView sectionView = (FunctionSectionView)obj;
                        AutoScrollViewPager pager = sectionView.getPager();
                        if (pager != null) {
                            pager.startAutoScroll(AUTO_SCROLL_DELAY);
                        }
                    }
                }
            }
        }
    }


    /**
     * Forces a favorite grid reload only when the hot-app store flags a change, then clears the
     * flag so the next call does nothing.
     */
    public void refreshIfNeeded() {
        final CustomHotAppStore store = CustomHotAppStore.getInstance(context);
        if (store.isDataChanged()) {
            if (adapter != null) {
                adapter.reload(true);
            }
            store.setDataChanged(false);
        }
    }

    // scroll header whilst list view is scrolled
    private void scrollHeaderTo(int yOffset) {
        // Passes false, so the title bar is updated only when the clamped offset differs from the
        // last one.
        scrollHeader(yOffset, false);
    }

    private void scrollHeader(int yOffset, boolean useScrollTo) {
        // limit offset
        yOffset = Math.max(yOffset, -headerHeight);
        // Together with the max above this clamps to the range from -headerHeight to 0; with
        // headerHeight 1080, an input of -1500 becomes -1080 and 20 becomes 0.
        yOffset = Math.min(yOffset, 0);

        final int lastOffset = scrollOffset;
        scrollOffset = yOffset;

        // no need to update if properties value doesn't changed
        if (!((!useScrollTo)&(lastOffset == yOffset))) {
            // The offset is negated so updateTitleBar receives a positive distance scrolled; a
            // header top of -400 gives 400.
            updateTitleBar(headerHeight, -yOffset);
        }
    }

    private void updateTitleBar(int headerHeight, int scrollOffset) {
        // The fade completes when the header has scrolled by its height minus the status margin;
        // with 1080 and 60 that is 1020, and icons switch to the dark set past 30 percent of it,
        // 306 pixels.
        int maxCriticalOffset = headerHeight - AppConfig2.margin;
        if (scrollOffset > (maxCriticalOffset * 0.3)){
            titleDark = true;
            if (HomePageFlags.hasAnyBit3To5Set()) {
            	userCenterView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_user_center_dark_first), null, null);
            	userCenterView.setTextColor(context.getResources().getColor(R.color.page_number));
            } else {
            	userCenterView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_user_center_dark), null, null);
            	userCenterView.setTextColor(context.getResources().getColor(R.color.page_number));
            }
            updateApplicationEntry();
            updateScanIcon();

            titleImageView.setVisibility(View.VISIBLE);
            bottomLineView.setVisibility(View.VISIBLE);
        }else {
            titleDark = false;
            if (HomePageFlags.hasAnyBit3To5Set()) {
            	userCenterView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_user_center_white_first), null, null);
            	userCenterView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
            	userCenterView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_user_center_white), null, null);
            	userCenterView.setTextColor(context.getResources().getColor(R.color.white));
            }
            updateApplicationEntry();
            updateScanIcon();

            titleImageView.setVisibility(View.INVISIBLE);
            bottomLineView.setVisibility(View.GONE);
        }

        // Progress is capped at 1 so scrolling past the critical offset keeps the bar at full
        // tint.
        float scrollProgress = scrollOffset / (float) maxCriticalOffset;
        scrollProgress = Math.min(1.0f, scrollProgress);

        // The alpha follows half of one minus the cosine of progress times pi: progress 0 gives 0,
        // 0.5 gives 0.5 and 1 gives 1, easing in and out.
        float cosValue = (float)Math.cos(scrollProgress * Math.PI);
        float cosValueAbs = 1.0f - cosValue;
        float alphaValue = cosValueAbs * 0.5f;

        final int mMaxAlpha = 255;
        double factor = 0.96;
        // The alpha is scaled by 0.96 before truncation, so full progress gives (int)(255 * 0.96)
        // = 244 and half progress gives 122.
        titleBarTint.setAlpha((int)((mMaxAlpha * alphaValue) * factor));
    }

    // add scroll listener
    private void setupScrollListener() {
        // The list's only scroll listener; it forwards to the image loader's pause listener and
        // then handles header tint, saved position and banner scrolling.
        listView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (outerScrollListener != null)
                    outerScrollListener.onScrollStateChanged(view, scrollState);

                // Position is saved only when scrolling stops, giving resumeBanners the last
                // settled spot; an empty list saves offset 0.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (listView != null) {
                        savedFirstPosition = listView.getFirstVisiblePosition();
                        if (listView.getChildCount() > 0) {
                            View view0 = listView.getChildAt(0);
                            int top = view0 != null ? view0.getTop() : 0;
                            savedTopOffset = top;
                        } else
                        savedTopOffset = 0;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScrollListener != null)
                    outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // When the header is the first child its top is the scroll offset; otherwise a
                // header top above 0 counts as unscrolled and anything else as fully scrolled.
                if (headerLayout != null) {
                    View currentView = view.getChildAt(0);
                    assert currentView != null;

                    int top = headerLayout.getTop();
                    boolean firstView = currentView == headerLayout;
                    // Non-header first child with header top at or below 0 passes minus the
                    // content width, which scrollHeader clamps to exactly -headerHeight.
                    scrollHeaderTo(firstView ? currentView.getTop() : top > 0 ? 0 : -AppConfig2.contentWidth);
                }

                // 向上翻页时停止轮播
                if (firstVisibleItem !=0 && bannerHeader != null && bannerHeader.isAutoScrolling()) {
                    bannerHeader.stopAutoScroll();
                }

                // 向下翻页到首页，启动轮播
                if (firstVisibleItem ==0 && bannerHeader != null && !bannerHeader.isAutoScrolling()) {
                    bannerHeader.startAutoScroll();
                }
            }
        });
    }

    /**
     * Refreshes the favorite grid, syncs the masks to its editing state and redraws the rows, in
     * that order.
     */
    public void resetFloatViews() {
        if (adapter != null) {
            adapter.refresh();
            adapter.updateFloatMask();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * False until the adapter exists; afterwards it reports whether the favorite grid is in
     * editing mode.
     */
    public boolean isFloatShown() {
        return adapter != null ? adapter.isEditing() : false;
    }

    public boolean isListVisible() {
        return listView != null ? listView.isShown() : false;
    }

    /**
     * Lets the caller restore the user center button, which clickListener hides when it opens the
     * user center.
     */
    public void setUserCenterVisibility(int visibility) {
        if (userCenterView != null) {
            userCenterView.setVisibility(visibility);
        }
    }

    /**
     * 设置应用入口显示状态
     */
    public void updateApplicationEntry() {
        // The entry is hidden for user status 0, status 7 or above, or an app icon display of 0;
        // for example status 3 with display 1, first visit and a dark bar shows the dark "first"
        // icon.
        if (applicationView != null) {
            int status = OrderCenterPrefs.getUserStatus();
            if (status == 0 || status >= 7 || OrderCenterPrefs.getAppIconDisplay() == 0) {
                applicationView.setVisibility(View.GONE);
            }else {
                applicationView.setVisibility(View.VISIBLE);
                if (firstVisitApp) {
                    if (titleDark) {
                        applicationView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_application_dark_first), null, null);
                        applicationView.setTextColor(context.getResources().getColor(R.color.page_number));
                    } else {
                        applicationView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_application_white_first), null, null);
                        applicationView.setTextColor(context.getResources().getColor(R.color.white));
                    }
                } else {
                    if (titleDark) {
                        applicationView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_application_dark), null, null);
                        applicationView.setTextColor(context.getResources().getColor(R.color.page_number));
                    } else {
                        applicationView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_application_white), null, null);
                        applicationView.setTextColor(context.getResources().getColor(R.color.white));
                    }
                }
            }
        }
    }

    /**
     * 设置个人中心图标显示状态
     */
    public void updateUserCenterIcon() {
        // Picks one of four icons from titleDark and the flag bits three to five, with dark text
        // on a dark bar and white text otherwise.
        if (userCenterView != null) {
            if (titleDark) {
                if (HomePageFlags.hasAnyBit3To5Set()) {
                	userCenterView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_user_center_dark_first), null, null);
                	userCenterView.setTextColor(context.getResources().getColor(R.color.page_number));
                } else {
                	userCenterView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_user_center_dark), null, null);
                	userCenterView.setTextColor(context.getResources().getColor(R.color.page_number));
                }
            } else {
                if (HomePageFlags.hasAnyBit3To5Set()) {
                	userCenterView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_user_center_white_first), null, null);
                	userCenterView.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                	userCenterView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_user_center_white), null, null);
                	userCenterView.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
        }
    }

    public void updateScanIcon() {
        // Uses the "first" scan icons until the scan button has been tapped once, and chooses the
        // dark or white variant from titleDark.
        if (scanView != null) {
            if (firstVisitScan) {
                if (titleDark) {
                    scanView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_scan_first), null, null);
                    scanView.setTextColor(context.getResources().getColor(R.color.page_number));
                } else {
                    scanView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_scan_first_white), null, null);
                    scanView.setTextColor(context.getResources().getColor(R.color.white));
                }
            } else {
                if (titleDark) {
                    scanView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_scan_dark), null, null);
                    scanView.setTextColor(context.getResources().getColor(R.color.page_number));
                } else {
                    scanView.setCompoundDrawablesWithIntrinsicBounds(null, context.getResources().getDrawable(R.mipmap.ic_scan_white), null, null);
                    scanView.setTextColor(context.getResources().getColor(R.color.white));
                }
            }
        }
    }

    /**
     * Passing false lets getView bind section data; callers then need a data-set change for rows
     * already created empty.
     */
    public void setInitializing(boolean initializing) {
        this.initializing = initializing;
    }

    private DisplayImageOptions buildCategoryOptions() {

        // Category images show the default category icon while loading, for empty URIs and on
        // failure; memory caching is off when the runtime flag is set, disc caching is always on,
        // and bitmaps are decoded unscaled as RGB_565 after a 100 delay.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_category_default)
                .showImageForEmptyUri(R.mipmap.ic_category_default)
                .showImageOnFail(R.mipmap.ic_category_default)
                .resetViewBeforeLoading(false)
                .cacheInMemory(!AppPreferences.isRuntimeFlag())
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
    }

    private DisplayImageOptions buildWellChosenOptions() {

        // Same settings as the category options, with the well-chosen default image as
        // placeholder.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_well_chosen_default)
                .showImageForEmptyUri(R.mipmap.ic_well_chosen_default)
                .showImageOnFail(R.mipmap.ic_well_chosen_default)
                .resetViewBeforeLoading(false)
                .cacheInMemory(!AppPreferences.isRuntimeFlag())
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
    }

    private DisplayImageOptions buildFunctionOptions() {

        // Same settings again, with the function default image as placeholder.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.image_function_default)
                .showImageForEmptyUri(R.mipmap.image_function_default)
                .showImageOnFail(R.mipmap.image_function_default)
                .resetViewBeforeLoading(false)
                .cacheInMemory(!AppPreferences.isRuntimeFlag())
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
    }

    private void loadTitleIcon() {
        // An empty configured path shows the bundled title icon; otherwise the remote icon is
        // loaded once and kept in iconBitmap.
        String path = AppPreferences.getString("homepage_icon_config", context, "");
        if (TextUtils.isEmpty(path)) {
            titleImageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_titlebar_uwan));
        } else {
            // Once iconBitmap is set it is reused on every later call, even if the configured path
            // has changed since.
            if (iconBitmap == null) {
                imageLoader.loadImage(path, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        int width = AppUtils.dpToPx(context, 30);
                        //下载成功之后设置图片缩放
                        Matrix m = new Matrix();

                        int sourceBitmapWidth = loadedImage.getWidth();
                        int sourceBitmapHeight = loadedImage.getHeight();
                        // The scale targets a 30 dp height and is truncated to two decimals by the
                        // integer division; with a 90-pixel target and a 120-pixel source, 9000 /
                        // 120 = 75 gives 0.75, and a 64-pixel source gives 140, so 1.40.
                        float scale = (float)((width * 100 / sourceBitmapHeight)/100.00);
                        // Only an exact scale of 1 reuses the loaded bitmap; any other value
                        // creates a filtered scaled copy.
                        if (scale == 1) {
                            iconBitmap = loadedImage;
                        } else {
                            m.postScale(scale ,scale);
                            iconBitmap = Bitmap.createBitmap(loadedImage, 0, 0, sourceBitmapWidth, sourceBitmapHeight, m, true);
                        }
                        titleImageView.setImageDrawable(null);
                        titleImageView.setImageBitmap(iconBitmap);
                    }
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
            } else {
                titleImageView.setImageDrawable(null);
                titleImageView.setImageBitmap(iconBitmap);
            }
        }
    }



    /**
     * Used as a guard: a new popup is built only when none exists or the previous one is no longer
     * showing, so taps during display are ignored.
     */
    private PopupWindow sortPopup;
    protected void showSortPopup(int position) {
        if (sortPopup == null || !sortPopup.isShowing()) {
            NewPageTypes type = sections.get(position).getNewPageTypes();
            List<NewHomePageUnit> units = type.getWebPages();
            LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popView = inflater.inflate(R.layout.startpage_gridview_pop, null);
            // The popup covers the whole window and is shown from the bottom.
            sortPopup = new PopupWindow(popView,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
            sortPopup.setFocusable(true);
            sortPopup.setOutsideTouchable(true);
            // A background drawable together with outside touchable lets taps outside the popup
            // content dismiss it.
            sortPopup.setBackgroundDrawable(new BitmapDrawable());

            sortPopup.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
            RelativeLayout bg = (RelativeLayout) popView.findViewById(R.id.rlv_pop_bg);
            bg.setOnClickListener(clickListener);
            TextView title = (TextView) popView.findViewById(R.id.tv_sorttype);
            title.setOnClickListener(clickListener);
            popView.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.blur_bg));
            title.setText(type.getName());
            MyGridView grid = (MyGridView) popView.findViewById(R.id.gv_sortview);

            grid.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置按住时候的背景色

            // Picking a unit dismisses the popup first and dispatches the unit later, so the
            // navigation does not run while the popup is still closing.
            HomePageGridAdapter adapter = new HomePageGridAdapter(context, units, new HomePageGridAdapter.OnUnitClickListener() {
                @Override
                public void onUnitClick(final NewHomePageUnit unit) {
                    if (unit != null) {
                        sortPopup.dismiss();

                        // The unit is sent to the browser controller as event 266 after a 200
                        // delay, and the timer cancels itself once the task has run.
                        final TaskTimer timer = new TaskTimer();
                        timer.scheduleOnce(new TimerTask() {
                            @Override
                            public void run() {
                                Message msg = new Message();
                                msg.what = 266;
                                msg.obj = unit;
                                pageView.getmBrowserController().dispatchEvent(msg.what, msg.obj);
                                timer.cancel();
                            }
                        }, 200L);
                    }
                }
            });
            grid.setAdapter(adapter);

            // Registers the popup view with the night-mode helper so it follows the current theme.
            NightModeUtils.addNightModeView(context, popView);
        }
    }

    /**
     * Shared by the title bar, its buttons and the sort popup's background and title; ids without
     * a case fall through with no action.
     */
    OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_usercenter:
                    ThirdPartyStats.onEvent(context, "HomeEvent", "Name", "个人中心");

                    // Toggling a set bit five clears it, so this flag is consumed by the first
                    // user-center tap.
                    if (HomePageFlags.isBit5Set()) {
                        HomePageFlags.toggleBit5();
                    }

                    if (callback != null) {
                        callback.showUserCenter();
                    }
                    // The button is hidden after opening the user center; setUserCenterVisibility
                    // is the way to bring it back.
                    userCenterView.setVisibility(View.INVISIBLE);
                    break;

                case R.id.tv_application: {
                    ThirdPartyStats.onEvent(context, "HomeEvent", "Name", "应用");
                    Intent it = new Intent(context, AppPageActivity.class);
                    Bundle b = new Bundle();
                    String fromValue = "HomePage";
                    b.putString("comefrom", fromValue);
                    it.putExtras(b);
                    context.startActivity(it);

                    // The first-visit flag is committed to preferences and cleared in memory
                    // before the icon refresh, so the plain icon appears immediately and on later
                    // launches.
                    if (firstVisitApp) {
                        preferencesEditor.putBoolean("isFirstVisitAppList", false);
                        preferencesEditor.commit();
                        firstVisitApp = false;
                    }
                    //更新提示
                    updateApplicationEntry();
                }
                break;

                case R.id.tv_scan: {
                    ThirdPartyStats.onEvent(context, "HomeEvent", "Name", "二维码");
                    if (firstVisitScan) {
                        preferencesEditor.putBoolean("isFirstVisitScan", false);
                        preferencesEditor.commit();
                        firstVisitScan = false;
                    }
                    //更新提示
                    updateScanIcon();

                    Intent it = new Intent(context, CaptureActivity.class);
                    context.startActivity(it);
                }

                break;

                // Tapping the popup's background or its title closes the popup.
                case R.id.rlv_pop_bg:
                case R.id.tv_sorttype:
                    if (sortPopup != null) {
                        sortPopup.dismiss();
                    }

                    break;
            }

        }
    };

    /**
     * Display type 1 shows remaining traffic, 2 shows used traffic, 3 shows order status; any
     * other type or a missing status hides the tip.
     */
    public void updateTrafficTip() {
        StatusIdentification status = AppPreferences.getStatusIdentification();
        if (status != null) {
            switch (status.getDisplayType()) {
                case 1:
                    showDynamicTraffic(status);
                    break;
                case 2:
                    showUsedTraffic(status);
                    break;
                case 3:
                    showOrderStatus(status);
                    break;
                default:
                    hideTrafficTip();
                    break;
            }
        } else {
            hideTrafficTip();
        }
    }

    /**
     * The traffic query runs asynchronously; the tip is updated only in the callback, and any
     * error hides it.
     */
    private void showDynamicTraffic(final StatusIdentification status) {
        TrafficInquiry request = new TrafficInquiry();
        request.setListener(new TrafficInquiry.TrafficCallback() {
            @Override
            public void onSuccess(TrafficUsageInfo info) {
                String backGroundColor = "";
                String text = "";
                String textColor = "";
                ConfigJson config = status.getConfigJson();
                if (config == null) {
                    hideTrafficTip();
                } else {
                    // Flow status 0, 1 and 2 select the abundant, not-abundant and over texts and
                    // colors, each with its own default background; any other status leaves the
                    // text empty, which hides the tip.
                    switch (info.getFlowStatus()) {
                        case 0:
                            if (config != null) {
                                backGroundColor = config.getBackgroundColorForTrafficAbundant();
                                textColor = config.getFontColorForTrafficAbundant();
                                text = config.getTextForTrafficAbundant();
                                if (TextUtils.isEmpty(backGroundColor)) {
                                    backGroundColor = "26d443";
                                }
                            }
                            break;
                        case 1:
                            if (config != null) {
                                backGroundColor = config.getBackgroundColorForTrafficNotAbundant();
                                textColor = config.getFontColorForTrafficNotAbundant();
                                text = config.getTextForTrafficNotAbundant();
                                if (TextUtils.isEmpty(backGroundColor)) {
                                    backGroundColor = "fb8a12";
                                }
                            }
                            break;
                        case 2:
                            if (config != null) {
                                backGroundColor = config.getBackgroundColorForTrafficOver();
                                textColor = config.getFontColorForTrafficOver();
                                text = config.getTextForTrafficOver();
                                if (TextUtils.isEmpty(backGroundColor)) {
                                    backGroundColor = "fc304f";
                                }
                            }
                            break;
                    }

                    // With no configured text the tip is hidden even if the usage figures are
                    // available.
                    if (!TextUtils.isEmpty(text) && trafficTipView != null && config != null) {
                        // A limited-flow account or a negative total replaces the configured text
                        // with the used amount and the used-traffic colors, defaulting the text
                        // color to FFFFFF.
                        if (OrderCenterPrefs.getLimitTrafficFlow() == 1 || info.getTotalSize() < 0) {
                            String[] usage = BrowserUtils.formatBytes((double) info.getFlowSize());
                            // For flow status 1 a formatted amount of "0" is shown as "1".
                            if (info.getFlowStatus() == 1 && TextUtils.equals(usage[0], "0")) {
                                usage[0] = "1";
                            }
                            text = "已用" + usage[0] + usage[1];
                            backGroundColor = config.getBackgroundColorForTrafficUsed();
                            textColor = config.getFontColorForTrafficUsed();
                            if (TextUtils.isEmpty(backGroundColor)) {
                                backGroundColor = "26d443";
                            }
                            if (TextUtils.isEmpty(textColor)) {
                                textColor = "FFFFFF";
                            }

                        } else if (config.getShowType() == 2) {
                            //百分比
                            int percent = BrowserUtils.calcPercent(info.getFlowSize(), info.getTotalSize());
                            // The percentage from calcPercent is turned into its complement; a
                            // returned 30 appends "70%".
                            percent = Math.abs((100 - percent));
                            text += percent + "%";
                        } else {
                            String[] usage = BrowserUtils.formatTraffic(info.getFlowSize(), info.getTotalSize(), 1);
                            if (info.getFlowStatus() == 1 && TextUtils.equals(usage[0], "0")) {
                                usage[0] = "1";
                            }
                            text += usage[0] + usage[1];
                        }

                        trafficTipView.setText(text);
                        showTrafficTip();
                        // A text color that Color.parseColor rejects falls back to FFFFFF instead
                        // of failing the update.
                        if (!TextUtils.isEmpty(textColor)) {
                            try {
                                trafficTipView.setTextColor(Color.parseColor('#' + textColor));
                            } catch (Exception e) {
                                trafficTipView.setTextColor(Color.parseColor('#' + "FFFFFF"));
                            }
                        } else {
                            trafficTipView.setTextColor(Color.parseColor('#' + "FFFFFF"));
                        }
                        // The background color string is passed on without the '#' prefix used for
                        // text colors.
                        RoundRectDrawable drawable = new RoundRectDrawable(backGroundColor);
                        trafficTipView.setBackgroundDrawable(drawable);
                    } else {
                        hideTrafficTip();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                // Any query error hides the tip, also removing the divider footer when the
                // configured footer is not shown.
                hideTrafficTip();
            }
        });
        request.executeTask();
    }

    /**
     * Same flow as showDynamicTraffic, but with the used-traffic text and colors for every flow
     * status and mode 2 for formatTraffic.
     */
    private void showUsedTraffic(final StatusIdentification status) {
        TrafficInquiry request = new TrafficInquiry();
        request.setListener(new TrafficInquiry.TrafficCallback() {
            @Override
            public void onSuccess(TrafficUsageInfo info) {
                String backGroundColor = "";
                String text = "";
                String textColor = "";
                ConfigJson config = status.getConfigJson();
                if (config == null) {
                    hideTrafficTip();
                } else {
                    backGroundColor = config.getBackgroundColorForTrafficUsed();
                    textColor = config.getFontColorForTrafficUsed();
                    text = config.getTextForTrafficUsed();
                    if (TextUtils.isEmpty(backGroundColor)) {
                        backGroundColor = "ff9d2a";
                    }

                    if (!TextUtils.isEmpty(text) && trafficTipView != null && config != null) {
                        // Limited-flow accounts and negative totals again show the used amount,
                        // overriding the configured text.
                        if (OrderCenterPrefs.getLimitTrafficFlow() == 1 || info.getTotalSize() < 0) {
                            String[] usage = BrowserUtils.formatBytes((double) info.getFlowSize());
                            if (info.getFlowStatus() == 1 && TextUtils.equals(usage[0], "0")) {
                                usage[0] = "1";
                            }
                            text = "已用" + usage[0] + usage[1];
                            backGroundColor = config.getBackgroundColorForTrafficUsed();
                            textColor = config.getFontColorForTrafficUsed();
                            if (TextUtils.isEmpty(backGroundColor)) {
                                backGroundColor = "26d443";
                            }
                            if (TextUtils.isEmpty(textColor)) {
                                textColor = "FFFFFF";
                            }
                        } else if (config.getShowType() == 2) {
                            //百分比
                            int percent = BrowserUtils.calcPercent(info.getFlowSize(), info.getTotalSize());
                            // Here the percentage is appended as returned, only made non-negative.
                            text += Math.abs(percent) + "%";
                        } else {
                            // Mode 2 is passed to formatTraffic, where the remaining-traffic
                            // display passes 1.
                            String[] usage = BrowserUtils.formatTraffic(info.getFlowSize(), info.getTotalSize(), 2);
                            if (info.getFlowStatus() == 1 && TextUtils.equals(usage[0], "0")) {
                                usage[0] = "1";
                            }
                            text += usage[0] + usage[1];
                        }

                        trafficTipView.setText(text);
                        showTrafficTip();
                        if (!TextUtils.isEmpty(textColor)) {
                            try {
                                trafficTipView.setTextColor(Color.parseColor('#' + textColor));
                            } catch (Exception e) {
                                trafficTipView.setTextColor(Color.parseColor('#' + "FFFFFF"));
                            }
                        } else {
                            trafficTipView.setTextColor(Color.parseColor('#' + "FFFFFF"));
                        }
                        RoundRectDrawable drawable = new RoundRectDrawable(backGroundColor);
                        trafficTipView.setBackgroundDrawable(drawable);
                    } else {
                        hideTrafficTip();
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                hideTrafficTip();
            }
        });
        request.executeTask();
    }

    /**
     * Needs no network call: text and colors come straight from the config, chosen by whether the
     * user has ordered.
     */
    private void showOrderStatus(final StatusIdentification status) {
        ConfigJson config = status.getConfigJson();
        if (config == null) {
            hideTrafficTip();
        } else {
            String backGroundColor = "";
            String text = "";
            String textColor = "";
            // Ordered and not-ordered users get separate text, text color and background from the
            // config; empty text hides the tip.
            if (UserInfo.isOrdered()) {
                text = config.getTextForOrdered();
                textColor = config.getFontColorForOrdered();
                backGroundColor = config.getBackgroundColorOrdered();
            } else {
                text = config.getTextForUnOrder();
                textColor = config.getFontColorForUnOrder();
                backGroundColor = config.getBackgroundColorForUnOrder();
            }

            if (TextUtils.isEmpty(text)) {
                hideTrafficTip();
            } else {
                // A missing background color falls back to a fixed default; text color falls back
                // to FFFFFF.
                if (TextUtils.isEmpty(backGroundColor)) {
                    backGroundColor = "ff9d2a";
                }

                RoundRectDrawable drawable = new RoundRectDrawable(backGroundColor);
                trafficTipView.setBackgroundDrawable(drawable);

                trafficTipView.setText(text);
                if (!TextUtils.isEmpty(textColor)) {
                    try {
                        trafficTipView.setTextColor(Color.parseColor('#' + textColor));
                    } catch (Exception e) {
                        trafficTipView.setTextColor(Color.parseColor('#' + "FFFFFF"));
                    }
                } else {
                    trafficTipView.setTextColor(Color.parseColor('#' + "FFFFFF"));
                }

                showTrafficTip();
            }
        }
    }

    /**
     * Besides showing the tip, adds the divider as a footer when no footer is shown, the list has
     * no footer view and the last section is not type 4.
     */
    private void showTrafficTip() {
        if (trafficTipView != null) {
            trafficTipView.setVisibility(View.VISIBLE);
        }

        if (!footerShown) {
            // The last section is read as sections.get(size - 1), so this check expects a
            // non-empty sections list.
            if (listView != null && dividerView != null
                    && sections != null
                    && listView.getFooterViewsCount() == 0
                    && sections.get(sections.size() - 1).getType() != 4) {
                listView.addFooterView(dividerView);
                dividerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the tip and removes the divider footer added by showTrafficTip, under the same
     * last-section type rule.
     */
    private void hideTrafficTip() {
        if (trafficTipView != null) {
            trafficTipView.setVisibility(View.GONE);
        }

        // Skipped while the configured footer is shown, so hiding the tip never removes that
        // footer.
        if (!footerShown) {
            if (listView != null && dividerView != null
                    && sections != null
                    && listView.getFooterViewsCount() != 0
                    && sections.get(sections.size() - 1).getType() != 4) {
                listView.removeFooterView(dividerView);
                dividerView.setVisibility(View.GONE);
            }
        }
    }

}
