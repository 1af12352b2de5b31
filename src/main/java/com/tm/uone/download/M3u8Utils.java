/*
 * Static helpers for HLS (m3u8) playlists, shared by the fetcher and the download task.
 * parsePlaylist and writeM3u8Playlist read a playlist line by line, turn each segment line into an
 * absolute URL with resolveUrl, and keep the list only if "#EXT-X-ENDLIST" is reached;
 * writeM3u8Playlist also saves every line it reads to a local file. createM3u8File later turns
 * that saved file into the finished playlist, taking its segment lines from DownloadDatabase.
 */
package com.tm.uone.download;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.tm.uone.BrowserApp;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.util.BrowserUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

/**
 * m3u8 util class.
 */
public class M3u8Utils {

    private static final String TAG = M3u8Utils.class.getSimpleName();

    /**
     * Resolve url string.
     *
     * @param strUrl the str url
     * @param line   the line
     * @return the string
     */
    public static String resolveUrl(String strUrl, String line) {
        // Blank lines and "#" tag lines are not segments and give null; line must be non-null,
        // because trim is called on it.
        if (TextUtils.isEmpty(line.trim()) || line.startsWith("#")) return null;
        if (line.startsWith("/")) {
            line = BrowserUtils.getHostName(strUrl) + line;
        } else if (!line.startsWith("http://") && !line.startsWith("https://")) {
            line = strUrl.substring(0, strUrl.lastIndexOf("/")) + "/" + line;
        }
        if (!TextUtils.isEmpty(line)) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(line);
            // A result that MimeTypeMap finds no extension for is rejected, so segment URLs need
            // an extension such as ".ts".
            if (TextUtils.isEmpty(extension)) {
                line = null;
            }
        }
        return line;
    }

    /**
     * 修改m3u8索引文件中的url为本地文件路径并创建删除之前下载的m3u8源文件
     */
    public static boolean createM3u8File(LoadInfo loadInfo) {
        Log.e(TAG, "download complete, and start create m3u8 file in sdcard...");
        InputStreamReader isReader = null;
        OutputStreamWriter opsWriter = null;
        FileOutputStream opsOpu = null;
        BufferedReader br = null;
        BufferedWriter bw = null;
        try {

            String localFile = loadInfo.getLocalFile();
            String toFile = DownloadUtil.finishedPath(localFile);

            // If finishedPath leaves the path unchanged, the file counts as finished and true is
            // returned without copying.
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
            List<String> titleList = DownloadDatabase.getInstance(BrowserApp.getAppContext()).getTitlesByIndexFileUrl(loadInfo.getUrl());
            while ((lineStr = br.readLine()) != null) {
                // The end tag is written without a trailing newline and stops the copy; after it,
                // blank lines are skipped and "#" tags are copied unchanged.
                if (lineStr.equals("#EXT-X-ENDLIST")) {
                    bw.write(lineStr);
                    break;
                }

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
            // After copying, both the LoadInfo and the database point to the finished file, and
            // then the source playlist is deleted.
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

    /**
     * Write playlist.
     *
     * @param strUrl      the str url
     * @param inputStream the input stream
     * @param localFile   the local file path
     * @param tsList      the ts list
     * @throws IOException
     */
    public static void writeM3u8Playlist(String strUrl, InputStream inputStream, File localFile, List<String> tsList)
            throws IOException {
        // The destination is opened first, so any existing file at localFile is truncated even if
        // reading then fails.
        FileOutputStream opsOpu = new FileOutputStream(localFile);
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(opsOpu));
        String lineStr;
        boolean isM3U8Content = false;
        try {
            while ((lineStr = br.readLine()) != null) {
                // A line containing ".m3u8" means the playlist refers to another playlist. The
                // loop stops before "#EXT-X-ENDLIST", so the list is cleared below, while the
                // lines read so far stay in the file.
                if (lineStr.toLowerCase().contains(".m3u8")) break;
                if (lineStr.equals("#EXT-X-ENDLIST")) {
                    isM3U8Content = true;
                    bw.write(lineStr);
                    break;
                }
                // Each line is written as it was read, before resolving, so the saved file keeps
                // the original segment lines that createM3u8File later replaces.
                bw.write(lineStr);
                bw.newLine();
                lineStr = M3u8Utils.resolveUrl(strUrl, lineStr);

                if (!TextUtils.isEmpty(lineStr)) tsList.add(lineStr);
            }
            bw.flush();
        } finally {
            if (opsOpu != null) {
                opsOpu.close();
                opsOpu = null;
            }
            br.close();
            br = null;
            bw.close();
            bw = null;
        }

        // Without the end tag, as in a live or truncated playlist, the collected segments are
        // discarded and callers see an empty list.
        if (!isM3U8Content && tsList != null) tsList.clear();
    }

    /**
     * Parse playlist.
     *
     * @param strUrl      the str url
     * @param inputStream the input stream
     * @param tsList      the ts list
     * @throws IOException
     */
    public static void parsePlaylist(String strUrl, InputStream inputStream, List<String> tsList)
            throws IOException {

        // Uses the same filtering as writeM3u8Playlist but writes nothing; the reader uses the
        // platform default charset.
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));

        String lineStr;
        boolean isM3U8Content = false;
        while ((lineStr = br.readLine()) != null) {
            if (lineStr.toLowerCase().contains(".m3u8")) break;
            if (lineStr.equals("#EXT-X-ENDLIST")) {
                isM3U8Content = true;
                break;
            }

            lineStr = M3u8Utils.resolveUrl(strUrl, lineStr);

            if (!TextUtils.isEmpty(lineStr)) tsList.add(lineStr);
        }

        br.close();
        br = null;
        // tsList ends up empty unless the end tag was reached, and the fetcher reports an empty
        // list as failure.
        if (!isM3U8Content && tsList != null) tsList.clear();
    }

}
