/*
 * Screen where the user picks phone contacts and sends a recommendation link by SMS or through
 * other share channels. onCreate opens the shared contact database if needed and starts QQ and
 * Sina setup on a background thread. It reads share title, content and URL from the intent,
 * filling defaults, and routes every button to one click listener before calling loadContacts. The
 * loader callback shows either the list with preselected contacts or an empty layout with a
 * settings button; returning from settings reloads. selectedContacts, keyed by contact id, is the
 * selection used by the adapter, the button label and the SMS recipients. SMS, QR code and
 * copy-link actions also report through recordShare.
 */
package com.tm.uone.redpackage;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tm.uone.R;
import com.tm.uone.ShareHelper;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.database.PhoneDatabase;
import com.tm.uone.ordercenter.entity.ContactBean;
import com.tm.uone.request.ShareInfoSaveRequest;
import com.tm.uone.thirdparty.ThirdPartyStats;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.widgets.QrCodePopup;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ContactListActivity extends BaseActivity {

	private TextView contactCountText, recommendButton;
	private ListView listView;
	private ContactListAdapter adapter;
	private QuickAlphabeticBar alphabeticBar;
	private RelativeLayout contactLayout, noContactLayout, processingLayout;
	/**
	 * Keyed by contact id, so a contact can be selected at most once. The loader's map replaces
	 * this one when loading completes.
	 */
	private HashMap<Integer, ContactBean> selectedContacts = new HashMap<Integer, ContactBean>();
	private ContactLoader loadTask;
	private PhoneDatabase contactHelper;
	private ShareHelper shareManager;
	private String shareContent, shareUrl, shareTitle;
	/**
	 * Set by the settings button. onResume reloads the contacts once and clears the flag.
	 */
	private boolean returnFromSettings = false;
	/**
	 * Reused buffer for the button label, emptied after each update.
	 */
	private StringBuffer countText = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_listview);

		// The database is opened only when it is not already open. onDestroy closes it.
		contactHelper = PhoneDatabase.getInstance();
		if (contactHelper.isOpen() == false) {
			contactHelper.openDatabase(this);
		}
		shareManager = new ShareHelper(this);
		// Share setup runs on a separate thread so onCreate does not wait for it.
		Thread thread = new Thread() {
			@Override
			public void run() {
				shareManager.setupQqAndSina();
			}
		};
		thread.start();
		shareContent = getIntent().getStringExtra("shareContent");
		shareUrl = getIntent().getStringExtra("shareUrl");
		shareTitle = getIntent().getStringExtra("shareTitle");
		// Each extra falls back to a default when it is missing or empty, so the share fields are
		// set before any click.
		if (TextUtils.isEmpty(shareContent)) {
			shareContent = getResources().getString(R.string.share_content);
		}
		if (TextUtils.isEmpty(shareUrl)) {
			shareUrl = "http://download.example/platform/downloadQuery?app=browser";
		}
		if (TextUtils.isEmpty(shareTitle)) {
			shareTitle = getResources().getString(R.string.share_wechat_title);
		}

		TextView title = (TextView) findViewById(R.id.commontitle_name);
		title.setText(getResources().getString(R.string.title_select));
		TextView backView = (TextView) findViewById(R.id.commontitle_back);
		Drawable close = getResources().getDrawable(R.drawable.close_titlebar_selector);
		// setCompoundDrawables uses the drawable's bounds, so they are set first to its minimum
		// size.
		close.setBounds(0, 0, close.getMinimumWidth(), close.getMinimumHeight());
		backView.setCompoundDrawables(close, null, null, null);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.contact_list);
		alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);
		contactLayout = (RelativeLayout) findViewById(R.id.contact_layout);
		noContactLayout = (RelativeLayout) findViewById(R.id.nocontact_layout);
		processingLayout = (RelativeLayout) findViewById(R.id.processing_layout);
		contactCountText = (TextView) findViewById(R.id.tv_findcontactnum);

		RelativeLayout sms_layout = (RelativeLayout) findViewById(R.id.rlv_sms_image_bg);
		RelativeLayout code_layout = (RelativeLayout) findViewById(R.id.rlv_code_image_bg);
		RelativeLayout wechat_layout = (RelativeLayout) findViewById(R.id.rlv_wechat_image_bg);
		RelativeLayout qq_layout = (RelativeLayout) findViewById(R.id.rlv_qq_image_bg);
		RelativeLayout wechatcircle_layout = (RelativeLayout) findViewById(R.id.rlv_wechat_circle_image_bg);
		RelativeLayout qqzone_layout = (RelativeLayout) findViewById(R.id.rlv_qqzone_image_bg);
		RelativeLayout weibo_layout = (RelativeLayout) findViewById(R.id.rlv_weibo_image_bg);
		RelativeLayout copylink_layout = (RelativeLayout) findViewById(R.id.rlv_copylink_image_bg);

		// All eight share tiles and the recommend button use the one clickListener, which switches
		// on the view id.
		sms_layout.setOnClickListener(clickListener);

		code_layout.setOnClickListener(clickListener);

		wechat_layout.setOnClickListener(clickListener);

		qq_layout.setOnClickListener(clickListener);

		wechatcircle_layout.setOnClickListener(clickListener);

		qqzone_layout.setOnClickListener(clickListener);

		weibo_layout.setOnClickListener(clickListener);

		copylink_layout.setOnClickListener(clickListener);

		recommendButton =  (TextView) findViewById(R.id.btn_recommend);
		recommendButton.setOnClickListener(clickListener);

		loadContacts();
	}

	/**
	 * Shows the processing layout, creates a new loader and attaches the callback that swaps
	 * layouts when results arrive.
	 */
	private void loadContacts() {
		processingLayout.setVisibility(View.VISIBLE);
		loadTask = new ContactLoader(this, contactHelper);
		loadTask.setListener(new ContactLoader.ContactLoadListener() {
			@Override
			public void onLoadComplete(List<ContactBean> contacts, HashMap<Integer, ContactBean> contactlist) {
				processingLayout.setVisibility(View.GONE);
				// Taking the loader's map means contacts it returns as preselected start out
				// selected, and the same map then goes to the adapter.
				selectedContacts = contactlist;
				contactLayout.setVisibility(View.VISIBLE);
				noContactLayout.setVisibility(View.GONE);
				contactCountText.setText(R.string.redpackage_contactlist_desc);
				updateRecommendButton();
				// The adapter is built only for a non-empty list. With an empty list any earlier
				// adapter stays in place.
				if (contacts != null && contacts.size() > 0) {
					setupAdapter(contacts);
				}
				// Each entry is already in the map, so selectContact skips the put and only
				// refreshes the label. Because nothing is added, iterating while calling it does
				// not change the map.
				if (selectedContacts != null && selectedContacts.size() > 0) {
					Iterator<Map.Entry<Integer, ContactBean>> iter = selectedContacts.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<Integer, ContactBean> entry = (Map.Entry<Integer, ContactBean>) iter.next();
						ContactBean bean = (ContactBean) entry.getValue();
						selectContact(bean);
					}
				}
			}

			@Override
			public void onLoadEmpty() {
				// No contacts were found: the list is hidden, the empty layout is shown, and its
				// settings and share-direct buttons are wired.
				processingLayout.setVisibility(View.GONE);
				contactLayout.setVisibility(View.GONE);
				noContactLayout.setVisibility(View.VISIBLE);
				bindSettingButtons();
			}
		});
	}

	private void bindSettingButtons() {
		TextView gotoset = (TextView) findViewById(R.id.tv_goset);
		TextView shareDirect = (TextView) findViewById(R.id.tv_sharedirect);
		gotoset.setOnClickListener(clickListener);
		shareDirect.setOnClickListener(clickListener);
	}

	private void setupAdapter(List<ContactBean> contacts) {
		// The adapter receives the same map object that the toggles below change.
		adapter = new ContactListAdapter(this, contacts, alphabeticBar, selectedContacts);
		listView.setAdapter(adapter);
		adapter.setClickListener(new ContactListAdapter.ContactClickListener() {
			@Override
			public void onContactClick(int position, View view) {
				ContactBean item = contacts.get(position);
				int contactId = item.getContactId();
				// A tap toggles the selection. A known id is removed and the view gets the
				// unchecked image; otherwise the contact is added and the view gets the checked
				// image.
				if (selectedContacts.containsKey(contactId)) {
					deselectContact(item);
					view.setBackgroundDrawable(getResources().getDrawable(R.mipmap.check_normal));
				} else {
					selectContact(item);
					view.setBackgroundDrawable(getResources().getDrawable(R.mipmap.check_sel));
				}
			}
		});
		alphabeticBar.init(this);
		alphabeticBar.setListView(listView);
		alphabeticBar.setHight(alphabeticBar.getHeight());
		alphabeticBar.setVisibility(View.VISIBLE);
	}

	/**
	 * A null bean is ignored and an id already present is not replaced. The label is refreshed in
	 * every case.
	 */
	private void selectContact(ContactBean bean) {
		if (bean != null) {
			if (selectedContacts.containsKey(bean.getContactId()) == false) {
				selectedContacts.put(bean.getContactId(), bean);
			}
		}
		updateRecommendButton();
	}

	private void deselectContact(ContactBean bean) {
		if (bean != null) {
			selectedContacts.remove(bean.getContactId());
		}
		updateRecommendButton();
	}

	/**
	 * The label is a fixed prefix plus "(n)" when n is above zero, so three selected contacts give
	 * the prefix followed by "(3)".
	 */
	private void updateRecommendButton() {
		countText.append("\u63a8\u8350TA");
		if (selectedContacts.size() > 0) {
			countText.append("(").append("" + selectedContacts.size()).append(")").toString();
		}
		recommendButton.setText(countText.toString());
		// Clearing the buffer lets the next call start empty; without it the labels would pile up.
		countText.setLength(0);
	}

	private void sendSms() {
		// A ";" follows each number, so two contacts give "111;222;", in hash-map order rather
		// than list order. With no selection the URI is just "smsto:".
		StringBuffer phonenumbers = new StringBuffer();
		if (selectedContacts != null && selectedContacts.size() > 0) {
			for (Map.Entry<Integer, ContactBean> entry : selectedContacts.entrySet()) {
				phonenumbers.append(entry.getValue().getPhoneNum());
				phonenumbers.append(";");
			}
		}
		String dispatchcontent = "";
		// The body is the content, a space, then the URL. If either is empty it falls back to the
		// resource text and the default link.
		if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareUrl)) {
			dispatchcontent = shareContent + " " + shareUrl;
		} else {
			dispatchcontent = (getResources().getString(R.string.share_content) + " http://download.example/platform/downloadQuery?app=browser");
		}
		try {
			Uri uri = Uri.parse("smsto:" + phonenumbers.toString());
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", dispatchcontent);
			startActivity(it);
			// The share is recorded only after startActivity returns. If no app handles SENDTO, a
			// toast appears and nothing is recorded.
			recordShare("\u63a8\u8350\u6709\u5956", shareUrl, dispatchcontent, "SMS");
		} catch (ActivityNotFoundException e) {
			BrowserUtils.showToast(ContactListActivity.this, "\u77ed\u4fe1\u53d1\u9001\u5931\u8d25\uff01");
		}
	}

	@Override
	protected void onDestroy() {
		if (contactHelper != null) {
			contactHelper.close();
		}
		// A loader that was already cancelled is not cancelled again.
		if (loadTask != null && loadTask.isCancelled() == false) {
			loadTask.cancel(true);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The reload happens only on the first resume after the settings button was used.
		if (returnFromSettings) {
			loadContacts();
			returnFromSettings = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (shareManager != null) {
			UMSocialService shareController = shareManager.getShareService();
			if (shareController != null) {
				// The result is forwarded to the SSO handler registered for this request code, so
				// a share login started from this screen can finish.
				UMSsoHandler sso = shareController.getConfig().getSsoHandler(requestCode);
				if (sso != null) {
					sso.authorizeCallBack(requestCode, resultCode, data);
				}
			}
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// QR code: two stats events, a record with null content, then a popup that shows
				// shareUrl.
				case R.id.rlv_code_image_bg:
					ThirdPartyStats.onEvent(ContactListActivity.this, "Share", "urlname", "\u4e8c\u7ef4\u7801",
							"url", shareUrl, "urlsource", "\u63a8\u8350\u6709\u5956",
							"sharetype", "QRCode");
					ThirdPartyStats.onEvent(ContactListActivity.this, "Recommendation",
							"ShareType", "QRCode");
					recordShare("\u63a8\u8350\u6709\u5956", shareUrl, null, "QRCode");
					QrCodePopup qrpopup = new QrCodePopup(ContactListActivity.this);
					qrpopup.show(shareUrl);
					break;
				case R.id.rlv_weibo_image_bg:
					shareManager.share(SHARE_MEDIA.SINA,
							shareTitle, shareContent, shareUrl);
					break;
				// Both buttons send an SMS to whatever the selection map holds at that moment.
				case R.id.btn_recommend:
				case R.id.tv_sharedirect:
					sendSms();
					break;
				case R.id.rlv_wechat_image_bg:
					shareManager.share(SHARE_MEDIA.WEIXIN,
							shareTitle, shareContent, shareUrl);
					break;
				case R.id.rlv_wechat_circle_image_bg:
					shareManager.share(
							SHARE_MEDIA.WEIXIN_CIRCLE, shareTitle,
							shareContent, shareUrl);

					break;

				case R.id.rlv_qq_image_bg:
					shareManager.share(SHARE_MEDIA.QQ,
							shareTitle, shareContent, shareUrl);
					break;

				case R.id.rlv_qqzone_image_bg:
					shareManager.share(SHARE_MEDIA.QZONE,
							shareTitle, shareContent, shareUrl);
					break;

				case R.id.tv_goset:
					// The flag is set before the system settings open, so onResume reloads the
					// contacts when the user comes back.
					returnFromSettings = true;
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					startActivity(intent);
					break;
				case R.id.rlv_copylink_image_bg:
					// Copy link: stats events and a record with null content, then the URL goes to
					// the clipboard and a toast confirms it.
					ThirdPartyStats.onEvent(ContactListActivity.this, "Share", "urlname",
							"\u590d\u5236\u94fe\u63a5", "url", shareUrl, "urlsource",
							"\u63a8\u8350\u6709\u5956", "sharetype", "CopyURL");
					ThirdPartyStats.onEvent(ContactListActivity.this, "Recommendation",
							"ShareType", "CopyURL");
					recordShare("\u63a8\u8350\u6709\u5956", shareUrl, null,
							"CopyURL");
					BrowserUtils.copyToClipboard(shareUrl, ContactListActivity.this);
					Toast.makeText(ContactListActivity.this, "\u5df2\u590d\u5236\u5230\u526a\u8d34\u677f", Toast.LENGTH_LONG).show();
					break;
			}
		}
	};

	private void recordShare(String shareType, String shareUrl,
			String shareContent, String shareChannel) {
		// The parameters shadow the fields of the same names, so the passed values are sent,
		// stamped with the current time in milliseconds. The request's result is not checked.
		ShareInfoSaveRequest shareRequest = new ShareInfoSaveRequest(shareType,
				shareUrl, shareContent, System.currentTimeMillis(), shareChannel);
		shareRequest.sendRequest();
	}
}
