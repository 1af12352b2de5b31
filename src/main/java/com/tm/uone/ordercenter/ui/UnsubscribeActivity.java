/*
 * Screen where the user enters a reason and confirms cancelling a package, with Intent extras
 * deciding how the cancellation is done. With type 1 it saves a record of the reason in
 * OrderCenterPrefs and opens the SMS composer addressed to unsubscribeDestination. With any other
 * type it shows an SmsDialog for the phone number and code, then sends a NotifyUnsubscribe request
 * for type 4 or an Unsubscribe request otherwise. On success it builds a result dialog whose text
 * depends on unsubscribeRule, and for rule 1 it stores an immediate-unsubscribe flag. Touches
 * outside a focused input hide the keyboard, and onDestroy cancels requests that are still
 * running.
 */
package com.tm.uone.ordercenter.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.ordercenter.request.NotifyUnsubscribe;
import com.tm.uone.ordercenter.request.Unsubscribe;
import com.tm.uone.ordercenter.widgets.LoadingDialog;
import com.tm.uone.ordercenter.widgets.SmsDialog;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * 退订页面
 *
 */
public class UnsubscribeActivity extends BaseActivity {

    private TextView titleView;
    private TextView backView;

    private EditText reasonInput;
    private TextView confirmButton;

    private String packageId;                       // 包ID
    /**
     * 1 selects SMS, 4 selects the NotifyUnsubscribe request, and any other value selects the
     * Unsubscribe request.
     */
    private int unsubscribeType;                    // 退订鉴权策略
    private String unsubscribeDestination = null;   // 退订信息发往的位置
    private String unsubscribeMessage = null;       // 退订的消息

    /**
     * 1 selects the this-month texts and sets the immediate flag; any other value uses the
     * next-month texts.
     */
    private int unsubscribeRule;                    // 立即退订还是下月退订

    private LoadingDialog loadingDialog;
    /**
     * Kept so that a new submission or onDestroy can cancel a request that is still running.
     */
    private Unsubscribe unsubscribeRequest = null;
    private NotifyUnsubscribe acceptRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_unsubscribe);

        loadIntentExtras();

        // initViews must run before setClickListeners, because the listeners are attached to the
        // views it looks up.
        initViews();
        setClickListeners();
    }

    /**
     * 读取Intent参数
     */
    private void loadIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            packageId = intent.getStringExtra("packageId");
            // A missing extra defaults to 2, which takes the verification-code path with the
            // Unsubscribe request.
            unsubscribeType = intent.getIntExtra("unsubscribeType", 2);
            unsubscribeDestination = intent.getStringExtra("unsubscribeDestination");
            unsubscribeMessage = intent.getStringExtra("unsubscribeMessage");

            // A missing extra gives 0, so the next-month texts are used and no immediate flag is
            // stored.
            unsubscribeRule = intent.getIntExtra("unsubscribeRule", 0);
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        titleView = (TextView)findViewById(R.id.commontitle_name);
        titleView.setText(getResources().getText(R.string.unsubscribe_title_sure));

        backView = (TextView)findViewById(R.id.commontitle_back);
        backView.setText("不分手");

        reasonInput = (EditText) findViewById(R.id.ed_inputreason);
        reasonInput.setHintTextColor(getResources().getColor(R.color.frame_color));

        confirmButton = (TextView)findViewById(R.id.btn_confirm);
    }

    /*
     * 设置返回键和确认键的点击事件
     */

    private void setClickListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(UnsubscribeActivity.this, "BackwardTD");
                com.tm.uone.thirdparty.ThirdPartyStats.trackEvent(UnsubscribeActivity.this,"OrderCenter","Name","不分手");

                finish();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(UnsubscribeActivity.this, "ForwardTD");
                com.tm.uone.thirdparty.ThirdPartyStats.trackEvent(UnsubscribeActivity.this,"OrderCenter","Name","分手吧");


                // Type 1 needs no verification code and goes straight to the SMS flow.
                if (unsubscribeType == 1) {
                    sendUnsubscribeSms();
                } else {
                    // The reason is built once here and captured by the dialog listener, so edits
                    // made to the input while the dialog is open are not sent.
                    final String reason = buildReasonJson();

                    // buildReasonJson returns null for blank or whitespace-only input, so only a
                    // toast is shown.
                    if (TextUtils.isEmpty(reason)) {
                        BrowserUtils.showToast(UnsubscribeActivity.this, "给我一个分手的理由T＿T");
                    } else {
                        final SmsDialog smsDialog = new SmsDialog(UnsubscribeActivity.this, R.style.dialog_style);
                        smsDialog.setPackageId(packageId);
                        smsDialog.show();
                        smsDialog.setConfirmListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                com.tm.uone.thirdparty.ThirdPartyStats.trackEvent(UnsubscribeActivity.this,"OrderCenter","Name","暂别");

                                String phoneNumber = smsDialog.getSmsView().getPhoneNumber();
                                String verifyCode = smsDialog.getSmsView().getValidationNumber(); //获取验证码
                                // checkInput gates the submission; when it fails, nothing is sent
                                // from here.
                                if (smsDialog.getSmsView().checkInput(phoneNumber, verifyCode)) {
                                    if (unsubscribeType == 4) {
                                        submitAccept(verifyCode, phoneNumber, reason, smsDialog);
                                    } else {
                                        submitUnsubscribe(verifyCode, phoneNumber, reason, smsDialog);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        });
    }




    /**
     * 退订提交
     *
     * @param verifyCode  短信验证码
     * @param phoneNumber 电话号码
     * @param reason      原因
     * @param smsDialog   短信dialog
     */
    private void submitUnsubscribe(String verifyCode, String phoneNumber, String reason, final SmsDialog smsDialog) {
        // An earlier request that is still running is cancelled before the new one is created, so
        // repeated confirms leave only the newest request active.
        if (unsubscribeRequest != null && !unsubscribeRequest.isCancelled()) {
            unsubscribeRequest.cancel(true);
        }

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setTip("努力上传中...");

        // The region and ISP codes are read from OrderCenterPrefs at submit time, not from the
        // Intent.
        unsubscribeRequest = new Unsubscribe(packageId, OrderCenterPrefs.getRegionCode(), OrderCenterPrefs.getIspCode(), verifyCode, reason, phoneNumber, unsubscribeDestination);
        unsubscribeRequest.setListener(new Unsubscribe.UnsubscribeCallback() {
            @Override
            public void onSuccess(String success) {
                // loadingDialog is set to null after dismissal, so the null check prevents
                // dismissing it twice.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                if (smsDialog != null) {
                    smsDialog.dismiss();
                }

                final SmsOrderDialog dialog = new SmsOrderDialog(UnsubscribeActivity.this);
                dialog.setCancelable(true);
                dialog.setTitle(getResources().getString(R.string.unsubscribe_success));
                // Rule 1 picks the this-month text; any other value picks the next-month text.
                dialog.setDescription(unsubscribeRule == 1 ?
                        R.string.unsubscribe_success_netcontent_thismonth : R.string.unsubscribe_success_netcontent_nextmonth);
                dialog.setOneButtonText(getResources().getString(R.string.confirm));
                dialog.setOneButtonTextColor(getResources().getColor(R.color.titlebar_textcolor_press));
                dialog.setOneButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Confirming the result closes this screen as well as the dialog.
                        finish();
                    }
                });

                // The immediate flag is stored only when unsubscribeRule is 1.
                markUnsubscribed();
            }

            @Override
            public void onError(int type, String reason) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // The server's message is shown when present; an empty message falls back to a
                // generic failure text.
                String toast = TextUtils.isEmpty(reason) ? "退订失败，请稍后重试" : reason;
                BrowserUtils.showToast(UnsubscribeActivity.this, toast);
            }
        });
        unsubscribeRequest.executeTask();
    }

    /**
     * 提交关闭通知
     *
     * @param verifyCode  短信验证码
     * @param phoneNumber 电话号码
     * @param reason      原因
     * @param smsDialog   短信dialog
     */
    private void submitAccept(String verifyCode, String phoneNumber, String reason, final SmsDialog smsDialog) {
        // Follows the same steps as submitUnsubscribe, but sends a NotifyUnsubscribe request,
        // which is used for type 4, and shows the notify success texts.
        if (acceptRequest != null && !acceptRequest.isCancelled()) {
            acceptRequest.cancel(true);
        }

        loadingDialog = new LoadingDialog(this);
        loadingDialog.setTip("努力上传中...");

        acceptRequest = new NotifyUnsubscribe(packageId, OrderCenterPrefs.getRegionCode(), OrderCenterPrefs.getIspCode(), verifyCode, reason, phoneNumber, unsubscribeDestination);
        acceptRequest.setListener(new NotifyUnsubscribe.NotifyCallback() {
            @Override
            public void onSuccess(String success) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                if (smsDialog != null) {
                    smsDialog.dismiss();
                }

                final SmsOrderDialog dialog = new SmsOrderDialog(UnsubscribeActivity.this);
                dialog.setCancelable(true);
                dialog.setTitle(getResources().getString(R.string.success_accept));
                dialog.setDescription(unsubscribeRule == 1 ?
                        R.string.unsubscribe_success_notifycontent_thismonth : R.string.unsubscribe_success_notifycontent_nextmonth);
                dialog.setOneButtonText(getResources().getString(R.string.confirm));
                dialog.setOneButtonTextColor(getResources().getColor(R.color.titlebar_textcolor_press));
                dialog.setOneButtonListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });

                markUnsubscribed();
            }

            @Override
            public void onError(int type, String reason) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                String toast = TextUtils.isEmpty(reason) ? "退订失败，请稍后重试" : reason;
                BrowserUtils.showToast(UnsubscribeActivity.this, toast);
            }
        });
        acceptRequest.executeTask();
    }

    /**
     * 创建退订原因
     *
     * @return JSON字符串
     */
    private String buildReasonJson() {
        // The input is trimmed first. For example, '  too slow ' becomes a one-element JSON array
        // whose object has type -1, name 其他 and detail 'too slow'. Input that is empty after
        // trimming returns null.
        String buildReason = reasonInput.getText().toString().trim();
        if (TextUtils.isEmpty(buildReason)) {
            return null;
        } else {
            JSONArray array = new JSONArray();

            JSONObject object = new JSONObject();
            object.put("type", -1);
            object.put("name", "其他");
            object.put("detail", buildReason);
            array.add(object);

            return array.toString();
        }
    }

    /**
     * 短信退订
     */
    private void sendUnsubscribeSms() {
        final String reason = buildReasonJson();

        if (TextUtils.isEmpty(reason)) {
            BrowserUtils.showToast(UnsubscribeActivity.this, "给我一个分手的理由T＿T");
        } else {
            // The reason record is saved before the composer opens. It uses the phone number
            // stored in OrderCenterPrefs, not one entered on this screen.
            reportUnsubscribe(OrderCenterPrefs.getPhoneNum(), reason);

            final SmsOrderDialog dialog = new SmsOrderDialog(UnsubscribeActivity.this);
            dialog.setCancelable(true);
            dialog.setDescription(unsubscribeRule == 1 ?
                    R.string.unsubscribe_success_smscontent_thismonth : R.string.unsubscribe_success_smscontent_nextmonth);
            dialog.setTitlePadding(0, AppUtils.dpToPx(this, 60), 0, AppUtils.dpToPx(this, 60));
            dialog.setOneButtonText(getResources().getString(R.string.confirm));
            dialog.setOneButtonTextColor(getResources().getColor(R.color.titlebar_textcolor_press));
            dialog.setOneButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });

            // The smsto: URI addresses the composer to unsubscribeDestination, and sms_body
            // pre-fills it with unsubscribeMessage. The message is not sent from this code.
            Uri uri = Uri.parse("smsto:" + unsubscribeDestination);
            Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            it.putExtra("sms_body", unsubscribeMessage);
            startActivity(it);

            // Called right after the composer is launched.
            markUnsubscribed();
        }
    }

    /**
     * 记录退订轨迹
     *
     * @param phoneNumber 电话号码
     * @param reason      退订原因
     */
    private void reportUnsubscribe(String phoneNumber, String reason) {
        // This uses org.json rather than fastjson. The reason JSON is stored as an escaped string
        // value, and unsubscribeUrl is added only when a destination is present.
        org.json.JSONObject json = new org.json.JSONObject();
        try {
            json.put("packageId", packageId);
            json.put("phoneNumber", phoneNumber);
            json.put("unsubscribeReason", reason);
            if (!TextUtils.isEmpty(unsubscribeDestination)) {
                json.put("unsubscribeUrl", unsubscribeDestination);
            }

            // If a put throws, the stack trace is printed and setUnsubscribeReason is not called.
            OrderCenterPrefs.setUnsubscribeReason(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still running when the screen is destroyed.
        if (unsubscribeRequest != null && !unsubscribeRequest.isCancelled()) {
            unsubscribeRequest.cancel(true);
        }

        if (acceptRequest != null && !acceptRequest.isCancelled()) {
            acceptRequest.cancel(true);
        }
    }

    /**
     * 打开软键盘后、点击其他位置关闭键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked. The event is always passed on to super, so the touched view
        // still receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isTouchOutsideEditText returns false when focus is null, so v is non-null whenever
            // its window token is read.
            if (isTouchOutsideEditText(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断点击位置是否在输入框之外
     *
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            // Example: a field at window position (20,100) that is 300 wide and 50 tall spans x 20
            // to 320 and y 100 to 150, so a tap at (10,120) is outside and hides the keyboard.
            // Because the comparisons are strict, a tap exactly on an edge also counts as outside.
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top
                    && ev.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // Focus on anything other than an EditText never hides the keyboard.
        return false;
    }

    /**
     * 获取InputMethodManager,关闭键盘
     *
     */
    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
            inputMethodManager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 立即退订时记录退订状态
     */
    private void markUnsubscribed() {
        if (unsubscribeRule == 1) {
            OrderCenterPrefs.setUnsubscribeImmediately(true);
        }
    }
}
