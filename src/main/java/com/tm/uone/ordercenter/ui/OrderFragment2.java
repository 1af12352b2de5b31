/*
 * Shows the order page for the packages of the current region and carrier, and starts ordering for
 * the one the user picks. onCreateView reads the region and ISP codes from the hosting
 * BusinessActivity, binds the views and starts a PackageInfoRequest. That request's callback
 * filters the list, selects the first package, builds tabs when there are several, and refreshes
 * the banner, float buttons, description image and order bar for selectedPackage. Tab clicks swap
 * selectedPackage and refresh again. The order button picks a flow by order type, and for an
 * upgrade page it may report the upgrade first; onDestroyView cancels the request and releases the
 * banner and float-button helpers.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.image.ImageLoader;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.PackageFloatBtn;
import com.tm.uone.ordercenter.entity.PackageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.PackageInfoRequest;
import com.tm.uone.ordercenter.request.SubscribeUpgradeReportRequest;
import com.tm.uone.ordercenter.widgets.BannerView;
import com.tm.uone.ordercenter.widgets.FloatButtonView;
import com.tm.uone.popwindow.UrlRouter;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.DataLoadFailureLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务订购页面
 */
public class OrderFragment2 extends Fragment {

    /**
     * Set by casting getActivity() in initData, so the fragment must be hosted by a
     * BusinessActivity or that cast throws.
     */
    private BusinessActivity activity;
    private View rootView;
    private ImageLoader imageLoader;

    private RelativeLayout errorLayout;
    private TextView backButton;
    private TextView applicationButton;
    private TextView titleText;
    private TextView attributionText;

    // Content area
    private LinearLayout contentLayout;
    private TextView introductionText;
    private RelativeLayout singleLayout;
    private TextView subtitleText;
    private LinearLayout multipleLayout;
    private TextView selectedTab;
    private ImageView contentImage;

    // Bottom area
    private RelativeLayout progressLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomSpace;
    private LinearLayout orderLayout;
    private TextView orderButton;
    private ProgressBar progressBar;
    private DataLoadFailureLayout failureLayout;
    private DataLoadFailureLayout imageFailureLayout;

    // Components
    private BannerView bannerView;
    private RelativeLayout advertiseView;
    private FloatButtonView floatButtonView;
    private LinearLayout floatButtonLayout;

    // Data
    private List<PackageInfo> packageList;
    private PackageInfo selectedPackage;
    /**
     * Kept so that loadPackages and onDestroyView can cancel a request that is still running
     * before a new one starts or the view goes away.
     */
    private PackageInfoRequest packageRequest = null;
    /**
     * True when the filtered list holds exactly one package; refreshPackageView then shows the
     * single layout instead of the tabs.
     */
    private boolean isSinglePackage;
    /**
     * Id of the package being upgraded from, read from the top page entry's "packageId" argument.
     * When it is non-empty, experienced packages are filtered out, an empty list shows an error
     * instead of navigating away, and ordering may go through the upgrade report.
     */
    private String packageId;
    /**
     * Region and ISP are indexes 0 and 1 of the activity's attribution names; they are passed to
     * the package request, the order flows and the app center.
     */
    private String regionCode;
    private String ispCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order, null);
        // initData must run before initViews, which uses activity. loadPackages comes last because
        // its callback writes to the views bound here.
        initData();
        initViews(rootView);
        bindClickListeners();
        loadPackages();
        return rootView;
    }

    private void initData() {
        activity = (BusinessActivity) getActivity();
        // 从 Activity 获取归属地信息
        String[] codes = activity.getAttributionNames();
        // Assumes the attribution array has at least two entries, with the region first and the
        // ISP second.
        regionCode = codes[0];
        ispCode = codes[1];
        imageLoader = new ImageLoader(activity, true);
    }

    private void initViews(View rootView) {
        backButton = (TextView) rootView.findViewById(R.id.login_back);
        applicationButton = (TextView) rootView.findViewById(R.id.application);
        titleText = (TextView) rootView.findViewById(R.id.titletext);
        titleText.setVisibility(View.VISIBLE);
        attributionText = (TextView) rootView.findViewById(R.id.attribution);
        attributionText.setVisibility(View.GONE);
        // With no stored phone number, the header shows the area name resolved from the codes, and
        // tapping it can change the region. Otherwise the phone number is shown as the title.
        if (TextUtils.isEmpty(OrderCenterPrefs.getPhoneNum())) {
            String[] codes = activity.getAttributionNames();
            String attribution = activity.resolveAreaName(codes[0], codes[1]);
            attributionText.setText(attribution);
            attributionText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        } else {
            attributionText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(OrderCenterPrefs.getPhoneNum());
        }
        contentLayout = (LinearLayout) rootView.findViewById(R.id.layout_ll_content);
        introductionText = (TextView) rootView.findViewById(R.id.package_introduction);
        singleLayout = (RelativeLayout) rootView.findViewById(R.id.package_layout_single);
        subtitleText = (TextView) rootView.findViewById(R.id.tv_package_subtitle);
        multipleLayout = (LinearLayout) rootView.findViewById(R.id.package_layout_multiple);
        contentImage = (ImageView) rootView.findViewById(R.id.package_content_image);
        progressLayout = (RelativeLayout) rootView.findViewById(R.id.rl_order_progress);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
        bottomSpace = (RelativeLayout) rootView.findViewById(R.id.bottom_space);
        orderLayout = (LinearLayout) rootView.findViewById(R.id.layout_order);
        orderButton = (TextView) rootView.findViewById(R.id.btn_order);
        errorLayout = (RelativeLayout) rootView.findViewById(R.id.loading_error);

        progressBar = (ProgressBar) rootView.findViewById(R.id.common_progress);
        progressBar.setVisibility(View.VISIBLE);

        failureLayout = (DataLoadFailureLayout) rootView.findViewById(R.id.common_getfail_layout);
        // Retry on the page-level failure hides it, shows the spinner again and reloads the whole
        // package list.
        failureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                failureLayout.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                loadPackages();
            }
        });

        imageFailureLayout = (DataLoadFailureLayout) rootView.findViewById(R.id.getpackageimage_fail_layout);
        // Retry on the image failure only reloads the description image of the current
        // selectedPackage. The package list is not reloaded.
        imageFailureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                imageFailureLayout.dismiss();
                loadDescImage();
            }
        });
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(clickListener);
        applicationButton.setOnClickListener(clickListener);
        orderButton.setOnClickListener(clickListener);
        attributionText.setOnClickListener(clickListener);
    }

    private void loadPackages() {
        // Cancelling first means a retry does not leave two package requests running at the same
        // time.
        if (packageRequest != null && !packageRequest.isCancelled()) {
            packageRequest.cancel(true);
        }
        // Reset and read again on each load, so the filter and the empty-state choice follow the
        // page entry that is on top now.
        packageId = null;
        BusinessActivity.PageEntry pageEntry = activity.peekPage();
        if (pageEntry != null && pageEntry.args != null && pageEntry.args.get("packageId") != null) {
            packageId = (String) pageEntry.args.get("packageId");
        }
        packageRequest = new PackageInfoRequest(regionCode, ispCode, null);
        packageRequest.setCallback(new PackageInfoRequest.PackageInfoCallback() {
            @Override
            public void onPackagesLoaded(List<PackageInfo> packages) {
                // Example: packageId "p1" with packages [A with isExprienced 1, B with 0] leaves
                // [B]. That is one entry, so the single layout is used.
                List<PackageInfo> packageInfos = filterExperiencedPackages(packages, packageId);
                if (packageInfos != null && packageInfos.size() > 0) {
                    errorLayout.setVisibility(View.GONE);
                    // Two or more packages get tabs with the first one preselected; exactly one
                    // uses the single layout. In both cases the view is refreshed, then a pending
                    // order status is resumed.
                    if (packageInfos.size() > 1) {
                        // packageList is only set in the multi-package case. That is enough,
                        // because tabClickListener reads it and tabs exist only then.
                        packageList = packageInfos;
                        selectedPackage = packageInfos.get(0);
                        showPackageTabs(packageInfos);
                        isSinglePackage = false;
                    } else {
                        isSinglePackage = true;
                        selectedPackage = packageInfos.get(0);
                    }
                    updateApplicationButton(true);
                    refreshPackageView();
                    // Runs after refreshPackageView, so the flow that createOrderFlow builds sees
                    // the package just selected.
                    checkOrderStatus();
                } else {
                    showEmptyState();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Error code 5 is handled like an empty list. Any other code shows the generic
                // no-data message together with that code.
                if (errorCode == 5) {
                    showEmptyState();
                } else {
                    showError(errorCode, activity.getResources().getString(R.string.bussiness_nodata));
                }
            }
        });
        packageRequest.executeTask();
    }

    /**
     * Adds one TextView tab per package to multipleLayout. Each tab's tag holds its list index,
     * which tabClickListener uses to look the package up in packageList. Returns at once for a
     * null list or a list of one package.
     */
    private void showPackageTabs(List<PackageInfo> packageInfos) {
        if (packageInfos == null || packageInfos.size() <= 1) {
            return;
        }
        int count = packageInfos.size();
        for (int i = 0; i < count; i++) {
            final PackageInfo packageInfo = packageInfos.get(i);
            TextView textView = new TextView(activity);
            LinearLayout.LayoutParams homeBtnParms = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            homeBtnParms.gravity = Gravity.CENTER;
            homeBtnParms.leftMargin = AppUtils.dpToPx(activity, 14);
            textView.setLayoutParams(homeBtnParms);
            textView.setMinWidth(AppUtils.dpToPx(activity, 72));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTag(i);
            textView.setText(packageInfo.getSubtitle());
            textView.setGravity(Gravity.CENTER);
            int padding = AppUtils.dpToPx(activity, 15);
            textView.setPadding(padding, 0, padding, 0);
            textView.setOnClickListener(tabClickListener);
            multipleLayout.addView(textView);
            // Tab 0 becomes selectedTab and every other tab gets the unselected style. The
            // selected style below is applied to tab 0 on each pass of the loop.
            if (i == 0) {
                selectedTab = textView;
            } else {
                textView.setTextColor(activity.getResources().getColor(R.color.region_text_black));
                textView.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.corners_gray_bg2));
            }
            selectedTab.setTextColor(activity.getResources().getColor(R.color.usercenter_title_tabbackground2));
            selectedTab.setBackgroundDrawable(activity.getResources().getDrawable(R.mipmap.package_selected));
            selectedTab.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * With no package, the order bar and bottom space are hidden and the default failure view is
     * shown. Otherwise the layout mode, the texts and the dependent parts are updated for
     * selectedPackage.
     */
    private void refreshPackageView() {
        if (selectedPackage == null) {
            orderLayout.setVisibility(View.GONE);
            setBottomVisible(false);
            failureLayout.showDefault(activity);
        } else {
            if (isSinglePackage) {
                // In single mode, the price title inside singleLayout always shows the
                // not-yet-ordered wording.
                TextView firmPriceText = (TextView) singleLayout.findViewById(com.tm.uone.R.id.tv_price_title);
                firmPriceText.setText(R.string.order_price_title_unorder);
                singleLayout.setVisibility(View.VISIBLE);
                multipleLayout.setVisibility(View.GONE);
            } else {
                singleLayout.setVisibility(View.GONE);
                multipleLayout.setVisibility(View.VISIBLE);
            }
            introductionText.setText(selectedPackage.getIntroduction());
            subtitleText.setText(selectedPackage.getSubtitle());
            // The banner, float buttons, image and order bar are rebuilt in this order.
            // loadDescImage hides the bottom space, and updateOrderButton may show it again right
            // after.
            updateAdvertise();
            updateFloatButtons();
            loadDescImage();
            updateOrderButton();
        }
    }

    /**
     * bottomLayout is always hidden; only the spacer bottomSpace follows the flag. Example: true
     * gives bottomLayout GONE and bottomSpace VISIBLE.
     */
    private void setBottomVisible(boolean visible) {
        bottomLayout.setVisibility(View.GONE);
        bottomSpace.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void updateOrderButton() {
        // Order type 0 means no ordering from this page, so the order bar and spacer are hidden.
        if (selectedPackage.getOrderType() == 0) {
            setBottomVisible(false);
            orderLayout.setVisibility(View.GONE);
        } else {
            orderLayout.setVisibility(View.VISIBLE);
            // 0xe1 is 225 of 255, so the bar's background is about 88% opaque.
            orderLayout.getBackground().setAlpha(0xe1);
            setBottomVisible(true);
            // An experienced package that has a description uses that text on the button.
            // Otherwise the fixed agree-and-open label is used.
            if (selectedPackage.getIsExprienced() == 1 && !TextUtils.isEmpty(selectedPackage.getExpriencedDesc())) {
                orderButton.setText(selectedPackage.getExpriencedDesc());
            } else {
                orderButton.setText("同意条款并开通");
            }
        }
    }

    private void checkOrderStatus() {
        // Statuses 0 and 1 leave the page as it is. Otherwise the flow for the selected package
        // resumes: a verified status shows the success dialog, 4 the unsubscribing dialog, and
        // anything else the verifying dialog. After that, the activity's busy flag is cleared.
        if (activity.getBusy()) {
            // This path is only reached while the activity's busy flag is set.
            int userStatus = OrderCenterPrefs.getUserStatus();
            if (userStatus == 0 || userStatus == 1) {
                return;
            }
            BaseOrderFlow orderFlow = createOrderFlow();
            if (UserInfo.isVerifyOrderedSucc(userStatus)) {
                orderFlow.showOrderSuccess();
            } else if (userStatus == 4) {
                orderFlow.showRefundDialog();
            } else {
                orderFlow.showVerifyingDialog();
            }
            activity.setBusy(false);
        }
    }

    /**
     * Shows the loading view, hides the image, spacer and image failure view, and then starts the
     * load. Setting a new listener replaces the previous one, so callbacks always refer to the
     * current selectedPackage.
     */
    private void loadDescImage() {
        progressLayout.setVisibility(View.VISIBLE);
        contentImage.setVisibility(View.GONE);
        setBottomVisible(false);
        imageFailureLayout.dismiss();
        imageLoader.setListener(new ImageLoader.LoadListener() {
            @Override
            public void onLoadProgress(int progress) {
                // Each progress callback checks the cache for the current package's URL. The image
                // is shown as soon as a bitmap is found there.
                Bitmap bitmap = imageLoader.getCachedBitmap(selectedPackage.getDescImgUrl());
                if (contentImage != null && bitmap != null) {
                    progressLayout.setVisibility(View.GONE);
                    contentImage.setVisibility(View.VISIBLE);
                    setBottomVisible(true);
                    // The float buttons are added hidden and only appear once the image has loaded
                    // or failed.
                    setFloatButtonVisible(true);
                    int width = BrowserUtils.getScreenWidth(activity);
                    int bitmapWidth = bitmap.getWidth();
                    // Height-to-width ratio used to cap the view height. Example: a 750x1500
                    // bitmap on a 1080 px wide screen gives 2.0, so the max height is 2160.
                    float rato = (float) bitmap.getHeight() / bitmapWidth;
                    ViewGroup.LayoutParams lp = contentImage.getLayoutParams();
                    lp.width = width;
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    contentImage.setLayoutParams(lp);
                    contentImage.setMaxWidth(width);
                    contentImage.setMaxHeight((int) (width * rato));
                    contentImage.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onLoadFailed() {
                imageFailureLayout.showDefault(activity);
                setBottomVisible(false);
                setFloatButtonVisible(true);
            }
        });
        imageLoader.loadImage(selectedPackage.getDescImgUrl());
    }

    @Override
    public void onDestroyView() {
        // The request is cancelled and the helpers released and set to null, so a later
        // onCreateView builds new ones.
        super.onDestroyView();
        if (packageRequest != null && !packageRequest.isCancelled()) {
            packageRequest.cancel(true);
        }
        releaseFloatButtons();
        releaseBanner();
    }

    /**
     * The previous banner view is removed first, so a tab switch does not stack banners. The
     * single BannerView is reused, and index 0 keeps the banner as the first child of the content.
     */
    private void updateAdvertise() {
        if (advertiseView != null) {
            contentLayout.removeView(advertiseView);
        }
        if (bannerView == null) {
            bannerView = new BannerView(activity);
        }
        advertiseView = bannerView.createView(selectedPackage.getAdvertiseImgUrl());
        contentLayout.addView(advertiseView, 0);
    }

    private void updateFloatButtons() {
        // The old button layout is only removed when the root is a RelativeLayout. The layout is
        // rebuilt for each package, and a package with no float button events ends up with none.
        if (floatButtonLayout != null && rootView instanceof RelativeLayout) {
            ((RelativeLayout) rootView).removeView(floatButtonLayout);
            floatButtonLayout = null;
        }
        if (selectedPackage.getUoneFloatBtnEvents() == null || selectedPackage.getUoneFloatBtnEvents().size() < 1) {
            return;
        }
        if (floatButtonView == null) {
            floatButtonView = new FloatButtonView(activity);
        }
        floatButtonView.setOnFloatButtonClickListener(new FloatButtonView.OnFloatButtonClickListener() {
            @Override
            public void onFloatButtonClick(PackageFloatBtn floatBtn) {
                if (floatBtn != null) {
                    ThirdPartyStats.onEvent(activity, "OrderCenter", "Name", floatBtn.getEventName());
                    // The app-center link opens AppPageActivity directly. Every other link goes to
                    // UrlRouter, and every click is logged with the button's event name.
                    if ("uone://jump_yingyongzhongxin".equalsIgnoreCase(floatBtn.getEventLink())) {
                        openAppCenter();
                    } else {
                        UrlRouter.handleUrl(activity, floatBtn.getEventLink());
                    }
                }
            }
        });
        floatButtonLayout = floatButtonView.buildButtons(selectedPackage.getUoneFloatBtnEvents());
        // Added hidden; loadDescImage's callbacks reveal it once the image has loaded or failed.
        setFloatButtonVisible(false);
        RelativeLayout rootLayout = (RelativeLayout) rootView;
        rootLayout.addView(floatButtonLayout);
    }

    private void setFloatButtonVisible(boolean visible) {
        if (floatButtonLayout != null) {
            // INVISIBLE keeps the layout's place in the root while it is hidden, unlike GONE.
            floatButtonLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void showError(int errorCode, String errorMsg) {
        orderLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        setBottomVisible(false);
        failureLayout.showError(errorCode, errorMsg);
    }

    /**
     * Hides the app-center button. On an upgrade page it shows error 5 with the upgrade no-data
     * text. Otherwise it hands off to the activity through navigate(3, 6, null).
     */
    private void showEmptyState() {
        updateApplicationButton(false);
        if (!TextUtils.isEmpty(packageId)) {
            showError(5, getResources().getString(R.string.upgrade_packagelist_nodata));
        } else {
            activity.navigate(3, 6, null);
        }
    }

    private void reportSubscribeUpgrade() {
        // Uses the region and ISP stored in OrderCenterPrefs rather than this fragment's fields.
        // The order flow starts only when the report succeeds; a failure shows the server message,
        // or a default network message when that is empty.
        SubscribeUpgradeReportRequest request = new SubscribeUpgradeReportRequest(
                OrderCenterPrefs.getRegionCode(), OrderCenterPrefs.getIspCode(), packageId);
        request.setCallback(new SubscribeUpgradeReportRequest.SubscribeUpgradeCallback() {
            @Override
            public void onSuccess(String successMsg) {
                startOrderFlow();
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                BrowserUtils.showToast(activity, TextUtils.isEmpty(errorMsg) ? "网络异常,请稍后再试" : errorMsg);
            }
        });
        request.execute();
    }

    private BaseOrderFlow createOrderFlow() {
        BaseOrderFlow orderFlow;
        // Order type 3 gets the web flow, 4 the notify flow and 1 SmsOrderPresenter. Any other
        // type, including 2, falls through to SmsOrderFlow.
        if (selectedPackage.getOrderType() == 3) {
            orderFlow = new WebOrderPresenter(activity, selectedPackage);
        } else if (selectedPackage.getOrderType() == 4) {
            orderFlow = new NotifyOrderFlow(activity, selectedPackage, regionCode, ispCode);
        } else if (selectedPackage.getOrderType() == 1) {
            orderFlow = new SmsOrderPresenter(activity, selectedPackage);
        } else {
            orderFlow = new SmsOrderFlow(activity, selectedPackage, regionCode, ispCode);
        }
        // On an upgrade page, the flow is given the packageId being upgraded from.
        if (!TextUtils.isEmpty(packageId)) {
            orderFlow.setExtraInfo(packageId);
        }
        return orderFlow;
    }

    private void startOrderFlow() {
        BaseOrderFlow orderFlow = createOrderFlow();
        orderFlow.startFlow();
    }

    /**
     * Upgrading begins with the report; the flow itself starts in the report's success callback.
     */
    private void startUpgrade() {
        reportSubscribeUpgrade();
    }

    private void updateApplicationButton(boolean isLogin) {
        // The button is shown only when isLogin is true and the app-icon display preference is not
        // 0.
        if (isLogin) {
            if (OrderCenterPrefs.getOrderCenterAppIconDisplay() == 0) {
                applicationButton.setVisibility(View.GONE);
            } else {
                applicationButton.setVisibility(View.VISIBLE);
            }
        } else {
            applicationButton.setVisibility(View.GONE);
        }
    }

    private List<PackageInfo> filterExperiencedPackages(List<PackageInfo> packages, String packageId) {
        // With a packageId, packages whose isExprienced is 1 are dropped into a new list. Without
        // one, the input list is returned unchanged.
        if (!TextUtils.isEmpty(packageId)) {
            List<PackageInfo> filtered = new ArrayList<>();
            for (PackageInfo pkg : packages) {
                if (pkg.getIsExprienced() != 1) {
                    filtered.add(pkg);
                }
            }
            return filtered;
        }
        return packages;
    }

    private void releaseFloatButtons() {
        if (floatButtonView != null) {
            floatButtonView.release();
            floatButtonView = null;
        }
    }

    private void releaseBanner() {
        if (bannerView != null) {
            bannerView.release();
            bannerView = null;
        }
    }

    private void openAppCenter() {
        // Hands the region, ISP, selected package (as a Serializable) and a source tag to
        // AppPageActivity.
        Intent intent = new Intent(activity, AppPageActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("regionCode", regionCode);
        bundle.putString("ispCode", ispCode);
        bundle.putSerializable("packageInfo", selectedPackage);
        bundle.putString("comefrom", "BussinessCenter");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the tab that is already selected does nothing. Otherwise the package at the
            // tab's tagged index is selected and the view refreshed, then the styles of the new
            // and old tabs are swapped.
            if (selectedTab != null && selectedTab.equals(v)) {
                return;
            }
            int index = (Integer) v.getTag();
            selectedPackage = packageList.get(index);
            refreshPackageView();
            ((TextView) v).setTextColor(activity.getResources().getColor(R.color.usercenter_title_tabbackground2));
            ((TextView) v).setBackgroundDrawable(activity.getResources().getDrawable(R.mipmap.package_selected));
            int padding = AppUtils.dpToPx(activity, 15);
            ((TextView) v).setPadding(padding, 0, padding, 0);
            selectedTab.setTextColor(activity.getResources().getColor(R.color.region_text_black));
            selectedTab.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.corners_gray_bg2));
            selectedTab.setPadding(padding, 0, padding, 0);
            // Must come after the old tab has been restyled, since selectedTab still pointed at it
            // until this line.
            selectedTab = (TextView) v;
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.login_back:
                    activity.triggerBackClick();
                    break;
                case R.id.attribution:
                    ThirdPartyStats.onEvent(activity, "OrderCenter", "Name", "选择地区");
                    // The region can only be changed while no phone number is stored, matching
                    // when the area name is shown instead of the title.
                    if (TextUtils.isEmpty(OrderCenterPrefs.getPhoneNum())) {
                        activity.triggerAttributionClick();
                    }
                    break;
                case R.id.application:
                    ThirdPartyStats.onEvent(activity, "OrderCenter", "Name", "应用中心");
                    openAppCenter();
                    break;
                case R.id.btn_order:
                    if (selectedPackage == null) {
                        return;
                    }
                    ThirdPartyStats.onEvent(activity, "OrderCenter", "Name", "同意条款并开通");
                    // Read again at click time, so the choice below follows the page entry that is
                    // on top when the button is pressed.
                    packageId = null;
                    BusinessActivity.PageEntry pageEntry = activity.peekPage();
                    if (pageEntry != null && pageEntry.args != null && pageEntry.args.get("packageId") != null) {
                        packageId = (String) pageEntry.args.get("packageId");
                    }
                    if (!TextUtils.isEmpty(packageId)) {
                        CrashLogger.logInfo("upgrade", "待升级套餐ID：" + packageId);
                        // On an upgrade page, order type 2 starts the flow directly. Other types
                        // report the upgrade first and start the flow only if the report succeeds.
                        if (selectedPackage.getOrderType() == 2) {
                            startOrderFlow();
                        } else {
                            startUpgrade();
                        }
                    } else {
                        startOrderFlow();
                    }
                    break;
            }
        }
    };
}
