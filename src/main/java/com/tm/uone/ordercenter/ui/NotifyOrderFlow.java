/*
 * Runs the order flow for SMS-verified subscriptions sent through the notify request. The confirm
 * dialog's button checks the phone number and code, disables itself and calls runOrder. On success
 * an accepted dialog appears, and its refresh button looks up the user's status; an
 * already-ordered reply refreshes user info and finishes at once. The status lookup routes to the
 * success, refund or verifying dialog from BaseOrderFlow. orderTask and smsTask each hold the
 * latest request, and cancelTasks stops both.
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
import com.tm.uone.ordercenter.request.NotifySubscribePackageRequest;
import com.tm.uone.ordercenter.request.OrderCheckRequest;
import com.tm.uone.ordercenter.request.PhoneCheckRequest;
import com.tm.uone.ordercenter.widgets.ConfirmOrderDialog;
import com.tm.uone.ordercenter.widgets.LoadingDialog;
import com.tm.uone.ordercenter.widgets.SmsValidateView;
import com.tm.uone.util.BrowserUtils;

import java.util.Map;

public class NotifyOrderFlow extends BaseOrderFlow {

    public interface ResultCallback {
        void onResult(int flag, Map<String, Object> feedbackMsg);
    }
    
    private String orderCode;
	private String bizCode;
	private ConfirmOrderDialog dialog;
	private NotifySubscribePackageRequest orderTask = null;
	private PhoneCheckRequest smsTask = null;
	public NotifyOrderFlow(Activity activity, PackageInfo packageInfo,
			String orderCode, String bizCode) {
		super(activity, packageInfo);
		this.orderCode = orderCode;
		this.bizCode = bizCode;
	}

	@Override
	public void startFlow() {
		showOrderDialog();		
	}
	
	private void showOrderDialog() {
		try {
			dialog = buildOrderDialog();
			final SmsValidateView smsView = dialog.getSmsView();
			// Input that fails checkInput leaves the button enabled and sends nothing.
			dialog.setExitListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String phoneNumber = smsView.getPhoneNumber();
					String verifyCode = smsView.getValidationNumber();
					if (smsView.checkInput(phoneNumber, verifyCode)) {
						// The button stays disabled until onFailure re-enables it or the dialog is
						// dismissed.
						dialog.setExitDisabledText(getProcessingTextRes());
						runOrder(verifyCode, phoneNumber);
					}
				}
			});
		} catch (Exception e) {
			CrashLogger.logError("popNotifyOrderDialog", e.getMessage());
		}
	}

	@Override
	public void runOrder(String... arg) {
		// Arguments must be the verify code, then the phone number; fewer than two throws
		// ArrayIndexOutOfBoundsException.
		final String verifyCode = arg[0];
        final String phoneNumber = arg[1];
		// A still-running earlier request is cancelled before a new one replaces it.
		if (orderTask != null && !orderTask.isCancelled()) {
			orderTask.cancel(true);
		}
		orderTask = new NotifySubscribePackageRequest(packageInfo.getKey(), null,
				orderCode, bizCode, verifyCode, phoneNumber, packageInfo.getOrderDestination(), getExtraInfo());
		orderTask.executeTask();
		orderTask.setCallback(new NotifySubscribePackageRequest.NotifyCallback() {
			@Override
			public void onSuccess(String url) {
				if(dialog != null) {
					dialog.dismiss(activity);
				}
				//订购成功记住这次用过的手机号
				OrderCenterPrefs.setSmsInputPhoneNum(phoneNumber);
				OrderCenterPrefs.setPhoneNumEncoded(phoneNumber);
				// Starts a phone check for the number that was just accepted.
				onSmsSent(phoneNumber);
				showAcceptSuccess();
			}

			@Override
			public void onFailure(int orderPhase, String resultFlag) {
				// An empty failure text falls back to a generic tip, and the order button is
				// re-enabled so the user can retry.
				if (TextUtils.isEmpty(resultFlag)) {
					resultFlag = activity.getResources().getString(R.string.order_exception_tip);
				}
				dialog.setExitEnabledText(getActionTextRes());
				BrowserUtils.showToast(activity, resultFlag);
			}

			@Override
			public void onOrdered(String msg) {
				if (dialog != null) {
					dialog.dismiss(activity);
				}
				if (!TextUtils.isEmpty(msg)) {
					BrowserUtils.showToast(activity, msg);
				}
				OrderCenterPrefs.setPhoneNumEncoded(phoneNumber);
				onSmsSent(phoneNumber);
				refreshUserAndFinish();
			}
		});
	}
	
	@Override
	protected void queryUserInfo() {
		OrderCheckRequest orderTask = new OrderCheckRequest(
				OrderCenterPrefs.getPhoneNum(), false);
		orderTask.setCallback(new OrderCheckRequest.OrderCheckCallback() {
			@Override
			public void onUserInfo(UserInfo info) {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				int isOrder = info.getUserStatus();
				// isUpgrade is true when extraInfo is empty; when extraInfo is set, it is true
				// only for upgrade state 2. Example: extraInfo set and state 0 give false, so even
				// a verified order goes to the refund or verifying dialog.
				boolean isUpgrade = TextUtils.isEmpty(getExtraInfo())? true :
					(!TextUtils.isEmpty(getExtraInfo())? OrderCenterPrefs.getSubscribeUpgradeState() == 2 : true);
				if (UserInfo.isVerifyOrderedSucc(isOrder) && isUpgrade) {
					showOrderSuccess();
				} else if(isOrder == 4) {
					showRefundDialog();
				} else {
					showVerifyingDialog();
				}
				// These start-up tasks run whichever dialog was chosen.
				AppTaskLauncher.initBrowserChecks();
				AppTaskLauncher.startFirstRunTasks();
				BrowserApp.setInitialized(true);
				BrowserApp.setPatchLoaded(true);
			}
			
			@Override
			public void onFailure(int errCode, String errMsg) {
				if(progressDialog != null) {
					progressDialog.dismiss();
				}
				// A failed lookup is treated as still verifying.
				showVerifyingDialog();
			}
		});
		orderTask.executeTask();
	}
	
	/**
	 * Both outcomes end in finishOrder; only a successful lookup also runs the start-up tasks.
	 */
	private void refreshUserAndFinish() {
		OrderCheckRequest orderRequest = new OrderCheckRequest(
				OrderCenterPrefs.getPhoneNum(), false);
		orderRequest.setCallback(new OrderCheckRequest.OrderCheckCallback() {
			@Override
			public void onUserInfo(UserInfo info) {
				AppTaskLauncher.initBrowserChecks();
				AppTaskLauncher.startFirstRunTasks();
				BrowserApp.setInitialized(true);
				BrowserApp.setPatchLoaded(true);
				finishOrder();
			}

			@Override
			public void onFailure(int errCode, String errMsg) {
				finishOrder();
			}
		});
		orderRequest.executeTask();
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
	
	/**
	 * Accepted dialog. Come later closes it and flags a refresh unless extraInfo is set; refresh
	 * now queries the user's status, which leads to the success, refund or verifying dialog.
	 */
	private void showAcceptSuccess() {
		if(ensureCommonDialog()) {
			commonDialog.setContent(R.string.success_accept, R.string.acceptsuccess_exclamation,R.string.comelater,activity.getResources().getColor(R.color.history_do_color), R.string.refreshimmediately,activity.getResources().getColor(R.color.titlebar_textcolor_press));
			commonDialog.setCancelListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (commonDialog != null) {
						commonDialog.dismiss();
					}
					if (TextUtils.isEmpty(getExtraInfo())) {
						OrderCenterPrefs.setNeedRefresh(true);
					}
				}
			});
			commonDialog.setCommitListener(new View.OnClickListener() {
				public void onClick(View v) {
					progressDialog = new LoadingDialog(activity);
					if (commonDialog != null) {
						commonDialog.dismiss();
					}
					queryUserInfo();
				}
			});
			showCommonDialog();		
		}		
	}

	@Override
	protected void onSmsSent(String phoneNum) {
		if (smsTask != null && !smsTask.isCancelled()) {
			smsTask.cancel(true);
		}
		smsTask = new PhoneCheckRequest(phoneNum);
		smsTask.executeTask();
	}
}
