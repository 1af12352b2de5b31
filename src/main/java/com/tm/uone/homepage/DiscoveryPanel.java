/*
 * Builds the discovery tab: a row of title tabs over a ViewPager, filled from a
 * DiscoverPageRequest reply. The reply's page type selects a mode: category mode gives each tab a
 * pull-to-refresh list of HomepageUnit items, while web mode gives each tab a frame into which one
 * shared BrowserWebView is moved on selection to load that channel's URL. Both modes fill
 * categoryTitles and selectedIndex before setupPager builds the tabs and adapter. Web-mode
 * channels are stored in ChannelDao, and edits from the channel manage view return through
 * messageHandler and refreshChannelsIfNeeded. The tab row slides out and back on web view scroll
 * signals and on swipes.
 */
package com.tm.uone.homepage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.baseclass.FrameLayoutBase;
import com.tm.uone.config.AppPreferences;
import com.tm.uone.database.ChannelDao;
import com.tm.uone.entity.ChannelpageUnit;
import com.tm.uone.entity.DiscoveryPage;
import com.tm.uone.entity.DiscoveryPageCategory;
import com.tm.uone.entity.DiscoveryPageList;
import com.tm.uone.entity.HomepageUnit;
import com.tm.uone.entity.PageTypeData;
import com.tm.uone.entity.WebDiscoverypage;
import com.tm.uone.log.LogManager;
import com.tm.uone.request.DiscoverPageRequest;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.DataLoadFailureLayout;
import com.tm.uone.widgets.pulltorefreshview.PullToRefreshBase;
import com.tm.uone.widgets.pulltorefreshview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscoveryPanel {
	private static final int PAGE_TYPE_CATEGORY = 1;
	/**
	 * Above this many tabs each tab gets a quarter of the screen width and the strip scrolls; at
	 * or below it the tabs share the full width.
	 */
	private static final int MAX_VISIBLE_TABS = 4;
	private static final int PAGE_TYPE_WEB = 2;
	
	private Context context;
	private ViewPager viewPager;
	private LinearLayout titleLayout;
	private RelativeLayout titleTabLayout;
	private RelativeLayout titleRightLayout;
	private HorizontalScrollView titleScrollView;
	private RelativeLayout loadingErrorLayout;
	private ChannelManageView subPageView;
	
	private DataLoadFailureLayout dataLoadFailureLayout;
	private ProgressBar progressBar;
	private ImageView channelManageView;
	private ImageView channelUnusedView;

	private HomepageAdapter listAdapter;
	private LayoutInflater layoutInflater;
	
	/**
	 * Channels shown as tabs in web mode, index-aligned with categoryTitles; setupTitleTabs and
	 * onPageSelected read them by tab position, so both lists must keep the same order and length.
	 */
	private List<ChannelpageUnit> channelUnits;
	private DiscoveryPage discoveryPage;
	private DiscoveryPagerAdapter pagerAdapter;

	/**
	 * Height of the title row in pixels, computed from titleHeightDp in createView and set to 0
	 * when there are no tabs; the show/hide animations size the row as translation plus this
	 * value.
	 */
	private int titleHeight;
	/**
	 * The pager adapter holds a reference to this same list, so clearing and refilling it here
	 * changes what the pager reports once notifyDataSetChanged is called.
	 */
	private List<String> categoryTitles = new ArrayList<String>();
	/**
	 * Category mode only: list items per category, keyed by category title; instantiateItem looks
	 * each page up by its tab title.
	 */
	private Map<String, List<HomepageUnit>> categoryPages = new HashMap<String, List<HomepageUnit>>();
	/**
	 * Tab to show after the next pager setup; reset to 0 before each load, then moved by a match
	 * on currentCode or by a saved click position.
	 */
	private int selectedIndex = 0;
	/**
	 * Code of the last selected tab: the channel code in web mode, the title text in category
	 * mode. It outlives reloads so the same tab can be selected again, and it is sent to
	 * ChannelActivity as "comefrom".
	 */
	private String currentCode = "";
	private int pageType = 0;
	
	private int currentPosition = 0;
	
	/**
	 * animating is true while a show/hide animation runs; titleShown records the end state.
	 * Together they stop a second animation from starting over a running one or repeating the
	 * current state.
	 */
	private boolean animating = false;
	private boolean titleShown = true;
	/**
	 * When true, the web-mode frame built for selectedIndex triggers onPageSelected itself so the
	 * shared web view is attached and loads; it is cleared after one use and set again by
	 * resumeFromBackground and refreshChannels.
	 */
	private boolean needsRefresh = true;
	private int titleHeightDp = 48;
	
	/**
	 * The one web view shared by all web-mode pages; onPageSelected moves it into the selected
	 * page's frame.
	 */
	private BrowserWebView discoveryFragment;
	public DiscoveryPanel(Context context, HomePageView homePageView){
		this.context = context;
		this.homePageView = homePageView;
	}
	
	/**
	 * Used to post scrollRunnable so the tab strip scrolls after the current page-change callback
	 * has returned.
	 */
	Handler handler = new Handler();
	private Runnable pageRunnable = new Runnable() {

        @Override
        public void run() {
        	setupPager();
        }
    };
    
	/**
	 * Highlights the selected tab and, when there are more tabs than fit, scrolls the strip; tabs
	 * 0 and 1 scroll it back to the start.
	 */
	private Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
        	updateTitleColors(currentPosition);
        	int count = pagerAdapter.getCount();
        	if(count > MAX_VISIBLE_TABS && currentPosition < count){
        		if(currentPosition < 2){
            		titleScrollView.smoothScrollTo(0, 0);
            	}else{
            		// keep the selected tab in the third visible slot
            		int offset = 0;
            		if(currentPosition > 0){
            			// Example with a 1080px screen and 6 tabs: each tab is 270px after a 16px
            			// left margin, so tab 5 ends at 1636 and tab 2 at 826; scrolling to 810
            			// puts tab 5 where tab 2 sits unscrolled.
            			offset = titleLayout.getChildAt(currentPosition).getRight() - titleLayout.getChildAt(2).getRight();
            		}
            		titleScrollView.smoothScrollTo(offset, 0);
            	}
        		
        	}
        }
    };

	/**
	 * Views must be bound before loadDiscoveryPage runs, since it hides channelManageView at once.
	 * The loading layout and spinner stay visible until the request reports back through its
	 * listener.
	 */
	public View createView(){
		layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = layoutInflater.inflate(R.layout.fragment_discoverypage, null, true);
		viewPager = (ViewPager)rootView.findViewById(R.id.discovery_viewpager);
		titleLayout = (LinearLayout)rootView.findViewById(R.id.ll_discovery_title);
		titleTabLayout = (RelativeLayout)rootView.findViewById(R.id.rl_titletab);
		titleRightLayout = (RelativeLayout)rootView.findViewById(R.id.rl_title_right);
		channelUnusedView=(ImageView)rootView.findViewById(R.id.channel_unused);
		channelManageView = (ImageView)rootView.findViewById(R.id.channel_manage);
		// Opens the channel manager with the current DiscoveryPage and selected code; the first
		// click also hides the unused-channel badge and clears its preference flag, which
		// setupTitleTabs checks before showing the badge again.
		titleRightLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(AppPreferences.isFirstClickChannel()){
					channelUnusedView.setVisibility(View.GONE);
					AppPreferences.setFirstClickChannel(false);
				}
				Intent intent = new Intent(context, ChannelActivity.class);
	            Bundle bundle = new Bundle();
	            bundle.putSerializable("data", discoveryPage);
	            bundle.putString("comefrom", currentCode);
	            intent.putExtras(bundle);
	            context.startActivity(intent);
				
			}
		});
		titleScrollView = (HorizontalScrollView)rootView.findViewById(R.id.hs_discovery_title);
		loadingErrorLayout = (RelativeLayout)rootView.findViewById(R.id.loading_error);
		progressBar = (ProgressBar)rootView.findViewById(R.id.common_progress);
		dataLoadFailureLayout = (DataLoadFailureLayout)rootView.findViewById(R.id.common_getfail_layout);
		// Retry hides the failure view, shows the spinner and repeats the whole request.
		dataLoadFailureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				dataLoadFailureLayout.hideFailure();
				progressBar.setVisibility(View.VISIBLE);
				loadDiscoveryPage();
			}
		});
		loadDiscoveryPage();
		loadingErrorLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		titleHeight = AppUtils.dpToPx(context, titleHeightDp);
		return rootView;
	}

	/**
	 * Keeps only categories that have at least one list item, so every title has pages under the
	 * same key. selectedIndex moves to the kept category whose title equals currentCode; if none
	 * matches it keeps the value the caller set.
	 */
	private void loadCategories(ArrayList<DiscoveryPageCategory> categories){
		if(categories != null && categories.size() > 0){
			categoryTitles.clear();
			categoryPages.clear();
			int count = categories.size();
			for(int i=0; i<count; i++){
				DiscoveryPageCategory category = categories.get(i);
				if(category.getIndexPageList() != null && category.getIndexPageList().size() > 0){
					categoryTitles.add(category.getCategoryTitle());
					categoryPages.put(category.getCategoryTitle(), category.getIndexPageList());
					if(currentCode.equals(category.getCategoryTitle())){
						selectedIndex = categoryTitles.size() - 1;
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds tab titles from channel names and picks the selected tab. A saved click position
	 * from AppPreferences wins and is consumed by resetting it to -1; otherwise the channel whose
	 * code equals currentCode is chosen, or 0 if none matches. An empty or null list changes
	 * nothing. Example: codes a, b, c with currentCode "b" and no saved position give
	 * selectedIndex 1.
	 */
	private void loadChannels(List<ChannelpageUnit> unitList){
		if(unitList != null && unitList.size() > 0){
			categoryTitles.clear();
			int i = 0;
			boolean found = false;
			for(ChannelpageUnit unit : unitList){
				categoryTitles.add(unit.getName());
				if(currentCode.equals(unit.getCode())){
					found = true;
					selectedIndex = i;
				}
				i++;
			}
			int position = AppPreferences.getChannelClickPosition();
			if(position != -1){
				selectedIndex = position;
				AppPreferences.setChannelClickPosition(-1);
			}else if(found == false){
				selectedIndex = 0;
			}
		}
	}
	
	/** Each category list gets its own footer: a view can sit in one list only. */
	private ImageView newEmptyImageView() {
		ImageView emptyImageView = new ImageView(context);
		emptyImageView.setImageResource(R.mipmap.discovery_nothing);
		emptyImageView.setPadding(0, 30, 0, 45);
		return emptyImageView;
	}

	/**
	 * Requests the discovery page and rebuilds the panel from the reply. Each successful branch
	 * ends in setupPager or showEmptyState and returns; a null page, an unknown page type or a
	 * category page without lists falls through to the no-data failure view.
	 */
	private void loadDiscoveryPage(){
		channelManageView.setVisibility(View.GONE);
		DiscoverPageRequest request = new DiscoverPageRequest();
		request.setListener(new DiscoverPageRequest.DiscoverPageListener() {
			
			@Override
			public void onSuccess(DiscoveryPage discoveryPage) {
				progressBar.setVisibility(View.GONE);
				if(discoveryPage != null){
					loadingErrorLayout.setVisibility(View.GONE);
					pageType = discoveryPage.getPageType();
					if(pageType == PAGE_TYPE_CATEGORY){
						DiscoveryPageList pageList = discoveryPage.getIndexPages();
						if(pageList != null && pageList.getTypeSortLists() != null 
								&& pageList.getTypeSortLists().size() > 0){
							// Reset before loadCategories so a currentCode match can still move
							// it.
							selectedIndex = 0;
							loadCategories(pageList.getTypeSortLists());
							setupPager();
							return;
						}
					}else if(pageType == PAGE_TYPE_WEB){
						DiscoveryPanel.this.discoveryPage = discoveryPage;
						channelManageView.setVisibility(View.VISIBLE);
						// Once channels have been set up, the list stored in ChannelDao is used
						// instead of the server defaults. If the store is empty the home pager is
						// switched to page 0 and channelUnits keeps whatever it held before, which
						// decides the branch below.
						if(AppPreferences.isChannelUserOperated()){
							List<ChannelpageUnit> units = ChannelDao.getInstance().getChannels();
							if(units != null && units.size() > 0){
								channelUnits = units;
							}else{
								selectPage(0);
							}
						}else{
							// First run: mark channels as set up, then build the tab list from the
							// server's default categories.
							AppPreferences.setChannelUserOperated(true);
							// Cap on how many flagged default pages become channels; a negative
							// value lifts the cap.
							int num = discoveryPage.getUrlAddNum();
							List<PageTypeData> pageTypeDataList = discoveryPage.getPageTypeData();
							if(pageTypeDataList==null||pageTypeDataList.size()==0){
								loadingErrorLayout.setVisibility(View.VISIBLE);
								dataLoadFailureLayout.showFailure(5, context.getResources().getString(R.string.discovery_nodata));
								return;
							}
							// fallback channels used when no default channel was picked
							List<ChannelpageUnit> defaultChannelUnits = new ArrayList<ChannelpageUnit>();
							for(PageTypeData pageTypeData : pageTypeDataList){
								int typeDefault = pageTypeData.getDefaultType();
								String category = pageTypeData.getName();
								String code = pageTypeData.getCode();
								List<WebDiscoverypage> pages = pageTypeData.getDiscoverUrlPages();
								if(pages != null && pages.size() > 0){
									for(int i = 0; i < pages.size(); i++){
										WebDiscoverypage page = pages.get(i);
										if(TextUtils.isEmpty(page.getUrl())){
											continue;
										}
										
										ChannelpageUnit unit = new ChannelpageUnit();
										unit.setIsDefault(page.getIsDefault());
										unit.setName(page.getName());
										unit.setCode(page.getCode());
										unit.setUrl(page.getUrl());
										unit.setIsDefaultCategory(typeDefault);
										unit.setCategaryName(category);
										unit.setCategaryCode(code);
										
										// Only pages from categories with defaultType 1 are
										// considered. Flagged pages are added until channelUnits
										// reaches num; the rest become fallbacks only while
										// channelUnits is still empty. Example: num 3 with five
										// flagged pages keeps the first three; num 0 sends every
										// page to the fallbacks.
										if(typeDefault == 1){
											if(channelUnits == null){
												channelUnits = new ArrayList<ChannelpageUnit>();
											}
											if(page.getIsDefault() == 1 && (num < 0 || (num >= 0 && channelUnits.size() < num))){
												channelUnits.add(unit);
											}else if(channelUnits.size() == 0){
												defaultChannelUnits.add(unit);
											}
										}
									}
								}
							}
							// When no page qualified directly, the first ten fallbacks become the
							// channels.
							if((channelUnits == null || channelUnits.size() == 0) 
									&& (defaultChannelUnits != null && defaultChannelUnits.size() > 0)){
								int count = Math.min(defaultChannelUnits.size(), 10);
								for(int i=0; i<count; i++){
									ChannelpageUnit unit = defaultChannelUnits.get(i);
									if(channelUnits == null){
										channelUnits = new ArrayList<ChannelpageUnit>();
									}
									channelUnits.add(unit);
								}
							}
						}
						
						// The final list is saved through ChannelDao so later launches and the
						// channel manager read the same channels; an empty result clears the store
						// and asks the home view to rebuild its pages.
						if(channelUnits != null && channelUnits.size() > 0){
							selectedIndex = 0;
							loadChannels(channelUnits);
							ChannelDao.getInstance().replaceChannels(channelUnits);
							setupPager();
							return;
						}else{
							ChannelDao.getInstance().clearChannels();
							showEmptyState();
							return;
						}
					}
				}
				loadingErrorLayout.setVisibility(View.VISIBLE);
				dataLoadFailureLayout.showFailure(5, context.getResources().getString(R.string.discovery_nodata));
			}
			@Override
			public void onError(int status, String msg) {
				progressBar.setVisibility(View.GONE);
				loadingErrorLayout.setVisibility(View.VISIBLE);
				loadingErrorLayout.bringToFront();
				dataLoadFailureLayout.showFailure(status, context.getResources().getString(R.string.discovery_nodata));
			}
		});
		request.sendRequest();
	}
	
	/**
	 * Builds the tabs first, then a fresh adapter for the current mode. Listeners are cleared
	 * before adding so repeated setups leave exactly one page-change listener.
	 */
	private void setupPager(){
		setupTitleTabs();
		
		if(pageType == PAGE_TYPE_CATEGORY){
			pagerAdapter = new DiscoveryPagerAdapter(categoryTitles, categoryPages);
		}else{
			pagerAdapter = new DiscoveryPagerAdapter(categoryTitles);
		}
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(pageChangeListener);
        
        viewPager.setCurrentItem(selectedIndex);
	}
	
	/**
	 * Recreates one TextView tab per title. Width example: a 1080px screen with 3 titles gives
	 * 360px each, with 6 titles 270px each and a scrolling strip. No titles hides the tab row and
	 * zeroes titleHeight, so the show/hide animations size the row by translation alone.
	 */
	private void setupTitleTabs(){
		
		int screenWidth = BrowserUtils.getScreenWidth(context);
		int titleCount = categoryTitles.size();
		
		int width = 0;
		if(titleCount > 0 && titleCount <= MAX_VISIBLE_TABS){
			width = screenWidth/titleCount;
		}else if(titleCount > MAX_VISIBLE_TABS){
			width = screenWidth/MAX_VISIBLE_TABS;
		}
		titleLayout.removeAllViews();
		if(titleCount <= 0){
			titleTabLayout.setVisibility(View.GONE);
			titleHeight = 0;
		}else{
			for(int i=0; i<titleCount; i++){
				TextView titleText = new TextView(context);
				LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
		        if(i == 0){
		        	titleLayoutParams.leftMargin = 16;
		        }
		        if(i == titleCount-1){
		        	titleLayoutParams.rightMargin = isWebPageType() ? 48 : 16;
		        }
		        titleText.setSingleLine();
		        titleText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		        titleText.setLayoutParams(titleLayoutParams);
		        titleText.setGravity(Gravity.CENTER);
		        titleText.setText(categoryTitles.get(i));
		        if(i == 0){
		        	titleText.setTextColor(context.getResources().getColor(R.color.homepage_discovery_titletext_sel));
		        }else{
		        	titleText.setTextColor(context.getResources().getColor(R.color.homepage_discovery_titletext_normal));
		        }
		        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		        // The tag holds the tab index for the click handler; in web mode a second tag
		        // holds the channel code that updateTitleColors copies into currentCode. This
		        // needs channelUnits to be at least as long as categoryTitles.
		        titleText.setTag(i);
		        if(isWebPageType()){
		        	titleText.setTag(R.id.channel_code, channelUnits.get(i).getCode());
		        }
		        // Click highlights the tab, switches the pager page, then sends a stats event with
		        // the channel's details in web mode or the category title in category mode.
		        titleText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Object obj = v.getTag();
						int position = ((Integer) obj).intValue();
						
						updateTitleColors(position);
						
						if(viewPager != null){
			    			viewPager.setCurrentItem(position);
			    		}
						if(pageType == PAGE_TYPE_WEB){
							if(channelUnits != null && channelUnits.size() > position){
								ChannelpageUnit unit = channelUnits.get(position);
								ThirdPartyStats.onEventWithAttributes(context, 
										"FindH5", 
										"AppName", unit.getCode(), 
										"Url", unit.getUrl(), 
										"Title", unit.getName());
							}
						}else if(pageType == PAGE_TYPE_CATEGORY){
							if(v instanceof TextView){
								CharSequence categoryName = ((TextView)v).getText();
								if(categoryName != null){
									ThirdPartyStats.onEvent(context, "DiscoveryCategory", categoryName.toString());
								}
							}
						}
					}
				});
		        titleLayout.addView(titleText);
			}
		}
		// The unused-channel badge appears only in web mode and only until the channel button has
		// been clicked once.
		if(isWebPageType()){
			if(AppPreferences.isFirstClickChannel()){
				channelUnusedView.setVisibility(View.VISIBLE);
			}else{
				channelUnusedView.setVisibility(View.GONE);
			}
			
		}else {
			channelUnusedView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Colors the tab at position as selected and the others as normal, and stores its code or
	 * title in currentCode. A position at or past the tab count changes nothing.
	 */
	private void updateTitleColors(int position){
		if(titleLayout != null){
			int titleCount = titleLayout.getChildCount();
			if(titleCount > position){  
        		for(int i=0; i<titleCount; i++){
        			   TextView textView = (TextView)titleLayout.getChildAt(i);
			           if(position == i){
			        	   textView.setTextColor(context.getResources().getColor(R.color.homepage_discovery_titletext_sel));
			        	   if(isWebPageType()){
			        		   currentCode = (String)textView.getTag(R.id.channel_code);
			        	   }else{
			        		   currentCode = textView.getText().toString();
			        	   }
			           }else{
			        	   textView.setTextColor(context.getResources().getColor(R.color.homepage_discovery_titletext_normal));
			           }
			     }
			}
		}
	}
	
	/**
	 * Only web mode has a page to reload, which is the shared web view.
	 */
	public void reload(){
		if(pageType == PAGE_TYPE_WEB && discoveryFragment != null){
			discoveryFragment.reload();
		}
	}
	
	public boolean isWebPageType(){
		return pageType == PAGE_TYPE_WEB;
	}
	
	/**
	 * Slides the row back to translationY 0 while growing its height to titleHeight; hideTitleBar
	 * runs the reverse.
	 */
	public void showTitleBar() {
		if(titleTabLayout != null){
			ObjectAnimator anim = ObjectAnimator.ofFloat(titleTabLayout, "translationY",
					0f);
			anim.setDuration(500);
			anim.setInterpolator(new DecelerateInterpolator(2));
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if(titleTabLayout != null){
						float value = (Float) animation.getAnimatedValue();
						ViewGroup.LayoutParams params = titleTabLayout.getLayoutParams();
						// Height follows the translation: at -titleHeight the row is 0 high, at 0
						// it is full height. With titleHeight 144px, a translation of -72 gives
						// 72px.
						params.height = (int) value + titleHeight;
						titleTabLayout.requestLayout();
					}
				}
			});
			anim.addListener(new AnimatorListenerAdapter() {
				
				public void onAnimationStart(Animator animation) {
					animating = true;
					super.onAnimationStart(animation);
				}

				public void onAnimationEnd(Animator animation) {
					animating = false;
					titleShown = true;
					super.onAnimationEnd(animation);
				}
			});
			anim.start();
		}
	}

	public void hideTitleBar() {
		if(titleTabLayout != null){
			// Target -titleHeight moves the row fully out; since height is translation plus
			// titleHeight, it ends 0 high.
			ObjectAnimator anim = ObjectAnimator.ofFloat(titleTabLayout, "translationY",
					-titleHeight);
			anim.setDuration(500);
			anim.setInterpolator(new AccelerateInterpolator(2));
			anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					if(titleTabLayout != null){
						float value = (Float) animation.getAnimatedValue();
						ViewGroup.LayoutParams params = titleTabLayout.getLayoutParams();
						params.height = (int) value + titleHeight;
						titleTabLayout.requestLayout();
					}
				}
			});
			anim.addListener(new AnimatorListenerAdapter() {

				public void onAnimationStart(Animator animation) {
					animating = true;
					super.onAnimationStart(animation);
				}

				public void onAnimationEnd(Animator animation) {
					animating = false;
					titleShown = false;
					super.onAnimationEnd(animation);
				}
			});
			anim.start();
		}
	}

	/**
	 * Refreshes the list on the current page; only category pages register a list adapter, so web
	 * pages find null. Pending channel edits are then applied.
	 */
	public void refreshCurrentPage(){
		if(pagerAdapter != null && pagerAdapter.getListAdapter(viewPager.getCurrentItem()) != null){
			pagerAdapter.getListAdapter(viewPager.getCurrentItem()).notifyDataSetChanged();
		}
		refreshChannelsIfNeeded();
	}
	
	/**
	 * Runs only while BrowserApp reports initialized and clears that flag, so each such resume
	 * reloads once. needsRefresh makes the rebuilt selected frame reattach the web view, whose
	 * loading layout shows meanwhile.
	 */
	public void resumeFromBackground(){
		if(BrowserApp.isInitialized()){
			needsRefresh = true;
			if(discoveryFragment != null){
				discoveryFragment.showLoadingLayout();
			}
			loadDiscoveryPage();
			BrowserApp.setInitialized(false);
		}
	}
	
	public DiscoveryPage getDiscoveryPage() {
		return discoveryPage;
	}

	/**
	 * Switches the outer home pager, marking BrowserApp as updated first.
	 */
	public void selectPage(int position){
		if(homePageView != null){
			BrowserApp.setUpdated(true);
			homePageView.setCurrentItem(position);
		}
	}
	
	/**
	 * Rebuilds tabs and pages from the channels stored in ChannelDao and does nothing when the
	 * store is empty. Notifying an existing adapter makes the pager consult getItemPosition for
	 * each page, and needsRefresh makes the frame built at selectedIndex load its channel.
	 */
	public void refreshChannels(){
		List<ChannelpageUnit> units = ChannelDao.getInstance().getChannels();
		if(units != null && units.size() > 0){
			dataLoadFailureLayout.hideFailure();
			loadingErrorLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
			viewPager.bringToFront();
			channelUnits = units;
			loadChannels(channelUnits);
			
			needsRefresh = true;
			
			setupTitleTabs();
			updateTitleColors(selectedIndex);
			if(pagerAdapter != null){
				pagerAdapter.notifyDataSetChanged();
			}else{
				pagerAdapter = new DiscoveryPagerAdapter(categoryTitles);
				viewPager.setAdapter(pagerAdapter);
				viewPager.clearOnPageChangeListeners();
				viewPager.addOnPageChangeListener(pageChangeListener);
			}
			viewPager.setCurrentItem(selectedIndex);
		}
	}
	
	/**
	 * Applies channel edits only in web mode and only when ChannelDao reports a change. While the
	 * channel page is shown, only the manage view refreshes and the change flag stays set, so a
	 * later call still applies it to the tabs; otherwise the tabs are rebuilt, or the home view is
	 * emptied and switched to page 0, and the flag is cleared.
	 */
	public void refreshChannelsIfNeeded(){
		if(isWebPageType() && ChannelDao.getInstance().isChanged()){
			if(homePageView.isChannelPageShown()){
				homePageView.setChannelPageMustDisplay(false);
				if(subPageView != null){
					subPageView.refresh();
				}
			}else{
				List<ChannelpageUnit> units = ChannelDao.getInstance().getChannels();
				if(units != null && units.size()>0){
					refreshChannels();
				}else{
					showEmptyState();
					selectPage(0);
				}
				ChannelDao.getInstance().setChanged(false);
			}
		}
	}
	
	/**
	 * Asks the home view to rebuild its page set, as done when no channels remain.
	 */
	public void showEmptyState(){
		if(homePageView != null){
			homePageView.notifyPagesChanged();
		}
	}
	
	public void hideSubPage(){
		if(subPageView != null){
			subPageView.onPause();
		}
	}
	
	public void showSubPage(){
		if(subPageView != null && homePageView.isChannelPageShown()){
			subPageView.exitEditMode();
		}
	}
	
	/**
	 * Creates the channel manage view lazily with messageHandler for its callbacks; on later calls
	 * it refreshes only while the channel page is shown and the store has changed.
	 */
	public View getSubPageView(){
		if(subPageView == null){
			subPageView = new ChannelManageView(context, getDiscoveryPage(), messageHandler);
		}else if(homePageView.isChannelPageShown() && ChannelDao.getInstance().isChanged()){
			subPageView.refresh();
		}
		return subPageView.getRootView();
	}
	
	/**
	 * Handles messages sent through the handler given to ChannelManageView: 277 switches the home
	 * pager to page 0; 278 and 279 switch to page 1 and apply channel edits. super.dispatchMessage
	 * still runs afterwards, so message callbacks and handleMessage also see every message.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 277:
				selectPage(0);
				showEmptyState();
				break;
			case 278:
				selectPage(1);
				showEmptyState();
				refreshChannelsIfNeeded();
				break;
			case 279:
				selectPage(1);
				showEmptyState();
				refreshChannelsIfNeeded();
				break;
			}
			super.dispatchMessage(msg);
		}
	};
	
	private HomePageView homePageView;
	
	private  ViewPager.OnPageChangeListener pageChangeListener = new  ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// A swipe brings a hidden title row back.
			if (!titleShown && !animating) {
				showTitleBar();
			}
		}

		@Override
		public void onPageSelected(int position) {
			// currentPosition feeds scrollRunnable, which is posted rather than run directly.
			currentPosition = position;
			handler.post(scrollRunnable);
			if(viewPager != null){
				// Frame ids equal their page index, set in instantiateItem, so this finds the
				// frame of the selected page; only a FrameLayout is handled.
				View selectedView = viewPager.findViewById(position);
				if(selectedView != null && selectedView instanceof FrameLayout){
					// a single web view is shared and moved into the selected page
					if(discoveryFragment == null){
						discoveryFragment = new BrowserWebView(context);
					}
					discoveryFragment.setListener(titleListener);
					// A view can have one parent, so the web view is detached from the previous
					// page's frame before being added here; removeAllViews on that parent also
					// drops anything else it held.
					ViewParent fragmentParent = discoveryFragment.getParent();
					if(fragmentParent != null){
						((ViewGroup) fragmentParent).removeAllViews();
					}
					
					((FrameLayout)selectedView).removeAllViews();
					((FrameLayout)selectedView).addView(discoveryFragment);
					// Loading is skipped when channelUnits is shorter than the tab list; otherwise
					// the channel URL is loaded and the view is logged.
					if(channelUnits!=null && channelUnits.size()>position){
						ChannelpageUnit unit = channelUnits.get(position);
						discoveryFragment.setLoadUrl(unit.getUrl());
						LogManager.getInstance().recordStatistic(unit.getName(), unit.getCode(), unit.getUrl(), 8, AppPreferences.getDiscoveryLayoutId());
					}
				}
			}
		}
	};
	
	/**
	 * The web view asks to show or hide the row; the guards start an animation only when the state
	 * would change and none is running.
	 */
	private BrowserWebView.TitleVisibilityListener titleListener = new BrowserWebView.TitleVisibilityListener() {

		@Override
		public void onShowTitle() {
			if (!titleShown && !animating) {
				showTitleBar();
			}
		}

		@Override
		public void onHideTitle() {
			if (titleShown && !animating) {
				hideTitleBar();
			}
		}
	};
	
	/**
	 * Supplies one page per title: a pull-to-refresh list in category mode, an empty frame that
	 * onPageSelected fills in web mode. Both callers pass categoryTitles itself, so getCount
	 * follows its edits after notifyDataSetChanged.
	 */
	private class DiscoveryPagerAdapter extends PagerAdapter {
		private List<String> titles;
		private Map<String, List<HomepageUnit>> categoryPages;
		private int pagerMode = PAGE_TYPE_WEB;
		
		/**
		 * List adapters by page position, read by refreshCurrentPage; an entry is overwritten when
		 * a page at that position is built again.
		 */
		private SparseArray<HomepageAdapter> pageAdapters = new SparseArray<HomepageAdapter>();
		
		public DiscoveryPagerAdapter(List<String> titles) {
			pagerMode = PAGE_TYPE_WEB;
			this.titles = titles;
		}

		public DiscoveryPagerAdapter(List<String> titles, Map<String, List<HomepageUnit>> categoryPages) {
			pagerMode = PAGE_TYPE_CATEGORY;
			this.titles = titles;
			this.categoryPages = categoryPages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return titles == null ? 0 : titles.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			if (object instanceof View && container instanceof ViewPager) {
				((ViewPager) container).removeView((View) object);
			}
		}

		public HomepageAdapter getListAdapter(int position) {
			return pageAdapters.get(position);
		}
		
		@Override
		public Object instantiateItem(View container, final int position) {
			Object fragmentObject;
			final String pageName = titles.get(position);
			if(pagerMode == PAGE_TYPE_CATEGORY){
				final List<HomepageUnit> units = categoryPages.get(pageName);
				
				PullToRefreshListView listView = new PullToRefreshListView(context, null);
				listView.setScrollingWhileRefreshingEnabled(false);
				listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
				// Pulling down reloads the whole discovery page, not only this list.
				listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
							@Override
							public void onRefresh(PullToRefreshBase<ListView> refreshView) {
								loadDiscoveryPage();
							}
				});
				
				listView.getRefreshableView().addFooterView(newEmptyImageView());
			    listView.getRefreshableView().setDivider(null);
			    listView.getRefreshableView().setVerticalScrollBarEnabled(false);
			    listView.getRefreshableView().setSelector(R.color.transparent);
			    listAdapter = new HomepageAdapter(context, R.layout.startpage_discovery_listview_item, units);
			    listAdapter.setListener(new HomepageAdapter.OnItemActionListener() {
					
					@Override
					public void onItemImageClick(int position, HomepageUnit homepageUnit) {
						// Clicks past the end of the list are ignored.
						if(position < units.size()){
							homePageView.openDiscoveryApp(units.get(position));
						}
					}

					@Override
					public void onFavoriteClick(HomepageUnit homepageUnit) {
						homePageView.showWebPopup(homepageUnit);
					}
					
				});
			    pageAdapters.put(position, listAdapter);
				listView.setAdapter(listAdapter);
				listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
				if(container instanceof ViewPager){
					((ViewPager)container).addView(listView);
				}
				fragmentObject = listView;
			}else{
				FrameLayoutBase frameLayout = new FrameLayoutBase(context);
				// Id and tag let onPageSelected find this frame and let getItemPosition check that
				// it still belongs to the same title.
				frameLayout.setId(position);
				frameLayout.setTag(titles.get(position));
				ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				if(container instanceof ViewPager){
					((ViewPager)container).addView(frameLayout, containerLayoutParams);
				}
				fragmentObject = frameLayout;
				
				// The pager may not report its initial page through onPageSelected, so the frame
				// built at selectedIndex calls it directly; clearing needsRefresh limits this to
				// once per refresh.
				if(needsRefresh && (position == selectedIndex)){
					needsRefresh = false;
					pageChangeListener.onPageSelected(position);
				}
			}
			return fragmentObject;
			
		}

		@Override
		public int getItemPosition(Object object) {
			// only the selected web page whose id and tag still match is kept
			int result = POSITION_NONE;
			View  fragmentView = (View ) object;
			if(fragmentView != null){
				if(isWebPageType()){
				    int fragmentId = fragmentView.getId();
					String fragmentTag = (String)fragmentView.getTag();
					// The range check keeps titles.get valid when selectedIndex lies past a
					// shortened list, in which case every page is rebuilt. Example: a frame with
					// id 2 and tag "News" is kept while selectedIndex is 2 and title 2 is still
					// "News".
					if(selectedIndex >= 0 && selectedIndex <= (titles.size() - 1)){
						if(selectedIndex == fragmentId && titles.get(selectedIndex).equals(fragmentTag)){
							result = POSITION_UNCHANGED;
						}
					}
				}
			}
			return result;
		}
	}
	
}
