/*
 * Shows a list of apps tied to a data package and, depending on appPageType, lets the user browse
 * them, claim some of them, or change an earlier claim. onCreateView reads the arguments and
 * either shows the list it was given, fetches the app list, or fetches package info first and then
 * the app list. Tapping a row's action icon adds or removes the app in both the selectedApps map
 * and the thumbnail strip appImagesLayout, whose child tags are app ids. selectApp and deselectApp
 * keep the two in step. The Get button reads that strip, confirms through dialogs, and sends a
 * bind or subscribe-change request, then moves on to the ordered-app screen. markCollectedApps
 * fills packageAppMap and collectedCount so change mode can mark and compare the apps the user
 * already owns.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.baseclass.WebviewPageActivity;
import com.tm.uone.image.ImageCache;
import com.tm.uone.image.ImageFetcher;
import com.tm.uone.image.ImageResizer;
import com.tm.uone.ordercenter.entity.AppInfo;
import com.tm.uone.ordercenter.entity.OrderPackage;
import com.tm.uone.ordercenter.entity.PackageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.AppListRequest;
import com.tm.uone.ordercenter.request.BindProductsRequest;
import com.tm.uone.ordercenter.request.PackageInfoRequest;
import com.tm.uone.ordercenter.request.SubscribeChangeRequest;
import com.tm.uone.ordercenter.widgets.ConfirmOrderDialog;
import com.tm.uone.ordercenter.widgets.LoadingDialog;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.JsonUtils;
import com.tm.uone.util.NightModeUtils;
import com.tm.uone.util.UoneConstants;
import com.tm.uone.widgets.DataLoadFailureLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds every piece of screen state in fields, because the request callbacks, adapter and click
 * listeners all run later on the same instance and read it from there.
 */
public class AppListFragment extends Fragment {
	/**
	 * Backing list for the adapter; in change mode markCollectedApps reorders it in place before
	 * it is shown.
	 */
	private List<AppInfo> appList = new ArrayList<AppInfo>();

	private PackageInfo packageInfo;
	/**
	 * Package id sent with every list, package-info and claim request; in change mode it is
	 * replaced by the user's first ordered package.
	 */
	private String packageKey = null;
	private Activity activity;
	private ProgressBar progressBar;
	private DataLoadFailureLayout failureLayout;
	private RelativeLayout loadingErrorLayout;
	private ListView listView;
	private LayoutInflater inflater = null;
	/**
	 * Number of leading rows in appList that the user already owns; set by markCollectedApps and
	 * read by the adapter to badge those rows.
	 */
	private int collectedCount = 0;

	private AppListAdapter adapter;

	/**
	 * AppPageType: <br>
	 * 1：Applist <br>
	 * 2：Getapp <br>
	 * 3：changeapp <br>
	 * 4：user order success
	 * */
	private int appPageType;
	private TextView tipTextView;
	private View headTipView;

	/**
	 * App id to app for the current selection; it must hold the same ids as the tags of
	 * appImagesLayout's children.
	 */
	private HashMap<String, AppInfo> selectedApps = new HashMap<String, AppInfo>();

	/**
	 * App id to app for the first package in the stored user info; it stays null until
	 * markCollectedApps finds apps there.
	 */
	private HashMap<String, AppInfo> packageAppMap = null;

	private LinearLayout appImagesLayout;

	private RelativeLayout bottomBarLayout;
	private TextView getButton;

	private AppListRequest appListTask = null;
	private PackageInfoRequest packageInfoTask = null;

	private ImageResizer imageLoader;
	/**
	 * Cap on how many apps can be chosen; taken from the package's available count and then
	 * lowered to the list size by updateTipText.
	 */
	private int maxSelectCount = 5;

	/**
	 * Region and ISP codes from the arguments; loadAppList falls back to the stored prefs when
	 * either one is empty.
	 */
	private String ispCode,regionCode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Caches the host activity because the async callbacks and listeners below use it after
		// this method returns.
		activity = getActivity();
		View rootView = inflater
				.inflate(R.layout.fragment_applist, null);
		this.inflater = inflater;
		
		Bundle bundle = getArguments();
		
		if (bundle != null) {
			packageInfo = (PackageInfo) bundle.getSerializable("packageInfo");
			// Replaces the empty default list with the list from the arguments; modes 1 and 3
			// replace it again when the app list request returns.
			appList    = (List<AppInfo>) bundle.getSerializable("ForceJumpTabApplist");
			appPageType = bundle.getInt("appPageType");
			
			ispCode = bundle.getString("ispCode");
			regionCode = bundle.getString("regionCode");
		}

		if (packageInfo != null) {
			maxSelectCount = packageInfo.getAvailableNum();
			packageKey = packageInfo.getKey();
		}

		// One fetcher serves both the list rows and the selection strip, with the app icon as the
		// placeholder and the shared image cache behind it.
		imageLoader = new ImageFetcher(getActivity(),
				104, 104);
		imageLoader.setLoadingBitmap(UoneConstants.getAppIcon());
		imageLoader.setCache(ImageCache.getInstance());

		// Must run before the branches below, because they use loadingErrorLayout, listView and
		// the tip header that initViews creates.
		initViews(rootView);

		// Mode 1 fetches the app list for the given package. Mode 3 fetches the user's first
		// package and then its list. Every other mode, such as 2 or 4, shows the list passed in
		// the arguments right away.
		if (appPageType == 1) {
			if (activity instanceof AppPageActivity) {
				((AppPageActivity) activity).updateTitle(null, "应用中心");
			}
			loadAppList(packageKey);
		} else if (appPageType == 3) {
			// Change mode ignores the key from the arguments and uses the first package in the
			// stored user info instead.
			packageKey = getFirstPackageId();
			loadPackageInfo(packageKey);
		} else {
			if (activity instanceof AppPageActivity) {
				((AppPageActivity) activity).updateTitle(null, "领取APP");
			}
			loadingErrorLayout.setVisibility(View.GONE);
			updateTipText();
		    adapter = new AppListAdapter(activity,
					R.layout.layout_fragmentorder_applist_item, appList);
			listView.setAdapter(adapter);
		}

		return rootView;
	}

	/**
	 * Returns the id of the first package in the stored user info JSON. It returns null if the
	 * JSON does not parse, the package list is missing or empty, or its first entry is null.
	 */
	private String getFirstPackageId() {
		UserInfo info = JsonUtils.parseObject(OrderCenterPrefs.getUserInfo(),
				UserInfo.class);
		if (info == null)
			return null;
		List<OrderPackage> packages = info.getPackages();
		if (packages == null || packages.size() == 0)
			return null;
		OrderPackage pkg = packages.get(0);
		if (pkg == null)
			return null;
		return pkg.getPackageId();
	}

	/**
	 * Finds the views, wires the retry and Get handlers, and adds a header and a footer to the
	 * list.
	 */
	private void initViews(View rootView) {
		progressBar = (ProgressBar) rootView
				.findViewById(R.id.common_progress);
		failureLayout = (DataLoadFailureLayout) rootView
				.findViewById(R.id.common_getfail_layout);
		loadingErrorLayout = (RelativeLayout) rootView
				.findViewById(R.id.loading_error);
		
		// When the arguments already carry a package and a non-empty list, the loading or error
		// cover is hidden from the start.
		if (packageInfo != null && appList != null && appList.size() > 0) {
			loadingErrorLayout.setVisibility(View.GONE);
		}

		// Retry path: mode 1 reloads the list directly, while every other mode reloads the package
		// info, whose success callback then reloads the list.
		failureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				failureLayout.reset();
				progressBar.setVisibility(View.VISIBLE);
				if (appPageType == 1) {
					loadAppList(packageKey);
				} else {
					loadPackageInfo(packageKey);
				}
			}
		});

		listView = (ListView) rootView
				.findViewById(R.id.product_listview);
		// The header is wrapped in a full-screen-width RelativeLayout with 5dp bottom padding; the
		// tip text starts empty and updateTipText fills it in.
		RelativeLayout layout = new RelativeLayout(activity);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				BrowserUtils.getScreenWidth(activity),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(layoutParams);
		layout.setPadding(0, 0, 0, AppUtils.dpToPx(activity, 5));
		headTipView = inflater.inflate(R.layout.layout_head_tip, layout, false);
		headTipView.setBackgroundResource(R.color.menu_slide_unorder);
		tipTextView = (TextView) headTipView.findViewById(R.id.content);
		tipTextView.setText(null);
		layout.addView(headTipView);
		listView.addHeaderView(layout);

		// Adds a transparent 48dp footer of blank space below the last row.
		TextView footerView = new TextView(activity);
		footerView.setBackgroundColor(activity.getResources().getColor(
				R.color.transparent));
		footerView.setHeight(AppUtils.dpToPx(activity, 48));
		listView.addFooterView(footerView);

		appImagesLayout = (LinearLayout) rootView
				.findViewById(R.id.appimages);

		bottomBarLayout = (RelativeLayout) rootView
				.findViewById(R.id.layout_bottombar);
		// Sets the bar background alpha to 225 of 255. The bar stays invisible until
		// updateBottomBar shows it on the first selection.
		bottomBarLayout.getBackground().setAlpha(225);
		bottomBarLayout.setVisibility(View.INVISIBLE);

		getButton = (TextView) rootView
				.findViewById(R.id.btn_get);
		// Passing true lets onGetClicked ask for confirmation when fewer than maxSelectCount apps
		// are chosen.
		getButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onGetClicked(true);
			}
		});
	}

	/**
	 * Fetches the app list for a package, replacing any request still running. On success it
	 * rebuilds the adapter; on failure it shows either the empty state or the retry view.
	 */
	private void loadAppList(String packageId) {
		// Cancels any earlier request that is still running, so that only the newest one is kept
		// in appListTask.
		if (appListTask != null && !appListTask.isCancelled()) {
			appListTask.cancel(true);
		}

		appListTask = new AppListRequest(
				TextUtils.isEmpty(regionCode) ? OrderCenterPrefs.getRegionCode() : regionCode,
				TextUtils.isEmpty(ispCode) ? OrderCenterPrefs.getIspCode() : ispCode,packageId);
		appListTask.executeTask();
		appListTask.setCallback(new AppListRequest.AppListCallback() {

			@Override
			public void onAppsLoaded(List<AppInfo> appInfos) {
				loadingErrorLayout.setVisibility(View.GONE);
				// A null or empty result shows the no-data message instead of an empty list.
				if (appInfos == null || appInfos.size() <= 0) {
					showEmptyState();
					return;
				}

				// Must run before the adapter is built: in change mode it moves owned apps to the
				// front of appInfos and preselects apps, and getView relies on that order through
				// collectedCount.
				handleLoadedApps(appInfos);
				appList = (ArrayList<AppInfo>) appInfos;
				adapter = new AppListAdapter(activity,
						R.layout.layout_fragmentorder_applist_item, appList);
				listView.setAdapter(adapter);
				// Runs after appList is assigned, because in claim and change modes it lowers
				// maxSelectCount to the list size.
				updateTipText();
			}

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				progressBar.setVisibility(View.GONE);
				// Error code 5 is shown as the empty state; every other code shows the retry view.
				if (errorCode == 5) {
					showEmptyState();
				} else {
					failureLayout.showLoadFailure(activity);
				}
			}
		});
	}

	/**
	 * Fetches package info from the stored region and ISP codes (the argument codes are not used
	 * here). On success it updates the cap and then loads that package's app list.
	 */
	private void loadPackageInfo(final String packageId) {
		if (packageInfoTask != null && !packageInfoTask.isCancelled()) {
			packageInfoTask.cancel(true);
		}

		packageInfoTask = new PackageInfoRequest(
				OrderCenterPrefs.getRegionCode(),
				OrderCenterPrefs.getIspCode(),
				new String[] { packageId });
		packageInfoTask.executeTask();
		packageInfoTask
				.setCallback(new PackageInfoRequest.PackageInfoCallback() {

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						progressBar.setVisibility(View.GONE);
						failureLayout.showLoadFailure(activity);
					}

					@Override
					public void onPackagesLoaded(List<PackageInfo> packages) {
						// Only the first returned package is used, and its available count becomes
						// the cap before the app list is requested with the same id.
						if (packages != null && packages.size() > 0) {
							packageInfo = packages.get(0);
							maxSelectCount = packageInfo.getAvailableNum();
							loadAppList(packageId);
						} else {
							progressBar.setVisibility(View.GONE);
							failureLayout.showLoadFailure(activity);
						}
						return;
					}
				});
	}

	/**
	 * Binds AppInfo rows to the item layout, using the fields packageAppMap, selectedApps,
	 * collectedCount and appPageType to decide each row's badge and action icon.
	 */
	private class AppListAdapter extends ArrayAdapter<AppInfo> {
		int itemLayoutRes;
		Context context;
		List<AppInfo> items = null;

		public AppListAdapter(Context context, int textViewResourceId,
				List<AppInfo> items) {
			super(context, textViewResourceId, items);
			this.itemLayoutRes = textViewResourceId;
			this.context = context;
			this.items = items;
		}

		/**
		 * Caches a row's child views on the row through setTag, so recycled rows skip
		 * findViewById.
		 */
		class ViewHolder {
			ImageView icon;
			TextView title;
			TextView size;
			ImageView actionIcon;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			AppInfo info = items.get(pos);
			ViewHolder holder = null;
			// A new row gets 15dp of horizontal padding; recycled rows keep the padding they were
			// given when first built.
			if (convertView == null) {
				convertView = inflater.inflate(itemLayoutRes,
						null);
				convertView
						.setPadding(AppUtils.dpToPx(activity, 15), 0,
								AppUtils.dpToPx(activity, 15), 0);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_app_icon);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_app_title);
				holder.size = (TextView) convertView
						.findViewById(R.id.tv_total_size);
				holder.actionIcon = (ImageView) convertView
						.findViewById(R.id.iv_action_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			imageLoader.loadImage(info.getIcon(),
					holder.icon);
			holder.title.setText(info.getTitle());
			holder.size.setText(info.getDesc());

			// Browse mode shows a detail arrow. The other modes show a selected or unselected
			// icon, and change mode also shows a collected badge on owned rows.
			if (appPageType == 1) {
				holder.actionIcon.setBackgroundDrawable(activity.getResources()
						.getDrawable(R.drawable.applist_detailicon));
			} else {
				// Owned apps were moved to the front of the list, so for example with
				// collectedCount 2, only rows 0 and 1 get the badge.
				if (appPageType == 3
						&& pos < collectedCount) {
					Drawable drawable = activity.getResources().getDrawable(
							R.mipmap.collected);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					holder.title.setCompoundDrawables(null, null, drawable,
							null);
					holder.title.setCompoundDrawablePadding(5);
				} else {
					// Recycled rows may still carry a badge from an owned app, so the badge is
					// cleared explicitly here.
					holder.title.setCompoundDrawables(null, null, null, null);
				}

				if (selectedApps.containsKey(info.getAppId())) {
					holder.actionIcon.setBackgroundDrawable(activity
							.getResources().getDrawable(R.mipmap.appget));
				} else {
					holder.actionIcon.setBackgroundDrawable(activity
							.getResources().getDrawable(R.mipmap.appunget));
				}
			}

			// Both clickable images carry the row's AppInfo, which itemClickListener reads back
			// through getTag.
			holder.actionIcon.setTag(info);
			holder.actionIcon.setOnClickListener(itemClickListener);
			holder.icon.setTag(info);
			holder.icon.setOnClickListener(itemClickListener);
			return convertView;
		}
	}

	/**
	 * Tapping an icon always opens the detail popup. Tapping the action icon opens the detail
	 * popup in mode 1; in other modes it toggles the app's selection.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_app_icon:
				showAppDetail(v);
				break;
			case R.id.iv_action_icon: {
				if (appPageType == 1) {
					showAppDetail(v);
				} else {
					AppInfo info = ((AppInfo) v.getTag());
					if (selectedApps.containsKey(info.getAppId())) {
						// The icon only changes when the selection really changed, so an add
						// refused by the cap leaves the unselected icon in place.
						if (deselectApp(info)) {
							((ImageView) v).setBackgroundDrawable(activity
									.getResources()
									.getDrawable(R.mipmap.appunget));
						}
					} else {
						if (selectApp(info)) {
							((ImageView) v).setBackgroundDrawable(activity
									.getResources().getDrawable(
											R.mipmap.appget));
						}
					}
				}
				break;
			}
			}
		}
	};

	/**
	 * Adds an app to the selection and the strip, and returns true only when it was really added.
	 * It returns false when the strip is missing, the cap is reached (after a toast), or the app
	 * is already chosen.
	 */
	public boolean selectApp(AppInfo info) {
		boolean result = false;
		if (appImagesLayout != null) {
			int selectedHeight = appImagesLayout.getHeight();
			int count = appImagesLayout.getChildCount();

			// The cap is checked against the strip's child count, so the strip and selectedApps
			// must stay in step.
			if (count >= maxSelectCount) {
				BrowserUtils.showToast(
						activity,
						new StringBuilder("最多只能选择").append(maxSelectCount)
								.append("款APP哦！").toString());
			} else {
				if (!selectedApps.containsKey(info.getAppId())) {
					ImageView item = new ImageView(activity);
					// Each thumbnail is square and 30px smaller than the strip's current height;
					// for example, a 120px strip gives a 90×90 thumbnail.
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							selectedHeight - 30,
							selectedHeight - 30);
					param.gravity = Gravity.CENTER;
					param.bottomMargin = 10;
					param.rightMargin = 0;
					param.topMargin = 10;
					param.leftMargin = 15;

					item.setLayoutParams(param);

					imageLoader.loadImage(info.getIcon(), item);
					// The tag is the app id, which deselectApp uses to find the view and
					// onGetClicked uses to build the id list.
					item.setTag(info.getAppId());
					appImagesLayout.addView(item);
					selectedApps.put(info.getAppId(), info);
					updateBottomBar(View.VISIBLE);

					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Removes an app's thumbnail and map entry, and returns true only when the app was selected.
	 * The bar hides once nothing is left.
	 */
	public boolean deselectApp(AppInfo info) {
		boolean result = false;
		if (appImagesLayout != null) {
			if (selectedApps.containsKey(info.getAppId())) {
				appImagesLayout.removeView(appImagesLayout
						.findViewWithTag(info.getAppId()));
				selectedApps.remove(info.getAppId());

				int count = selectedApps.size();
				if (count <= 0) {
					updateBottomBar(View.GONE);
				} else {
					updateBottomBar(View.VISIBLE);
				}
				result = true;
			}
		}
		return result;
	}

	private void updateBottomBar(int visibility) {
		bottomBarLayout.setVisibility(visibility);
		// Labels the button with the strip's child count, so it must run after addView or
		// removeView; for example, three thumbnails give 领取(3).
		getButton.setText("领取(" + appImagesLayout.getChildCount() + ")");
	}

	/**
	 * Opens a popup sized to the display height minus the status bar, showing the tapped app's
	 * icon, name, formatted size, description and a row of detail images.
	 */
	private void showAppDetail(View view) {
		AppInfo app = (AppInfo) view.getTag();

		int screenHeight = BrowserUtils.getDisplayHeight(activity);
		// A separate fetcher is built with zero dimensions and its own loading image for the popup
		// images, on the shared cache.
		ImageResizer imageFetcher = new ImageFetcher(
				activity, 0, 0);
		imageFetcher.loadLoadingBitmap(R.mipmap.popview_appimage);
		imageFetcher.setCache(ImageCache.getInstance());

		View popView = inflater.inflate(R.layout.layout_popview_appinfo, null);
		final PopupWindow popupWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT, screenHeight
						- BrowserUtils.getStatusBarHeight(activity), false);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set along with the outside-touchable flag.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);

		RelativeLayout layout_appdetail = (RelativeLayout) popView
				.findViewById(R.id.layout_appdetail);
		// Taps on the detail layout, on the popup's root view, or on the close button all dismiss
		// the popup.
		layout_appdetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
		popView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		ImageView dismissButton = (ImageView) popView
				.findViewById(R.id.btn_close);
		dismissButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		ImageView icon = (ImageView) popView
				.findViewById(R.id.appdetail_icon);
		TextView title = (TextView) popView
				.findViewById(R.id.appdetail_name);
		TextView size = (TextView) popView
				.findViewById(R.id.appdetail_size);
		TextView desc = (TextView) popView
				.findViewById(R.id.appdetail_detail);
		LinearLayout linearLayout = (LinearLayout) popView
				.findViewById(R.id.appdetailicon);

		imageFetcher.loadImage(app.getIcon(), icon);
		title.setText(app.getTitle());
		size.setText(AppUtils.formatFileSize(app.getSize()));
		desc.setText(app.getDesc());

		// Each detail image is itemHeight/2 wide and itemHeight−30 tall; for example, a 1920px
		// display gives itemHeight 576, so each image is 288×546.
		int itemHeight = screenHeight * 3 / 10;

		String[] icons = app.getDetailIcons();
		if (icons != null && icons.length > 0) {
			int len = icons.length;
			for (int i = 0; i < len; i++) {
				ImageView item = new ImageView(activity);

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						itemHeight / 2,
						itemHeight - 30);

				param.gravity = Gravity.CENTER;
				param.bottomMargin = 10;
				param.rightMargin = 5;
				param.topMargin = 10;
				param.leftMargin = 5;

				item.setLayoutParams(param);

				imageFetcher.loadImage(icons[i], item);
				linearLayout.addView(item);
			}
		}

		// Registers the popup's root view with NightModeUtils.
		NightModeUtils.addNightModeView(activity, popView);
	}

	/**
	 * In change mode, records the apps of the user's first ordered package in packageAppMap and
	 * moves matching loaded apps to the front of appInfos. The moved apps keep the package's
	 * order, and their number is stored in collectedCount. With no package or no apps it returns
	 * early and leaves both fields as they were.
	 */
	private void markCollectedApps(List<AppInfo> appInfos) {
		UserInfo userInfo = JsonUtils.parseObject(OrderCenterPrefs.getUserInfo(),
				UserInfo.class);
		List<OrderPackage> ops = userInfo.getPackages();
		if (ops == null || ops.size() <= 0) {
			return;
		}

		OrderPackage packge = ops.get(0);
		List<AppInfo> appList = packge.getApps();
		if (appList == null || appList.size() <= 0) {
			return;
		}

		packageAppMap = new HashMap<String, AppInfo>();
		int count = appList.size();
		// This local list shadows the selectedApps field; it only collects the owned apps that
		// were matched.
		List<AppInfo> selectedApps = new ArrayList<AppInfo>();

		for (int i = 0; i < count; i++) {
			String appId = appList.get(i).getAppId();
			packageAppMap.put(appId, appList.get(i));

			// Example: loaded [A,B,C,D] and owned [C,A]. C is removed, leaving [A,B,D]; then A is
			// removed, leaving [B,D]. Inserting [C,A] at index 0 gives [C,A,B,D], and
			// collectedCount becomes 2.
			for (int j = 0, len = appInfos.size(); j < len; j++) {
				if (appId.equals(appInfos.get(j).getAppId())) {
					AppInfo appInfo = appInfos.get(j);
					selectedApps.add(appInfo);
					// Breaking right after remove keeps the index loop valid; an owned id with no
					// match in the loaded list is only put into packageAppMap.
					appInfos.remove(j);
					break;
				}
			}
		}
		if (selectedApps.size() > 0) {
			appInfos.addAll(0, selectedApps);
		}
		collectedCount = selectedApps.size();
	}

	/**
	 * Checks the current selection and sends it as a claim (mode 2) or a change (mode 3); mode 1
	 * does nothing. The first call passes true, and showPartialChangeConfirm calls it again with
	 * false once the user agrees to take fewer apps than allowed.
	 */
	private void onGetClicked(boolean isDefaultGet) {
		if (appPageType == 1)
			return;

		StringBuffer productIds = new StringBuffer();

		// The chosen set is read from the strip's children, not from the selectedApps map.
		int count = appImagesLayout.getChildCount();

		// Fewer than the cap, for example 3 of 5, asks for confirmation first, and only the
		// confirmed repeat call goes on.
		if (count < maxSelectCount && isDefaultGet) {
			showPartialChangeConfirm(count);
			return;
		}

		if (count > maxSelectCount) {
			BrowserUtils.showToast(
					activity,
					new StringBuilder("最多只能选择").append(maxSelectCount)
							.append("款APP哦！").toString());
			return;
		}

		// This local count shadows the field and counts the chosen ids that are already in the
		// owned package.
		int collectedCount = 0;
		for (int i = 0; i < count; i++) {
			if (null != packageAppMap) {
				Object tag = appImagesLayout.getChildAt(i).getTag();
				if (packageAppMap.containsKey(tag)) {
					collectedCount++;
				}
			}

			// Builds the id list as each tag followed by a semicolon, for example "a1;b2;".
			productIds.append(appImagesLayout.getChildAt(i).getTag()).append(";");
		}

		// When every chosen id is already owned, including the case where nothing is chosen (0
		// equals 0), only a toast is shown and no request is sent.
		if (collectedCount == count) {
			BrowserUtils.showToast(activity, "您当前领取的App与原先一致哦");
			return;
		}

		String ids = productIds.toString();

		if (appPageType == 2) {
			showGetConfirm(packageKey, ids);
		} else if (appPageType == 3) {
			StringBuffer moreInfo = new StringBuffer();
			moreInfo.append(activity.getResources().getString(
					R.string.changeorder_dialogcontent1));

			if (packageAppMap != null) {
				boolean hasRemoved = false;

				// Builds the confirmation text from the titles of owned apps missing from the new
				// choice, joined by 、, with the last separator removed before the closing text.
				for (Map.Entry<String, AppInfo> en : packageAppMap.entrySet()) {
					String appId = en.getKey();
					AppInfo info = en.getValue();
					// Wrapping both sides in semicolons gives whole-id matches: ";a1;b2;" contains
					// ";a1;" but not ";a;", so an id that is a prefix of another is not mistaken
					// for it.
					if (info != null && !(";" + ids).contains(";" + appId + ";")
							&& !TextUtils.isEmpty(info.getTitle())) {
						moreInfo.append(info.getTitle()).append("、");
						hasRemoved = true;
					}
				}
				if (hasRemoved) {
					moreInfo.deleteCharAt(moreInfo.lastIndexOf("、"));
				}
			}

			moreInfo.append(activity.getResources().getString(
					R.string.changeorder_dialogcontent2));

			showChangeConfirm(packageKey, ids, moreInfo.toString());
		}
	}

	/**
	 * Sends the claim as a bind request with the package id, the semicolon-joined ids (passed in
	 * as moreInfo) and the stored phone number. On success it shows a result dialog whose
	 * dismissal opens the ordered-app fragment.
	 */
	private void showGetConfirm(String packageId, String moreInfo) {
		final LoadingDialog loadingDialog = new LoadingDialog(activity);

		BindProductsRequest request = new BindProductsRequest(
				packageId, moreInfo,
				OrderCenterPrefs.getPhoneNum());
		request.executeTask();
		request.setCallback(new BindProductsRequest.BindProductsCallback() {

			@Override
			public void onFailure(int errorCode, String errorMessage) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// An empty server message is replaced by a generic string resource before the
				// toast.
				if (TextUtils.isEmpty(errorMessage)) {
					errorMessage = activity.getResources().getString(
							R.string.sms_or_login_exception_tip);
				}
				BrowserUtils.showToast(activity, errorMessage);
			}

			@Override
			public void onBound() {

				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				final SmsOrderDialog dialog = new SmsOrderDialog(activity);

				dialog.setTitle(activity.getResources().getString(
						R.string.success_get));
				dialog.setDescription(activity.getResources().getString(
						R.string.getsuccess_exclamation));
				dialog.setOneButtonText("立即下载");
				dialog.setOneButtonTextColor(activity.getResources().getColor(
						R.color.titlebar_textcolor_press));
				// Each button sets autoDownload before calling dismiss, because the dismiss
				// listener below reads it. Any other way of dismissing keeps whatever value the
				// field already holds.
				dialog.setOneButtonListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						autoDownload = true;
						dialog.dismiss();
					}
				});
				dialog.setCloseListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						autoDownload = false;
						dialog.dismiss();
					}
				});

				// After any dismissal, shows the ordered-app fragment with the order check, brief
				// header, and the current autoDownload choice.
				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface arg0) {
						OrderedAppFragment fragment = new OrderedAppFragment();
						Bundle bundle = new Bundle();
						bundle.putBoolean("ForceOrderCheck", true);
						bundle.putBoolean("useBriefHeader", true);
						if (autoDownload) {
							bundle.putBoolean("autoDownload", true);
						}
						else {
							bundle.putBoolean("autoDownload", false);
						}

						if (activity instanceof AppPageActivity) {
							((AppPageActivity) activity).showFragment(
									fragment,bundle);
						}
					}
				});
			}
		});
	}

	/**
	 * Shared between the result dialog's button listeners and its dismiss listener in
	 * showGetConfirm.
	 */
	private boolean autoDownload = false;

	/**
	 * Shows a confirmation dialog with the price, time, SMS and warning parts hidden and content
	 * in the user-name slot. Its exit button sends a subscribe-change request with the package id,
	 * the ids in moreInfo, the stored region, ISP and phone, and null in the fifth argument.
	 */
	public void showChangeConfirm(final String packageId, final String moreInfo,
			String content) {
		final ConfirmOrderDialog dialog = new ConfirmOrderDialog(activity);
		dialog.setSmsType(0);
		dialog.setExitText(activity.getResources().getString(
				R.string.changeorder));
		dialog.setTitle(activity.getResources().getString(
				R.string.confirm_changeorder));
		dialog.setSmsVisibility(View.GONE);
		dialog.setPackagePriceVisibility(View.GONE);
		dialog.setPackageTimeVisibility(View.GONE);
		dialog.setExclamationVisibility(View.GONE);
		dialog.setUserName(content);
		dialog.setUserNamePadding(0, 0, 0, AppUtils.dpToPx(activity, 10));
		dialog.setExitListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final LoadingDialog loadingDialog = new LoadingDialog(activity);

				SubscribeChangeRequest request = new SubscribeChangeRequest(
						packageId, moreInfo,
						OrderCenterPrefs.getRegionCode(),
						OrderCenterPrefs.getIspCode(), null,
						OrderCenterPrefs.getPhoneNum());
				request.executeTask();
				request.setCallback(new SubscribeChangeRequest.SubscribeChangeCallback() {

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						// On failure the confirm dialog is also closed, and an empty message falls
						// back to a fixed retry text.
						dialog.dismiss(activity);
						if (TextUtils.isEmpty(errorMessage)) {
							errorMessage = "变更失败，请稍后重试！";
						}
						BrowserUtils.showToast(activity, errorMessage);
					}

					@Override
					public void onSuccess(String smsId) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						
						dialog.dismiss(activity);
						// This result dialog shadows the outer confirm dialog; both of its buttons
						// open the app page and differ only in the auto-download flag.
						final SmsOrderDialog dialog = new SmsOrderDialog(
								activity);

						dialog.setDescription(activity.getResources()
								.getString(R.string.getsuccess_exclamation));
						dialog.setOneButtonText("立即下载");
						dialog.setOneButtonTextColor(activity.getResources()
								.getColor(R.color.titlebar_textcolor_press));
						dialog.setTitle("变更成功");
						dialog.setCloseListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								openAppPage(false);
							}
						});
						dialog.setOneButtonListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								openAppPage(true);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Starts AppPageActivity in mode 4 with the order-check, brief-header and auto-download flags,
	 * then finishes the current activity so it leaves the back stack.
	 */
	private void openAppPage(boolean isAutoDownload) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("ForceOrderCheck", true);
		bundle.putBoolean("useBriefHeader", true);
		bundle.putBoolean("autoDownload", isAutoDownload);
		intent.putExtras(bundle);

		intent.setClass(activity, AppPageActivity.class);
		// useBriefHeader is also put into the extras directly; both calls write the same key with
		// the same value.
		intent.putExtra("useBriefHeader", true);
		intent.putExtra("appPageType", 4);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * Cancels whichever list or package request is still running and drops its reference when the
	 * view is torn down.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (appListTask != null && !appListTask.isCancelled()) {
			appListTask.cancel(true);
			appListTask = null;
		}

		if (packageInfoTask != null && !packageInfoTask.isCancelled()) {
			packageInfoTask.cancel(true);
			packageInfoTask = null;
		}
	}

	/**
	 * Fills the header tip for the current mode and wires its click handler.
	 */
	private void updateTipText() {
		// Browse mode shows an arrow and a fixed message; tapping it logs an event and opens
		// BusinessActivity with userType 3.
		if (appPageType == 1) {
			ImageView imageView = (ImageView) headTipView
					.findViewById(R.id.drawable_right);
			imageView.setImageResource(R.mipmap.arrow_white);
			imageView.setVisibility(View.VISIBLE);
			tipTextView.setText(R.string.order_exclamation);
			tipTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThirdPartyStats.logEvent(activity, "AppCenter", "Name",
							"未订购提示文案");
					Intent intent = new Intent(activity,
							BusinessActivity.class);
					intent.putExtra("userType", 3);
					activity.startActivity(intent);
				}
			});
		} else {
			// Lowers the cap to the list size; for example, 5 available with 3 listed gives 3.
			// This also sets the cap that selectApp and onGetClicked check against.
			maxSelectCount = Math.min(maxSelectCount, appList.size());

			StringBuffer builder = new StringBuffer();
			// Only modes 2 and 3 get tip text and a handler that opens the usage page; mode 4 gets
			// only the cap adjustment.
			if (appPageType == 2) {
				builder.append("亲可领取").append(maxSelectCount)
						.append("款专版APP共享套餐流量哦 (*╯3╰)");
				tipTextView.setText(builder.toString());
				tipTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ThirdPartyStats.logEvent(activity, "AppCenter", "Name",
								"领取APP提示文案");
						showUsageInstructions();
					}
				});
			} else if (appPageType == 3) {
				builder.append("亲最多可重新领取").append(maxSelectCount)
						.append("款专版APP，领取后立即生效哟");
				tipTextView.setText(builder.toString());
				tipTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ThirdPartyStats.logEvent(activity, "AppCenter", "Name",
								"变更APP提示文案");
						showUsageInstructions();
					}
				});
			}
		}
	}

	/**
	 * Runs only in change mode: it marks owned apps first, then selects every loaded app when the
	 * package allows at least as many as were loaded.
	 */
	private void handleLoadedApps(List<AppInfo> appInfos) {
		if (appPageType == 3) {
			markCollectedApps(appInfos);
			// For example, 5 available and 4 loaded selects all four; 3 available and 4 loaded
			// preselects none.
			if (packageInfo.getAvailableNum() >= appInfos.size()) {
				selectAllApps(appInfos);
			}
		}
	}

	/**
	 * Adds each app through selectApp, so the cap, duplicate and strip checks still apply to every
	 * one.
	 */
	private void selectAllApps(List<AppInfo> appInfos) {
		for (AppInfo appInfo : appInfos) {
			selectApp(appInfo);
		}
	}

	/**
	 * Opens the usage-instructions web page with a title, URL, source tag and a single button.
	 */
	private void showUsageInstructions() {
		Intent intent = new Intent(activity, WebviewPageActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", "专版APP定向流量使用说明");
		bundle.putString("url", "http://help.example/app/freeapp_android.html");
		bundle.putString("comefrom", "UseSuggestion");
		bundle.putInt("buttonNum", 1);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	/**
	 * Resets the title and shows the error cover; only modes 1 and 3 get a no-data message set on
	 * it.
	 */
	private void showEmptyState() {
		if (activity instanceof AppPageActivity) {
			((AppPageActivity) activity).updateTitle(null, "应用中心");
		}

		if (appPageType == 3) {
			failureLayout.showMessage(5,
					getResources().getString(R.string.change_applist_nodata));
		} else if (appPageType == 1) {
			failureLayout.showMessage(5,
					getResources().getString(R.string.applist_nodata));
		}

		loadingErrorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Asks whether to go on with fewer apps than allowed; for example, with a cap of 5 and 3
	 * chosen, the text says 5 are allowed and asks to confirm taking only 3. The text for mode 3
	 * differs from mode 2.
	 */
	private void showPartialChangeConfirm(int count) {
		final SmsOrderDialog dialog = new SmsOrderDialog(activity);

		String content = "";

		if (appPageType == 2) {
			content = new StringBuilder().append("亲，您共可领取")
					.append(maxSelectCount).append("款专版APP哦，")
					.append("确定仅领取").append(count)
					.append("款吗？下次需变更才能重新领取哦（每月仅可变更1次）").toString();
		} else if (appPageType == 3) {
			content = new StringBuilder().append("亲，您共可重新领取")
					.append(maxSelectCount).append("款专版APP哦，")
					.append("确定仅领取").append(count)
					.append("款吗？（每月仅可变更1次）").toString();
		}

		dialog.setContent(null, content,
				getResources().getString(R.string.cancel), getResources()
						.getString(R.string.button_ok));
		dialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		// Confirming calls onGetClicked(false), which skips this check so the request can proceed.
		dialog.setCommitListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onGetClicked(false);
				dialog.dismiss();
			}
		});
	}
}
