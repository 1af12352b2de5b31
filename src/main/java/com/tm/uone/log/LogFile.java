/*
 * Collects a log file's text in memory and hands it back gzipped. The expected order is setPath,
 * which also empties the buffer, then loadFile, which appends every line of the file with a
 * newline. compressBuffer comes last: it gzips the collected text through FileUtil.gzipBytes and
 * empties the buffer again.
 */
package com.tm.uone.log;

import com.tm.uone.util.FileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class LogFile {
    private String path;
    private String tag;
    private StringBuffer buffer;

    public LogFile() {
        this.tag = LogFile.class.getSimpleName();
        this.buffer = new StringBuffer();
    }

    public void setPath(String path) {
        this.path = path;
        this.clear();
    }

    public void clear() {
        this.buffer.delete(0, this.buffer.length());
    }

    public byte[] compressBuffer() {
        byte[] gzip = null;

        try {
            gzip = FileUtil.gzipBytes(this.buffer.toString().getBytes());
        } catch (Exception e) {
            CrashLogger.logError(this.tag, (Object)("gzip error: " + e.getMessage()));
            e.printStackTrace();
        }

        // The buffer is cleared even when gzip fails, so that text is dropped and null is
        // returned.
        this.clear();
        return gzip;
    }

    /**
     * Returns true after reading to the end of the file and false when the file is missing or a
     * read fails. Lines appended before a failure stay in the buffer, and calling this twice
     * without clear doubles the text.
     */
    public boolean loadFile() {
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(this.path, "r");
            raf.seek(0L);

            long size = 0L;
            String line;
            while ((line = raf.readLine()) != null) {
                this.buffer.append(line + "\n");
                size += (long)(line.length() + 1);
            }

            return true;
        } catch (FileNotFoundException e) {
            CrashLogger.logWarn(this.tag, "log file not found: " + e.getMessage());
            e.printStackTrace();
        } catch (IOException e) {
            CrashLogger.logError(this.tag, (Object)("check error: " + e.getMessage()));
            e.printStackTrace();
        } finally {
            try {
                if(null != raf) {
                    raf.close();
                }
            } catch (IOException e) {
                CrashLogger.logError(this.tag, (Object)("raf close: " + e.getMessage()));
                e.printStackTrace();
            }

        }

        return false;
    }
}
