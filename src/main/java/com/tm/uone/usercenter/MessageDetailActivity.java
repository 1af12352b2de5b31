/*
 * Shows one message received under the "messdetail" extra: its title, its creation time as
 * yyyy-MM-dd HH:mm and its HTML content. Each URLSpan in the content is swapped for a
 * ClickableLinkSpan that reports to linkListener. linkListener opens MainActivity with the link's
 * url and closes this page.
 */
package com.tm.uone.usercenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.tm.uone.BrowserApp;
import com.tm.uone.MainActivity;
import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.entity.MsgInfo;
import com.tm.uone.util.BrowserUtils;

/**
 * 消息详情页
 */

public class MessageDetailActivity extends BaseActivity {

	private MsgInfo message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagedetail);
		// The message is read first; initViews fills the views only when it is non-null and
		// otherwise leaves the layout's own text.
		readIntentMessage();
		initViews();
	}

	private void readIntentMessage() {
		Intent intent = getIntent();
		if (intent != null) {
			message = (MsgInfo) intent.getSerializableExtra("messdetail");
		}
	}

	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.commontitle_name);
		TextView backButton = (TextView) findViewById(R.id.commontitle_back);
		titleText.setText(getResources().getString(
				R.string.messagecenter_detail));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageDetailActivity.this.finish();
			}
		});
		TextView messtitle = (TextView) findViewById(R.id.tv_messtitle);
		TextView messcontent = (TextView) findViewById(R.id.tv_messcontent);
		TextView messtime = (TextView) findViewById(R.id.tv_messtime);
		if (message != null) {
			messtitle.setText(message.getTitle());
			messtime.setText(BrowserUtils.formatDate(message.getCreateTime(),
					"yyyy-MM-dd HH:mm"));
			// 如果content有超链接的话，点击跳到超链接
			if (!TextUtils.isEmpty(message.getContent())) {
				// The content is parsed as HTML so anchor tags become URLSpans that linkifyLinks
				// can find.
				Spanned url = Html.fromHtml(message.getContent());
				if (url != null) {
					final Spannable span = Spannable.Factory.getInstance()
							.newSpannable(url);
					// linkifyLinks edits span in place, so its return value is not needed here.
					linkifyLinks(span);
					messcontent.setText(span);
					// LinkMovementMethod is needed for the TextView to pass taps to the clickable
					// spans.
					messcontent.setMovementMethod(LinkMovementMethod
							.getInstance());
				}
			}
		}
	}

	// 使得超链接可点击
	public Spannable linkifyLinks(Spannable text) {
		if(text==null) return null;
		// Each URLSpan is removed and a ClickableLinkSpan with the same URL is set over the same
		// range. The link text stays, but taps go to linkListener instead of the default URL
		// handling.
		URLSpan[] oldSpans = text.getSpans(0, text.length(), URLSpan.class);
		if (oldSpans != null) {
			for (URLSpan urlSpan : oldSpans) {
				if (urlSpan != null) {
					int start = text.getSpanStart(urlSpan);
					int end = text.getSpanEnd(urlSpan);
					text.removeSpan(urlSpan);
					ClickableLinkSpan oLinkSpan = new ClickableLinkSpan(
							linkListener, urlSpan.getURL());
					text.setSpan(oLinkSpan, start, end, 0);
				}

			}
		}
		return text;
	}

	/**
	 * Field initialisers run before onCreate, so this is set by the time linkifyLinks hands it to
	 * each span.
	 */
	private LinkClickListener linkListener = new LinkClickListener() {

		@Override
		public void onLinkClick(String url) {
			// An empty URL only shows a toast; otherwise MainActivity receives the link under the
			// "url" key and this page closes.
			if (!TextUtils.isEmpty(url)) {
				BrowserApp.setUpdated(true);
				Intent intent = new Intent(MessageDetailActivity.this,
						MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				intent.putExtras(bundle);
				startActivity(intent);
				MessageDetailActivity.this.finish();
			} else {
				BrowserUtils.showToast(MessageDetailActivity.this, "该链接内容为空！");
			}

		}
	};

	public interface LinkClickListener {
		public void onLinkClick(String url);
	}

	private class ClickableLinkSpan extends ClickableSpan {

		private LinkClickListener listener;
		private String url;

		public ClickableLinkSpan(LinkClickListener listener, String url) {
			this.listener = listener;
			this.url = url;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Every link is drawn in the link blue and underlined, replacing the default link
			// styling.
			ds.setColor(getResources().getColor(
					R.color.msgcenter_link_blue_color));
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			if (listener != null) {
				listener.onLinkClick(url);
			}
		}
	}
}
