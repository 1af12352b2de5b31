// Stand-in for Umeng feedback's agent (com.umeng.fb.FeedbackAgent), which no registry serves.
// It keeps one conversation and the user info it is given in memory; nothing is sent anywhere.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

public class FeedbackAgent {
    private static final Conversation CONVERSATION = new Conversation();
    private static UserInfo userInfo;

    public FeedbackAgent(Context context) {
    }

    public Conversation getDefaultConversation() {
        return CONVERSATION;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public boolean updateUserInfo() {
        return userInfo != null;
    }

    public void sync() {
        CONVERSATION.sync(null);
    }
}
