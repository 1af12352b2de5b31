/*
 * Shows one gift passed in the launching intent's extras and lets the user redeem it with their
 * points balance. onCreate reads the gift, user id, balance, redeemed flag and stored credentials,
 * then initViews fills the views and sets the button's starting state. The redeem button first
 * compares the balance with the price, then either sends type 2 gifts to OrderInfoActivity or asks
 * for confirmation and starts an ExchangeTask. The task callbacks post messages to resultHandler,
 * where codes 0, 1 and 2 select success, failure and insufficient-points handling. onResume reads
 * and resets static flags that OrderInfoActivity sets when a type 2 exchange finishes there.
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
import android.widget.TextView;
import android.widget.Toast;

import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.config.AppConfig2;
import com.tm.uone.image.ImageLoader;
import com.tm.uone.ordercenter.util.AppInitializer;
import com.tm.uone.ordercenter.util.UserSession;
import com.tm.uone.ubenefits.a.ExchangeTask;
import com.tm.uone.ubenefits.entity.ExchangeHistory;
import com.tm.uone.ubenefits.entity.GiftInfo;

public class IntegrationExchangeActivity extends BaseActivity {
	private TextView backView, describeView, symbolView, priceView, ubNumberView, validateView, contentView, successLineView;
	private TextView usernameView, userPwdView;
	private LinearLayout successLayout;
	private ImageView bannerView;
	private Button exchangeButton;
	private ImageLoader imageLoader;
	private GiftInfo gift;
	/**
	 * Read from the extras; when true the button starts disabled as already redeemed and no
	 * sold-out check is made.
	 */
	private boolean exchanged = false;
	private String userId, userIntegral;
	/**
	 * Encrypted values from the extras; initViews replaces them with decrypted text only for a
	 * redeemed type 0 gift.
	 */
	private String userName, userPwd;
	private Dialog commitDialog;
	private Dialog loadingDialog, successDialog;

	private void initViews() {
		backView = (TextView) findViewById(R.id.tv_intergration_back);
		bannerView = (ImageView) findViewById(R.id.ivv_bannar);
		describeView = (TextView) findViewById(R.id.tv_intergration_describe);
		ubNumberView = (TextView) findViewById(R.id.tv_intergration_ub_number);
		successLayout = (LinearLayout) findViewById(R.id.rlv_integration_success);
		usernameView = (TextView) findViewById(R.id.tv_success_username);
		userPwdView = (TextView) findViewById(R.id.tv_success_userpwd);
		successLineView = (TextView) findViewById(R.id.tv_line_integration_success);

		symbolView = (TextView) findViewById(R.id.tv_symbol);
		validateView = (TextView) findViewById(R.id.tv_describe);
		priceView = (TextView) findViewById(R.id.tv_price);
		// The strike-through flag is added to the paint's own flags. The original price and its
		// symbol are always drawn struck through as a pair.
		priceView.getPaint().setFlags(priceView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		symbolView.getPaint().setFlags(symbolView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

		contentView = (TextView) findViewById(R.id.tv_intergration_content);
		exchangeButton = (Button) findViewById(R.id.btnv_exchange);

		// Already redeemed takes precedence over sold out, so a gift the user owns never shows the
		// sold-out label even when its amount is zero.
		if (exchanged) {
			exchangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.greycolor_normal));
			exchangeButton.setEnabled(false);
			exchangeButton.setText("已兑换");
			// Type 0 gifts carry account credentials, shown again when a redeemed gift is
			// reopened. The success rows are made visible only after both decrypt calls return, so
			// any exception leaves them hidden and only prints the stack trace.
			if (gift.getType() == 0) {
				try {
					userName = AppInitializer.decrypt("YOUR_DECRYPT_KEY", userName);
					userPwd = AppInitializer.decrypt("YOUR_DECRYPT_KEY", userPwd);
					successLayout.setVisibility(View.VISIBLE);
					successLineView.setVisibility(View.VISIBLE);
					usernameView.setText("账号：" + userName);
					userPwdView.setText("密码：" + userPwd);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			// An amount of exactly zero marks the gift as sold out; only the button changes, and
			// the rest of the details still display.
			if (gift.getAmount()==0) {
				exchangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.greycolor_normal));
				exchangeButton.setEnabled(false);
				exchangeButton.setText("卖光了");
			}
		}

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
		contentView.setText(gift.getDetailDesc());
		String imageUrl = gift.getImageUrl();
		if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http://")) {
			imageLoader.displayImage(imageUrl, bannerView);
		}

		backView.setOnClickListener(clickListener);
		exchangeButton.setOnClickListener(clickListener);
	}

	/**
	 * Runs in resultHandler with the history from a success message. Type 0 shows a toast and
	 * reveals the decrypted credentials from that history; type 1 shows a one-button dialog. Both
	 * disable the button and set UbenefitsListActivity.needRefresh. Any other type does nothing
	 * here, and type 2 never arrives, because the click listener sends those gifts to
	 * OrderInfoActivity.
	 */
	private void showExchangeResult(ExchangeHistory exchangeHistory) {
		if (gift.getType() == 0) {
			Toast toast = Toast.makeText(IntegrationExchangeActivity.this, "兑换成功", 3000);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			exchangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.greycolor_normal));
			exchangeButton.setEnabled(false);
			exchangeButton.setText("已兑换");
			UbenefitsListActivity.needRefresh = true;
			// Credentials come from the fresh exchange result, not from the userName and userPwd
			// extras, which hold nothing for a gift that was not redeemed at launch.
			try {
				String username = AppInitializer.decrypt("YOUR_DECRYPT_KEY", exchangeHistory.getUserName());
				String userpwd = AppInitializer.decrypt("YOUR_DECRYPT_KEY", exchangeHistory.getUserPwd());
				successLayout.setVisibility(View.VISIBLE);
				successLineView.setVisibility(View.VISIBLE);
				usernameView.setText("账号：" + username);
				userPwdView.setText("密码：" + userpwd);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (gift.getType() == 1) {
			successDialog = new Dialog(this, R.style.dialog_style);
			View view = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_commit, null);
			successDialog.setContentView(view);
			TextView description = (TextView) view.findViewById(R.id.tv_description);
			description.setText(BrowserApp.getAppContext().getResources().getString(R.string.exchange_flow_success));
			TextView dialogTitle = (TextView) view.findViewById(R.id.tv_title);
			dialogTitle.setText(BrowserApp.getAppContext().getResources().getString(R.string.exchange_success));
			LinearLayout doubleButtonLayout = (LinearLayout) view.findViewById(R.id.twobtn_layout);
			// The same layout serves as the two-button confirmation dialog, so its two-button row
			// is hidden to leave the single "好哒" button that only dismisses.
			doubleButtonLayout.setVisibility(View.GONE);
			TextView sureButton = (TextView) view.findViewById(R.id.tv_onebtn);
			sureButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					successDialog.dismiss();
				}
			});
			sureButton.setText("好哒");
			sureButton.setVisibility(View.VISIBLE);
			successDialog.show();
			exchangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.greycolor_normal));
			exchangeButton.setEnabled(false);
			exchangeButton.setText("已兑换");
			UbenefitsListActivity.needRefresh = true;
		}
	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(IntegrationExchangeActivity.this, message, 3000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Not cancelable, so Back cannot close it while the task runs; the task callbacks close it.
	 * Each call builds a new dialog and overwrites the field.
	 */
	private void showLoadingDialog() {
		loadingDialog = new Dialog(this, R.style.dialog_toast);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_toast, null);
		loadingDialog.setContentView(view);
		loadingDialog.setCancelable(false);
		loadingDialog.show();
	}

	private void showConfirmDialog() {
		commitDialog = new Dialog(this, R.style.dialog_style);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_exchange_commit, null);
		commitDialog.setContentView(view);
		TextView description = (TextView) view.findViewById(R.id.tv_description);
		description.setText(BrowserApp.getAppContext().getResources().getString(R.string.exchange_content) + gift.getPrice() + "U币");
		TextView cancelButton = (TextView) view.findViewById(R.id.tv_cancel);
		TextView commitButton = (TextView) view.findViewById(R.id.tv_commit);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commitDialog.dismiss();
			}
		});

		// doExchange shows the loading dialog before this confirmation dialog is dismissed.
		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doExchange();
				commitDialog.dismiss();
			}
		});
		commitDialog.show();
	}

	private void showIntegralInsufficient() {
		Toast toast = Toast.makeText(IntegrationExchangeActivity.this, "积分不足，无法兑换", 3000);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void doExchange() {
        // 显示loading dialog
        showLoadingDialog();
		// The last argument is null because no delivery address applies to gifts exchanged here;
		// OrderInfoActivity passes the chosen address instead.
		ExchangeTask task = new ExchangeTask(UserSession.getInstance(), userId, gift.getId(), null);
		task.setListener(new ExchangeTask.ExchangeListener() {

			@Override
			public void onFailure(int code, String msg) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Results are posted rather than applied directly, so the view changes run in
				// handleMessage on the thread that created resultHandler. That thread is the
				// activity's UI thread, because the field initializer runs while the activity is
				// constructed.
				Message message = new Message();
				message.obj = msg;
				// arg1 carries the failure code; resultHandler treats code 4 as sold out.
				message.arg1 = code;
				message.what = 1;
				resultHandler.sendMessage(message);
			}

			@Override
			public void onSuccess(ExchangeHistory exchangeHistory) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Message message = new Message();
				message.obj = exchangeHistory;
				message.what = 0;
				resultHandler.sendMessage(message);
			}
		});
		task.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integration_exchange);
		imageLoader = new ImageLoader(BrowserApp.getAppContext(), AppConfig2.ROOT_DIR, AppConfig2.IMAGE_DIR, true);
		imageLoader.setDefaultImage(R.drawable.ubenifit_list_default);
		// The activity must be started with extras holding "ubenefit_info"; gift is read unchecked
		// throughout. The keys match those this class writes when it launches OrderInfoActivity.
		Bundle bundle = getIntent().getExtras();
		gift = bundle.getParcelable("ubenefit_info");
		userId = bundle.getString("userId");
		userIntegral = bundle.getString("userIntegral");
		exchanged = bundle.getBoolean("isExchanged");
		userName = bundle.getString("userName");
		userPwd = bundle.getString("userPwd");

		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Type 2 gifts are redeemed in OrderInfoActivity, which reports back through its static
		// fields. Each flag is reset after it is read so that it affects only one return. For
		// example, a sold-out failure there sets exchangeStatus to 4; back here the button shows
		// "卖光了" and the status returns to -1.
		if (gift.getType() == 2) {
			if (OrderInfoActivity.exchanged) {
				exchangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.greycolor_normal));
				exchangeButton.setEnabled(false);
				exchangeButton.setText("已兑换");
				OrderInfoActivity.exchanged = false;
			} else if (OrderInfoActivity.exchangeStatus == 4) {
				exchangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.greycolor_normal));
				exchangeButton.setEnabled(false);
				exchangeButton.setText("卖光了");
				OrderInfoActivity.exchangeStatus = -1;
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_intergration_back:
				finish();
				break;
			case R.id.btnv_exchange:
				// Both strings must parse as decimal integers, or Integer.valueOf throws. For
				// example, a balance of "80" against a price of "100" gives 80 < 100, which posts
				// code 2 and shows the insufficient-points toast. This check comes before the type
				// check, so type 2 gifts also need enough points before the order page opens.
				int userSalary = Integer.valueOf(userIntegral);
				int giftSalary = Integer.valueOf(gift.getPrice());
				if (userSalary < giftSalary) {
					Message message = new Message();
					message.what = 2;
					resultHandler.sendMessage(message);
				} else if (gift.getType() == 2) {
					// Forwards the same gift, user id and balance under the same keys that
					// onCreate reads; the balance is checked again in OrderInfoActivity before it
					// submits.
					Intent intent = new Intent(IntegrationExchangeActivity.this, OrderInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("ubenefit_info", gift);
					bundle.putString("userId", userId);
					bundle.putString("userIntegral", userIntegral);
					intent.putExtras(bundle);
					startActivity(intent);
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
	 * Message codes: 0 carries an ExchangeHistory in obj, 1 carries the server message in obj and
	 * the code in arg1, and 2 has no payload.
	 */
	Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				ExchangeHistory history = new ExchangeHistory();
				history = (ExchangeHistory) msg.obj;
				showExchangeResult(history);
				break;
			case 1:
				String message = (String) msg.obj;
				// Code 4 replaces the server message with the sold-out text and disables the
				// button for the rest of this activity's life.
				if (msg.arg1 == 4) {
					message = "啊哦，卖光了~";
					exchangeButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.greycolor_normal));
					exchangeButton.setEnabled(false);
					exchangeButton.setText("卖光了");
					UbenefitsListActivity.needRefresh = true;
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
