/*
 * Abstract base for the download tasks in this package; both constructors only pass a URL or a
 * stored LoadInfo, together with a listener, on to DownloadTask.
 */
package com.tm.uone.download;

/**
 * 下载任务基类
 * 
 */
public abstract class BaseDownloadTask extends DownloadTask {

	public BaseDownloadTask(String url, DownloadListener downloadListener) {
		super(url, downloadListener);
	}

	public BaseDownloadTask(LoadInfo loadInfo, DownloadListener downloadListener) {
		super(loadInfo, downloadListener);
	}

}
