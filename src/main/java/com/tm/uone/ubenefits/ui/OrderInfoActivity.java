/*
 * Completes the redemption of a gift that needs a delivery address: it shows the gift and the
 * user's default address from AddressDatabase, and submits an ExchangeTask with that address. The
 * address is read in initViews and again in every onResume, so returning from
 * AddressManageActivity shows any new default. The confirm button requires a loaded address id,
 * and the confirmation dialog then checks points against the price before starting the task. Task
 * callbacks post to resultHandler. The outcome is also published through the public static fields
 * exchanged and exchangeStatus, which IntegrationExchangeActivity reads and resets in its
 * onResume.
 */
package com.tm.uone.ubenefits.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.database.AddressDatabase;
import com.tm.uone.image.ImageLoader;
import com.tm.uone.ordercenter.util.UserSession;
import com.tm.uone.ubenefits.a.ExchangeTask;
import com.tm.uone.ubenefits.entity.ExchangeHistory;
import com.tm.uone.ubenefits.entity.GiftInfo;
import com.tm.uone.ubenefits.entity.UserAddress;

public class OrderInfoActivity extends BaseActivity {
	private TextView backView, describeView, symbolView, priceView, ubNumberView, validateView, nameView, phoneView, addressView;

	private ImageView bannerView;
	private Button sureButton;
	private ImageLoader imageLoader;
	private GiftInfo gift;
	/**
	 * Set to true after a successful exchange; IntegrationExchangeActivity reads it on return and
	 * sets it back to false.
	 */
	public static boolean exchanged = false;
	/**
	 * -1 means nothing to report; 4 is set after a sold-out failure and is reset to -1 by
	 * IntegrationExchangeActivity once shown.
	 */
	public static int exchangeStatus = -1;
	private String userId, userIntegral;
	private RelativeLayout defaultAddressLayout, newAddressLayout;
	private LinearLayout addressLayout;
	/**
	 * Only a positive id counts as a default address; the confirm button refuses to continue while
	 * it is 0.
	 */
	private long addressId;
	/**
	 * Remains null until a default address is found, and is passed unchanged to ExchangeTask.
	 */
	private UserAddress address;
	private Dialog loadingDialog, confirmDialog, successDialog;

	private void initViews() {
		backView = (TextView) findViewById(R.id.tv_intergration_back);
		bannerView = (ImageView) findViewById(R.id.ivv_bannar);
		describeView = (TextView) findViewById(R.id.tv_intergration_describe);
		ubNumberView = (TextView) findViewById(R.id.tv_intergration_ub_number);

		symbolView = (TextView) findViewById(R.id.tv_symbol);
		validateView = (TextView) findViewById(R.id.tv_describe);
		priceView = (TextView) findViewById(R.id.tv_price);
		priceView.getPaint().setFlags(priceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		symbolView.getPaint().setFlags(symbolView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		sureButton = (Button) findViewById(R.id.btnv_sure);
		defaultAddressLayout = (RelativeLayout) findViewById(R.id.rlv_default_address);
		newAddressLayout = (RelativeLayout) findViewById(R.id.rlv_new_address);
		nameView = (TextView) findViewById(R.id.tv_name);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		addressView = (TextView) findViewById(R.id.tv_address);
		addressLayout = (LinearLayout) findViewById(R.id.llv_address);

		describeView.setText(gift.getName());
		ubNumberView.setText(gift.getPrice());
		if (!TextUtils.isEmpty(gift.getValidate())) {
			validateView.setText(gift.getValidate());
		} else {
			validateView.setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(gift.getOriginalPrice())) {
			priceView.setText(gift.getOriginalPrice());
		} else {
			priceView.setVisibility(View.INVISIBLE);
			symbolView.setVisibility(View.INVISIBLE);
		}
		String imageUrl = gift.getImageUrl();
		if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http://")) {
			imageLoader.displayImage(imageUrl, bannerView);
		}

		// onResume repeats this lookup right after onCreate, so on first start the default address
		// is read twice.
		addressId = AddressDatabase.getInstance(BrowserApp.getAppContext()).getDefaultAddressId(userId);
		if (addressId > 0) {
			defaultAddressLayout.setVisibility(View.VISIBLE);
			newAddressLayout.setVisibility(View.GONE);
			address = AddressDatabase.getInstance(BrowserApp.getAppContext()).getDefaultAddress(userId);
			nameView.setText(address.getName());
			phoneView.setText(address.getContactPhoneNumber());
			addressView.setText(address.getAddress());
		} else {
			defaultAddressLayout.setVisibility(View.GONE);
			newAddressLayout.setVisibility(View.VISIBLE);
		}
		backView.setOnClickListener(clickListener);
		sureButton.setOnClickListener(clickListener);
		addressLayout.setOnClickListener(clickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		addressId = AddressDatabase.getInstance(BrowserApp.getAppContext()).getDefaultAddressId(userId);
		if (addressId > 0) {
			defaultAddressLayout.setVisibility(View.VISIBLE);
			newAddressLayout.setVisibility(View.GONE);
			address = AddressDatabase.getInstance(BrowserApp.getAppContext()).getDefaultAddress(userId);
			nameView.setText(address.getName());
			phoneView.setText(address.getContactPhoneNumber());
			addressView.setText(address.getAddress());
		} else {
			defaultAddressLayout.setVisibility(View.GONE);
			newAddressLayout.setVisibility(View.VISIBLE);
		}
	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(OrderInfoActivity.this, message, 3000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void showLoadingDialog() {
		loadingDialog = new Dialog(this, R.style.dialog_toast);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_toast, null);
		loadingDialog.setContentView(view);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	private void showConfirmDialog() {
		confirmDialog = new Dialog(this, R.style.dialog_style);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_commit, null);
		confirmDialog.setContentView(view);
		TextView description = (TextView) view.findViewById(R.id.tv_description);
		description.setText(BrowserApp.getAppContext().getResources().getString(R.string.exchange_content) + gift.getPrice() + "U币");
		TextView cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
		TextView commitButton = (TextView) view.findViewById(R.id.tv_commit);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});

		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The balance passed in the extras is checked here, after the user confirms. For
				// example, a balance of "50" against a price of "60" posts code 2 and shows only
				// the toast. Both strings must parse as integers, or Integer.valueOf throws.
				int userSalary = Integer.valueOf(userIntegral);
				int giftSalary = Integer.valueOf(gift.getPrice());
				if (userSalary < giftSalary) {
					Message message = new Message();
					message.what = 2;
					resultHandler.sendMessage(message);
				} else {
					doExchange();
				}
				// The dialog closes on both paths; when the exchange starts, the loading dialog is
				// already showing by this point.
				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	private void showIntegralInsufficient() {
		Toast toast = Toast.makeText(OrderInfoActivity.this, "积分不足，无法兑换", 3000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Besides the one-button dialog, this disables the confirm button and sets needRefresh and the
	 * static exchanged flag. The flag lets IntegrationExchangeActivity mark the gift as redeemed
	 * when the user returns.
	 */
	private void showExchangeSuccess() {
		successDialog = new Dialog(this, R.style.dialog_style);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_commit, null);
		successDialog.setContentView(view);
		TextView description = (TextView) view.findViewById(R.id.tv_description);
		description.setText(BrowserApp.getAppContext().getResources().getString(R.string.exchange_physical_success));
		TextView dialogTitle = (TextView) view.findViewById(R.id.tv_title);
		dialogTitle.setText(BrowserApp.getAppContext().getResources().getString(R.string.exchange_success));
		LinearLayout doubleButtonLayout = (LinearLayout) view.findViewById(R.id.twobtn_layout);
		doubleButtonLayout.setVisibility(View.GONE);
		TextView okButton = (TextView) view.findViewById(R.id.tv_onebtn);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				successDialog.dismiss();
			}
		});
		okButton.setText("好哒");
		okButton.setVisibility(View.VISIBLE);
		successDialog.show();
		sureButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.greycolor_normal));
		sureButton.setEnabled(false);
		sureButton.setText("已兑换");
		UbenefitsListActivity.needRefresh = true;
		exchanged = true;
	}
	
	private void doExchange() {
        // 显示loading dialog
        showLoadingDialog();
		// Sends the default address loaded most recently in initViews or onResume.
		ExchangeTask task = new ExchangeTask(UserSession.getInstance(), userId, gift.getId(), address);
		task.setListener(new ExchangeTask.ExchangeListener() {

			@Override
			public void onFailure(int code, String msg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Message message = new Message();
				message.obj = msg;
				message.arg1 = code;
				message.what = 1;
				resultHandler.sendMessage(message);
			}

			@Override
			public void onSuccess(ExchangeHistory exchangeHistory) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// The ExchangeHistory is not forwarded, because showExchangeSuccess shows fixed
				// text and needs no data from it.
				Message message = new Message();
				message.what = 0;
				resultHandler.sendMessage(message);
			}
		});
		task.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		imageLoader = new ImageLoader(BrowserApp.getAppContext(), AppConfig2.ROOT_DIR, AppConfig2.IMAGE_DIR, true);
		imageLoader.setDefaultImage(R.drawable.ubenifit_list_default);
		Bundle bundle = getIntent().getExtras();
		gift = bundle.getParcelable("ubenefit_info");
		userId = bundle.getString("userId");
		userIntegral = bundle.getString("userIntegral");
		initViews();
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_intergration_back:
				finish();
				break;
			case R.id.llv_address:
				// This activity stays open under the address screen; its onResume reloads the
				// default address when the user comes back.
				Intent intent = new Intent(OrderInfoActivity.this, AddressManageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", userId);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			case R.id.btnv_sure:
				// An id of 0 means the database has no default address for this user, so the user
				// is asked to add one first.
				if (addressId==0) {
					Toast toast = Toast.makeText(BrowserApp.getAppContext(), "请先新增地址哦", 3000);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} else {
					showConfirmDialog();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same message codes as in IntegrationExchangeActivity, except that a code 0 message here
	 * carries no payload.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				showExchangeSuccess();
				break;
			case 1:
				String message = (String) msg.obj;
				// Code 4 disables this screen's button, and setting exchangeStatus to 4 makes the
				// gift detail screen show it as sold out on return.
				if (msg.arg1 == 4) {
					message = "啊哦，卖光了~";
					sureButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.greycolor_normal));
					sureButton.setEnabled(false);
					sureButton.setText("卖光了");
					UbenefitsListActivity.needRefresh = true;
					exchangeStatus = 4;
				}
				showToast(message);
				break;
			case 2:
				showIntegralInsufficient();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
}
