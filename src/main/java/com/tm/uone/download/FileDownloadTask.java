package com.tm.uone.download;

import java.io.File;
import java.util.concurrent.Future;

/**
 * One segment of a playlist download (type 8). It downloads like SingleFileDownloadTask, into the
 * folder of its playlist, and reports to the playlist's task, found by the playlist's url kept in
 * indexFileUrl: bytes done or rolled back, a finished segment, and its thread's future so that a
 * pause can cancel it.
 */
public class FileDownloadTask extends SingleFileDownloadTask {

	public FileDownloadTask(LoadInfo loadInfo, DownloadListener downloadListener) {
		super(loadInfo, downloadListener);
	}

	public FileDownloadTask(String url, String indexFileUrl, Integer position, DownloadListener downloadListener) {
		super(url, downloadListener);
		getLoadInfo().setIndexFileUrl(indexFileUrl);
		getLoadInfo().setPosition(position);
	}

	private MultiFileTask getPlaylistTask() {
		DownloadTask task = getManager() == null ? null : getManager().getTask(getLoadInfo().getIndexFileUrl());
		return task instanceof MultiFileTask ? (MultiFileTask) task : null;
	}

	@Override
	public boolean isPaused() {
		MultiFileTask playlist = getPlaylistTask();
		return playlist == null || playlist.getLoadInfo().getState() == DownloadState.PAUSED;
	}

	@Override
	public String getLocalPath() {
		MultiFileTask playlist = getPlaylistTask();
		if (playlist == null || playlist.getLoadInfo().getLocalFile() == null) {
			return "";
		}
		return new File(new File(playlist.getLoadInfo().getLocalFile()).getParentFile(), getLoadInfo().getTitle()).getPath();
	}

	@Override
	public void onRunning() {
		MultiFileTask playlist = getPlaylistTask();
		if (playlist != null && playlist.getLoadInfo().getState() == DownloadState.STOPPED) {
			playlist.setState(DownloadState.DOWNLOADING);
		}
	}

	@Override
	public void onProgress(int increment) {
		MultiFileTask playlist = getPlaylistTask();
		if (playlist != null) {
			playlist.addDownloadedBytes(increment);
		}
	}

	@Override
	public void onReset(int size) {
		MultiFileTask playlist = getPlaylistTask();
		if (playlist != null) {
			playlist.subtractDownloadedBytes(size);
		}
	}

	@Override
	public void onComplete() {
		MultiFileTask playlist = getPlaylistTask();
		if (playlist != null) {
			playlist.incrementSuccessTsUrlNum();
		}
	}

	@Override
	public void startThread(Thread thread) {
		Future future = getManager().submit(thread);
		MultiFileTask playlist = getPlaylistTask();
		if (future != null && playlist != null) {
			playlist.addSubTask(future);
		}
	}
}
