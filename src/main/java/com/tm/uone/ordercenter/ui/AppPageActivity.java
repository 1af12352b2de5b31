/*
 * Picks which fragment fills R.id.content from the launch extras and the user status stored in
 * OrderCenterPrefs. handleIntent either shows OrderedAppFragment directly (page type 4) or calls
 * routeByOrderStatus. That method refreshes status with OrderCheckRequest unless the stored status
 * is 0 or 1, then hands off to showMainPage. showMainPage shows a package page or an empty page,
 * or calls loadPackageDetails. loadPackageDetails runs either a single app-list request or a
 * package request and an app-list request in parallel, joined by the loadCount counter in
 * checkLoadComplete. headerMode is shared state that must be set before showFragment, because
 * showFragment calls updateTitle, which reads it to set up the right-hand title button. The retry
 * action on the failure layout re-enters routeByOrderStatus, and onDestroy cancels any request
 * still pending.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.ordercenter.entity.AppInfo;
import com.tm.uone.ordercenter.entity.OrderPackage;
import com.tm.uone.ordercenter.entity.PackageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.AppListRequest;
import com.tm.uone.ordercenter.request.OrderCheckRequest;
import com.tm.uone.ordercenter.request.PackageInfoRequest;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.JsonUtils;
import com.tm.uone.widgets.DataLoadFailureLayout;

import java.io.Serializable;
import java.util.List;

public class AppPageActivity extends BaseActivity {
    private static final int MODE_NONE = 0;
    private static final int MODE_NORMAL = 1; // 正常
    private static final int MODE_BRIEF = 2; // 简版
    /**
     * Completion counter for the two parallel requests in loadPackageDetails. It is reset to 0
     * before they start, and the page is shown only when it reaches 2.
     */
    private int loadCount = 0;
    /**
     * Read by updateTitle only for OrderedAppFragment. MODE_NONE and MODE_NORMAL both give an
     * enabled change button, and MODE_BRIEF gives a disabled one.
     */
    private int headerMode = MODE_NORMAL;
    private RelativeLayout progressView;
    private TextView rightButton;
    private TextView titleView;
    private TextView backButton;

    private OrderCheckRequest userInfoTask;
    private AppListRequest appListTask;
    private PackageInfoRequest packageListTask;

    private List<AppInfo> appList;
    /**
     * Comes from the intent's "packageInfo" extra or from PackageInfoRequest. A null value steers
     * showMainPage toward loading details or showing the empty page.
     */
    private PackageInfo packageInfo;
    private DataLoadFailureLayout failureLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_page);
        backButton = (TextView) findViewById(R.id.commontitle_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton = (TextView) findViewById(R.id.commontitle_right);
        titleView = (TextView) findViewById(R.id.commontitle_name);
        progressView = (RelativeLayout) findViewById(R.id.homeapp_progress);
        failureLayout = (DataLoadFailureLayout) findViewById(R.id.data_load_failure_layout);
        // Retry clears the error view, shows progress and runs the whole status routing again, so
        // a failed refresh can be repeated from the start.
        failureLayout.setOnClickListener(new DataLoadFailureLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                failureLayout.reset();
                progressView.setVisibility(View.VISIBLE);
                routeByOrderStatus();
            }
        });
        // Passing null makes handleIntent fall back to getIntent(), so first launch and
        // onNewIntent share one path.
        this.handleIntent(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            intent = getIntent();
        }

        if (intent == null) {
            routeByOrderStatus();
        } else {
            // Without extras the page routes by status, and packageInfo keeps its previous value.
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing extra sets packageInfo to null, which changes the branch showMainPage
                // takes for statuses 0, 2, 4 and 6.
                packageInfo = (PackageInfo) extras.getSerializable("packageInfo");
                // Only page type 4 is handled directly; any other value, including the default 0,
                // routes by stored status.
                int pageType = intent.getIntExtra("appPageType", 0);
                switch (pageType) {
                    case 4: {
                        OrderedAppFragment fragment = new OrderedAppFragment();
                        if (intent.getBooleanExtra("useBriefHeader", true)) {
                            headerMode = MODE_BRIEF;
                        } else {
                            headerMode = MODE_NONE;
                        }
                        extras.putBoolean("useBriefHeader", headerMode == MODE_NORMAL);
                        // headerMode is assigned above before this call, because showFragment
                        // reads it through updateTitle to set up the title button.
                        showFragment(fragment, extras);
                        break;
                    }
                    default:
                        routeByOrderStatus();
                }
            } else {
                routeByOrderStatus();
            }
        }
    }

    private void routeByOrderStatus() {
        int userStatus = OrderCenterPrefs.getUserStatus();
        // Statuses 0 and 1 need no server check; every other stored value triggers
        // OrderCheckRequest first.
        if (userStatus == UserInfo.UserType.USER_IN_NO_BUSINESS_AREA ||
                userStatus == UserInfo.UserType.USER_UNKNOWN_USER) {
            showMainPage();
        } else {
            loadUserInfo();
        }
    }

    /**
     * 请求用户信息
     */
    private void loadUserInfo() {
        String userPhoneNum = OrderCenterPrefs.getPhoneNum();
        progressView.setVisibility(View.VISIBLE);
        userInfoTask = new OrderCheckRequest(userPhoneNum);
        userInfoTask.setCallback(new OrderCheckRequest.OrderCheckCallback() {
            @Override
            public void onUserInfo(UserInfo userInfo) {
                progressView.setVisibility(View.GONE);
                showMainPage();
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                progressView.setVisibility(View.GONE);
                failureLayout.showError(AppPageActivity.this);
            }
        });
        userInfoTask.execute();
    }

    public void showMainPage() {
        // Example: status 2 with a packageInfo extra shows AppListFragment immediately, while
        // status 2 without one calls loadPackageDetails. Values outside 0..6 show the empty page.
        switch (OrderCenterPrefs.getUserStatus()) {
            case UserInfo.UserType.USER_IN_NO_BUSINESS_AREA:
                if (packageInfo != null) {
                    showPackagePage();
                } else {
                    Fragment fragment = new EmptyAppListFragment();
                    showFragment(fragment, null);
                }

                break;
            case UserInfo.UserType.USER_UNKNOWN_USER:
            case UserInfo.UserType.USER_UNORDERED:
            case UserInfo.UserType.USER_PACKAGE_EXPIRED:
                showPackagePage();
                break;
            case UserInfo.UserType.USER_ORDERED:
            case UserInfo.UserType.USER_UNORDERING:
            case UserInfo.UserType.USER_TRAFFIC_RUNOUT:
                // 有传入的包信息就直接显示
                if (packageInfo != null) {
                    showPackagePage();
                } else {
                    loadPackageDetails();
                }
                break;
            default:
                Fragment fragment = new EmptyAppListFragment();
                showFragment(fragment, null);
                break;
        }
    }

    /**
     * 显示包和app信息
     */
    private void showPackagePage() {
        AppListFragment fragment = new AppListFragment();
        // getIntent() returns the launching intent, and onNewIntent here does not call setIntent,
        // so the extras copied here come from the first launch. packageInfo may be null when
        // added.
        Bundle arguments = getIntent().getExtras();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putSerializable("packageInfo", packageInfo);
        arguments.putInt("appPageType", 1);
        showFragment(fragment, arguments);
    }

    /**
     * 异步加载包信息和APP信息
     */
    private void loadPackageDetails() {
        // If no stored user info parses, or it has no packages, the error layout is shown and the
        // progress view is left as it was.
        UserInfo userInfo = JsonUtils.parseObject(OrderCenterPrefs.getUserInfo(), UserInfo.class);
        if (userInfo == null) {
            failureLayout.showError(AppPageActivity.this);
            return;
        }
        // Only the first order package is used to build the request parameters.
        final List<OrderPackage> orderPackages = userInfo.getPackages();
        if (orderPackages != null && orderPackages.size() > 0) {
            progressView.setVisibility(View.VISIBLE);
            final OrderPackage orderPackage = orderPackages.get(0);
            final List<AppInfo> tmpList = orderPackage.getApps();
            // If the stored package already lists apps, a single app-list request is enough.
            // Otherwise the package details and the app list are fetched in parallel.
            if (tmpList != null && tmpList.size() > 0) {
                final int appCount = tmpList.size();
                final String regionId = OrderCenterPrefs.getRegionCode();
                final String operatorId = OrderCenterPrefs.getIspCode();
                final String packageId = orderPackage.getPackageId();
                // appChangeStatus 1 marks an app change already made, which updateTitle shows as a
                // disabled button (MODE_BRIEF).
                if (orderPackage.getAppChangeStatus() == 1) {
                    headerMode = MODE_BRIEF;
                } else {
                    headerMode = MODE_NORMAL;
                }
                appListTask = new AppListRequest(regionId, operatorId, packageId);
                appListTask.setCallback(new AppListRequest.AppListCallback() {
                    @Override
                    public void onAppsLoaded(List<AppInfo> appList) {
                        progressView.setVisibility(View.GONE);
                        AppPageActivity.this.appList = appList;
                        Bundle arguments = new Bundle();
                        arguments.putBoolean("ForceOrderCheck", false);
                        arguments.putBoolean("autoDownload", false);
                        // If the server returns more apps than the stored package listed (for
                        // example 5 against 3), a brief header stays brief and a normal one stays
                        // normal. Otherwise (for example 3 against 3) headerMode becomes
                        // MODE_NONE, which updateTitle treats like MODE_NORMAL.
                        if (AppPageActivity.this.appList.size() > appCount) {
                            if (headerMode != MODE_NORMAL) {
                                headerMode = MODE_BRIEF;
                            } else {
                                headerMode = MODE_NORMAL;
                            }
                        } else {
                            headerMode = MODE_NONE;
                        }
                        arguments.putBoolean("useBriefHeader", headerMode == MODE_NORMAL);
                        OrderedAppFragment fragment = new OrderedAppFragment();
                        showFragment(fragment, arguments);
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        progressView.setVisibility(View.GONE);
                        // Any error code other than 5 shows the retry layout instead of the empty
                        // page.
                        if (errorCode == 5) { // 空页面
                            Fragment fragment = new EmptyAppListFragment();
                            showFragment(fragment, null);
                        } else {
                            failureLayout.showError(AppPageActivity.this);
                        }
                    }
                });
                appListTask.execute();
            } else {
                // Reset before both requests start, so checkLoadComplete counts exactly this pair
                // of callbacks.
                loadCount = 0;
                final String regionId = OrderCenterPrefs.getRegionCode();
                final String operatorId = OrderCenterPrefs.getIspCode();
                final String packageId = orderPackage.getPackageId();
                packageListTask = new PackageInfoRequest(regionId, operatorId, new String[]{packageId});
                packageListTask.setCallback(new PackageInfoRequest.PackageInfoCallback() {
                    @Override
                    public void onPackagesLoaded(List<PackageInfo> packages) {
                        // An empty or null result leaves packageInfo unchanged, which may still
                        // hold a value from the intent.
                        if (packages != null && packages.size() > 0) {
                            packageInfo = packages.get(0);
                        }
                        checkLoadComplete();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        // Failures also count toward the two completions, so the page is always
                        // resolved once both callbacks have fired.
                        checkLoadComplete();
                    }
                });
                packageListTask.execute();
                appListTask = new AppListRequest(regionId, operatorId, packageId);
                appListTask.setCallback(new AppListRequest.AppListCallback() {
                    @Override
                    public void onAppsLoaded(List<AppInfo> appList) {
                        AppPageActivity.this.appList = appList;
                        checkLoadComplete();
                    }

                    @Override
                    public void onFailure(int errorCode, String msg) {
                        checkLoadComplete();
                    }
                });
                appListTask.execute();
            }
        } else {
            failureLayout.showError(AppPageActivity.this);
        }
    }

    // 包信息和应用列表两个请求都返回后再显示页面
    private void checkLoadComplete() {
        loadCount++;
        if (loadCount == 2) {
            progressView.setVisibility(View.GONE);
            // Both results present shows TipFragment (page type 2). An empty app list shows the
            // empty page. Anything else shows the retry layout. Example: the package request fails
            // (packageInfo null) and 4 apps arrive, so the retry layout is shown.
            if (packageInfo != null && appList != null && appList.size() > 0) {
                appList.size();
                packageInfo.getAvailableNum();
                Bundle arguments = new Bundle();
                arguments.putSerializable("packageInfo", packageInfo);
                arguments.putSerializable("ForceJumpTabApplist", (Serializable) appList);
                arguments.putInt("appPageType", 2);
                showFragment(new TipFragment(), arguments);
            } else if (appList != null && appList.size() == 0) {
                Fragment fragment = new EmptyAppListFragment();
                showFragment(fragment, null);
            } else {
                failureLayout.showError(AppPageActivity.this);
            }
        }
    }

    public void showFragment(Fragment fragment, Bundle bundle) {
        // The title and right button are set from the fragment type and the current headerMode
        // before the transaction commits.
        updateTitle(fragment, null);
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.content, fragment);
        // With a null bundle the fragment is committed without arguments.
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        // Allowing state loss lets request callbacks that arrive after the activity state was
        // saved still replace the fragment, at the cost that such a change may not be restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Each request that was created and not yet cancelled is cancelled, because their
        // callbacks touch this activity's views.
        if (userInfoTask != null && !userInfoTask.isCancelled()) {
            userInfoTask.cancel(true);
        }
        if (appListTask != null && !appListTask.isCancelled()) {
            appListTask.cancel(true);
        }
        if (packageListTask != null && !packageListTask.isCancelled()) {
            packageListTask.cancel(true);
        }
        super.onDestroy();
    }

    public void updateTitle(final Fragment fragment, String title) {
        if (titleView != null) {
            // A non-empty explicit title wins. Otherwise the fragment type decides, and
            // AppListFragment only hides the right button without changing the title text.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                if (fragment instanceof AppListFragment) {
                    rightButton.setVisibility(View.GONE);
                } else if (fragment instanceof OrderedAppFragment) {
                    // MODE_NONE and MODE_NORMAL give an enabled change button that opens
                    // ChangeOrderActivity with the fragment's current package. MODE_BRIEF shows a
                    // disabled button with the changed-status text.
                    switch (headerMode) {
                        case MODE_NONE:
                        case MODE_NORMAL:
                            rightButton.setVisibility(View.VISIBLE);
                            rightButton.setEnabled(true);
                            rightButton.setText("变更");
                            rightButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ThirdPartyStats.reportEvent(AppPageActivity.this, "AppCenter",
                                            "Name", "变更按钮");
                                    PackageInfo curPackageInfo = ((OrderedAppFragment) fragment).getCurrentPackage();
                                    Intent intent = new Intent(AppPageActivity.this, ChangeOrderActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("packageInfo", curPackageInfo);
                                    startActivity(intent);
                                }
                            });
                            break;
                        case MODE_BRIEF:
                            rightButton.setVisibility(View.VISIBLE);
                            rightButton.setText(getResources().getString(R.string.ordered_appchangestatus_changed));
                            rightButton.setTextColor(getResources().getColor(R.color.usercenter_sms_firstpage_hintcolor));
                            rightButton.setEnabled(false);
                            break;
                    }
                    titleView.setText("当前领取APP");
                } else if (fragment instanceof EmptyAppListFragment) {
                    titleView.setText("应用中心");
                } else if (fragment instanceof TipFragment) {
                    titleView.setText("专版APP定向流量使用说明");
                }
            }
        }
    }

    public void setRightVisibility(int visibility) {
        // The button is looked up in onCreate, and this check keeps calls made before that lookup
        // from failing.
        if (rightButton != null) {
            rightButton.setVisibility(visibility);
        }
    }
}
