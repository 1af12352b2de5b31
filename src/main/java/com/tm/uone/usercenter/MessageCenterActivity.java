/*
 * Lists the messages held in MessageDatabase and opens MessageDetailActivity for the one tapped. A
 * MsgInfo passed under the "messdetail" extra is marked read in the database and its detail opened
 * at once, with this list underneath. The activity keeps one ArrayList that the adapter also
 * holds; loadMessages refills that same list from the database and notifies the adapter. A read
 * status of 0 draws a row as unread, with a dot and darker text; any other value draws it as read.
 */
package com.tm.uone.usercenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tm.uone.R;
import com.tm.uone.baseclass.BaseActivity;
import com.tm.uone.database.MessageDatabase;
import com.tm.uone.entity.MsgInfo;
import com.tm.uone.util.BrowserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心-消息中心
 */

public class MessageCenterActivity extends BaseActivity {
	private ImageView emptyImage;
	private ListView messageList;
	private MessageAdapter adapter;
	private ArrayList<MsgInfo> messages = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_messagecenter);
		Intent intent = getIntent();
		//若Intent携带消息，先更新消息状态，再进入消息详情
		if (intent != null) {
			Serializable msgNot = intent.getSerializableExtra("messdetail");
			// instanceof already rejects null, so only a MsgInfo passes; status 1 marks it read
			// before the detail opens.
			if (msgNot != null && msgNot instanceof MsgInfo) {
				MsgInfo tempMsg = (MsgInfo) msgNot;
				MessageDatabase.getInstance().updateStatus(tempMsg.getId(), 1);
				Intent in = new Intent(this, MessageDetailActivity.class);
				in.putExtra("messdetail", tempMsg);
				startActivity(in);
			}
		}

		// Views are set up before loadMessages, which uses emptyImage and the adapter.
		initViews();

		loadMessages();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		TextView titleText = (TextView) findViewById(R.id.commontitle_name);
		TextView backButton = (TextView) findViewById(R.id.commontitle_back);
		titleText.setText(getResources().getString(R.string.messagecenter_title));
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MessageCenterActivity.this.finish();
			}
		});

		emptyImage = (ImageView) findViewById(R.id.iv_msgempty);
		messageList = (ListView) findViewById(R.id.lv_messagecenter);
		adapter = new MessageAdapter(this, R.layout.item_message, messages);
		messageList.setAdapter(adapter);
		messageList.setOnItemClickListener(itemClickListener);
		// The ListView shows emptyImage in place of rows whenever the adapter has no items.
		messageList.setEmptyView(emptyImage);
	}

	/**
	 * 初始化数据
	 */
	private void loadMessages() {
		if (messages != null) {
			// The list is cleared in place, not replaced, because the adapter holds this same
			// object; a new list would leave the adapter showing old rows.
			messages.clear();
		} else {
			messages = new ArrayList<>();
		}
		List<MsgInfo> msgList = MessageDatabase.getInstance().queryMessages();
		if (msgList != null && msgList.size() > 0) {
			messages.addAll(msgList);
		}
		//判断是否有消息，显示不同的状态图
		if (messages.size() > 0) {
			// With messages present, the empty image's picture is cleared; the view is not shown
			// while rows exist anyway.
			emptyImage.setImageResource(0);
		} else {
			emptyImage.setImageResource(R.mipmap.nomessage);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		} else {
			messageList.setAdapter(adapter);
		}
	}

	@Override
	protected void onResume() {
		// Redraws from the in-memory list without querying again, so a row marked read in
		// onItemClick shows as read on return.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (messages != null && position >= 0 && position < messages.size()) {
				MsgInfo msgInfo = messages.get(position);
				// Status is set on the in-memory item, for the redraw in onResume, and in the
				// database, so the two agree.
				msgInfo.setReadStatus(1);
				//更新指定条主键的数据
				MessageDatabase.getInstance().updateStatus(msgInfo.getId(), 1);
				Intent intent = new Intent(MessageCenterActivity.this,
						MessageDetailActivity.class);
				intent.putExtra("messdetail", msgInfo);
				startActivity(intent);
			}
		}
	};

	/**
	 * 消息中心的adapter
	 */
	private class MessageAdapter extends ArrayAdapter<MsgInfo> {

		int resourceId;
		LayoutInflater inflater;
		Context context;

		/**
		 * Same list object as the activity's messages, so refills made there are seen by getView.
		 */
		List<MsgInfo> items = null;

		public MessageAdapter(Context context, int resourceId,
				List<MsgInfo> objects) {
			super(context, resourceId, objects);
			this.resourceId = resourceId;
			this.context = context;
			this.items = objects;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		class MessageItemViewHolder {
			TextView statusView;
			TextView titleView;
			TextView timeView;
			TextView contentView;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			MessageItemViewHolder holder = null;
			// 复用或创建列表项视图
			if (convertView == null) {
				convertView = inflater.inflate(resourceId, null);
				holder = new MessageItemViewHolder();
				holder.statusView = (TextView) convertView
						.findViewById(R.id.tv_msgstatus);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_msgtitle);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.tv_msgtime);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.tv_msgcontent);
				convertView.setTag(holder);
			} else {
				holder = (MessageItemViewHolder) convertView.getTag();
			}
			MsgInfo message = items.get(position);
			if (message != null) {
				StringBuffer timeText = new StringBuffer();
				String dateLabel = BrowserUtils.getDayLabel(message
						.getCreateTime());
				// When getDayLabel returns text, the time shows that label, a space and HH:mm, for
				// example the label followed by 09:30; otherwise only the date is shown as
				// yy/MM/dd.
				if (!TextUtils.isEmpty(dateLabel)) {
					timeText.append(dateLabel);
					timeText.append(" ");
					timeText.append(BrowserUtils.formatDate(
							message.getCreateTime(), "HH:mm"));
				} else {
					timeText.append(BrowserUtils.formatDate(
							message.getCreateTime(), "yy/MM/dd"));
				}
				holder.timeView.setText(timeText.toString());
				holder.contentView.setText(message.getSummary());
				//已读未读状态
				if (message.getReadStatus() == 0) {
					holder.statusView.setVisibility(View.VISIBLE);
					holder.statusView.setText("•");
					holder.titleView.setText(message.getTitle());
					holder.titleView.setTextColor(context.getResources()
							.getColor(R.color.pop_dialog_text_normal));
					holder.timeView.setTextColor(context.getResources()
							.getColor(R.color.homepage_discovery_titletext_normal));
					holder.contentView.setTextColor(context.getResources()
							.getColor(R.color.homepage_discovery_titletext_normal));
				} else {
					holder.statusView.setVisibility(View.INVISIBLE);
					holder.titleView.setText(message.getTitle());
					holder.titleView.setTextColor(context.getResources()
							.getColor(R.color.homepage_discovery_titletext_normal));
					holder.timeView.setTextColor(context.getResources()
							.getColor(R.color.redpackage_myreward_phone_listitem));
					holder.contentView.setTextColor(context.getResources()
							.getColor(R.color.redpackage_myreward_phone_listitem));
				}
			}
			return convertView;
		}
	}
}
