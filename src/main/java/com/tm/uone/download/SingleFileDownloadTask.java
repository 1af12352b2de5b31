/*
 * Downloads a whole file with one HTTP request on the task's executor, into a file named by the
 * task title under the download directory. It resumes from LoadInfo's complete count with a Range
 * header and treats a 200 response as a restart from zero. Progress is saved every ten reads. A
 * state change to 3 or 9 stops the loop and keeps or resets progress depending on the response
 * headers. The public hooks onRunning, onComplete, onProgress and onReset are empty here, so they
 * do nothing unless a subclass overrides them.
 */
package com.tm.uone.download;

import android.text.TextUtils;
import android.util.Log;

import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.BrowserApp;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.HttpUtils;
import com.tm.uone.util.UoneConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.params.HttpParams;
import org.xwalk.core.XWalkCookieManager;

/**
 * 单文件下载任务（不分段下载）
 */
public class SingleFileDownloadTask extends BaseDownloadTask {

	private static final String TAG = SingleFileDownloadTask.class.getSimpleName();

	public SingleFileDownloadTask(String url, DownloadListener downloadListener) {
		super(url, downloadListener);
	}

	public SingleFileDownloadTask(LoadInfo loadInfo, DownloadListener downloadListener) {
		super(loadInfo, downloadListener);
	}

	@Override
	public void startTask() {
		int state = getLoadInfo().getState();
		// Finished (5) or already started (7) tasks are left alone; 7 is the state set just below.
		if(state == 5 || state == 7){
			
			Log.e("test", "DownloadState.COMPLETE or DownloadState.PENDING "+state+" return !!!!!!!!!");;
			return ;
		}
		
		// The state is set and the thread queued only when an executor exists, but notifyStart
		// runs either way.
		if (getExecutor() != null) {
			setState(7);
			Thread downloadThread = new SingleFileDownloadThread();
			startThread(downloadThread);
		}
		
		notifyStart();
		
	}

	public boolean isPaused() {
		// Always false here, so the check at the start of run never stops the thread unless a
		// subclass overrides it.
		return false;
	}
	
	public void onRunning() {

	}

	public void onComplete() {

	}

	public void onProgress(int increment) {
	}

	public void onReset(int size) {

	}
	
	/**
	 * Returns "" when the title resolves outside the download directory, and the thread stops on
	 * an empty path.
	 */
	public String getLocalPath(){
		String path = UoneConstants.UONE_DOWNLOAD_DIR + "/" + getLoadInfo().getTitle();
		return isInsideDir(UoneConstants.UONE_DOWNLOAD_DIR, path) ? path : "";
	}

	/**
	 * Same containment test as in the segmented task, using canonical paths and a trailing
	 * separator so a sibling directory with a longer name is not accepted.
	 */
	private static boolean isInsideDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void onFailure() {
		notifyFailure();
	}
	
	public void notifyProgress(){
		if (getListener() != null){
			getListener().onProgress(getLoadInfo().getUrl(), 0);
		}
	}
	
	public void notifySuccess(){
		Log.e(TAG, getLoadInfo().getTitle()+" fileSize : + "+getLoadInfo().getFileSize()+" download success... ");
		if (getListener() != null){
			getListener().onCompleted(getLoadInfo().getUrl());
		}
	}
	
	/**
	 * onReset gets the old byte count before it is cleared, so a subclass can undo progress it
	 * already counted.
	 */
	private void resetProgress(){
		onReset(getLoadInfo().getComplete());
		getLoadInfo().setComplete(0);
	}
	
	public void startThread(Thread thread){
		getExecutor().execute(thread);
	}

	/**
	 * 下载单个文件的线程，不做分段
	 */
	private class SingleFileDownloadThread extends Thread {

		public SingleFileDownloadThread() {
		}

		/**
		 * Sends one GET, resumed when earlier bytes exist, and streams the body into the local
		 * file.
		 */
		public void run() {

			if(isPaused() == true) {
				Log.e(TAG, "DownloadTsThread running , position : " + getLoadInfo().getPosition() + " is stop on start...");
				return;
			}
			
			LoadInfo loadInfo = getLoadInfo();
			String localPath = getLocalPath();

			if(TextUtils.isEmpty(localPath)) {
				Log.e(TAG, "ts task position : " + loadInfo.getPosition() + ", local file path is empty...");
				return;
			}
			
			Log.e(TAG, "DownloadTsThread running , position : " + getLoadInfo().getPosition());
			InputStream inputStream = null;
			RandomAccessFile raf = null;
			String cookie = "";
			
			XWalkCookieManager cookieManager = new XWalkCookieManager();
			cookieManager.setAcceptCookie(true);
			cookie = cookieManager.getCookie(getLoadInfo().getUrl());

			HttpClient httpClient = HttpUtils.createHttpClient();
			HttpParams params = httpClient.getParams();
			if (params != null) {
				 params.setParameter(ClientPNames.HANDLE_REDIRECTS, true);
			}
			
			HttpGet httpGet = new HttpGet(AppUtils.urlEncode(getLoadInfo().getUrl()));

			// The Range header is sent only for partial progress: with 400 of 1000 bytes done it
			// sends "bytes=400-1000"; with zero or full progress the request asks for the whole
			// file.
			if (loadInfo.getComplete() > 0  && loadInfo.getComplete() <  loadInfo.getFileSize()) {
				httpGet.addHeader("Range", "bytes=" + loadInfo.getComplete() + "-" + loadInfo.getFileSize());
				Log.e(TAG, "Range --------- bytes ----------- starts = " + loadInfo.getComplete() + " --------end : " + loadInfo.getFileSize());
			}

			if (cookie != null && cookie.length() > 0) {
				httpGet.setHeader("Cookie", cookie);
			}
			 HttpResponse httpResponse = null ;
			try {
				File localFile = new File(localPath);
				// The file is created before the request is sent, so the RandomAccessFile below
				// opens an existing path.
				if (!localFile.exists()) {
					localFile.createNewFile();
				}
				 httpResponse = HttpInstrumentation.execute(httpClient, httpGet);
				HttpEntity entity = httpResponse.getEntity();
				int httpStatus = httpResponse.getStatusLine().getStatusCode();
				if(httpStatus == HttpStatus.SC_PARTIAL_CONTENT || httpStatus == HttpStatus.SC_OK) {

					inputStream = entity.getContent();
					if(loadInfo.getState() != 3){
						setState(2);
						onRunning();
					}

					int total = getLoadInfo().getFileSize();
					// A 200 means the server ignored or was not sent the Range, so progress
					// restarts at zero and the entity length becomes the new total, saved to the
					// database.
					if (httpStatus == HttpStatus.SC_OK) {
						// http返回200，不断点续传，即总长度是服务器返回文件长度
						resetProgress();
						total = (int)entity.getContentLength();
						loadInfo.setFileSize(total);
						DownloadDatabase.getInstance(
								BrowserApp.getAppContext())
								.updateFileSize(loadInfo.getUrl(), total);
					}

					raf = new RandomAccessFile(localPath, "rwd");
					// Math.max turns an unknown length (-1) into 0 instead of passing a negative
					// size to setLength.
					raf.setLength(Math.max(loadInfo.getFileSize(), 0));
					raf.seek(loadInfo.getComplete());

					int len = -1;
					byte[] buffer = new byte[6144];
					int byteTotal = 0;
					int count = 0;
					while((len = inputStream.read(buffer)) > 0) {
						// States 3 and 9 stop the download. The headers are read again, and
						// progress is zeroed when the server does not accept ranges or the
						// response counts as expired, since such a download cannot resume from the
						// same offset.
						if(loadInfo.getState() == 3 || loadInfo.getState() == 9){
							checkAcceptRanges(httpResponse);
							checkCacheControl(httpResponse);
							updateFileNameFromContentType(httpResponse);
							boolean isNeedResetCompleteSize = (isAcceptRanges() == false || isExpired() == true);
							if(isNeedResetCompleteSize == true){
								Log.e("test", "resetCompleteSize "+isNeedResetCompleteSize);
								resetProgress();
								getLoadInfo().setFileSize(total);
							}
							
							DownloadDatabase.getInstance(
									BrowserApp.getAppContext())
									.updateLoadInfo(loadInfo);
							Log.e(TAG, "DownloadTsThread stop by pause, postion : " + getLoadInfo().getPosition() + " isAllowMultipleThreads() : " + isAcceptRanges() + " isNeedReRequest() : " + isExpired());
							return;
						}else{
							raf.write(buffer, 0, len);
							byteTotal += len;
							getLoadInfo().setComplete(loadInfo.getComplete() + len);
							count ++;
							// Every ten reads the listener is told, onProgress gets the bytes
							// written since the last report, and the record is saved.
							if (count == 10) {
								notifyProgress();
								onProgress(byteTotal);
								DownloadDatabase.getInstance(
										BrowserApp.getAppContext()).updateLoadInfo(
										loadInfo);
								count = 0;
								byteTotal = 0;
							}
						}
					}
					DownloadDatabase.getInstance(
							BrowserApp.getAppContext())
							.updateLoadInfo(loadInfo);
					
					if(len <= 0){
						// Reports the bytes left over from a run that did not reach ten reads.
						if(byteTotal > 0){
							onProgress(byteTotal);
						}
						// Success needs at least one byte and a count that has reached the total;
						// a stream that ended early goes to onFailure with its partial progress
						// kept.
						if(getLoadInfo().getComplete() > 0 && getLoadInfo().getComplete() >= total){
							SimpleDateFormat sdf = new SimpleDateFormat();  
							sdf.applyPattern("yyyy-MM-dd HH:mm");   
							loadInfo.setCompleteTime(sdf.format(new Date()));
							loadInfo.setLocalFile(localPath);
							setState(5);
							DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateLoadInfo(loadInfo);
							onComplete();
							notifySuccess();
						} else {
							onFailure();
						}
						
					}								
				} else {
					// Statuses other than 200 and 206 discard progress and fail.
					Log.e(TAG, "SingleFileNoSegmentTask fail, "
                             + "postion : " + loadInfo.getPosition() + " httpStatus : " + httpStatus);
					resetProgress();
					onFailure();
				}
				DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateLoadInfo(loadInfo);

			} catch (Exception e) {
				// Any exception also zeroes progress, so the next start downloads the whole file
				// again.
				resetProgress();
				onFailure();
				Log.e(TAG, "SingleFileNoSegmentTask Exception : " + e.getMessage());
				e.printStackTrace();
			} finally {
				// Both streams are closed in one try, so an error closing the input stream is
				// logged and leaves the file open, but the client shutdown below still runs.
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (raf != null) {
						raf.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(httpClient != null){
					httpClient.getConnectionManager().shutdown();							
				}
			}
		
		}
	}
}
