/*
 * Drives the SMS-based package order. A confirm dialog collects the phone number and verification
 * code, and VerifyCode checks them. On success the SMS composer opens with the subscribe text, and
 * a PhoneCheckRequest queries the number. Both dialog branches store the number in
 * OrderCenterPrefs before the composer opens. queryUserInfo later reads that number to choose the
 * success, refund or verifying dialog. Each request field holds one task, and starting a new one
 * cancels the previous one.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.tm.uone.AppTaskLauncher;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.PackageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.OrderCheckRequest;
import com.tm.uone.ordercenter.request.PhoneCheckRequest;
import com.tm.uone.ordercenter.request.VerifyCode;
import com.tm.uone.ordercenter.widgets.ConfirmOrderDialog;
import com.tm.uone.ordercenter.widgets.SmsValidateView;
import com.tm.uone.util.BrowserUtils;

public class SmsOrderPresenter extends BaseOrderFlow {

    /**
     * Built by buildConfirmMessage; runOrder's callbacks test it for null before dismissing it or
     * re-enabling its button.
     */
    private ConfirmOrderDialog orderDialog;
    private OrderCheckRequest userInfoTask;

    // 短信发送后代表用户状态的查询
    private PhoneCheckRequest statusTask = null;

    public SmsOrderPresenter(Activity activity, PackageInfo packageInfo) {
        super(activity, packageInfo);
    }

    @Override
    void startFlow() {
            buildConfirmMessage();
    }

    /**
     * 按订购方式建立订购对话框
     */
    public void buildConfirmMessage() {
        // Any exception while building or wiring the dialog is only logged, so the flow ends
        // without a dialog instead of crashing.
        try {
            orderDialog = buildOrderDialog();
            orderDialog.setExitListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Order type 1 with a logged-in user skips code entry. The stored phone number
                    // is copied to the SMS-input slot, because queryUserInfo reads it from there.
                    if (packageInfo.getOrderType() == 1 && UserInfo.isLogin()) {
                        // 免订购报头对，显示短信提示
                        orderDialog.dismiss(activity);
                        OrderCenterPrefs.setSmsInputPhoneNum(OrderCenterPrefs.getPhoneNum());
                        sendSms(packageInfo.getOrderDestination(), packageInfo.getSubscribeMsgText());
                    } else {
                        SmsValidateView vsmsView = orderDialog.getSmsView();
                        String phoneNum = vsmsView.getPhoneNumber();
                        String validateNum = vsmsView.getValidationNumber();
                        // runOrder starts only when checkInput accepts both values. The argument
                        // order (code, phone, destination, text) is what runOrder's params indices
                        // rely on.
                        if (vsmsView.checkInput(phoneNum, validateNum)) {
                            orderDialog.setExitDisabledText(getProcessingTextRes());
                            runOrder(validateNum, phoneNum, packageInfo.getOrderDestination(),
                                    packageInfo.getSubscribeMsgText());
                        }
                    }
                }
            });
        } catch (Exception e) {
            CrashLogger.logError("popSmsOrderDialog", (Object) e.getMessage());
        }
    }

    private VerifyCode submitTask = null;

    /**
     * 执行订购。验证手机，用户状态设置。
     */
    @Override
    void runOrder(final String... params) {
        // params[0] is the verification code, params[1] the phone, params[2] the SMS destination
        // and params[3] the body. A previous, uncancelled verification is cancelled first.
        if (submitTask != null && !submitTask.isCancelled()) {
            submitTask.cancel(true);
        }

        submitTask = new VerifyCode(params[0], params[1]);
        submitTask.executeTask();
        submitTask.setListener(new VerifyCode.VerifyCallback() {

            @Override
            public void onSuccess(String orderKey) {
                if (orderDialog != null) {
                    orderDialog.dismiss(activity);
                }
                
                // Saving the phone before the composer opens means a later queryUserInfo checks
                // this same number.
                OrderCenterPrefs.setSmsInputPhoneNum(params[1]);

                // 短信、辅助验证码头对查询
                onSmsSent(params[1]);

                // 生成短信并发送
                sendSms(params[2], params[3]);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // An empty error message falls back to the generic order-error string. The button
                // gets its action text back, so the user can retry.
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = activity.getResources().getString(R.string.order_exception_tip);
                }

                if (orderDialog != null) {
                    orderDialog.setExitEnabledText(getActionTextRes());
                }

                BrowserUtils.showToast(activity, errorMsg);
            }
        });
    }

    /**
     * 生成短信
     */
    public void sendSms(String desNum, String message) {
        // ACTION_SENDTO with an smsto: URI opens the SMS app addressed to desNum with the body
        // prefilled; sending is left to the user there. The confirm-done dialog follows at once.
        Uri smsToUri = Uri.parse("smsto:" + desNum);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", message);
        activity.startActivity(intent);

        showConfirmDoneDialog();
    }

    /**
     * 下发了短信后进行订购确认
     */
    @Override
    public void queryUserInfo() {
        String phoneNum = OrderCenterPrefs.getSmsInputPhoneNum();
        userInfoTask = new OrderCheckRequest(phoneNum, false);
        userInfoTask.setCallback(new OrderCheckRequest.OrderCheckCallback() {

            @Override
            public void onUserInfo(UserInfo user) {
                if (progressDialog != null){
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A null user only dismisses the progress dialog. No result dialog is shown, and
                // the start-up calls below do not run.
                if (user == null) return;
                int state = user.getUserStatus();

                boolean subscribed = false;
                // Simplified, subscribed is true when getExtraInfo() is empty, or when it is set
                // and the upgrade state equals 2. For example, extra info set with upgrade state 1
                // gives false, so even a verified order misses the success branch.
                if (!(!TextUtils.isEmpty(getExtraInfo())
                        && (TextUtils.isEmpty(getExtraInfo())
                        || OrderCenterPrefs.getSubscribeUpgradeState() != 2))){
                    subscribed = true;
                }

                if (UserInfo.isVerifyOrderedSucc(state) && subscribed) {
                    OrderCenterPrefs.setPhoneNumEncoded(OrderCenterPrefs.getSmsInputPhoneNum());
                    showOrderSuccess();
                } else if (state == 4) {
                    showRefundDialog();
                } else {
                    showVerifyingDialog();
                }

                // These start-up calls run after every non-null user, whichever dialog was shown.
                // A failed query skips them.
                AppTaskLauncher.initBrowserChecks();
                AppTaskLauncher.startFirstRunTasks();
                BrowserApp.setInitialized(true);
                BrowserApp.setPatchLoaded(true);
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

    public void showAdPopup() {
        // Cancels and clears both pending query tasks, if any; no popup is shown here.
        if (userInfoTask != null && !userInfoTask.isCancelled()) {
            userInfoTask.cancel(true);
            userInfoTask = null;
        }

        if (statusTask != null && !statusTask.isCancelled()) {
            statusTask.cancel(true);
            statusTask = null;
        }
    }

    /**
     * 短信发送后进行手机状态查询。
     */
    @Override
    protected void onSmsSent(String phone) {
        // Starts a fresh state query for the phone, cancelling one still running. No callback is
        // attached, so its result is not read in this class.
        if (statusTask != null && !statusTask.isCancelled()) {
            statusTask.cancel(true);
        }
        statusTask = new PhoneCheckRequest(phone);
        statusTask.executeTask();
    }

}
