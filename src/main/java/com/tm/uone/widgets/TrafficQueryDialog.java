/*
 * Lets the user enter an SMS query code and a recipient number and sends the code by SMS. On a
 * successful send result, it writes the message into the system SMS store as a sent message. The
 * view is inflated once in the constructor and reused by every show(), which builds a fresh Dialog
 * and restores the last entered values. The context must be an Activity, since the inflater is
 * taken from it.
 */
package com.tm.uone.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.log.CrashLogger;
import com.tm.uone.ordercenter.entity.AttributionMapping;
import com.tm.uone.ordercenter.prefs.OrderCenterPrefs;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.NightModeUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class TrafficQueryDialog {
    /**
     * The same action string is used for the send PendingIntent and the receiver's filter, which
     * is how the result reaches smsResultReceiver.
     */
    private static final String SEND_ACTION = "send";


    private Dialog dialog;
	private EditText codeInput;
	private EditText recipientInput;
	/**
	 * These hold the last submitted values, or values from the setters; show() copies them back
	 * into the inputs.
	 */
	private String queryCode;
	private String recipient;
	private final Context context;
	private View view;
	/**
	 * True from a send call that returned until its result broadcast arrives. It decides whether
	 * the dismiss listener or the receiver itself unregisters.
	 */
	private boolean resultPending;
	
    public TrafficQueryDialog(Context context) {
    	this.context = context;
		view = ((Activity)context).getLayoutInflater().inflate(R.layout.layout_traffic_query, null,false);
		
		// Missing codes become "" before the map lookup; an unmapped code gives null, which leaves
		// the text view blank.
		String isp = TextUtils.isEmpty(OrderCenterPrefs.getIspCode())?"":OrderCenterPrefs.getIspCode();
		String region = TextUtils.isEmpty(OrderCenterPrefs.getRegionCode())?"":OrderCenterPrefs.getRegionCode();
		TextView provinceTxt = (TextView)view.findViewById(R.id.isp);
		TextView regionTxt = (TextView)view.findViewById(R.id.region);
		codeInput = (EditText)view.findViewById(R.id.et_message_code);
		recipientInput = (EditText)view.findViewById(R.id.et_message_sendto);
		
		TextView sendTrafficQuery = (TextView)view.findViewById(R.id.btn_sendTrafficQuery);

		ImageView iv_traffic_query_close = (ImageView)view.findViewById(R.id.iv_traffic_query_close);
		AttributionMapping mappings = AttributionMapping.getMappings(context);
		Map<String, String> isps = mappings.getIsps();
		Map<String, String> regions = mappings.getRegions();
		provinceTxt.setText(isps.get(isp));
		regionTxt.setText(regions.get(region));
		// The close handler uses the dialog field, which show() assigns, so these buttons act only
		// on the dialog from the latest show().
		iv_traffic_query_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		//点击发送按钮
		sendTrafficQuery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The inputs are copied into the fields before validation, so even rejected
				// entries are restored on the next show().
				queryCode = codeInput.getText().toString();
				recipient = recipientInput.getText().toString();
				if (TextUtils.isEmpty(queryCode)) {
					BrowserUtils.showToast(context, "请输入查询代码");
				} else if(TextUtils.isEmpty(recipient)) {
					BrowserUtils.showToast(context, "请输入运营商号码");
				} else {
					// The analytics event is logged before sending, whether or not the send
					// succeeds.
					MobclickAgent.onEvent(context, "Share", "SMS");
					// The send comes before dismiss so resultPending is already true when the
					// dismiss listener runs. In the other order the receiver would be unregistered
					// before its result arrived.
					sendSms();
					dialog.dismiss();
				}
			}
		});
	    
		NightModeUtils.addNightModeView(context, view,
				R.id.linearLayout1);
    }
    
    public void show() {
    	//原始内容
    	codeInput.setText(queryCode);
    	//设置光标位置
		codeInput.setSelection(codeInput.length());
		//原始内容
		recipientInput.setText(recipient);
    	//设置光标位置
		recipientInput.setSelection(recipientInput.length());

    	// A new Dialog is created on every call and reuses the single inflated view.
    	dialog = new Dialog(context, R.style.dialog_style);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();		
		
        // show() registers the receiver unless it is still registered for a pending send result;
        // it is unregistered on dismiss, or once that pending result arrives.
        if (!resultPending) {
            context.registerReceiver(smsResultReceiver, new IntentFilter(SEND_ACTION));
        }

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!resultPending) {
					context.unregisterReceiver(smsResultReceiver);
				}
			}
			
		});
    }
    
    public void dismiss() {
    	if(dialog!=null&&dialog.isShowing()) {
    		dialog.dismiss();
    	}
    }
	
	public String getQueryCode() {
		return queryCode;
	}

	public void setQueryCode(String queryCode) {
		this.queryCode = queryCode;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}
	
	/**
	 * FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this action, with request code 0,
	 * and creates a new one, so only the newest send reports back.
	 */
	private void sendSms() {
		SmsManager smsm = SmsManager.getDefault();
		Intent trafficQueryResultIntent = new Intent(SEND_ACTION);
		PendingIntent trafficQueryPendingIntent = PendingIntent.getBroadcast(context, 0, trafficQueryResultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		try 
		{
			// resultPending is set only if the call returns. If it throws, a toast is shown and
			// the error logged, and the dismiss listener still unregisters the receiver.
			smsm.sendTextMessage(recipient, null, queryCode, trafficQueryPendingIntent, null);
			resultPending = true;
		} catch (Exception e) {
			BrowserUtils.showToast(context, "查询短信发送失败，请稍后再试");
			CrashLogger.logError("UONE", (Object) "message send fail...");
			e.printStackTrace();
		}
	}
    
    BroadcastReceiver smsResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context _context, Intent _intent) {
            // Cleared first so a later dismiss of a showing dialog unregisters normally.
            resultPending = false;
            // With no dialog showing, no dismiss will follow to unregister, so the receiver
            // removes itself. A showing dialog's dismiss listener does it instead.
            if (dialog == null || !dialog.isShowing()) {
                context.unregisterReceiver(this);
            }
            // RESULT_OK means the radio accepted the message; any other result code shows the
            // failure toast.
            switch(getResultCode())
            {
                case Activity.RESULT_OK: 
                	//插入短信到数据库
                	try {
                		// type 2 marks a sent message and read 0 an unread one in the SMS
                		// provider's columns. Address and body come from the fields at receive
                		// time. Insert failures are caught and logged.
                		ContentValues values = new ContentValues();
                		values.put("date", System.currentTimeMillis());
                        values.put("read", 0);
                        values.put("type", 2);
                        values.put("address",recipient);
                        values.put("body",queryCode);
                        context.getContentResolver().insert(Uri.parse("content://sms/"), values);
                	} catch (Exception e) {
                		CrashLogger.logError("UONE", (Object) "insert message fail...");
                		e.printStackTrace();
                	}     	
                    break;
                default:
                	BrowserUtils.showToast(context, "查询短信发送失败，请稍后再试");    
                    break;
            }
        }
    };
}
