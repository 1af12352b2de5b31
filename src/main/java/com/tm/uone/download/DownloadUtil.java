package com.tm.uone.download;

import com.tm.uone.BrowserApp;
import com.tm.uone.database.DownloadDatabase;
import com.tm.uone.util.UoneConstants;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DownloadUtil {

    /**
     * Run when the download service shuts down: deletes the unfinished (".tmp") files in the
     * download folder that no download record names any more, such as those of a download that was
     * started again.
     */
    public static void cleanUp() {
        Set<String> kept = new HashSet<String>();
        List<LoadInfo> infos = DownloadDatabase.getInstance(BrowserApp.getAppContext()).getAllLoadInfos();
        if (infos != null) {
            for (LoadInfo info : infos) {
                kept.add(info.getLocalFile());
            }
        }
        DownloadDatabase.getInstance(BrowserApp.getAppContext()).close();
        deleteUnkept(new File(UoneConstants.UONE_DOWNLOAD_DIR), kept);
    }

    /** The path a finished download takes: its own, without the trailing ".tmp". */
    public static String finishedPath(String localFile) {
        return localFile.endsWith(".tmp") ? localFile.substring(0, localFile.length() - ".tmp".length()) : localFile;
    }

    private static void deleteUnkept(File dir, Set<String> kept) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteUnkept(file, kept);
            } else if (file.getName().endsWith(".tmp") && !kept.contains(file.getPath())) {
                file.delete();
            }
        }
    }
}
