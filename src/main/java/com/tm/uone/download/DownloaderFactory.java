/*
 * Hands out one lazily created binder per download type and keeps it in a static field, so later
 * calls with the same type return the same instance.
 */
package com.tm.uone.download;

public class DownloaderFactory {

	public final static int TYPE_HTTP = 0;
	public final static int TYPE_STREAM = 1;

	private static DownloadButtonBinder httpDownloader = null;

	private static OrderDownloadBinder streamDownloader = null;

	public DownloaderFactory() {

	}

	/**
	 * Type 0 yields the DownloadButtonBinder and type 1 the OrderDownloadBinder; any other value
	 * falls through the switch and returns null.
	 */
	public static ItemBinder getDownloader(int type) {
		ItemBinder downloader = null;
		switch (type) {
		case TYPE_HTTP:
			if (httpDownloader == null) {
				httpDownloader = new DownloadButtonBinder();
			}
			downloader = httpDownloader;
			break;

		case TYPE_STREAM:
			if (streamDownloader == null) {
				streamDownloader = new OrderDownloadBinder();
			}
			downloader = streamDownloader;
			break;
		}
		return downloader;
	}
}
