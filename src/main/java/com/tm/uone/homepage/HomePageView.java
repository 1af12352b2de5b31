/*
 * Holds a ViewPager with a fixed home tab and, when configured, a second discovery or channel tab,
 * and routes a unit's link from those pages. initViews builds the HomePageController and
 * DiscoveryPanel views once, then refreshTabs rebuilds the page list and re-attaches the page
 * listener. The openApp methods record analytics events, mostly with a SOURCE_ code, set
 * webviewType, then openUrl sends http links to the BrowserController and other links to
 * UrlRouter. Lifecycle and editing calls are passed on to the two panels. Which view fills the
 * second page is decided each time it is instantiated, from channelMustDisplay, the channel count
 * and the panel's state.
 */
package com.tm.uone.homepage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.tm.uone.BrowserActivity;
import com.tm.uone.BrowserController;
import com.tm.uone.R;
import com.tm.uone.database.ChannelDao;
import com.tm.uone.entity.HomepageUnit;
import com.tm.uone.entity.NewHomePageUnit;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.log.LogManager;
import com.tm.uone.popwindow.PopWindowManager;
import com.tm.uone.popwindow.UrlRouter;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.widgets.FavoritePopup;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页显示总控件，包含首页和频道两部分
 * 
 */
public class HomePageView extends LinearLayout {

	private Context context;
	/**
	 * Set only by the two-argument constructor; the layout constructors leave it null, so openUrl
	 * then loads nothing in the browser.
	 */
	private BrowserController browserController;

	// 首页元素
	private View homeViewPage;
	private HomePageController homeView;

	// 频道元素
	private View channelViewPage;
	private DiscoveryPanel channelView;

	private ViewPager viewPager;
	private HomePageAdapter pagerAdapter;
	/**
	 * TAB_ value for each pager position; refreshTabs always puts TAB_HOME first, so position 0 is
	 * always the home page.
	 */
	private ArrayList<Integer> pageTypes = new ArrayList<Integer>(); // tab支持的类型

	public static final int TAB_HOME = 0;
	public static final int TAB_DISCOVERY = 1;
	/**
	 * TAB_DISCOVERY and TAB_CHANNEL both equal 1 and name the same second page.
	 */
	public static final int TAB_CHANNEL = 1;
	// 最多的item数量
	public final static int TAB_MAX = 2;

	/**
	 * Origin codes passed to LogManager.recordStatistic; CustomHotAppsActivity reports
	 * SOURCE_CUSTOM_APP.
	 */
	public final static int SOURCE_CAROUSEL = 1;
	public final static int SOURCE_TAG = 2;
	public final static int SOURCE_FUNCTION = 3;
	public final static int SOURCE_HOME = 4;
	public final static int SOURCE_DISCOVERY = 5;
	public final static int SOURCE_SEARCH = 6;
	public final static int SOURCE_CUSTOM_APP = 7;
	public final static int SOURCE_RESERVED = 8;

	// 打开网页的来源：1-首页，2-发现页
	private int webviewType = 1;

	/**
	 * True when the last instantiation of the second page used the discovery sub page rather than
	 * the main channel view.
	 */
	private boolean channelShown = false;

	/**
	 * One-shot request for the sub page; the adapter clears it once the sub page is actually used.
	 */
	private boolean channelMustDisplay = false;

	public HomePageView(Context context, BrowserController controller) {
		super(context);

		// Must be set before initViews, because HomePageController receives the controller when it
		// is constructed there.
		browserController = controller;
		// 初始配置
		initViews(context);
	}

	public HomePageView(Context context, AttributeSet attrs) {
		// 在布局中使用时调用此函数
		super(context, attrs);
		initViews(context);
	}

	public HomePageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	/**
	 * 是否是当前首页卡选中的tab
	 */
	public boolean isHomeTabSelected() {
		return viewPager != null && viewPager.getCurrentItem() == 0;
	}

	private void initViews(Context ctx) {
		context = ctx;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and added with addView only after the pager has its adapter.
		View v = inflater.inflate(R.layout.homepage, null, true);

		viewPager = (ViewPager) v.findViewById(R.id.home_viewpager);

		homeView = new HomePageController(context, browserController, this);
		homeViewPage = homeView.createView(context);

		channelView = new DiscoveryPanel(context, this);
		channelViewPage = channelView.createView();

		refreshTabs();

		addView(v);
	}

	/**
	 * 刷新首页tab内容
	 */
	public void refreshTabs() {
		// 首页固定加载，发现页按配置加载
		pageTypes.clear();
		pageTypes.add(TAB_HOME);

		if (HomePageContentManager.getInstance(context).getDisplayDiscover() == 1) {
			pageTypes.add(TAB_DISCOVERY);
		}

		if (pagerAdapter == null) {
			pagerAdapter = new HomePageAdapter();
			viewPager.setAdapter(pagerAdapter);
		} else {
			pagerAdapter.notifyDataSetChanged();
		}

		viewPager.clearOnPageChangeListeners();
		addPageChangeListener();
	}

	public void setCurrentItem(int index) {
		// Indexes past the current page count are ignored, e.g. index 1 when only the home tab
		// exists.
		if ((null != viewPager) && null != pageTypes
				&& index < pageTypes.size()) {
			viewPager.setCurrentItem(index);
		}
	}

	public int getCurrentIndex() {
		return viewPager != null ? viewPager.getCurrentItem() : 0;
	}

	public void switchToPage(int index) {
		setCurrentItem(index);
	}

	public void setOnPageChangeListener(
			ViewPager.OnPageChangeListener onPageChangeListener) {
		viewPager.addOnPageChangeListener(onPageChangeListener);
	}

	public void addPageChangeListener() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {

				// Casts the context to BrowserActivity, so this view only works inside that
				// activity; the home icon is updated while position 0 is in view and reset for the
				// other page.
				if (!((BrowserActivity) context).isFindMoreVisit) {
					if (position == 0) {
						((BrowserActivity) context).updateHomeIcon();
					} else {
						((BrowserActivity) context).resetHomeIcon();
					}
				}
			}

			@Override
			public void onPageSelected(int position) {
				// Selecting home lets the home panel refresh if it needs to; selecting the second
				// page reports a swipe event and resumes the channel panel.
				if (position == 0) {
					onHomeSelected();
				}
				if (position == 1) {
					ThirdPartyStats.reportEvent(context, "ToDiscovery",
							"Name", "首页向左滑");
					if (null != channelView) {
						channelView.resumeFromBackground();
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 首页 - 从APP点击打开应用
	 * 
	 * @param unit
	 */
	public void openAppFromHome(NewHomePageUnit unit) {
		// Sends a WebCP event, records a SOURCE_HOME statistic with the homepage id, marks the
		// page as opened from home (type 1), then routes the link.
		String url = unit.getLinkUrl();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AppName", unit.getCode());
		map.put("Url", url);
		map.put("Title", unit.getName());
		MobclickAgent.onEvent(context, "WebCP", map);
		LogManager
				.getInstance()
				.recordStatistic(unit.getName(), unit.getCode(), url,
						SOURCE_HOME,
						AppPreferences.getHomepageId());
		setmWebviewType(1);
		openUrl(url);

	}

	/**
	 * 分类页面 - 从APP点击打开应用
	 * 
	 * @param unit
	 */
	public void openAppFromCategory(NewHomePageUnit unit) {
		// Unlike the other home-side openers, this one sends only the WebCP event and records no
		// LogManager statistic.
		String url = unit.getLinkUrl();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AppName", unit.getCode());
		map.put("Url", url);
		map.put("Title", unit.getName());
		MobclickAgent.onEvent(context, "WebCP", map);
		setmWebviewType(1);
		openUrl(url);
	}

	/**
	 * 搜索页 - 从APP点击打开应用
	 * 
	 * @param unit
	 */
	public void openAppFromSearch(NewHomePageUnit unit) {
		String url = unit.getLinkUrl();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AppName", unit.getCode());
		map.put("Url", url);
		map.put("Title", unit.getName());
		MobclickAgent.onEvent(context, "WebCP", map);
		LogManager
				.getInstance()
				.recordStatistic(unit.getName(), unit.getCode(), url,
						SOURCE_SEARCH,
						AppPreferences.getHomepageId());
		setmWebviewType(1);
		openUrl(url);
	}

	/**
	 * 打开应用从轮播图应用跳转
	 * 
	 * @param unit
	 */
	public void openAppFromCarousel(NewHomePageUnit unit) {
		String url = unit.getLinkUrl();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AppName", unit.getCode());
		map.put("Url", url);
		map.put("Title", unit.getName());
		MobclickAgent.onEvent(context, "Carousel", map);
		LogManager
				.getInstance()
				.recordStatistic(unit.getName(), unit.getCode(), url,
						SOURCE_CAROUSEL,
						AppPreferences.getHomepageId());
		setmWebviewType(1);
		openUrl(url);
	}

	/**
	 * 通过标签打开网页
	 * 
	 * @param unit
	 */
	public void openAppFromTag(NewHomePageUnit unit) {
		String url = unit.getLinkUrl();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AppName", unit.getCode());
		map.put("Url", url);
		map.put("Title", unit.getName());
		MobclickAgent.onEvent(context, "TagAppEvent", map);
		LogManager
				.getInstance()
				.recordStatistic(unit.getName(), unit.getCode(), url,
						SOURCE_TAG,
						AppPreferences.getHomepageId());
		setmWebviewType(1);
		openUrl(url);
	}

	/**
	 * 通过功能区打开网页
	 * 
	 * @param unit
	 */
	public void openAppFromFunction(NewHomePageUnit unit) {
		String url = unit.getLinkUrl();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AppName", unit.getCode());
		map.put("Url", url);
		map.put("Title", unit.getName());
		MobclickAgent.onEvent(context, "FuntionAppEvent", map);
		LogManager
				.getInstance()
				.recordStatistic(unit.getName(), unit.getCode(), url,
						SOURCE_FUNCTION,
						AppPreferences.getHomepageId());
		setmWebviewType(1);
		openUrl(url);
	}

	/**
	 * 发现页 - 从APP点击打开应用
	 * 
	 * @param unit
	 */
	public void openDiscoveryApp(HomepageUnit unit) {

		// The destination is used first, and the web URL only when the destination is empty; the
		// statistic uses the title as name, the name as code and the discovery layout id, and type
		// 2 marks a discovery origin.
		String url = unit.getDestination();
		if (TextUtils.isEmpty(url)) {
			url = unit.getWebURL();
		}

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("AppName", unit.getName());
		map.put("Url", url);
		map.put("Title", unit.getTitle());
		MobclickAgent.onEvent(context, "DiscoveryAppEvent", map);
		LogManager
				.getInstance()
				.recordStatistic(unit.getTitle(), unit.getName(), url,
						SOURCE_DISCOVERY,
						AppPreferences.getDiscoveryLayoutId());
		setmWebviewType(2);
		openUrl(url);
	}

	private void openUrl(String url) {
		if (TextUtils.isEmpty(url)
				|| !(url.startsWith("http") || url.startsWith("https"))) {
			// 如果链接无效,或者不是http开头，则跳转逻辑交给客户端处理
			UrlRouter.handleUrl(context, url);
		} else {
			if (browserController != null) {
				browserController.loadUrl(url);
			}
		}
	}

	@Override
	public boolean isShown() {
		// Reports whether the home list is visible, not this view's own visibility.
		return homeView != null ? homeView.isListVisible() : false;
	}

	/**
	 * 重新初始化首页tab内容
	 * */
	public void refreshView(boolean slideDown) {
		
		// With slideDown false the sections and home data are reloaded before the tabs are
		// rebuilt; with true only the tabs and the home adapter are refreshed.
		CrashLogger.logError("tag", (Object) "refreshView!");

		if (homeView != null) {

			if (!slideDown) {
				HomePageContentManager.getInstance(context).loadSections(false);
				homeView.loadData();
			}

			refreshTabs();
			homeView.reloadAdapter();
		}
	}

	public void refreshHeader() {
		if (homeView != null) {
			homeView.refreshHeaderView();
		}
	}

	public void onStop() {
		if (channelView != null) {
			channelView.showSubPage();
		}
	}

	public void pause() {
		if (homeView != null) {
			homeView.pauseBanners();
		}
	}

	public void resume() {
		if (viewPager != null) {
			// Only the panel on the current page is resumed: position 0 restarts banners and
			// updates the footer, position 1 refreshes the channel page.
			if (viewPager.getCurrentItem() == 0 && homeView != null) {
				homeView.resumeBanners();
				homeView.updateFooter();
			} else if (viewPager.getCurrentItem() == 1 && channelView != null) {
				channelView.refreshCurrentPage();
			}
		}
		PopWindowManager.getInstance().refreshPopups(context);
	}

	public void onPageEvent(int eventID, Map<String, Object> params) {
	}

	public void onHomeSelected() {
		if (homeView == null) {
			return;
		}

		homeView.refreshIfNeeded();
	}

	public BrowserController getmBrowserController() {
		return browserController;
	}

	/**
	 * 设置首页用户中心按钮状态
	 * 
	 * */
	public void setIvUserVisibility(int visibility) {
		if (homeView != null) {
			homeView.setUserCenterVisibility(visibility);
		}
	}

	public void onHomeEditStart() {
		if (homeView != null) {
			homeView.updateApplicationEntry();
		}
	}

	public void onHomeEditEnd() {
		if (homeView != null) {
			homeView.updateFooter();
		}
	}

	public void showWebPopup(HomepageUnit homepageUnit) {
		FavoritePopup popup = new FavoritePopup(context);
		popup.setSourceType(2);
		popup.showPopup(homepageUnit.getWebURL(), homepageUnit.getTitle());
	}

	public void onChannelLoad() {
		if (homeView != null) {
			homeView.updateUserCenterIcon();
		}
	}

	public int getmWebviewType() {
		return webviewType;
	}

	public void setmWebviewType(int webviewType) {
		this.webviewType = webviewType;
	}

	public void setInitApp(boolean isInitApp) {
		this.homeView.setInitializing(isInitApp);
	}

	public void onChannelRefresh() {
		if (null != homeView) {
			homeView.resetFloatViews();
		}
	}

	/**
	 * 获取首页卡片片是否可编辑
	 */
	public boolean getHomeIsEditable() {
		return (homeView != null) ? homeView.isFloatShown() : false;
	}

	public void onChannelPause() {
		if (null != channelView) {
			channelView.reload();
		}
	}

	public boolean isChannelShown() {
		return null != channelView ? channelView.isWebPageType() : false;
	}

	public void notifyPagesChanged() {
		if (null != pagerAdapter) {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 是否显示频道子页
	 */
	public boolean isChannelPageShown() {
		return channelShown;
	}

	public void setChannelPageMustDisplay(boolean must) {
		this.channelMustDisplay = must;
	}

	public void onChannelSelected() {

		// Because item 1 is already not TAB_HOME, this reduces to the pager showing the second
		// page with both pager and channel panel present.
		if ((null != viewPager)
				&& (viewPager.getCurrentItem() != TAB_HOME || null == homeView)
				&& (viewPager.getCurrentItem() == TAB_CHANNEL)
				&& (null != channelView)) {

			// When the sub page is showing, the one-shot flag is set before the panel hides its
			// sub page.
			if (isChannelPageShown()) {
				this.channelMustDisplay = true;
			}
			channelView.hideSubPage();
		}
	}

	/**
	 * getItemPosition returns POSITION_NONE, so every notifyDataSetChanged destroys and
	 * re-instantiates all pages and the second page's view is chosen again.
	 */
	class HomePageAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return pageTypes.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the page view so the same view object can be added again on the next
			// instantiation.
			if (container instanceof ViewPager && object instanceof View) {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View v = null;
			if (pageTypes.get(position) == TAB_HOME) {
				v = homeViewPage;
			} else {

				long cnt = ChannelDao.getInstance().countChannels();
				// The sub page is used when the channel is in web-page mode with zero stored
				// channels, or when forced; e.g. forced with a discovery page present gives the
				// sub page and clears the flag, while a missing discovery page falls back to the
				// main channel view.
				if (((isChannelShown()) && cnt == 0) || channelMustDisplay) {

					if (channelView.getDiscoveryPage() != null) {
						channelShown = true;
						channelMustDisplay = false;
						v = channelView.getSubPageView();
					} else {
						channelShown = false;
						v = channelViewPage;
					}
				} else {
					channelShown = false;
					v = channelViewPage;
				}
			}

			if (container instanceof ViewPager) {
				((ViewPager) container).addView(v);
			}

			return v;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

}
