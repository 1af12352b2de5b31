// Stand-in for Umeng feedback's conversation (com.umeng.fb.model.Conversation), which no registry serves.
// Replies are kept in memory; a sync reports the user replies not yet reported and no developer reply.
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private final List<Reply> replies = new ArrayList<Reply>();
    private int synced;

    public synchronized void addUserReply(String content) {
        replies.add(new Reply(content, String.valueOf(replies.size() + 1), Reply.TYPE_USER_REPLY,
                System.currentTimeMillis()));
    }

    public synchronized List<Reply> getReplyList() {
        return new ArrayList<Reply>(replies);
    }

    public void sync(SyncListener listener) {
        List<Reply> sent;
        synchronized (this) {
            sent = new ArrayList<Reply>(replies.subList(synced, replies.size()));
            synced = replies.size();
        }
        if (listener != null) {
            listener.onSendUserReply(sent);
            listener.onReceiveDevReply(new ArrayList<Reply>());
        }
    }
}
