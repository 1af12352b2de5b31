/*
 * Shows a one-time "welcome back" toast to users who have ordered a package, then passes control
 * to next when chaining. The static sShown flag keeps the toast to once per process.
 */
package com.tm.uone.popwindow;

import android.content.Context;

import com.tm.uone.R;
import com.tm.uone.ordercenter.entity.UserInfo;
import com.tm.uone.util.BrowserUtils;

public class WelcomeBackPopWindow extends PopWindowHandler {
	private static boolean sShown = false;

	public WelcomeBackPopWindow() {
	}

	@Override
	public void show2(Context context, boolean finishNotify) {
		if (sShown) {
			if (finishNotify && next != null) {
				next.show2(context, finishNotify);
			}
			return;
		}
		if (UserInfo.isOrdered()) {
			BrowserUtils.showToast(context, R.string.welcome_go_back);
			// Set only after the toast, so users who have not ordered are checked again on later
			// calls.
			sShown = true;
			if (finishNotify) {
				if (next != null) {
					next.show2(context, finishNotify);
				}
			}
		} else if (finishNotify) {
			if (next != null) {
				next.show2(context, finishNotify);
			}
		}
	}
}
