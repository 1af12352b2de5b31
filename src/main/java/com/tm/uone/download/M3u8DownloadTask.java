/*
 * Downloads an HLS (m3u8) playlist and its segments on top of MultiFileTask, supplying the
 * m3u8-specific steps. saveStream writes the fetched playlist to a temp file and fills the segment
 * URL list through M3u8Utils. getSavePath picks a ".tmp" path inside a folder named after the
 * playlist, provided at least 32 MiB is free. onAllTsDone turns the temp playlist into the
 * finished file, replacing its segment lines with the titles DownloadDatabase holds for this URL,
 * and records the outcome in LoadInfo and the database. After that, the finished path replaces the
 * ".tmp" path in both places.
 */
package com.tm.uone.download;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.tm.uone.BrowserApp;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.util.FileUtil;
import com.tm.uone.util.UoneConstants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The type M3u8 download task.
 */
public class M3u8DownloadTask extends MultiFileTask {

    private static final String TAG = M3u8DownloadTask.class.getSimpleName();
    /**
     * 32 * 1024 * 1024 = 33,554,432 bytes; the chosen storage must have at least this much free
     * for getSavePath to return a path.
     */
    private static final int MIN_FREE_SPACE = 32 * 1024 * 1024;

    /**
     * Instantiates a new M3u8 download task.
     *
     * @param strUrl the str url
     */
    public M3u8DownloadTask(String strUrl) {
        super(strUrl);
    }

    /**
     * Instantiates a new M3u8 download task.
     *
     * @param strUrl   the str url
     * @param listener the listener
     */
    public M3u8DownloadTask(String strUrl, DownloadListener listener) {
        super(strUrl, listener);
    }

    /**
     * Instantiates a new M3u8 download task.
     *
     * @param info     the LoadInfo
     * @param listener the listener
     */
    public M3u8DownloadTask(LoadInfo info, DownloadListener listener) {
        super(info, listener);
    }

    @Override
    public void saveStream(InputStream inputStream, File localFile, List<String> urlList) throws IOException {
        // Resolved segment URLs are added to urlList; if the stream never reaches
        // "#EXT-X-ENDLIST", the list is cleared but the file keeps what was written.
        M3u8Utils.writeM3u8Playlist(getLoadInfo().getUrl(), inputStream, localFile, urlList);
    }

    @Override
    public void onAllTsDone() {
        if (createM3u8File(getLoadInfo())) {
            // The size is the sum DownloadDatabase reports for this playlist URL; writing it to
            // both fileSize and complete marks progress as full.
            int fileSize = DownloadDatabase.getInstance(BrowserApp.getAppContext()).getFileSizeSum(getLoadInfo().getUrl());
            Log.e("test", " onComplete() , fileSize : " + fileSize);

            getLoadInfo().setFileSize(fileSize);
            getLoadInfo().setComplete(fileSize);
            SimpleDateFormat format = new SimpleDateFormat();
            format.applyPattern("yyyy-MM-dd HH:mm");
            String time = format.format(new Date());
            getLoadInfo().setCompleteTime(time);
            // Success sets state 5 and saves the whole LoadInfo; failure sets state 9 and updates
            // only the state for this URL.
            setState(5);
            DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateLoadInfo(getLoadInfo());

        } else {
            setState(9);
            DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateState(getLoadInfo().getUrl(), 9);
        }
    }

    @Override
    public String getSavePath() {
        // Builds <base>/<name without extension>/<name>.tmp. For example, a URL ending
        // "index.m3u8" gives ".../index/index.m3u8.tmp", under UoneConstants.M3U8_DIR_PATH when
        // external storage is mounted, or under the app files directory otherwise. Returns "" when
        // the name is empty or the chosen storage has less than MIN_FREE_SPACE free.
        String result = "";
        String fileName = URLUtil.guessFileName(getLoadInfo().getUrl(), null, null);

        if (TextUtils.isEmpty(fileName)) return result;

        String tempName = fileName.substring(0, fileName.lastIndexOf("."));

        if (FileUtil.isExternalStorageMounted()) {
            long freeSpace = FileUtil.getExternalFreeSpace();
            if (freeSpace >= MIN_FREE_SPACE) {
                result = UoneConstants.M3U8_DIR_PATH + File.separator + tempName + File.separator
                        + fileName + ".tmp";
            }

        } else {
            long freeSpace = FileUtil.getDataFreeSpace();
            if (freeSpace >= MIN_FREE_SPACE) {
                result = BrowserApp.getAppContext().getFilesDir().toString() + File.separator + tempName + File.separator
                        + fileName + ".tmp";
            }
        }
        return result;
    }

    /**
     * 修改m3u8索引文件中的url为本地文件路径并创建删除之前下载的m3u8源文件
     */
    public boolean createM3u8File(LoadInfo loadInfo) {
        Log.e(TAG, "download complete, and start create m3u8 file in sdcard...");
        InputStreamReader isReader = null;
        OutputStreamWriter opsWriter = null;
        FileOutputStream opsOpu = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        try {

            String localFile = loadInfo.getLocalFile();
            String toFile = DownloadUtil.finishedPath(localFile);

            // If finishedPath leaves the path unchanged, the file counts as finished, so nothing
            // is copied and true is returned.
            if (localFile.equals(toFile)) return true;

            File input = new File(localFile);
            opsOpu = new FileOutputStream(toFile);
            isReader = new InputStreamReader(new FileInputStream(input), "utf-8");
            opsWriter = new OutputStreamWriter(opsOpu, "utf-8");
            br = new BufferedReader(isReader);
            bw = new BufferedWriter(opsWriter);
            String lineStr = "";
            int index = 0;
            // One title is used per segment line, in file order; with fewer titles than segment
            // lines, get throws and the method returns false.
            List<String> titleList = DownloadDatabase.getInstance(BrowserApp.getAppContext())
                    .getTitlesByIndexFileUrl(loadInfo.getUrl());
            while ((lineStr = br.readLine()) != null) {
                // The end tag is written without a trailing newline and ends the copy; any lines
                // after it are dropped.
                if (lineStr.equals("#EXT-X-ENDLIST")) {
                    bw.write(lineStr);
                    break;
                }

                // Blank lines are dropped, and "#" tag lines are copied unchanged.
                if (TextUtils.isEmpty(lineStr.trim())) continue;

                if (lineStr.startsWith("#")) {
                    bw.write(lineStr);
                    bw.newLine();
                    continue;
                }

                bw.write(titleList.get(index));
                bw.newLine();
                index++;
            }
            bw.flush();
            //更新表 该loadInfo的localFile 为 toFile(去掉了.tmp后缀)
            loadInfo.setLocalFile(toFile);
            // The in-memory LoadInfo and the database both point at the finished file before the
            // temp playlist is deleted.
            DownloadDatabase.getInstance(BrowserApp.getAppContext()).updateLocalFile(loadInfo.getUrl(), toFile);
            //删除之前创建的m3u8源文件
            if (null != input && input.exists()) {
                input.delete();
                input = null;
            }
            Log.e(TAG, "createM3U8File() : create m3u8 file success...");
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "createM3U8File() : create m3u8 file fail...");
            return false;
        } finally {
            // Closes the reader, the raw output stream and the buffered writer; errors while
            // closing are ignored.
            try {
                if (null != br) {
                    br.close();
                    br = null;
                }

                if (null != opsOpu) {
                    opsOpu.close();
                    opsOpu = null;
                }

                if (null != bw) {
                    bw.close();
                    bw = null;
                }
            } catch (Exception e) {
            }
        }
    }
}
