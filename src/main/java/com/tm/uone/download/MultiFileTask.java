/*
 * Manages a download whose index file lists many segment URLs, each fetched as its own sub-task. A
 * new or failed record (state 1 or 8) runs GetOriginalFileTask to fetch and save the index through
 * saveStream, then passes the segment URLs to AppDownloadService and starts the speed thread. A
 * resumed record reads its unfinished segment URLs from DownloadDatabase, starts four at once and
 * the rest two seconds later on another thread. The speed thread re-estimates total size and ends
 * by calling onAllTsDone once the success counter reaches the total. Stop, cancel and complete
 * each cancel the registered futures and copy the parent's state onto the sub-tasks.
 */
package com.tm.uone.download;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.maa.android.agent.instrumentation.Instrumented;
import com.tm.sdk.instrumentation.HttpInstrumentation;
import com.tm.uone.BrowserApp;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.request.PooledAsyncTask;
import com.tm.uone.util.AppUtils;
import com.tm.uone.util.BrowserUtils;
import com.tm.uone.util.HttpUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.xwalk.core.XWalkCookieManager;

public abstract class MultiFileTask extends DownloadTask {
    private static final String TAG = MultiFileTask.class.getSimpleName();

    /**
     * Segment URLs still to be fetched. setUrlList replaces this reference, and the delayed-start
     * thread compares references to tell whether its list is still current.
     */
    private List<String> urlList = new ArrayList<String>();
    /**
     * Futures registered through addSubTask. cancelSubTasks interrupts them and then empties the
     * list.
     */
    private List<Future> subTaskFutures = new ArrayList<Future>();
    private int totalTsUrlNum = 0;
    private int successTsUrlNum = 0;
    /**
     * Set by setUrlList and cleared just before a delayed-start thread is launched, so a thread
     * from an earlier start stops once a new list is set.
     */
    private boolean stopRequested = false;

    public MultiFileTask(LoadInfo info, DownloadListener listener) {
        super(info,listener);
    }

    public MultiFileTask(String url, DownloadListener listener) {
        super(url,listener);
    }

    public MultiFileTask(String url) {
        super(url);
    }

    @Override
    public void startTask() {
        int currentState = getLoadInfo().getState();
        Log.e(TAG,"MultiFileTask start in state : "+currentState);
        // States 5 and 7 return at once, so a finished or already-starting download is not started
        // twice.
        if (currentState == 5 || currentState == 7) {
            return;
        }
        // States 1 and 8 have no usable index yet, so it is fetched again from the network.
        if (currentState == 1 || currentState == 8) {
            new GetOriginalFileTask(getLoadInfo().getUrl()).execute();
            return;
        }
        LoadInfo ti = getLoadInfo();
        // With no local file path nothing is started and no listener is told. With a path whose
        // file is gone, the listener gets onFailed.
        if (!TextUtils.isEmpty(ti.getLocalFile())) {
            File indexFile = new File(ti.getLocalFile());
            if (indexFile != null && indexFile.exists()) {
                // Set directly on LoadInfo rather than through setState, so neither the database
                // nor the listener is touched here.
                ti.setState(7);
                List<String> urls = DownloadDatabase.getInstance(BrowserApp.getAppContext()).getUrlsByIndexFileUrl(getLoadInfo().getUrl());
                int urlNum = DownloadDatabase.getInstance(BrowserApp.getAppContext()).countByIndexFileUrl(getLoadInfo().getUrl());
                // A zero count for this index URL means there are no segments, so the task is
                // finished at once.
                if (urlNum == 0) {
                    completeTask();
                    return;
                }
                // The success count is derived here: 10 segments in total with 3 not yet
                // downloaded gives successTsUrlNum 7.
                setUrlList(urls, urlNum);
                if (this.urlList.size() > 0) {
                    try {
                        // At most four segments start straight away. With 10 URLs, 0–3 start now
                        // and 4–9 start on the thread below.
                        if (this.urlList.size() <= 4) {
                            startDownloadingUrls(this.urlList);
                        } else {
                            startDownloadingUrls(this.urlList.subList(0, 4));
                            // the remaining urls are started a little later
                            final List<String> startedList = this.urlList;
                            stopRequested = false;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2000);
                                        List<String> urls = MultiFileTask.this.urlList.subList(4, MultiFileTask.this.urlList.size());
                                        for (String url : urls) {
                                            // Stops starting further segments once stopRequested
                                            // is set, the URL list is replaced, or the record
                                            // reaches state 3.
                                            if (stopRequested || MultiFileTask.this.urlList != startedList
                                                    || getLoadInfo().getState() == 3) {
                                                break;
                                            }
                                            downloadUrl(url);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "delayed segment start failed", e);
                                    }
                                }
                            }).start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when the URL list is empty. The speed thread then checks
                // isAllTsDownloaded before doing anything.
                startSpeedCalculator();
            } else {
                if (getListener() != null) {
                    getListener().onFailed(ti.getUrl());
                }
            }
        }
    }

    /**
     * Runs once a second on its own thread. Each tick refreshes the size estimate, reports speed,
     * and ends the loop when storage runs out, when every segment is done (calling onAllTsDone),
     * when a speed has been reported and the download is no longer running, or when the record is
     * neither downloading (2) nor starting (7).
     */
    @Override
    public void startSpeedCalculator() {
        Log.e(TAG, "calculateSpeedString thread start running... successTsUrlNum : " + this.successTsUrlNum + " totalTsUrlNum : " + this.totalTsUrlNum);
        new Thread() {
            int lastBytes = 0;
            long lastTime = 0L;
            boolean speedReported = false;

            @Override
            public void run() {
                // A download with no bytes yet shows an empty speed, while a resumed one shows
                // zero until the first tick.
                if (getLoadInfo().getComplete() == 0) {
                    setSpeed("");
                } else {
                    setSpeed("0.0K/S");
                }
                lastTime = System.currentTimeMillis();
                lastBytes = getLoadInfo().getComplete();
                while (true) {
                    try {
                        Thread.sleep(1000L);
                        // When the list is empty and not every segment is done, the tick does
                        // nothing and the loop keeps waiting. An InterruptedException is caught
                        // and the loop goes on.
                        if (isAllTsDownloaded() || urlList.size() != 0) {
                            // Returns 0 when no average size is known yet, so the space check then
                            // runs with 0.
                            int existSize = refreshDownloadedBytes();
                            // On lack of space the record goes to state 9 in memory and in the
                            // database, and the size is reset to 0 before the thread ends.
                            if (!hasEnoughSpace(existSize)) {
                                showNoSpaceToast();
                                setState(9);
                                DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateState(getLoadInfo().getUrl(), 9);
                                getLoadInfo().setFileSize(0);
                                return;
                            }
                            // Speed is only reported while bytes remain and the state is 2. The
                            // starting state 7 keeps looping without a report.
                            if (getLoadInfo().getComplete() < getLoadInfo().getFileSize() && getLoadInfo().getState() == 2) {
                                speedReported = true;
                                long currentTime = System.currentTimeMillis();
                                // bytes per millisecond
                                float tmpSpeed = (float) (getLoadInfo().getComplete() - lastBytes) / (currentTime - lastTime);
                                String fileSizeString = null;
                                DecimalFormat df = new DecimalFormat("#.##");
                                if ((tmpSpeed / 1024) < 1) {
                                    double tmpSpeedKB = (tmpSpeed / 1024) * 1000;
                                    // The negated test also turns NaN (0/0 when no time has
                                    // passed) and negative deltas into 0.
                                    if (!(tmpSpeedKB > 0)) {
                                        tmpSpeedKB = 0;
                                    }
                                    fileSizeString = df.format(tmpSpeedKB) + "KB/S";
                                } else {
                                    // Example: 2097152 bytes in 1000 ms is 2097.152 bytes/ms,
                                    // which is at least 1 KB/ms. That gives 2097.152 / 1048576 ×
                                    // 1000 = 2 "MB/S".
                                    double tmpSpeedMB = (tmpSpeed / (1024 * 1024)) * 1000;
                                    if (!(tmpSpeedMB > 0)) {
                                        tmpSpeedMB = 0;
                                    }
                                    fileSizeString = df.format(tmpSpeedMB) + "MB/S";
                                }
                                setSpeed(fileSizeString);
                                lastBytes = getLoadInfo().getComplete();
                                lastTime = System.currentTimeMillis();
                            } else {
                                if (isAllTsDownloaded()) {
                                    onAllTsDone();
                                    return;
                                } else if (speedReported || (getLoadInfo().getState() != 2
                                        && getLoadInfo().getState() != 7)) {
                                    return;
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void cancelTask() {
        // Cancels the parent first, so syncSubTaskStates then copies the new parent state onto the
        // sub-tasks.
        super.cancelTask();
        cancelSubTasks();
        syncSubTaskStates();
    }

    @Override
    public void setState(int state) {
        // Repeated calls with the same state do nothing. Each real change is written to the
        // database and reported through the listener's onCompleted.
        if (getLoadInfo().getState() != state) {
            getLoadInfo().setState(state);
            DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateState(getLoadInfo().getUrl(), state);
            if (getListener() != null) {
                getListener().onCompleted(getLoadInfo().getUrl());
            }
        }
    }

    @Override
    public void stopTask() {
        super.stopTask();
        cancelSubTasks();
        syncSubTaskStates();
    }

    @Override
    public void completeTask() {
        super.completeTask();
        cancelSubTasks();
        syncSubTaskStates();
    }

    /**
     * Runs on its own thread and reads the parent state once. It skips sub-tasks in state 5 and
     * stops early if the parent goes back to 2 or 7, for example after a restart.
     */
    private synchronized void syncSubTaskStates() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (urlList != null && urlList.size() >= 1) {
                    int state = getLoadInfo().getState();
                    for (String url : urlList) {
                        if (getLoadInfo().getState() == 2
                                || getLoadInfo().getState() == 7) {
                            break;
                        }
                        BaseDownloadTask subTask = (BaseDownloadTask) getManager().getTask(url);
                        if (subTask != null && subTask.getLoadInfo().getState() != 5) {
                            subTask.setState(state);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * The old list object is cleared before the new one replaces it. Any delayed-start thread
     * holding that old object therefore sees an empty list and a changed reference.
     */
    private void setUrlList(List<String> undownloadedList, int totalNum) {
        if (this.urlList == null) {
            this.urlList = new ArrayList<String>();
        } else {
            this.urlList.clear();
        }
        if (this.subTaskFutures == null) {
            this.subTaskFutures = new ArrayList<Future>();
        } else {
            this.subTaskFutures.clear();
        }
        // Makes any running delayed-start thread stop at its next URL.
        this.stopRequested = true;
        this.urlList = undownloadedList;
        totalTsUrlNum = totalNum;
        successTsUrlNum = totalNum - undownloadedList.size();
    }

    public int getTotalTsUrlNum() {
        return totalTsUrlNum;
    }

    public int getSuccessTsUrlNum() {
        return successTsUrlNum;
    }

    /**
     * Synchronized because sub-tasks may report completions from several threads.
     * isAllTsDownloaded compares this counter with totalTsUrlNum.
     */
    public synchronized void incrementSuccessTsUrlNum() {
        successTsUrlNum++;
    }

    public synchronized void addDownloadedBytes(int bytes) {
        getLoadInfo().setComplete(getLoadInfo().getComplete() + bytes);
    }

    /**
     * Clamps at zero: complete 100 minus 150 stores 0.
     */
    public synchronized void subtractDownloadedBytes(int bytes) {
        int downloadedBytes = getLoadInfo().getComplete() - bytes;
        if (downloadedBytes < 0) {
            downloadedBytes = 0;
        }
        getLoadInfo().setComplete(downloadedBytes);
    }

    /**
     * Where the index file is saved. An empty result ends the fetch with state 8 and the no-space
     * toast.
     */
    public abstract String getSavePath();

    @Instrumented
    private class GetOriginalFileTask extends PooledAsyncTask<String, Void, List<String>> {
        private String url = null;

        public GetOriginalFileTask(String url) {
            this.url = url;
        }

        /**
         * Fetches the index file and saves it through saveStream, which fills tsUrls. Returns the
         * segment URLs, an empty list when the status is not 200, or null on empty content, lack
         * of space or any exception. A playlist of unknown length (-1) is still saved and read.
         */
        @Override
        protected List<String> doInBackground(String... urls) {
            HttpClient httpclient = null;
            InputStream instream = null; 
            try {
                // Cookies come from the XWalk cookie store for this URL, so the request carries
                // the web view's session.
                XWalkCookieManager proxyCookieManager = new XWalkCookieManager();
                proxyCookieManager.setAcceptCookie(true);
                String cookies = proxyCookieManager.getCookie(this.url);
                httpclient = HttpUtils.createHttpClient();
                httpclient.getParams().setParameter("http.protocol.handle-redirects",
                        true);
                HttpGet httpGet = new HttpGet(AppUtils.urlEncode(url));
                if (cookies != null && cookies.length() > 0) {
                    httpGet.setHeader("Cookie", cookies);
                }
                HttpResponse responseGet = (HttpResponse) HttpInstrumentation
                        .execute(httpclient, httpGet);
                HttpEntity resEntityGet = responseGet.getEntity();
                instream = resEntityGet.getContent();
                long contentLength = resEntityGet.getContentLength();
                Log.e(TAG, "GetIndexFileTask : orginal file length : " + (resEntityGet.getContentLength() / 1024) + " kb");
                // An empty body marks the record state 8 and stores it. Size 0 is set after that
                // write, so it is kept in memory only.
                if (contentLength == 0) {
                    setState(8);
                    DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateLoadInfo(getLoadInfo());
                    getLoadInfo().setFileSize(0);
                    Log.i(TAG, getLoadInfo().getTitle() + " content size 0, nonDownloadable resources....");
                    return null;
                }
                // Space is checked against the index file's own length. An unknown length (-1)
                // goes straight on to be saved.
                if (!hasEnoughSpace(contentLength)) {
                    showNoSpaceToast();
                    setState(8);
                    DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateLoadInfo(getLoadInfo());
                    getLoadInfo().setFileSize(0);
                    return null;
                }
                // The maximum value keeps complete < fileSize true for the speed thread until
                // refreshDownloadedBytes replaces it with an estimate.
                getLoadInfo().setFileSize(Integer.MAX_VALUE);
                String savePath = getSavePath();
                if (TextUtils.isEmpty(savePath)) {
                    showNoSpaceToast();
                    setState(8);
                    DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateLoadInfo(getLoadInfo());
                    getLoadInfo().setFileSize(0);
                    return null;
                }
                getLoadInfo().setLocalFile(savePath);
                File saveFile = new File(savePath);
                File parent = saveFile.getParentFile();
                // The parent directory is created first. The file is only created, and chmod 755
                // run, when the directory now exists and the file does not.
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                if (parent.exists() && !saveFile.exists()) {
                    saveFile.createNewFile();
                    Runtime.getRuntime().exec("chmod 755 " + saveFile.getAbsolutePath());
                }
                List<String> tsUrls = new ArrayList<String>();
                // Only a 200 response is parsed. Any other status returns an empty list, which
                // onPostExecute treats as failure (state 8).
                if (contentLength != 0 && responseGet.getStatusLine().getStatusCode() == 200) {
                    saveStream(instream, saveFile, tsUrls);
                    return tsUrls;
                } else {
                    return tsUrls;
                }
            } catch (Exception e) {
                setState(8);
                DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateState(
                        this.url, 8);
                e.printStackTrace();
                Log.e(TAG, "GetOrginalFileTask fail : " + e.getMessage());
            } finally {
                // Shutting down the connection manager releases the client's connections whether
                // or not the fetch worked.
                if (httpclient != null) {
                    httpclient.getConnectionManager().shutdown();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<String> unDownloadTsUrls) {
            if (unDownloadTsUrls != null && unDownloadTsUrls.size() > 0) {
                // Every URL counts as undone here, so totalTsUrlNum equals the list size and
                // successTsUrlNum is 0.
                setUrlList(unDownloadTsUrls, unDownloadTsUrls.size());
                setState(2);
                DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateLoadInfo(getLoadInfo());
                Intent intent = new Intent();
                intent.setClass(BrowserApp.getAppContext(), AppDownloadService.class);
                intent.putExtra("type", 101);
                // The cast holds because doInBackground only returns the ArrayList it created.
                intent.putStringArrayListExtra("urlList", (ArrayList<String>) unDownloadTsUrls);
                intent.putExtra("orginalUrl", getLoadInfo().getUrl());
                BrowserApp.getAppContext().startService(intent);
                Log.e(TAG, "GetOrginalFileTask done , send tsTasks to donwload service");
                startSpeedCalculator();
            } else {
                setState(8);
                DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateState(this.url, 8);
            }
        }
    }

    /**
     * Must write the stream to saveFile and add each segment URL to tsUrls. The size of tsUrls
     * decides success.
     */
    public abstract void saveStream(InputStream instream, File saveFile, List<String> tsUrls) throws IOException;

    /**
     * Called once by the speed thread when the success count reaches the total, and that thread
     * then ends.
     */
    public abstract void onAllTsDone();

    private void startDownloadingUrls(List<String> urls) {
        if (urls == null || urls.size() < 1) {
            return;
        }
        for (String url : urls) {
            downloadUrl(url);
        }
    }

    /**
     * A task the manager already holds is restarted. Otherwise one is rebuilt from its database
     * record and given this task's listener.
     */
    private void downloadUrl(String url) {
        DownloadTask subTask = getManager().getTask(url);
        if (subTask != null) {
            subTask.startTask();
        } else {
            LoadInfo tiNew = DownloadDatabase.getInstance(BrowserApp.getAppContext()).getFullLoadInfoByUrl(url);
            if (tiNew == null) {
                Log.e(TAG, "url : " + url + " has not record in database...");
                // A segment with no database record completes the whole multi-file task, not just
                // that segment.
                completeTask();
            } else {
                DownloadTask newSubTask = getManager().restoreTask(tiNew);
                if (getListener() != null) {
                    newSubTask.setListener(getListener());
                }
                newSubTask.startTask();
            }
        }
    }

    public List<String> getUrlList() {
        return this.urlList;
    }

    public void setTotalTsUrlNum(int totalTsUrlNum) {
        this.totalTsUrlNum = totalTsUrlNum;
    }

    public void setSuccessTsUrlNum(int successTsUrlNum) {
        this.successTsUrlNum = successTsUrlNum;
    }

    public boolean isAllTsDownloaded() {
        // The positive check keeps an empty download from looking finished: 0 of 0 gives false,
        // while 10 of 10 gives true.
        return (this.successTsUrlNum >= this.totalTsUrlNum) && this.successTsUrlNum > 0;
    }

    public int refreshDownloadedBytes() {
        int averageFileSize = DownloadDatabase.getInstance(BrowserApp.getAppContext())
                .getAverageFileSize(getLoadInfo().getUrl());
        int downloadedBytes = 0;
        if (averageFileSize > 0) {
           // Estimates total size as average segment size times segment count, widened to long and
           // capped: 500000 × 10 = 5000000.
           downloadedBytes = (int) Math.min((long) averageFileSize * this.totalTsUrlNum, Integer.MAX_VALUE);
            getLoadInfo().setFileSize(downloadedBytes);
            DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateFileSize(getLoadInfo().getUrl(), downloadedBytes);
        }
        return downloadedBytes;
    }

    public void cancelSubTasks() {
        Log.e(TAG,"MultiFileTask cancel sub tasks... tasks size : "+subTaskFutures.size());
        if (this.subTaskFutures == null || this.subTaskFutures.size() == 0) {
            return;
        }
        for (Future t : subTaskFutures) {
            if (!t.isCancelled()) {
                // cancel(true) interrupts sub-tasks that are still running. The list is emptied
                // afterwards, so a second call does nothing.
                t.cancel(true);
            }
        }
        this.subTaskFutures.clear();
    }

    public void addSubTask(Future future) {
        this.subTaskFutures.add(future);
    }

}
