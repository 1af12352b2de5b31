/*
 * Queries the server for new messages and shows the first one in a dialog as a step in the
 * pop-window chain. The static sShown flag is set before the request, so later chained calls skip
 * straight to next. A received message also refreshes the home page and sets its bit-2 flag.
 * Opening the detail page clears that flag again.
 */
package com.tm.uone.popwindow;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tm.uone.BrowserApp;
import com.tm.uone.R;
import com.tm.uone.database.MessageDatabase;
import com.tm.uone.entity.MsgInfo;
import com.tm.uone.homepage.HomePageFlags;
import com.tm.uone.ordercenter.widgets.SmsOrderDialog;
import com.tm.uone.request.MsgQueryTask;
import com.tm.uone.usercenter.MessageCenterActivity;

public class MessagePopWindow extends PopWindowHandler {
	private Context context;
	private boolean finishNotify = false;
	private static boolean sShown = false;

	public MessagePopWindow() {
	}
	
	@Override
	public void show2(Context context, boolean finishNotify) {
		this.context = context;
		this.finishNotify = finishNotify;
		if (sShown && finishNotify) {
			if (next != null) {
				next.show2(context, finishNotify);
			}
			return;
		}
		// Set before the request runs, so even a failed or empty query is not repeated within the
		// process while chaining.
		sShown = true;
		requestMessage();
	}
	
	private void requestMessage() {
		// The IDs already stored locally go with the query, which lets the server report only
		// newer messages.
		String lastMsgIds = MessageDatabase.getInstance()
				.getMessageIds();
		MsgQueryTask msgTask = new MsgQueryTask(lastMsgIds);
		msgTask.setCallback(new MsgQueryTask.MsgQueryCallback() {

			@Override
			public void onMessage(MsgInfo info) {
				if (info != null) {
					showMessage(info);
					if (BrowserApp.getHomepage() != null) {
						BrowserApp.getHomepage().onRefresh();
						boolean current = HomePageFlags.isBit2Set();
						// Bit 2 is toggled only when it is clear, so repeated messages leave it
						// set rather than flipping it back.
						if (!current)
							HomePageFlags.toggleBit2();
					}
				} else if (finishNotify) {
					if (next != null) {
						next.show2(context, finishNotify);
					}
				}
			}

			@Override
			public void onEmpty() {
				if (finishNotify) {
					if (next != null) {
						next.show2(context, finishNotify);
					}
				}
			}

		});
		msgTask.execute();
	}
	
	private void showMessage(final MsgInfo info) {
		final SmsOrderDialog dialog = new SmsOrderDialog(context);
		dialog.ellipsizeTitle();
		dialog.setContent(info.getTitle(), info.getSummary(), context.getResources().getString(R.string.action_close),
				context.getResources().getColor(R.color.history_do_color), context.getResources().getString(R.string.messagecenter_seedetail),
				context.getResources().getColor(R.color.titlebar_textcolor_press));
		dialog.setCancelListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The close button is the only action that continues the chain. Opening the detail
				// page starts MessageCenterActivity instead.
				if (finishNotify) {
					if (next != null) {
						next.show2(context, finishNotify);
					}
				}
			}
		});
		dialog.setCommitListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Viewing the detail clears bit 2, undoing what onMessage set.
				if (HomePageFlags.isBit2Set())
					HomePageFlags.toggleBit2();
				Intent intent = new Intent(context,
						MessageCenterActivity.class);
				// The MsgInfo goes to MessageCenterActivity under the "messdetail" extra.
				intent.putExtra("messdetail", info);
				context.startActivity(intent);
			}
		});
	}
}
