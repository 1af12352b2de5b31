/*
 * Runs the SMS login screen. Confirm checks the phone and code in SmsValidateView, then starts a
 * LoginRequest. On a result, the keyboard is hidden, and the user either sees a rebind dialog or
 * goes straight to task launch and the package introduction. Both paths meet in showPackageIntro,
 * which shows a description screen for ordered users with packages and otherwise calls
 * navigateAfterLogin directly. navigateAfterLogin either finishes the activity, when the
 * "userloginfinish" argument was set, or routes by stored user status. loginTask and rebindTask
 * are cancelled when the view is destroyed.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tm.sdk.proxy.Proxy;
import com.tm.uone.AppTaskLauncher;
import com.tm.uone.BrowserApp;
import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.homepage.HomePageFlags;
import com.tm.uone.ordercenter.entity.OrderPackage;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.LoginRequest;
import com.tm.uone.ordercenter.request.PhoneCheckRequest;
import com.tm.uone.ordercenter.widgets.LoadingDialog;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.ordercenter.widgets.SmsValidateView;
import com.tm.uone.schedual.AlarmScheduler;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.usercenter.FeedBackActivity;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;

import java.util.List;

public class LoginFragment extends Fragment {

	public LoginFragment() {
	}

	private BusinessActivity activity;
	private SmsValidateView smsView;
	private TextView feedbackView;
	private TextView confirmButton;
	private LoginRequest loginTask;
	private RelativeLayout progressLayout;
	/**
	 * When true, navigateAfterLogin only finishes the activity and skips all routing by status.
	 */
	private boolean finishAfterLogin = false;
	private PhoneCheckRequest rebindTask;
	private RelativeLayout contentLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (BusinessActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_login, null);
		smsView = (SmsValidateView) view.findViewById(R.id.sms_login_layout);
		smsView.setSmsType(0);
		feedbackView = (TextView) view.findViewById(R.id.tv_feedback);
		confirmButton = (TextView) view.findViewById(R.id.btn_confirm);
		progressLayout = (RelativeLayout) view.findViewById(R.id.rl_progress);
		confirmButton.setOnClickListener(clickListener);
		feedbackView.setOnClickListener(clickListener);
		feedbackView.setText(Html.fromHtml("<u>意见反馈</u>"));
		contentLayout = (RelativeLayout) view.findViewById(R.id.rlcontent);
		Bundle bundle = getArguments();
		if (bundle != null) {
			finishAfterLogin = bundle.getBoolean("userloginfinish");
		}
		return view;
	}

	/**
	 * The dialog's dismiss listener runs AppTaskLauncher.launch and showPackageIntro. So both
	 * cancelling and a successful rebind continue the login flow, while a failed rebind leaves the
	 * dialog open for another try.
	 */
	private void showRebindDialog(final UserInfo info) {
		final SmsOrderDialog dialog = new SmsOrderDialog(activity);
		dialog.setDescription(activity.getResources().getString(R.string.rebind_warning));
		dialog.setTitlePadding(0, AppUtils.dpToPx(activity, 20), 0, AppUtils.dpToPx(activity, 30));
		dialog.setCancelText(activity.getResources().getString(R.string.cancel_login));
		dialog.setCancelTextColor(activity.getResources().getColor(R.color.download_grey_color));
		dialog.setCommitText(activity.getResources().getString(R.string.action_rebind));
		dialog.setCommitTextColor(activity.getResources().getColor(R.color.titlebar_textcolor_press));
		dialog.setCancelListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ThirdPartyStats.reportEvent(activity, "RemindPop1", "Login", "取消");
				// Cancelling clears the local phone for the current user status and sets the proxy
				// user token to "-" before dismissing.
				UserInfo.clearLocalPhone(OrderCenterPrefs.getUserStatus());
				Proxy.setUserToken("-");
				dialog.dismiss();
			}
		});
		dialog.setCommitListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ThirdPartyStats.reportEvent(activity, "RemindPop1", "Login", "重新绑定");
				final LoadingDialog loadingDialog = new LoadingDialog(activity);
				loadingDialog.setTip("重新绑定中...");
				// The phone number is read from smsView when the button is tapped, not when the
				// dialog was built.
				rebindTask = new PhoneCheckRequest(smsView.getPhoneNumber());
				rebindTask.setCallback(new PhoneCheckRequest.PhoneCheckCallback() {

					@Override
					public void onSuccess() {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						dialog.dismiss();
						BrowserUtils.showToast(activity, activity.getResources().getString(R.string.success_rebind));
					}

					@Override
					public void onFailure(int resultCode, String resultMsg) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						BrowserUtils.showToast(activity, activity.getResources().getString(R.string.rebind_exception_tip));
					}
				});
				rebindTask.executeTask();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				AppTaskLauncher.launch();
				showPackageIntro(info);
			}
		});
	}
	
	/**
	 * 显示订购包介绍
	 */
	private void showPackageIntro(final UserInfo info) {
		// The introduction appears only when info is non-null, UserInfo.isOrdered() is true and at
		// least one package exists; every other case goes straight to navigateAfterLogin.
		if (info != null && UserInfo.isOrdered()) {
			List<OrderPackage> packages = info.getPackages();
			if (packages != null && packages.size() > 0) {
				contentLayout.removeAllViews();
				activity.setTitleBarVisibility(8);
				// Images are cached in memory and on disk, drawn unscaled in RGB_565, and loading
				// starts after a 100 ms delay.
				DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
						.resetViewBeforeLoading(false).cacheInMemory(true).cacheOnDisc(true)
						.imageScaleType(ImageScaleType.NONE).bitmapConfig(Bitmap.Config.RGB_565)
						.delayBeforeLoading(100).build();
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.layout_orderuser_introduction, null);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				contentLayout.addView(view, params);
				
				TextView introductionTextView = (TextView) view.findViewById(R.id.tv_introduction_content);
				StringBuffer buffer = new StringBuffer();
				String packageInuse = OrderCenterPrefs.getPackageInUseName();
				// If no package-in-use name is stored, the text falls back to the package_inuse
				// string resource.
				introductionTextView.setText(buffer.append("您好，为保证您的流量包月服务可正常使用，请您一定遵循如下使用规则哦(\u0e51\u2022\u0300\u03c9\u2022\u0301\u0e51)(后续可在\"个人中心 -> ").append(TextUtils.isEmpty(OrderCenterPrefs.getPackageInUseName())?getResources().getString(R.string.package_inuse):packageInuse).append("找到我)：").toString());
				ImageView imageView = (ImageView) view.findViewById(R.id.iv_package_desc);
				final RelativeLayout orderProgressLayout = (RelativeLayout) view.findViewById(R.id.rl_order_progress);
				// The spinner is shown for the first package's image only. The failed, complete
				// and cancelled callbacks all hide it, so it does not stay up after the load ends.
				orderProgressLayout.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(packages.get(0).getDescImgUrl(), imageView, displayImageOptions, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String imageUri, View view) {}
					
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (orderProgressLayout != null) {
							orderProgressLayout.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (orderProgressLayout != null) {
							orderProgressLayout.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (orderProgressLayout != null) {
							orderProgressLayout.setVisibility(View.GONE);
						}
					}
				});
				TextView iknowTextView = (TextView) view.findViewById(R.id.tv_iknow);
				// Here navigation waits for the user to tap, unlike the other branches, which
				// navigate at once.
				iknowTextView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						navigateAfterLogin(info);
					}
				});
			} else {
				navigateAfterLogin(info);
			}
		} else {
			navigateAfterLogin(info);
		}
	}
	
	/**
	 * 页面跳转
	 */
	private void navigateAfterLogin(UserInfo info) {
		if (finishAfterLogin) {
			activity.finish();
		} else {
			if (info != null) {
				int status = OrderCenterPrefs.getUserStatus();
				// Bit 3 is toggled only when its state disagrees with the home page flag: it is
				// flipped while clear if the flag is 1, and flipped while set for any other flag
				// value.
				if(OrderCenterPrefs.getHomePageFlag() == 1) {
					if (HomePageFlags.isBit3Clear()) {
						HomePageFlags.toggleBit3();
					}
				} else {
					if (!HomePageFlags.isBit3Clear()) {
						HomePageFlags.toggleBit3();
					}
				}

				// Statuses 1, 3 and 5 navigate with (1, 3). Statuses 2, 4 and 6 may schedule
				// alarms, mark the app updated and open AppPageActivity or MainActivity based on
				// the app page flag. Any other status, 0 included, marks the app updated and opens
				// MainActivity.
				switch (status) {
				case 1:
				case 3:
				case 5:
					activity.navigate(1, 3, null);
					break;
				case 2:
				case 4:
				case 6:
					if (OrderCenterPrefs.getScheduleFlag() == 1) {
						AlarmScheduler.getInstance().scheduleIfNeeded();
					}
					BrowserApp.setUpdated(true);
					if (OrderCenterPrefs.getAppPageFlag() == 1) {
						Intent intent = new Intent(activity, AppPageActivity.class);
						activity.startActivity(intent);
						activity.finish();
					} else {
						Intent intent = new Intent(activity, MainActivity.class);
						activity.startActivity(intent);
						activity.finish();
					}
					break;
				default:
					BrowserApp.setUpdated(true);
					Intent intent = new Intent(activity, MainActivity.class);
					activity.startActivity(intent);
					activity.finish();
					break;
				}
			} else {
				// With no user info and no finish flag, the user stays on the login page and sees
				// an error toast.
				BrowserUtils.showToast(activity, activity.getResources().getString(R.string.sms_or_login_exception_tip));
			}
		}
	}

	/**
	 * 点击事件监听器
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_confirm:
				String mPhoneNumber = smsView.getPhoneNumber();
				String mSmsNumber = smsView.getValidationNumber();
				// When checkInput rejects the input, no request is made and the progress view
				// stays hidden.
				if (smsView.checkInput(mPhoneNumber, mSmsNumber)) {
					loginTask = new LoginRequest(mPhoneNumber, mSmsNumber);
					loginTask.executeTask();
					progressLayout.setVisibility(View.VISIBLE);
					progressLayout.setBackgroundColor(activity
							.getResources().getColor(R.color.white));
					loginTask.setCallback(new LoginRequest.LoginCallback() {

						@Override
						public void onLogin(UserInfo info) {
							if (progressLayout != null) {
								progressLayout.setVisibility(View.GONE);
							}
							// If the activity is gone, the callback returns before touching the
							// keyboard, toasts or dialogs.
							if (activity != null) {
								View view = activity.getWindow().peekDecorView();
								if (view != null) {
									InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
									inputmanger.hideSoftInputFromWindow(view.getWindowToken(),0);
								}
							} else {
								return;
							}
							if (info == null) {
								BrowserUtils.showToast(activity, activity.getResources().getString(R.string.sms_or_login_exception_tip));
							} else {
								// AppTaskLauncher.launch runs once on either path: directly here,
								// or from the rebind dialog's dismiss listener.
								if (info.getNeedToReBind() == 1) {
									showRebindDialog(info);
								} else {
									AppTaskLauncher.launch();
									showPackageIntro(info);
								}
							}
						}

						@Override
						public void onFailure(int resultCode, String resultMsg) {
							if (progressLayout != null) {
								progressLayout.setVisibility(View.GONE);
							}
							// Code 3 shows the timeout text and code 4 shows the network error
							// text, replacing the server message. Other codes keep resultMsg, and
							// an empty message falls back to the generic login error.
							String errmsg = resultMsg;
							if (resultCode == 3) {
								errmsg = activity.getResources().getString(R.string.sms_or_login_exception_timeout);
							}
							if (resultCode == 4) {
								errmsg = activity.getResources().getString(R.string.exception_neterror);
							}
							if (TextUtils.isEmpty(errmsg)) {
								errmsg = activity.getResources().getString(R.string.sms_or_login_exception_tip);
							}
							BrowserUtils.showToast(activity, errmsg);
						}
					});
				}
				break;
			case R.id.tv_feedback:
				Intent intent = new Intent(activity, FeedBackActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onStop() {
		super.onStop();
		if (smsView != null) {
			// Resets the get-code button whenever the fragment stops, so it is back to its initial
			// state when the user returns.
			smsView.resetGetCodeButton();
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Each task is cancelled only if it exists and is not already cancelled, so destroying the
		// view before any request is safe.
		if (loginTask != null && !loginTask.isCancelled()) {
			loginTask.cancel(true);
		}
		if (rebindTask != null && !rebindTask.isCancelled()) {
			rebindTask.cancel(true);
		}
	}

}
