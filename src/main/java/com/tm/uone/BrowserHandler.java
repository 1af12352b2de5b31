package com.tm.uone;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class BrowserHandler extends Handler {
    private BrowserController controller;

    /**
     * The context must implement BrowserController, or construction fails with a
     * ClassCastException that names the context.
     */
    public BrowserHandler(Context context) {
        try {
            controller = (BrowserController) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement BrowserController");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // arg1 is passed as the request code and arg2 as the result code.
        super.handleMessage(msg);
        //处理传递过来的消息
        controller.handleResult(msg.arg1, msg.arg2);
    }
}
