/*
 * Hosts the order-center flow in one activity, swapping a fragment into R.id.content for each
 * numbered page and setting the title bar to match. On start it opens the page named by the
 * "userType" intent extra, fetches fresh order data, or routes by the stored user status. Each
 * navigate call that changes page pushes a PageEntry, and the back key, back button and
 * attribution label all read the top entry to decide where to go. Custom region and ISP codes in
 * OrderCenterPrefs are cleared on create and destroy, so they last for one activity instance only.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.AppTaskLauncher;
import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.AttributionMapping;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.OrderCheckRequest;
import com.tm.uone.widgets.DataLoadFailureLayout;

import java.util.Map;
import java.util.Stack;

public class BusinessActivity extends BaseActivity {
	/**
	 * Page codes passed to navigate and stored in PageEntry; PAGE_ENTRY has no branch in navigate
	 * and is only used as an origin value.
	 */
	public static final int PAGE_ENTRY = 0;
	public static final int PAGE_LOGIN = 1;
	public static final int PAGE_STATUS = 2;
	public static final int PAGE_ACTION = 3;
	public static final int PAGE_OTHER = 4;
	public static final int PAGE_ATTRIBUTION = 5;  //属地化
	public static final int PAGE_AREA = 6;
	
	private RelativeLayout titleBar;
	private TextView backButton;
	private TextView titleText;
	private TextView attributionView;

	private RelativeLayout progressView;
	private DataLoadFailureLayout failureLayout;
	private Fragment currentFragment;

	private String areaName;

	private OrderCheckRequest loadTask;

	/**
	 * Code-to-name lookups from AttributionMapping, filled in onCreate and read by
	 * resolveAreaName.
	 */
	public Map<String, String> ispNames;
	public Map<String, String> regionNames;

	/**
	 * Only read and written through getBusy and setBusy; nothing in this class acts on it.
	 */
	private boolean busy = false;
	/**
	 * Navigation history: navigate pushes, every back path only peeks, and popPage is the only
	 * method that removes entries.
	 */
	private Stack<PageEntry> pageStack = new Stack<PageEntry>();
	
	/**
	 * Records one page change: pageType holds the page navigated from and backPageType the page
	 * navigated to, so back handling reads them in reverse. Example: navigate(PAGE_ENTRY,
	 * PAGE_LOGIN, null) stores pageType 0 and backPageType 1.
	 */
	public class PageEntry {
		public int pageType;
		public int backPageType;
		public Map<String, Object> args;

		public PageEntry(final int pageType,
				final int backPageType, final Map<String, Object> args) {
			this.pageType = pageType;
			this.backPageType = backPageType;
			this.args = args;
		}
	}

	public void pushPage(final PageEntry entry) {
		pageStack.push(entry);
	}

	/**
	 * Returns null instead of throwing EmptyStackException when no page has been recorded;
	 * peekPage does the same.
	 */
	public PageEntry popPage() {
		if (!pageStack.empty()) {
			return pageStack.pop();
		}
		return null;
	}

	public PageEntry peekPage() {
		if (!pageStack.empty()) {
			return pageStack.peek();
		}
		return null;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);

		// Start without a custom attribution so getAttributionNames falls back to the stored
		// region and ISP codes.
		OrderCenterPrefs.setCustomRegionCode("");
		OrderCenterPrefs.setCustomIspCode("");
		titleBar = (RelativeLayout) findViewById(R.id.login_title_bar);
		backButton = (TextView) findViewById(R.id.login_back);
		titleText = (TextView) findViewById(R.id.titletext_logback);
		attributionView = (TextView) findViewById(R.id.attribution);
		progressView = (RelativeLayout) findViewById(R.id.getorder_progress);
		failureLayout = (DataLoadFailureLayout) findViewById(R.id.getorder_fail_layout);
		// Tapping the failure view retries the order check; a new failure shows this layout again
		// through the onFailure callback.
		failureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				failureLayout.hide();
				progressView.setVisibility(View.VISIBLE);
				loadOrderData();
			}
		});

		titleBar.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		attributionView.setOnClickListener(clickListener);

		final AttributionMapping mappings = AttributionMapping.getMappings(this);
		ispNames = mappings.getIsps();
		regionNames = mappings.getRegions();
		areaName = this.getResources().getString(R.string.unknown_area);

		// A caller-chosen page skips the status check; otherwise data is fetched only when prefs
		// mark it stale, and routing then happens in the request callback.
		final int page = getIntent().getIntExtra("userType", -1);
		if (page != -1) {
			this.navigate(PAGE_ENTRY, page, null);
		} else {
			if (OrderCenterPrefs.isNeedRefresh()) {
				loadOrderData();
			} else {
				routeByUserType(OrderCenterPrefs.getUserStatus());
			}
		}
	}

	// Picks the page to show for the given user status code
	private void routeByUserType(final int status) {
		switch (status) {
		case 0:
			this.navigate(PAGE_ENTRY, PAGE_AREA, null);
			break;
		case 2:
		case 4:
		case 6:
			this.navigate(PAGE_ENTRY, PAGE_STATUS, null);
			break;
		case 3:
		case 5:
			this.navigate(PAGE_ENTRY, PAGE_ACTION, null);
			break;
		default:
			this.navigate(PAGE_ENTRY, PAGE_ACTION, null);
			break;
		}
	}

	/**
	 * Both handlers do nothing until a page has been recorded. Back passes the top entry reversed,
	 * so for entry (0,1) it calls navigateBack(1, 0); the attribution label opens PAGE_ATTRIBUTION
	 * from the page currently shown.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			final PageEntry entry = peekPage();
			if (entry == null)
				return;

			switch (v.getId()) {
			case R.id.login_back:
				navigateBack(entry.backPageType, entry.pageType);
				break;
			case R.id.attribution:
				navigate(entry.backPageType, PAGE_ATTRIBUTION, null);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Works on the fragment manager's back stack, not pageStack: with one or no entries the
	 * activity finishes, otherwise the latest transaction is undone.
	 */
	public void goBack() {
		final FragmentManager fm = this.getFragmentManager();
		final int count = fm.getBackStackEntryCount();
		if (count <= 1) {
			finish();
		} else {
			fm.popBackStack();
		}
	}
	
	/**
	 * Records the move, hides the soft keyboard, builds the fragment and title bar state for
	 * targetPage, then replaces the content view.
	 */
	public void navigate(final int currentPage, final int targetPage, final Map<String, Object> args) {

		// Re-showing the current page adds no history entry.
		if (currentPage != targetPage) {
			pushPage(new PageEntry(currentPage, targetPage, args));
		}
        
		// peekDecorView returns null before the window's views exist, so the keyboard is only
		// hidden when a window token is available.
		View decorView =getWindow().peekDecorView();
		if (null != decorView) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
		}
		if (targetPage == PAGE_LOGIN) {
			currentFragment = new LoginFragment();
			// The login fragment receives all of the activity's launch extras as its arguments.
			if (getIntent() != null) {
				final Bundle extras = getIntent().getExtras();
				if (extras != null) {
					currentFragment.setArguments(extras);
				}
			}
			titleBar.setVisibility(View.VISIBLE);
			attributionView.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(this.getResources().getString(R.string.action_login));
		} else if (targetPage == PAGE_AREA) {
			currentFragment = new NoBusinessFragment();
			titleBar.setVisibility(View.VISIBLE);
			// Without a stored phone number the title area shows the resolved area name in the
			// clickable attribution label; with one, the number itself is the title.
			if (TextUtils.isEmpty(OrderCenterPrefs.getPhoneNum())) {
				titleText.setVisibility(View.GONE);
				attributionView.setVisibility(View.VISIBLE);

				final String[] names = getAttributionNames();
				areaName = resolveAreaName(names[0], names[1]);
				attributionView.setText(areaName);
			} else {
				titleText.setVisibility(View.VISIBLE);
				titleText.setText(OrderCenterPrefs.getPhoneNum());
				attributionView.setVisibility(View.GONE);
			}

		} else if (targetPage == PAGE_STATUS) {
			currentFragment = OrderFragment.getInstance();
			titleBar.setVisibility(View.GONE);
		} else if (targetPage == PAGE_ACTION) {
			currentFragment = new OrderFragment2();
			titleBar.setVisibility(View.GONE);
		} else if (targetPage == PAGE_ATTRIBUTION) {
			// The attribution page receives the area name current at open time under
			// "currentAttributionName".
			currentFragment = new AttributionFragment();
			final String[] names = getAttributionNames();
			areaName = this.resolveAreaName(names[0], names[1]);
			final Bundle b = new Bundle();
			b.putString("currentAttributionName", areaName);
			currentFragment.setArguments(b);
			titleBar.setVisibility(View.GONE);
		}

		// commitAllowingStateLoss lets the replace run even after state has been saved, and any
		// exception is logged instead of crashing the activity.
		try {
			final FragmentTransaction ft = this.getFragmentManager().beginTransaction();
			ft.replace(R.id.content, this.currentFragment);
			ft.commitAllowingStateLoss();
		} catch (final Exception e) {
			CrashLogger.logError("FragmentTransaction", (Object) e.getMessage());
		}
	}
	
	
	/**
	 * Uses the custom pair only when both codes are set; if either is empty both fall back to the
	 * stored codes, so a custom region is never paired with a stored ISP. Result is {region, isp}.
	 */
	public String[] getAttributionNames() {
		String regionCode = OrderCenterPrefs.getCustomRegionCode();
		String ispCode = OrderCenterPrefs.getCustomIspCode();

		if (TextUtils.isEmpty(regionCode) || TextUtils.isEmpty(ispCode)) {
			regionCode = OrderCenterPrefs.getRegionCode();
			ispCode = OrderCenterPrefs.getIspCode();
		}

		final String[] result = { regionCode, ispCode };

		return result;
	}

	/**
	 * Joins the mapped region name and ISP name with no separator; a missing map, an empty code or
	 * a code absent from its map gives the unknown_area string.
	 */
	public String resolveAreaName(final String regionCode, final String ispCode) {
		if (ispNames == null || regionNames == null || TextUtils.isEmpty(regionCode) || TextUtils.isEmpty(ispCode)) {
			return this.getResources().getString(R.string.unknown_area);
		}

		final String regionName = regionNames.get(regionCode);
		final String ispName = ispNames.get(ispCode);

		if (TextUtils.isEmpty(regionName) || TextUtils.isEmpty(ispName)) {
			return this.getResources().getString(R.string.unknown_area);
		} else {
			return regionName + ispName;
		}
	}

	public Map<String, String> getIspNames() {
		return ispNames;
	}

	public Map<String, String> getRegionNames() {
		return regionNames;
	}

	/**
	 * Shows the spinner on a white background, then runs an order check for the stored phone
	 * number. On success the need-refresh flag is cleared and the page is chosen from the user
	 * status read back from prefs, not from the UserInfo argument; on failure the retry layout is
	 * shown.
	 */
	public void loadOrderData() {
		progressView.setVisibility(View.VISIBLE);
		progressView.setBackgroundColor(this.getResources().getColor(R.color.white));
		loadTask = new OrderCheckRequest(OrderCenterPrefs.getPhoneNum(), false);
		loadTask.setCallback(new OrderCheckRequest.OrderCheckCallback() {

			@Override
			public void onUserInfo(final UserInfo userInfo) {
				progressView.setVisibility(View.GONE);
				OrderCenterPrefs.setNeedRefresh(false);

				final int userStatus = OrderCenterPrefs.getUserStatus();
				routeByUserType(userStatus);
			}

			@Override
			public void onFailure(final int errcode, final String errmsg) {
				progressView.setVisibility(View.GONE);
				failureLayout.show(BusinessActivity.this);
			}
		});

		loadTask.executeTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the custom attribution as onCreate does, and cancels an order check that is still
		// running.
		OrderCenterPrefs.setCustomRegionCode("");
		OrderCenterPrefs.setCustomIspCode("");
		if (loadTask != null && !loadTask.isCancelled()) {
			loadTask.cancel(true);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		View view= getWindow().peekDecorView();
		if (null != view) {
		InputMethodManager inputMethodManager =
		(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After an immediate unsubscribe by a logged-in user, reloads order data once and resets
		// the flag so later resumes skip this.
		if (OrderCenterPrefs.isUnsubscribeImmediately() && UserInfo.isLogin()) {
			failureLayout.hide();
			loadOrderData();
			AppTaskLauncher.checkBrowserUpdate();
			OrderCenterPrefs.setUnsubscribeImmediately(false);
		} 
	}
	
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Back with history follows the top entry in reverse, as the back button does, and is
		// consumed; with no history the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final PageEntry entry = peekPage();
			if (entry == null) {
				return super.onKeyDown(keyCode, event);
			} else {
				navigateBack(entry.backPageType, entry.pageType);
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Lets a fragment run the title bar's back handling as if the button were tapped.
	 */
	public void triggerBackClick() {
		if (backButton != null) {
			backButton.performClick();
		}
	}

	public void triggerAttributionClick() {
		if (attributionView != null) {
			attributionView.performClick();
		}
	}

	public void setTitleBarVisibility(final int visibility) {
		if (titleBar != null) {
			titleBar.setVisibility(visibility);
		}
	}

	public boolean getBusy() {
		return busy;
	}

	public void setBusy(final boolean busy) {
		this.busy = busy;
	}
	
	
	/**
	 * Only three moves stay in the activity: leaving attribution for any page, leaving login for
	 * any page but entry, and leaving action for status; every other case finishes. Example: after
	 * launching with userType 1, back calls navigateBack(1, 0) and the activity finishes.
	 */
	public void navigateBack(final int currentPage, final int targetPage) {   
		if (currentPage == PAGE_ATTRIBUTION) {
			navigate(currentPage, targetPage, null);
		} else if (currentPage == PAGE_LOGIN && targetPage != PAGE_ENTRY) {
			navigate(currentPage, targetPage, null);
		} else if (currentPage == PAGE_ACTION && targetPage == PAGE_STATUS) {
			navigate(currentPage, targetPage, null);
		} else {
			finish();
		}
	}

	/**
	 * Goes to the origin of the top entry, pushing a new entry in reverse; finishes when there is
	 * no history.
	 */
	public void goToPreviousPage() {
		final PageEntry entry = peekPage();   
		if (entry != null) {
			navigate(entry.backPageType, entry.pageType, null);
		} else {
			finish();
		}
	}

	/**
	 * Like goToPreviousPage, but the caller names the page being left, which becomes the new
	 * entry's origin.
	 */
	public void goBackTo(final int pageToBack) {
		final PageEntry entry = peekPage();
		if (entry != null) {
			navigate(pageToBack, entry.pageType, null);
		} else {
			finish();
		}
	}
}
