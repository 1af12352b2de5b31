/*
 * Runs the order flow for SMS-verified subscriptions sent through the subscribe request, reusing
 * the dialogs of BaseOrderFlow. A successful order shows the success dialog at once, and an
 * already-ordered reply goes straight to a user-status lookup. pendingAction records which of
 * these happened, so a successful lookup ends in finishOrder or finishUpgradeFlow. orderTask and
 * smsTask each keep the latest request, and cancelTasks stops both.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Activity;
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
import com.tm.uone.ordercenter.request.SubscribePackageRequest;
import com.tm.uone.ordercenter.widgets.ConfirmOrderDialog;
import com.tm.uone.ordercenter.widgets.SmsValidateView;
import com.tm.uone.util.BrowserUtils;

import java.util.Map;

public class SmsOrderFlow extends BaseOrderFlow{
	private String orderCode;
	private String bizCode;
	private ConfirmOrderDialog dialog;
	private SubscribePackageRequest orderTask = null;
	private PhoneCheckRequest smsTask = null;
	/**
	 * Written in the order callbacks and read only when the lookup succeeds; a value other than 0
	 * or 1 ends in no finish step. With order type 2, confirming the success dialog also runs the
	 * lookup, which then uses value 0.
	 */
	private int pendingAction = 0; // 0=finishOrder, 1=finishUpgradeFlow
	
	public interface ResultCallback {
        void onResult(int flag, Map<String, Object> feedbackMsg);
	}
	public SmsOrderFlow(Activity activity, PackageInfo packageInfo,
			String orderCode, String bizCode) {
		super(activity, packageInfo);
		this.orderCode = orderCode;
		this.bizCode = bizCode;
	}

	@Override
	void startFlow() {
		showOrderDialog();		
	}

	public void showOrderDialog() {
		try {
			dialog = buildOrderDialog();
			final SmsValidateView smsView = dialog.getSmsView();
			dialog.setExitListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String phoneNumber = smsView.getPhoneNumber();
					String verifyCode = smsView.getValidationNumber();
					// Input that fails checkInput leaves the button enabled and sends nothing.
					if (smsView.checkInput(phoneNumber, verifyCode)) {
						dialog.setExitDisabledText(getProcessingTextRes());
						runOrder(verifyCode, phoneNumber);
					}
				}
			});
		} catch (Exception e) {
			CrashLogger.logError("popNetOrderDialog", e.getMessage());
		}		
	}

	@Override
	void runOrder(String... arg) {
		String verifyCode = arg[0];
        final String phoneNumber = arg[1];
		// A still-running earlier request is cancelled before a new one replaces it.
		if (orderTask != null && !orderTask.isCancelled()) {
			orderTask.cancel(true);
		}
		orderTask = new SubscribePackageRequest(packageInfo.getKey(), null,
				orderCode, bizCode, verifyCode, phoneNumber, packageInfo.getOrderDestination(), getExtraInfo());
		orderTask.executeTask();
		orderTask.setCallback(new SubscribePackageRequest.SubscribeCallback() {
			@Override
			public void onSuccess(String url) {
				if(dialog != null) {
					dialog.dismiss(activity);
				}
				//订购成功记住这次用过的手机号
				OrderCenterPrefs.setSmsInputPhoneNum(phoneNumber);
				OrderCenterPrefs.setPhoneNumEncoded(phoneNumber);
				pendingAction = 0; // finishOrder
				onSmsSent(phoneNumber);
				// Success goes directly to the order-success dialog, with no accept step in
				// between.
				showOrderSuccess();
			}

			@Override
			public void onFailure(int orderPhase, String resultFlag) {
				// An empty failure text falls back to a generic tip, and the order button is
				// re-enabled for a retry.
				if (TextUtils.isEmpty(resultFlag)) {
					resultFlag = activity.getResources().getString(R.string.order_exception_tip);
				}
				dialog.setExitEnabledText(getActionTextRes());
				BrowserUtils.showToast(activity, resultFlag);
			}

			@Override
			public void onOrdered() {
				dialog.dismiss(activity);
				OrderCenterPrefs.setPhoneNumEncoded(phoneNumber);
				pendingAction = 1; // finishUpgradeFlow
				onSmsSent(phoneNumber);
				queryUserInfo();
			}
		});				
	}

	@Override
	public void queryUserInfo() {
		OrderCheckRequest orderTask = new OrderCheckRequest(OrderCenterPrefs.getPhoneNum(), false);
		orderTask.setCallback(new OrderCheckRequest.OrderCheckCallback() {
			@Override
			public void onUserInfo(UserInfo info) {
				AppTaskLauncher.initBrowserChecks();
				AppTaskLauncher.startFirstRunTasks();
				BrowserApp.setInitialized(true);
				BrowserApp.setPatchLoaded(true);
				if (pendingAction == 0) {
					finishOrder();
				} else if (pendingAction == 1) {
					finishUpgradeFlow();
				}
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				// A failed lookup always ends in finishOrder, whatever pendingAction holds.
				finishOrder();
			}
		});
		orderTask.executeTask();
	}
	
	/**
	 * Replaces any running phone check with one for the given number.
	 */
	protected void onSmsSent(String phoneNum) {
		if (smsTask != null && !smsTask.isCancelled()) {
			smsTask.cancel(true);
		}
		smsTask = new PhoneCheckRequest(phoneNum);
		smsTask.executeTask();
	}
	
	/**
	 * Each field is cleared only when its request was cancelled here.
	 */
	public void cancelTasks() {
		if (orderTask != null && !orderTask.isCancelled()) {
			orderTask.cancel(true);
			orderTask = null;
		}
		if (smsTask != null && !smsTask.isCancelled()) {
			smsTask.cancel(true);
			smsTask = null;
		}

	}
}
