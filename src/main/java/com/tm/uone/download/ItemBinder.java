/*
 * Contract for binders that paint a download row view, either from a DownloadTask or from an
 * AppLoadInfo together with its task.
 */
package com.tm.uone.download;

import android.view.View;

import com.tm.uone.ordercenter.download.AppLoadInfo;

public abstract class ItemBinder {

	public abstract void bindView(View view, DownloadTask task);

	public abstract void bindViewWithItem(View view, AppLoadInfo info,
			DownloadTask task);
}
