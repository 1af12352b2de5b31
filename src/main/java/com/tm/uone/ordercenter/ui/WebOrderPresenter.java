/*
 * Runs the web-page order flow. startFlow opens WebOrderActivity at the package's order
 * destination. It then shows the confirm-done dialog to a logged-in user, or a sign-in prompt to
 * anyone else. queryUserInfo checks the stored phone number's state and picks the success, refund
 * or verifying dialog, using the same test as the SMS flow.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.tm.uone.AppTaskLauncher;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.ordercenter.entity.PackageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.OrderCheckRequest;

public class WebOrderPresenter extends BaseOrderFlow {

    // 用户状态查询任务
    private OrderCheckRequest userInfoTask;

    public WebOrderPresenter(Activity activity, PackageInfo packageInfo) {
        super(activity, packageInfo);
    }

    @Override
    void startFlow() {
        runOrder();
        // Only a logged-in user gets the confirm-done dialog; others get the sign-in prompt from
        // showAdPopup.
        if (UserInfo.isLogin()) {
            showConfirmDoneDialog();
        } else {
            showAdPopup();
        }
    }

    @Override
    void runOrder(String... args) {
        Intent intent = new Intent(activity, WebOrderActivity.class);
        Bundle b = new Bundle();
        b.putString("orderDestination", packageInfo.getOrderDestination());
        intent.putExtras(b);
        activity.startActivity(intent);
    }

    @Override
    void queryUserInfo() {
        // Uses the logged-in phone number from prefs, not an SMS-input number; this flow collects
        // no number itself.
        String phoneNum = OrderCenterPrefs.getPhoneNum();
        userInfoTask = new OrderCheckRequest(phoneNum, false);
        userInfoTask.setCallback(new OrderCheckRequest.OrderCheckCallback() {

            @Override
            public void onUserInfo(UserInfo user) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                if (user != null) {
                    int state = user.getUserStatus();

                    // 用户已验证，订购成功
                    boolean subscribed = false;
                    // True when getExtraInfo() is empty, or when it is set and the upgrade state
                    // is 2. Any other upgrade state with extra info keeps the success dialog from
                    // showing.
                    if (!(!TextUtils.isEmpty(getExtraInfo())
                            && (TextUtils.isEmpty(getExtraInfo())
                            || OrderCenterPrefs.getSubscribeUpgradeState() != 2))){
                        subscribed = true;
                    }

                    if (UserInfo.isVerifyOrderedSucc(state) && subscribed) {
                        showOrderSuccess();
                    } else if (state == 4) {
                        showRefundDialog();
                    } else {
                        showVerifyingDialog();
                    }

                    // The start-up calls run only for a non-null user, after any of the three
                    // dialogs. A failed query shows the verifying dialog and skips them.
                    AppTaskLauncher.initBrowserChecks();
                    AppTaskLauncher.startFirstRunTasks();
                    BrowserApp.setInitialized(true);
                    BrowserApp.setPatchLoaded(true);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                showVerifyingDialog();
            }

        });
        userInfoTask.executeTask();
    }

    private void showAdPopup(){
        // The dialog is built only when ensureCommonDialog returns true. Confirming dismisses it
        // and, if the host is a BusinessActivity, marks it busy and navigates with the arguments
        // shown.
        if (ensureCommonDialog()) {
            commonDialog.setContent(0, R.string.weborder_return, R.string.unorder_tip,
                    activity.getResources().getColor(R.color.history_do_color),
                    R.string.title_sign_in, activity.getResources().getColor(R.color.history_do_color));
            commonDialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                }
            });
            commonDialog.setCommitListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    commonDialog.dismiss();
                    if (activity != null && activity instanceof BusinessActivity){
                        ((BusinessActivity)activity).setBusy(true);
                        ((BusinessActivity)activity).navigate(3, 1, null);
                    }
                }
            });
            showCommonDialog();
        }
    }

    public void buildConfirmMessage() {
        // Cancels and clears a pending user-state query; no dialog is built here.
        if (userInfoTask != null && !userInfoTask.isCancelled()) {
            userInfoTask.cancel(true);
            userInfoTask = null;
        }
    }
}
