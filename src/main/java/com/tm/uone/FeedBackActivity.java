/*
 * Feedback chat screen built on a feedback SDK: it lists the conversation's replies with a fixed
 * greeting first, sends typed messages, and edits the user's contact details. While the screen is
 * resumed, a Timer posts to handler every 9 seconds, up to 70 times per startPolling. Each tick
 * syncs the conversation, and syncListener rebuilds the list when replies are sent or received.
 * replies is the adapter's backing list and is rebuilt only by loadReplies through refreshList.
 * The contact button toggles the title bar between the chat and a contact form, and saving pushes
 * the contact into the SDK's user info and into UserSession.
 */
package com.tm.uone;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tm.uone.ordercenter.util.DeviceInfo;
import com.tm.uone.ordercenter.util.NetworkUtils;
import com.tm.uone.ordercenter.util.UserSession;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FeedBackActivity extends BaseActivity {
    private FeedbackAgent feedbackAgent;
    private Conversation conversation;
    private List<Reply> replies = new ArrayList<Reply>();
    private ListView listView;
    private ReplyAdapter adapter;
    private EditText replyInput;
    private EditText contactInput;
    private RelativeLayout contactFrame;
    private Button sendButton;
    private TextView contactButton;
    private View rootView;
    private Context context;
    /**
     * True until the first polling tick. That tick rebuilds the list once even if the sync reports
     * nothing; later ticks rely on syncListener alone.
     */
    private boolean firstLoad = true;
    private TextView backView;
    private ImageView closeImage;
    private TextView titleView;
    
    /**
     * Created with the activity, so this handler is bound to the main thread. Ticks from the
     * Timer's background thread arrive here before they sync the conversation or touch the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            syncConversation();
            if (firstLoad) {
                refreshList();
                firstLoad = false;
            }
            super.handleMessage(msg);
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The keyboard is hidden before finishing.
                case R.id.bt_back: {
                    InputMethodManager imm = (InputMethodManager) FeedBackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
                    }
                    finish();
                    break;
                }
                case R.id.image_close: {
                    InputMethodManager imm = (InputMethodManager) FeedBackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
                    }
                    // Close only acts while the contact form shows. It restores the chat title bar
                    // without saving what was typed.
                    if (contactFrame.isShown()) {
                        backView.setVisibility(View.VISIBLE);
                        closeImage.setVisibility(View.GONE);
                        titleView.setText(getResources().getString(R.string.feedback));
                        contactFrame.setVisibility(View.GONE);
                        contactButton.setText(getResources().getString(R.string.contactway));
                    }
                    break;
                }
                case R.id.bt_contact: {
                    // The same button opens the form and, once it is open, confirms it. A contact
                    // that is empty after trimming keeps the form open and shows a toast; a
                    // non-empty one is saved and the chat title bar comes back.
                    if (contactFrame.isShown()) {
                        String str = contactInput.getEditableText().toString().trim();
                        if (!TextUtils.isEmpty(str)) {
                            saveContact(str);
                            contactFrame.setVisibility(View.GONE);
                            contactButton.setText(getResources().getString(R.string.contactway));
                            titleView.setText(getResources().getString(R.string.feedback));
                            backView.setVisibility(View.VISIBLE);
                            closeImage.setVisibility(View.GONE);
                        } else {
                            ToastUtil.show(context, "联系方式不能为空");
                        }
                    } else {
                        backView.setVisibility(View.GONE);
                        closeImage.setVisibility(View.VISIBLE);
                        titleView.setText(getResources().getString(R.string.contactway));
                        contactButton.setText(getResources().getString(R.string.confirm));
                        contactFrame.setVisibility(View.VISIBLE);
                        // Pre-fills the form with the saved contact, or the default when none is
                        // saved.
                        fillContact(contactInput);
                    }
                    InputMethodManager imm = (InputMethodManager) FeedBackActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
                    }
                    break;
                }
                case R.id.fb_send:
                    String content = replyInput.getEditableText().toString().trim();
                    // An empty or blank message does nothing at all, and the keyboard stays open.
                    if (!TextUtils.isEmpty(content)) {
                        // A network type of -1 is treated as no network. Nothing is sent and the
                        // text stays in the box.
                        if (NetworkUtils.getNetworkType(context) != -1) {
                            // Polling restarts with its count back at 0, so the 70 ticks begin
                            // again to pick up an answer. The input is then cleared, the reply
                            // added to the conversation and a sync started at once.
                            startPolling();
                            replyInput.getEditableText().clear();
                            conversation.addUserReply(content);
                            syncConversation();
                        }  else {
                            ToastUtil.show(context, "无可用网络，发送失败");
                        }
                        InputMethodManager imm = (InputMethodManager) FeedBackActivity.this
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(replyInput.getWindowToken(), 0);
                        }
                    }
                    break;
            }
        }
    };

    private void syncConversation() {
        conversation.sync(syncListener);
    }

    /**
     * Only a null saved contact falls back to the default; an empty saved string is shown as it
     * is.
     */
    private void fillContact(EditText inputEditText) {
        String contact = UserSession.getContact();
        if (contact == null) {
            inputEditText.setText(UserSession.getDefaultContact());
        } else {
            inputEditText.setText(contact);
        }
    }

    private void saveContact(String contactInfo) {
        // Existing user info and its contact and remark maps are updated in place rather than
        // replaced, so keys this method does not set survive.
        UserInfo userInfo = feedbackAgent.getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        Map<String, String> contactMap = userInfo.getContact();
        if (contactMap == null) {
            contactMap = new HashMap<String, String>();
        }
        contactMap.put("plain", contactInfo);
        userInfo.setContact(contactMap);

        Map<String, String> remark = userInfo.getRemark();
        if (remark == null) {
            remark = new HashMap<String, String>();
        }
        remark.put("Version", DeviceInfo.getVersion(context));
        remark.put("IMEI", DeviceInfo.getImei(context));
        userInfo.setRemark(remark);

        feedbackAgent.setUserInfo(userInfo);
        // updateUserInfo runs on its own thread while sync runs on the caller's thread, so the two
        // calls are not ordered against each other.
        new Thread(new Runnable() {
            @Override
            public void run() {
                feedbackAgent.updateUserInfo();
            }
        }).start();

        feedbackAgent.sync();

        // Once this stores a non-null contact, onCreate's automatic save of the default is skipped
        // on later visits.
        UserSession.setContact(contactInfo);
    }

    private TimerTask pollTask;
    private Timer timer;
    /**
     * Counts ticks since the last startPolling. After 70 the task stops posting but stays
     * scheduled until stopPolling.
     */
    private int pollCount = 0;

    /**
     * Keeps an existing Timer but always builds a new task, because a cancelled TimerTask cannot
     * be scheduled again. The first tick comes after 10 ms, then every 9000 ms, so 70 ticks cover
     * about 70 × 9 s = 630 s, or 10.5 minutes.
     */
    private void startPolling() {
        pollCount = 0;
        if (timer == null)
            timer = new Timer();
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
        if (pollTask == null) {
            pollTask = new TimerTask() {
                @Override
                public void run() {
                    if (pollCount < 70) {
                        pollCount++;
                        handler.sendEmptyMessage(0);
                    }
                }
            };
        }
        if (timer != null && pollTask != null) {
            timer.schedule(pollTask, 10, 9000);
        }
    }

    /**
     * A cancelled Timer takes no new tasks, so the field is nulled and the next startPolling
     * creates a new Timer.
     */
    private void stopPolling() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (pollTask != null) {
            pollTask.cancel();
            pollTask = null;
        }
    }

    /**
     * The adapter reads replies directly, so it must be notified after every rebuild.
     */
    private void refreshList() {
        loadReplies();
        adapter.notifyDataSetChanged();
    }

    private SyncListener syncListener = new SyncListener() {
        @Override
        public void onSendUserReply(List<Reply> replyList) {
            // A null or empty list means nothing changed, so the list is not rebuilt.
            if (replyList != null && !replyList.isEmpty()) {

                refreshList();
            }
        }

        @Override
        public void onReceiveDevReply(List<Reply> replyList) {
            if (replyList != null && !replyList.isEmpty()) {
                refreshList();
            }
        }
    };

    /**
     * Reloads the replies and puts the greeting message first
     */
    private List<Reply> loadReplies() {
        // With no conversation, replies is left as it was.
        if (null != conversation) {
            replies.clear();
            replies.addAll(conversation.getReplyList());
            // With no replies yet, the greeting is stamped with the current time and that time is
            // saved. Later reloads reuse the saved time, so the greeting keeps its first timestamp
            // instead of moving forward on each reload.
            if (replies.size() == 0) {
                long currenttime = System.currentTimeMillis();
                Reply reply = new Reply("亲，我是客服小U，感谢亲的使用与支持~ <br>加急快件联系<u><font color=\"#ff9d2a\"> QQ:1234567890~</font></u>", "0", "dev_reply", currenttime);
                UserSession.setLastTime(currenttime);
                // The greeting is always at index 0; ReplyAdapter's copy-on-tap for position 0
                // depends on this.
                replies.add(0, reply);
            } else {
                long time = UserSession.getLastTime();
                Reply reply = new Reply("亲，我是客服小U，感谢亲的使用与支持~ <br>加急快件联系<u><font color=\"#ff9d2a\"> QQ:1234567890~</font></u>", "0", "dev_reply", time);
                replies.add(0, reply);
            }
        }
        return replies;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        adapter = new ReplyAdapter(this);
        feedbackAgent = new FeedbackAgent(this);
        // conversation must be set before refreshList below, or loadReplies leaves the list empty.
        conversation = feedbackAgent.getDefaultConversation();

        rootView = LayoutInflater.from(context).inflate(R.layout.activity_feedback, null);
        setContentView(rootView);
        titleView = (TextView) findViewById(R.id.feedback_title);

        sendButton = (Button) findViewById(R.id.fb_send);
        sendButton.setOnClickListener(clickListener);
        backView = (TextView) findViewById(R.id.bt_back);
        backView.setOnClickListener(clickListener);
        closeImage = (ImageView) findViewById(R.id.image_close);
        closeImage.setOnClickListener(clickListener);

        listView = (ListView) findViewById(R.id.fb_list);
        listView.setAdapter(adapter);

        replyInput = (EditText) findViewById(R.id.reply_content);
        contactFrame = (RelativeLayout) findViewById(R.id.frame_contact);
        contactInput = (EditText) findViewById(R.id.contact);
        contactButton = (TextView) findViewById(R.id.bt_contact);
        contactButton.setOnClickListener(clickListener);
        // On a first visit with no saved contact but a non-empty default, the default is saved
        // automatically. After that getContact is non-null and this step is skipped.
        if (UserSession.getContact() == null && UserSession.getDefaultContact() != null
                && !UserSession.getDefaultContact().equals("")) {
            saveContact(UserSession.getDefaultContact());
        }

        // Shows the greeting at once, before any sync has run.
        refreshList();
    }

    @Override
    protected void onPause() {
        // Polling follows visibility: it stops on pause, and each resume starts a fresh run of 70
        // ticks.
        stopPolling();
        super.onPause();
    }

    @Override
    protected void onResume() {
        startPolling();
        super.onResume();
    }

    class ReplyAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        SimpleDateFormat dateFormat;

        public ReplyAdapter(Context context) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return null != replies ? replies.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReplyHolder holder = null;
            // A fresh row is inflated for every position and convertView is not reused, so no
            // listener or layout rule from another position carries over.
            View view = inflater.inflate(R.layout.adapter_feedback_list_item, null);
            holder = new ReplyHolder();
            holder.dateView = (TextView) view.findViewById(R.id.umeng_fb_reply_date);
            holder.contentView = (TextView) view.findViewById(R.id.umeng_fb_reply_content);
            holder.matoIcon = (ImageView) view.findViewById(R.id.icon_mato);
            holder.userIcon = (ImageView) view.findViewById(R.id.icon_user);
            view.setTag(holder);

            Reply reply = (Reply) getItem(position);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.userIcon.setVisibility(View.VISIBLE);
            holder.matoIcon.setVisibility(View.VISIBLE);
            // Greeting and developer replies are placed on the left with the developer icon; any
            // other type goes on the right with the user icon. Each branch hides the other icon.
            if ("dev_reply".equals(reply.type)) {
                holder.userIcon.setVisibility(View.INVISIBLE);
                holder.contentView.setBackgroundResource(R.drawable.fb_reply_left_bg);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                holder.contentView.setLayoutParams(layoutParams);
            } else {
                holder.matoIcon.setVisibility(View.INVISIBLE);
                holder.contentView.setBackgroundResource(R.drawable.fb_reply_right_bg);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                holder.contentView.setLayoutParams(layoutParams);
            }
            // Content is parsed as HTML; this is what renders the greeting's line break, underline
            // and colour.
            holder.contentView.setText(Html.fromHtml(reply.content));
            holder.dateView.setText(dateFormat.format(reply.created_at));

            // Position 0 is always the greeting inserted by loadReplies, so tapping it copies the
            // number shown in that text.
            if (position == 0) {
                holder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) FeedBackActivity.this.context.getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText("1234567890");
                        ToastUtil.show(FeedBackActivity.this.context, "QQ号码已复制！");
                    }
                });
            }

            return view;
        }

        class ReplyHolder {
            TextView dateView;
            TextView contentView;
            ImageView matoIcon;
            ImageView userIcon;

        }
    }
}
