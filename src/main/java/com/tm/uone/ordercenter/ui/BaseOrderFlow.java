/*
 * Runs the shared part of a package-order flow: it builds the confirmation dialog from the package
 * data, shows the result dialogs that follow an order attempt, and ends the flow with an optional
 * ad popup and a return from the business screen. Subclasses supply startFlow, runOrder and
 * queryUserInfo, and the result dialogs call back into queryUserInfo or finishOrder when the user
 * confirms. One SmsOrderDialog is created lazily and reused for every result dialog.
 * progressDialog is set to a new loading dialog before each follow-up step and dismissed when the
 * next dialog appears or the flow ends. While extraInfo is non-empty, the need-refresh flag is not
 * set; it is cleared when an upgrade reset succeeds or the ad link is opened.
 */
package com.tm.uone.ordercenter.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tm.uone.BrowserApp;
import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.PackageInfo;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.UpgradeStateReset;
import com.tm.uone.ordercenter.widgets.ConfirmOrderDialog;
import com.tm.uone.ordercenter.widgets.LoadingDialog;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;

public abstract class BaseOrderFlow {
	/**
	 * Copied from the package at construction. Value 1 switches titles, button labels and messages
	 * to the experience wording; any other value uses the order wording.
	 */
	protected int experienced;
	protected Activity activity;
	protected PackageInfo packageInfo;
	/**
	 * Created on first use by ensureCommonDialog and shared by every result dialog, so each show
	 * method sets its content and listeners again before showing it.
	 */
	protected SmsOrderDialog commonDialog;
	/**
	 * Assigned a fresh LoadingDialog just before a follow-up query or finish step, then dismissed
	 * by ensureCommonDialog, finishUpgradeFlow or a loaded ad image.
	 */
	protected LoadingDialog progressDialog;
	/**
	 * Passed with each order request. While non-empty it keeps the need-refresh flag from being
	 * set; it is cleared after a successful upgrade reset or when the ad link is opened.
	 */
	private String extraInfo;//额外信息
	public BaseOrderFlow(Activity activity, PackageInfo packageInfo) {
		this.activity = activity;
		this.packageInfo = packageInfo;
		// packageInfo must be non-null, because it is read here and by every dialog builder below.
		this.experienced = packageInfo.getIsExprienced();
	}
	
	abstract void startFlow();
	abstract void runOrder(String... arg);
	abstract void queryUserInfo();

	/**
	 * Hook that receives the phone number after an order reply. It does nothing here, and
	 * subclasses override it.
	 */
	protected void onSmsSent(String phoneNum) {}
	
	/**
	 * Only fills in the dialog fields and hands the dialog back; the caller attaches the exit
	 * listener.
	 */
	public ConfirmOrderDialog buildOrderDialog() throws Exception{
		final ConfirmOrderDialog dialog = new ConfirmOrderDialog(activity);
		if (experienced == 1) {
			dialog.setTitle(activity.getResources().getString(R.string.confirm_experience));
			dialog.setExitText(activity.getResources().getString(R.string.action_ok));
		}else {
			dialog.setTitle(activity.getResources().getString(R.string.confirm_order));
			dialog.setExitText(activity.getResources().getString(R.string.order));
		}
		dialog.setUserName(buildConfirmMessage());
		// For order type 1 with a logged-in user, the stored number is shown and the SMS input and
		// notice are hidden. Types 2 and 4 use SMS verification tied to the package key, and other
		// types keep the dialog defaults.
		if (packageInfo.getOrderType() == 1) {
			dialog.setSmsType(0);
			if (UserInfo.isLogin()) {
				dialog.setUserPhoneHtml("本机号码：" + "<font color=\"#f16600\">"
						+ OrderCenterPrefs.getPhoneNum() + "</font>");
				dialog.setSmsVisibility(View.GONE);
				dialog.setExclamationVisibility(View.GONE);
			}
		} else if (packageInfo.getOrderType() == 2||packageInfo.getOrderType() == 4) {

			dialog.setSmsType(1);
			dialog.setSmsOperateType(1);
			dialog.setSmsPackageId(packageInfo.getKey());
		}
		// 套餐价格：
		if (packageInfo.getPreferential() == 1) {
			dialog.setPackagePriceHtml("业务资费："
					+ "<font color=\"#ff9d2a\">" + packageInfo.getPrice()
					+ "</font>");
		} else {
			dialog.setPackagePriceHtml("业务资费："
					+ "<font color=\"#ff9d2a\">"
					+ packageInfo.getOriginalPrice() + "</font>");
		}	
		// An explicit validity text wins. Otherwise, subscribe rule 0 gives the next-month wording
		// and any other rule gives the this-month wording.
		String validate = packageInfo.getValidate();
		if(!TextUtils.isEmpty(validate)) {
			dialog.setPackageTime("生效时间：" + validate);
		}else if(packageInfo.getSubscribeRule() == 0) {
			dialog.setPackageTime("生效时间：当月开通，次月生效");
		} else {
			dialog.setPackageTime("生效时间：当月开通，当月生效");
		}
		// Empty instructions hide the notice row rather than showing a blank one.
		if (!TextUtils.isEmpty(packageInfo.getOrderInstructions())) {
			dialog.setExclamation(packageInfo.getOrderInstructions());
		}else {
			dialog.setExclamationVisibility(View.GONE);
		}
		return dialog;
	}
	
	/**
	 * Builds the greeting for the confirm dialog. Example: an experienced package with description
	 * X and order type 2 gives 尊敬的用户，您即将X plus the name; a non-experienced one gives
	 * 尊敬的用户，您正在开通"name"流量套餐.
	 */
	private String buildConfirmMessage() {
		StringBuffer buffer =  new StringBuffer();
		buffer.append("尊敬的").append("用户，");
		String actionText = "开通";
		// The package's description replaces the default verb only when experienced is 1 and the
		// text is non-empty.
		if (experienced == 1 && !TextUtils.isEmpty(packageInfo.getExpriencedDesc())) {
			actionText = packageInfo.getExpriencedDesc();
		}
		switch (packageInfo.getOrderType()) {
		case 1:
			if (UserInfo.isLogin()) {// 已登录
				if (experienced == 1) {
					buffer.append("您正在").append(actionText).append(packageInfo.getName());
				}else {
					buffer.append(actionText).append(packageInfo.getName());
				}
				buffer.append("，请核对以下信息，并点击开通跳转短信界面");
			} else {// 未登录
				if(experienced == 1) {
					buffer.append("您即将").append(actionText).append(packageInfo.getName());
				}else {
					buffer.append(actionText).append(packageInfo.getName());
				}
				buffer.append("，请输入手机号及验证码，并点击开通跳转短信界面");
			}
			break;
		default:
			if(experienced == 1) {
				buffer.append("您即将").append(actionText).append(packageInfo.getName());
			}else {
				buffer.append("您正在").append(actionText).append("\"").append(packageInfo.getName()).append("\"流量套餐");
			}
			break;
		}
		return buffer.toString();
	}
	
	/**
	 * Subscribe rule 1 picks the this-month success text, and other rules pick next-month.
	 * Confirming re-queries user info for order type 2 and finishes the order for any other type.
	 */
	public void showOrderSuccess() {
		if(ensureCommonDialog()) {
			commonDialog.setSingleButton(experienced == 1 ? R.string.success_get: R.string.success_order,
					packageInfo.getSubscribeRule() == 1 ? R.string.ordersuccess_this_month:R.string.ordersuccess_next_month,
					R.string.action_ok , 
					activity.getResources().getColor(R.color.titlebar_textcolor_press));
			commonDialog.setOneButtonListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(commonDialog != null) {
						commonDialog.dismiss();
					}
					// Assigned before the next step so that the step, or the dialog it leads to,
					// can dismiss it.
					progressDialog = new LoadingDialog(activity);
					if(packageInfo.getOrderType() == 2) {
						queryUserInfo();
					}else {
						finishOrder();
					}
				}
			});			
			showCommonDialog();
		}
	}
	
	/**
	 * With no ad image the flow goes straight to finishUpgradeFlow. Otherwise the ad popup's close
	 * button calls it later, or a failed ad image load at once. The guide flag below is set at
	 * once either way, even while the popup is open.
	 */
	public void finishOrder() {
		if (TextUtils.isEmpty(packageInfo.getOrderSuccessAdImgUrl())) {
			finishUpgradeFlow();
		} else {
			// 套餐中引流地址不为空时弹出引流广告图
			showAdPopup();
		}
		// The guide view is flagged only when the package takes effect this month (rule 1), the
		// app-icon display setting is 1 and the user is recorded as ordered.
		if (packageInfo.getSubscribeRule() == 1 && OrderCenterPrefs.getAppIconDisplay() == 1 
				&& UserInfo.isOrdered()) {
			OrderCenterPrefs.setGuideViewFlag(true);
		}
	}
	
	/**
	 * Ends the flow: it dismisses the loading dialog, resets a completed upgrade, and asks a
	 * BusinessActivity host to navigate back. Other hosts are left open.
	 */
	public void finishUpgradeFlow() {
		if(progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Upgrade state 2 is logged as a successful upgrade. The local state returns to 0 before
		// the server reset runs, so it stays 0 whatever the reset returns.
		if (OrderCenterPrefs.getSubscribeUpgradeState() == 2) {
			CrashLogger.logError("UpgradeState", "套餐升级成功");
			OrderCenterPrefs.setSubscribeUpgradeState(0);//状态回到初始化
			UpgradeStateReset upTask = new  UpgradeStateReset(OrderCenterPrefs.getRegionCode(), 
					OrderCenterPrefs.getIspCode(), packageInfo.getKey());
			upTask.setListener(new UpgradeStateReset.ResetCallback() {
				
				@Override
				public void onSuccess(String uuid) {
					setExtraInfo(null);
				}
				
				@Override
				public void onError(int num, String alt) {
				}
			});
			upTask.execute();
		}
		if (activity != null && activity instanceof BusinessActivity) {			
			((BusinessActivity) activity).navigateBack(3,2);
		}
	}
	
	/**
	 * Inflates the ad layout into a non-focusable popup whose height is the screen height minus
	 * the status bar, then loads the ad image asynchronously. Any exception while building it is
	 * printed.
	 */
	private void showAdPopup() {
		try {
			final View view = activity.getLayoutInflater().inflate(
					R.layout.ordered_ad, null);
			final int height = BrowserUtils.getDisplayHeight(activity)
					- BrowserUtils.getStatusBarHeight(activity);
			final PopupWindow popup = new PopupWindow(view,
					LinearLayout.LayoutParams.MATCH_PARENT, height, false);
			final ImageView adImage = (ImageView) view
					.findViewById(R.id.iv_ordered_ad);
			ImageView adImageClose = (ImageView) view
					.findViewById(R.id.iv_ordered_ad_close);
			ImageLoader.getInstance().loadImage(packageInfo.getOrderSuccessAdImgUrl(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View loadedView, Bitmap loadedImage) {
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							// 获取屏幕的宽度
							int width = BrowserUtils
									.getDisplayWidth(activity);
							// 创建操作图片的Matrix对象
							Matrix matrix = new Matrix();
							// 计算缩放比例
							int w = loadedImage.getWidth();
							int h = loadedImage.getHeight();
							// The scale is screen width over image height, cut to two decimals.
							// Example: width 1080 and height 600 give 108000/600 = 180 by integer
							// division, then 1.80, applied to both axes.
							float s = (float) (width * 100 / h / 100.0);
							// 设置缩放比例
							matrix.postScale(s, s);
							// 建立新的bitmap，其内容是原bitmap的缩放后的图
							loadedImage = Bitmap.createBitmap(loadedImage, 0, 0,
									w, h, matrix, true);
							adImage.setImageBitmap(loadedImage);
							// The popup shows only after the image has loaded. Until then the
							// loading dialog stays up; a failed load ends the flow instead.
							popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View loadedView, FailReason failReason) {
							// A failed load skips the popup and ends the flow directly.
							finishUpgradeFlow();
						}
					});			
			// Once the ad is shown, closing it is what finishes the flow.
			adImageClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThirdPartyStats.trackEvent(activity,"Ad","kaitong","关闭");
					popup.dismiss();
					finishUpgradeFlow();
				}
			});
			// The image is clickable only when a link exists. A click opens MainActivity with the
			// link under key url and finishes this activity without calling finishUpgradeFlow, so
			// the upgrade reset and navigateBack do not run on this path.
			if (!TextUtils.isEmpty(packageInfo.getOrderSuccessAdLinkUrl())) {
				adImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ThirdPartyStats.trackEvent(activity,"Ad","kaitong","点击");
						if (popup != null) {
							popup.dismiss();
						}
						// 点击引流广告图跳转到主页面打开引流地址
						BrowserApp.setUpdated(true);
						Intent intent = new Intent(activity, MainActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("url",packageInfo.getOrderSuccessAdLinkUrl());
						intent.putExtras(bundle);
						activity.startActivity(intent);
						activity.finish();
						setExtraInfo(null);
					}
				});
			}
		} catch (Exception e) {
			System.out.print(e.toString());
		}
	}
	
	/**
	 * Label shown on the disabled order button while a request runs, chosen by the experienced
	 * flag.
	 */
	protected int getProcessingTextRes() {
		return experienced==1?R.string.getting:R.string.ordering;
	}
	/**
	 * Label restored on the order button after a failure.
	 */
	protected int getActionTextRes() {
		return experienced==1? R.string.action_ok :R.string.order;
	}
	
	/**
	 * Asks whether the user has finished. Cancel only closes the dialog; confirm re-queries user
	 * info behind a loading dialog.
	 */
	public void showConfirmDoneDialog() {
		if(ensureCommonDialog()) {
			commonDialog.setContent(experienced == 1? "已完成领取？" : "已完成开通？", null,"遇到问题",
					activity.getResources().getColor(R.color.history_do_color),"已完成" ,
					activity.getResources().getColor(R.color.titlebar_textcolor_press));
			commonDialog.setTitlePadding(0, AppUtils.dpToPx(activity, 20), 0, AppUtils.dpToPx(activity, 30));
			commonDialog.setCancelListener(new View.OnClickListener() {
				public void onClick(View v) {
					commonDialog.dismiss();
				}
			});
			commonDialog.setCommitListener(new View.OnClickListener() {
				public void onClick(View v) {
					commonDialog.dismiss();
					progressDialog = new LoadingDialog(activity);
					queryUserInfo();
				}
			});
			showCommonDialog();		
		}
	}
	
	/**
	 * Shown while a package is being unsubscribed. Its single button ends the flow through
	 * finishUpgradeFlow, which dismisses the loading dialog created just before.
	 */
	public void showRefundDialog() {
		if(ensureCommonDialog()) {
			commonDialog.setSingleButton("套餐退订中", "亲有套餐处于退订中状态，需等退订生效之后才能继续开通哦！", 
					"知道了",activity.getResources().getColor(R.color.titlebar_textcolor_press));
			commonDialog.setOneButtonListener(new View.OnClickListener() {
				public void onClick(View v) {
					commonDialog.dismiss();
					progressDialog = new LoadingDialog(activity);
					finishUpgradeFlow();
				}
			});			
			showCommonDialog();
		}
	}
	
	/**
	 * Pending-verification dialog. Come later closes it and, unless extraInfo is set, flags the
	 * order center for refresh; refresh now re-queries user info.
	 */
	public void showVerifyingDialog() {
		if(ensureCommonDialog()) {
			commonDialog.setContent(R.string.verify_ordering, R.string.handlingorder_exclamation, R.string.comelater,
					activity.getResources().getColor(R.color.history_do_color), R.string.refreshimmediately,
					activity.getResources().getColor(R.color.titlebar_textcolor_press));
			commonDialog.setCancelListener(new View.OnClickListener() {
				public void onClick(View v) {
					commonDialog.dismiss();
					if (TextUtils.isEmpty(getExtraInfo())) {
						OrderCenterPrefs.setNeedRefresh(true);
					}
				}
			});
			commonDialog.setCommitListener(new View.OnClickListener() {
				public void onClick(View v) {
					commonDialog.dismiss();
					progressDialog = new LoadingDialog(activity);
					queryUserInfo();
				}
			});
			showCommonDialog();
		}
	}
	
	/**
	 * Dismisses any loading dialog without clearing the field, and creates the shared dialog on
	 * first use. Returns false only if construction threw, and callers then show nothing.
	 */
	public boolean ensureCommonDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		try {
			if (commonDialog == null) {
				commonDialog = new SmsOrderDialog(activity);
			}
		} catch (Exception e) {
			CrashLogger.logError("CommonDialog", e.getMessage());
		}
		return commonDialog != null;
	}
	
	/**
	 * Expects commonDialog to be set, which callers ensure through ensureCommonDialog. A dialog
	 * that is already showing is not shown again, and failures are logged.
	 */
	public void showCommonDialog() {
		try {
			if (!commonDialog.isShowing()) {
				commonDialog.show();
			}
		} catch (Exception e) {
			CrashLogger.logError("orderPop", e.getMessage());
		}
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public void setExtraInfo(String extraInfo) {
		this.extraInfo = extraInfo;
	}
}
