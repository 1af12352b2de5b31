/*
 * Downloads one file over HTTP as byte ranges fetched in parallel, each by a thread on the task's
 * executor that writes into its own part of a pre-sized local ".tmp" file. For a task that has not
 * yet been sized, startTask runs FileSizeProbeTask, which GETs the URL for its length and headers,
 * picks and creates the local file, and then has splitSegments store three ranges (or one if
 * ranges are not accepted) in the database and start one thread per range. A resumed task instead
 * restarts a thread for each stored range that is still unfinished, from its saved completeSize.
 * Every thread adds its bytes to the shared LoadInfo complete count under lock and saves progress
 * periodically. The thread whose count reaches the file size renames the file, stores the finished
 * record and reports completion.
 */
package com.tm.uone.download;

import android.text.TextUtils;

import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.BrowserApp;
import com.tm.uone.request.PooledAsyncTask;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.FileUtil;
import com.tm.uone.util.HttpUtils;
import com.tm.uone.util.UoneConstants;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.params.HttpParams;
import org.xwalk.core.XWalkCookieManager;

/**
 * 将文件按照字节切分成多块下载。
 * 
 */
public class SegmentedDownloadTask extends BaseDownloadTask {

	/**
	 * Guards the shared LoadInfo complete counter and completionHandled, which all segment threads
	 * update.
	 */
	private Object lock = new Object();

	/**
	 * Set once, under lock, by the first thread to see the full total, so the rename and
	 * onCompleted run only once.
	 */
	private boolean completionHandled = false;

	public SegmentedDownloadTask(LoadInfo loadInfo,
			DownloadListener downloadListener) {
		super(loadInfo, downloadListener);
	}

	public SegmentedDownloadTask(String url, DownloadListener downloadListener) {
		super(url, downloadListener);
	}
	
	@Override
	public void startTask() {
		LoadInfo loadInfo = getLoadInfo();
		int state = loadInfo.getState();
		// State 5 is what a finished download is set to and 7 what this method sets before
		// starting threads, so neither a finished nor an already running task is started twice.
		if(state == 5 || state == 7){
			
			return ;
		}else if(state == 1 || state == 8){
			new FileSizeProbeTask(loadInfo.getUrl()).executeTask(new String[]{loadInfo.getUrl()});
		}else if(TextUtils.isEmpty(loadInfo.getLocalFile())){
			return ;
		}else{
			File f = new File(loadInfo.getLocalFile());
			if(f == null || (!f.exists())){
				
				if(getListener() != null){
					getListener().onFailed(loadInfo.getUrl());
				}
				return;
			}
			
			// Set before the threads start, so that a second startTask call hits the early return
			// above.
			loadInfo.setState(7);
			
			for(int i = 0 ;i < getInfos().size(); i++) {
				DownloadInfo info = getInfos().get(i);
				if(info != null){
					// A range whose start plus completeSize is past its end is already fully
					// written; for a range 0 to 99 with 100 bytes done, 100 > 99 skips it.
					if((info.getStartPos()+info.getCompleteSize())> info.getEndPos()){
						continue;
					}
					Thread downloadThread = new SegmentDownloadThread(
							info.getStartPos(), info.getEndPos(), info.getCompleteSize(), i);
					if (getExecutor() != null) {
						getExecutor().execute(downloadThread);
					}
				}
				
			}	
		}
		// Also reached on the probe path, so the speed calculator and start notice run while the
		// probe is still working in the background.
		startSpeedCalculator();
		notifyStart();
		
	}

	/**
	 * Runs only when no segments exist yet. The size is cut into equal blocks and the last segment
	 * takes the remainder: 1000 bytes in 3 gives block 333, so 0–332, 333–665 and 666–999.
	 */
	private void splitSegments(int segmentCount){
		List<DownloadInfo> tasks = getInfos();
		if(tasks.size() == 0){
			if(getLoadInfo().getFileSize()>0) {
				// 有文件总长才需要区分线程范围
				long block = getLoadInfo().getFileSize() / segmentCount;
				for(int i = 0; i< segmentCount -1; i++){
	               long start =  i* block;
	               long end = (i+1) * block - 1;
	               DownloadInfo info = new DownloadInfo(i, start, end,0, getLoadInfo().getUrl());
	               tasks.add(info);
				}
				long start = (segmentCount-1) * block;
				DownloadInfo info = new DownloadInfo(segmentCount-1, start, getLoadInfo().getFileSize()-1, 0, getLoadInfo().getUrl());
				tasks.add(info);
			}
			else{
				// 没有文件大小，无法区分线程范围
				 DownloadInfo info = new DownloadInfo(0, 0L, -1L,0, getLoadInfo().getUrl());
				 tasks.add(info);
			}

            // The rows are inserted before any thread starts, because each thread updates its row
            // by index while it runs.
            DownloadDatabase.getInstance(BrowserApp.getAppContext()).insertDownloadInfos(tasks);
			for(int i = 0; i< tasks.size(); i++){
              DownloadInfo info = tasks.get(i);
			  SegmentDownloadThread downloadThread = new SegmentDownloadThread(info.getStartPos(), info.getEndPos(), 0, i);
			  getExecutor().execute(downloadThread);
			}
		}
	}

	/**
	 * 下载线程
	 */
	private class SegmentDownloadThread extends Thread {

		/**
		 * The same DownloadInfo object as getInfos().get(index); its completeSize is raised in
		 * memory as bytes arrive.
		 */
		private DownloadInfo segment;
		private int index;
		/**
		 * rangeStart and rangeEnd are inclusive file offsets; downloaded counts the bytes of this
		 * range already written and grows as the thread copies.
		 */
		private int rangeStart;
		private int rangeEnd;
		private int downloaded;

		public SegmentDownloadThread(int rangeStart, int rangeEnd,
				int downloaded, int index) {
			this.rangeStart = rangeStart;
			this.rangeEnd = rangeEnd;
			this.downloaded = downloaded;
			this.index = index;
			this.segment = SegmentedDownloadTask.this.getInfos().get(index);
		}

		/**
		 * Sends one ranged GET, copies the body to its offset in the file, saves progress, and
		 * finishes the whole task if its bytes complete the total.
		 */
		public void run() {

			InputStream is = null;
			RandomAccessFile raf = null;
			String cookie = "";
			// Reuses the browser's cookies for the URL, so a download that needs a login session
			// gets the same cookies the page had.
			XWalkCookieManager cookieManager = new XWalkCookieManager();
			cookieManager.setAcceptCookie(true);
			cookie = cookieManager.getCookie(getLoadInfo().getUrl());
			HttpClient httpClient = null ;
			HttpGet httpGet = null; 
			 // Each thread has its own client, and the finally block shuts it down.
			 httpClient = HttpUtils.createHttpClient();
			HttpParams params = httpClient.getParams();
			if (params != null) {
				 params.setParameter(ClientPNames.HANDLE_REDIRECTS, true);
			}
			httpGet = new HttpGet(AppUtils.urlEncode(getLoadInfo().getUrl()));
			// Resumes after the bytes already written: start 333, downloaded 100 and end 665
			// request "bytes=433-665".
			if(rangeEnd != -1) {  
				// 含文件总长度，需要区分线程范围
				httpGet.addHeader("Range", "bytes=" + (rangeStart + downloaded) + "-"
					+ rangeEnd);
			}

			if (cookie != null && cookie.length() > 0) {
				httpGet.setHeader("Cookie", cookie);
			}
			HttpResponse httpResponse = null;
			try {
				httpResponse = HttpInstrumentation.execute(httpClient, httpGet);
				is = httpResponse.getEntity().getContent();
				byte[] buffer = new byte[6144];
				// State 3 is what stops the copy loop, so it is not overwritten with 2 here.
				if(getLoadInfo().getState() != 3)
					setState(2);
				if (getListener() != null) {
				}
				if(rangeEnd == -1){
					setState(9);
					DownloadDatabase.getInstance(BrowserApp.getAppContext())
							.updateLoadInfo(getLoadInfo());
					return ;
				}
				// Mode "rwd" writes each block's content to storage synchronously, so the saved
				// completeSize never gets ahead of the data on disk.
				raf = new RandomAccessFile(getLoadInfo().getLocalFile(), "rwd");

				int httpStatusCode = httpResponse.getStatusLine().getStatusCode();
				// A 200 answers the Range with the whole file: the one segment that spans the file
				// starts over from 0, and any other segment fails rather than write past its range.
				if (httpStatusCode == HttpStatus.SC_OK
						&& (rangeStart != 0 || rangeEnd != getLoadInfo().getFileSize() - 1)) {
					throw new IOException("HTTP 200 to a range request");
				}
				// A whole-file 200 resends bytes this segment already counted, so they are taken
				// back off the shared total before writing restarts at offset 0; with 400 of 1000
				// done, complete drops by 400.
				if (httpStatusCode == HttpStatus.SC_OK && downloaded > 0) {
					synchronized (lock) {
						getLoadInfo().setComplete(getLoadInfo().getComplete() - downloaded);
					}
					if (segment != null) {
						segment.setCompleteSize(0);
					}
					downloaded = 0;
				}
				raf.seek(rangeStart + downloaded);
				// Any other status skips the copy but still goes on to the completion check below.
				if(httpStatusCode == HttpStatus.SC_PARTIAL_CONTENT || httpStatusCode == HttpStatus.SC_OK) {
					int len;
					int count = 0;
					while ((len = is.read(buffer)) != -1) {
						// The state is read once per buffer, so a change to state 3 ends the copy
						// within one read after saving this segment's progress.
						if(getLoadInfo().getState() != 3){
							
							raf.write(buffer, 0, len);
							downloaded += len;
							int lastCount = 0;
							// The read-then-set on the shared counter has to be atomic; without
							// the lock, two segments writing at once could lose one of their
							// counts.
							synchronized (lock) {
								lastCount = getLoadInfo().getComplete();
								getLoadInfo().setComplete(lastCount + len);
							}
							if(segment != null){
								segment.addCompleteSize(len);
							}

							if(getListener() != null){
								// Progress is passed as 0, so listeners have to read the totals
								// from the LoadInfo.
								getListener().onProgress(getLoadInfo().getUrl(), 0);
							}
							count++;
							// The database is written every ten reads, so at most 10 × 6144 =
							// 61,440 bytes of a segment can go unsaved if the process dies.
							if (count == 10) {
								DownloadDatabase.getInstance(
										BrowserApp.getAppContext()).updateDownloadCompleteSize(
										index, downloaded, getLoadInfo().getUrl());
								DownloadDatabase.getInstance(
										BrowserApp.getAppContext()).updateLoadInfo(getLoadInfo());
								count = 0;
							}
						}else{
							
							DownloadDatabase.getInstance(
									BrowserApp.getAppContext()).updateDownloadCompleteSize(
									index, downloaded, getLoadInfo().getUrl());
							DownloadDatabase.getInstance(
									BrowserApp.getAppContext()).updateLoadInfo(getLoadInfo());
							
							return;
						}

					}
					// Saves the final count after the stream ends, because the last reads may not
					// reach a multiple of ten.
					DownloadDatabase.getInstance(BrowserApp.getAppContext())
							.updateDownloadCompleteSize(index, downloaded,
									getLoadInfo().getUrl());
					DownloadDatabase.getInstance(BrowserApp.getAppContext())
							.updateLoadInfo(getLoadInfo());
				}

				// The total is shared across segments; completionHandled, set under the lock, lets
				// only the first segment that sees the full total finish the task.
				boolean finishing = false;
				synchronized (lock) {
					if (!completionHandled && getLoadInfo().getComplete() >= getLoadInfo().getFileSize()) {
						completionHandled = true;
						finishing = true;
					}
				}
				if (finishing) {
					File saveFile = new File(getLoadInfo().getLocalFile());
					// Removes the trailing ".tmp" from the path, so "a.apk.tmp" becomes "a.apk". If the
					// rename fails, the stored path keeps the suffix.
					String toSavePath = DownloadUtil.finishedPath(getLoadInfo().getLocalFile());
					File toSaveFile = new File(toSavePath);
					setState(5);
					// The completion time is stored as local time with minute precision, for
					// example "2020-01-31 14:05".
					SimpleDateFormat sdf = new SimpleDateFormat();  
					sdf.applyPattern("yyyy-MM-dd HH:mm");   
					String completeTime = sdf.format(new Date());
					getLoadInfo().setCompleteTime(completeTime);
					// When the rename fails, the download still counts as complete, with the
					// ".tmp" path kept as the local file.
					if(saveFile.renameTo(toSaveFile)) {
						getLoadInfo().setLocalFile(toSavePath);
					}

					DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateLoadInfo(
							getLoadInfo());
					if (getListener() != null) {
						getListener().onCompleted(getLoadInfo().getUrl());
					}
				}

			} catch (Exception e) {
				
				// Any failure, HTTP or file, marks the task with state 9, stores it and reports
				// onFailed for the URL.
				setState(9);
				DownloadDatabase.getInstance(BrowserApp.getAppContext())
						.updateLoadInfo(getLoadInfo());
				if (getListener() != null) {
					getListener().onFailed(getLoadInfo().getUrl());
				}
				e.printStackTrace();
			} finally {
				
				// The file is closed before the client is shut down, and a close error is only
				// logged so that the shutdown still runs.
				try {
					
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
	
	/**
	 * Fetches the file's size and headers in the background, prepares the local file, then splits
	 * the task into segments.
	 */
	private class FileSizeProbeTask extends  PooledAsyncTask{
		
		private String url = null ;
		public FileSizeProbeTask(String url){
			super();
			this.url = url ;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			// The URL array passed to executeTask is not read; requestFileInfo uses the url field.
			return requestFileInfo((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			onFileInfoReceived((LoadInfo) result);
		}
		
		/**
		 * A null result, from any probe failure, zero length or lack of space, leaves the task
		 * unsplit. Otherwise the size is stored and three segments are used when isAcceptRanges,
		 * set from the probe response by checkAcceptRanges, is true.
		 */
		protected void onFileInfoReceived(LoadInfo loadInfo){
			if(loadInfo != null ){

				getLoadInfo().setFileSize(loadInfo.getFileSize());
				DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateLoadInfo(
						getLoadInfo());
	
				if(isAcceptRanges()){
					splitSegments(3);
				} else{
					splitSegments(1);	
				}

			}
		}

		/**
		 * 获取文件大小
		 */
		protected LoadInfo requestFileInfo(String... strings) {

			// Stays -1 until the entity's length is read; HttpEntity reports a negative length
			// when it is unknown.
			long fileSize = -1;
			HttpClient httpClient = null;
			try {
				String cookie = "";
				XWalkCookieManager cookieManager = new XWalkCookieManager();
				cookieManager.setAcceptCookie(true);
				cookie = cookieManager.getCookie(url);
				httpClient = HttpUtils.createHttpClient();
				HttpParams params = httpClient.getParams();
				if (params != null) {
					 params.setParameter(ClientPNames.HANDLE_REDIRECTS, true);
				}
				HttpGet httpGet = new HttpGet(AppUtils.urlEncode(url));

				if (cookie != null && cookie.length() > 0) {
					httpGet.setHeader("Cookie", cookie);
                    httpGet.setHeader("Accept-Encoding", "identity");
				}
				HttpResponse httpResponse = HttpInstrumentation.execute(httpClient, httpGet);
				HttpEntity httpEntity = httpResponse.getEntity() ;
				// The headers are read from a full GET response whose body is never consumed; the
				// client is shut down right after they are checked.
				checkAcceptRanges(httpResponse);
				checkCacheControl(httpResponse);
				updateFileNameFromContentType(httpResponse);
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}

				fileSize = httpEntity.getContentLength();
				// A zero length gives nothing to split, so the task gets state 8, which makes the
				// next startTask probe again.
				if(fileSize == 0){
					setState(8);
					DownloadDatabase.getInstance(BrowserApp.getAppContext())
					.updateLoadInfo(getLoadInfo());
					getLoadInfo()
							.setFileSize(0);
					return null;
				}else if(!hasEnoughSpace(fileSize)){
					showNoSpaceToast();
					setState(8);
					DownloadDatabase.getInstance(BrowserApp.getAppContext())
					.updateLoadInfo(getLoadInfo());
					getLoadInfo()
							.setFileSize(0);
					LoadInfo loadInfo = null;
					return loadInfo;
				}else{
					// The size is kept as an int in LoadInfo, so this cast carries through to
					// every offset used later.
					getLoadInfo()
							.setFileSize((int) fileSize);
				}

				String fileName = "";
				String saveDir = null;
				// External storage is used when it is mounted, otherwise the app's files
				// directory. If the chosen place lacks free space, no path is built and fileName
				// stays empty.
				if (FileUtil.isExternalStorageMounted()) {
					if (FileUtil.getExternalFreeSpace() >= fileSize) {
						saveDir = UoneConstants.UONE_DOWNLOAD_DIR;
						// Type 100 gets ".apk.tmp" and every other type ".tmp"; finishedPath
						// removes the ".tmp" once the download completes.
						if(getLoadInfo().getType() == 100){
							fileName = UoneConstants.UONE_DOWNLOAD_DIR + "/" + getLoadInfo().getTitle()+".apk.tmp";
						}else{
							fileName = UoneConstants.UONE_DOWNLOAD_DIR + "/" + getLoadInfo().getTitle()+".tmp";
						}
					}
				} else {
					if (FileUtil.getDataFreeSpace() >= fileSize) {
						saveDir = String.valueOf(BrowserApp.getAppContext().getFilesDir());
						if(getLoadInfo().getType() == 100){
							fileName = BrowserApp.getAppContext().getFilesDir() + "/" + getLoadInfo().getTitle()+".apk.tmp";
						}else{
							fileName = BrowserApp.getAppContext().getFilesDir() + "/" + getLoadInfo().getTitle()+".tmp";
						}
					}
				}
				// A title that resolves outside the save directory, such as one containing "../",
				// throws here, and the catch block then sets state 8.
				if (saveDir != null && !isInsideDir(saveDir, fileName)) {
					throw new IOException("Invalid file name: " + getLoadInfo().getTitle());
				}
				getLoadInfo().setLocalFile(fileName);


				File file = new File(getLoadInfo().getLocalFile());

				File saveDirFile = file.getParentFile();
				if(saveDirFile.exists()==false){
					saveDirFile.mkdirs();
				}
				if (file.exists() == false) {

					file.createNewFile();
					// Spawns a shell chmod that gives the owner full access and everyone else read
					// and execute permission.
					Runtime.getRuntime().exec("chmod 755 " + file.getAbsolutePath());

				}

				// 设置文件大小
				if(fileSize>0){
					RandomAccessFile accessFile = new RandomAccessFile(file, "rwd");
					accessFile.setLength(fileSize);
					accessFile.close();
				}


				// Only the size is carried back, and onFileInfoReceived copies nothing else from
				// it.
				LoadInfo info = new LoadInfo();
				info.setFileSize((int) fileSize);

				return info;
			} catch (Exception e) {
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
				setState(8);
				DownloadDatabase.getInstance(BrowserApp.getAppContext())
						.updateLoadInfo(getLoadInfo());
				e.printStackTrace();
			}

			return null ;
		}

		/**
		 * Compares canonical paths, so ".." and symbolic links are resolved first. The separator
		 * is appended so "/dl" does not match "/dl2/x", and the directory itself does not count as
		 * inside it. Any IOException counts as outside.
		 */
		private boolean isInsideDir(String dir, String path) {
			try {
				String base = new File(dir).getCanonicalPath();
				String target = new File(path).getCanonicalPath();
				String prefix = base.endsWith(File.separator) ? base : base + File.separator;
				return target.startsWith(prefix);
			} catch (IOException e) {
				return false;
			}
		}


	}
	
}
