/*
 * Static Android helpers for storage and memory queries, byte-size text formatting, gzip
 * compression, zip extraction, text file reading and writing, crash-log collection, and recursive
 * size and delete operations. The methods keep no state between calls apart from the two shared
 * DecimalFormat instances that formatFileSize reads. readCompressedFile passes text to gzipBytes,
 * which wraps the bytes in a stream for gzipStream. Both unzip methods check every entry with
 * isInsideDirectory before writing it. getPathSize chooses between getDirectorySize and
 * getFileLength, and getDirectorySize calls itself for each subdirectory.
 */
package com.tm.uone.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.tm.uone.log.CrashLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 常用的文件操作类
 */
public class FileUtil {
    public FileUtil() {
    }

    public static final String ZERO_TEXT = "0";
    public static final String ZERO_TWO_DECIMALS = "0.00";
    public static final String ZERO_ONE_DECIMAL = "0.0";

    /**
     * Sentinel returned by the external-space queries when external storage is not mounted, so
     * callers can tell "unknown" apart from a real zero.
     */
    private static final int NO_SIZE = -1;
    /**
     * Rounds to a whole number with at least one integer digit, so 0.4 becomes "0" rather than an
     * empty string. Used by formatFileSize when isInt is true.
     */
    private static DecimalFormat INTEGER_FORMAT = new DecimalFormat("#0");
    /**
     * Shows at most one fractional digit and drops a trailing zero, so 1.5 gives "1.5" and 2.0
     * gives "2".
     */
    private static DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("#0.#");

    /**
     * Upper bound on how many files from the log directory collectLogBytes merges before it
     * appends the current log file.
     */
    private static final int MAX_LOG_FILES = 2;

	/**
     * 判断外部存储是否可用
     * @return true if external storage is available
     */
    public static boolean isExternalStorageMounted() {
        // Only the exact MEDIA_MOUNTED state counts, so read-only or shared states report false
        // and the other external-storage helpers fall back to NO_SIZE or false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获得数据区可用空间
     * @return free space of the data partition
     */
    public static long getDataFreeSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // blockSize is held as a long so the multiplication below runs in long arithmetic, and
        // large partitions do not overflow int.
        long blockSize = stat.getBlockSize();
        return stat.getAvailableBlocks() * blockSize;
    }

    /**
     * 获得数据区总空间
     * @return total space of the data partition
     */
    public static long getDataTotalSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        return stat.getBlockCount() * blockSize;
    }

    /**
     * 获得SD卡可用空间大小
     * @return free space of sdcard
     */
    public static long getExternalFreeSpace() {
        // Stays NO_SIZE (-1) when storage is not mounted, because StatFs is then never queried.
        long fSize = NO_SIZE;

        if (isExternalStorageMounted()) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(pathFile.getPath());
            long blockSize = stat.getBlockSize();
            fSize = stat.getAvailableBlocks() * blockSize;
        }

        return fSize;
    }

    /**
     * 获得SD卡总共容量大小
     * @return total space of sdcard
     */
    public static long getExternalTotalSpace() {
        long size = NO_SIZE;

        if (isExternalStorageMounted()) {
            File pathFile = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(pathFile.getPath());
            long blockSize = stat.getBlockSize();
            size = stat.getBlockCount() * blockSize;
        }

        return size;
    }

    public static long getTotalMemory(Context context) {
        long size = 0L;

        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 2048);
            // Only the first line of /proc/meminfo is parsed, and it is expected to contain the
            // MemTotal entry.
            String line = reader.readLine();

            if (!TextUtils.isEmpty(line)) {
                line = line.substring(line.indexOf("MemTotal:"));
                // Every non-digit is stripped and the kernel value, given in kB, is scaled to
                // bytes. For example, "MemTotal: 3923456 kB" becomes 3923456 * 1024 = 4017618944.
                size = Integer.parseInt(line.replaceAll("\\D+", "")) * 1024L;
            }

            if (reader != null) {
                reader.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Stays 0 when the first line is empty or reading fails with an IOException.
        return size;
    }

    /**
     * 获取手机可用内存大小
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is the system's figure for memory available to apps, in bytes, as filled in by
        // getMemoryInfo.
        return mi.availMem;
    }

    /**
     * 格式化文件大小
     */
    public static String formatFileSize(long fileSize, boolean isInt) {
        // Chooses between a whole-number and a one-decimal result. For example, 1536 bytes gives
        // "2K" with isInt true and "1.5K" with isInt false.
        DecimalFormat df = isInt ? INTEGER_FORMAT : ONE_DECIMAL_FORMAT;
        String formatedFileSize = "0B";

        // Units step at powers of 1024: below 1024 is B, below 1048576 is K, below 1073741824 is
        // M, and anything larger is G.
        if (fileSize < 1024 && fileSize > 0) {
            formatedFileSize = df.format((double) fileSize) + "B";
        } else if (fileSize < 1048576) {
            formatedFileSize = df.format(fileSize / 1024.0) + "K";
        } else if (fileSize < 1073741824) {
            formatedFileSize = df.format(fileSize / 1048576.0) + "M";
        } else {
            formatedFileSize = df.format(fileSize / 1073741824.0) + "G";
        }

        return formatedFileSize;
    }

    /**
     * 使用gzip压缩byte数组
     * @throws IOException
     */
    public static byte[] gzipBytes(byte[] data) throws IOException {
        // The whole array is compressed in memory through gzipStream.
        return gzipStream(new ByteArrayInputStream(data));
    }

    /**
     * gzip流
     * @throws IOException
     */
    public static byte[] gzipStream(InputStream sourceStream) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(bos);
        // Copies the source in 1024-byte chunks into a GZIPOutputStream that writes into an
        // in-memory buffer.
        byte[] buf = new byte[1024];

        int len = 0;
        while ((len = sourceStream.read(buf)) != -1) {
            gzip.write(buf, 0, len);
        }

        // The gzip stream is closed before the buffer is read, because closing writes the deflate
        // remainder and gzip trailer that make the output complete.
        gzip.flush();
        sourceStream.close();
        gzip.close();
        return (bos.size() == 0) ? null : bos.toByteArray();
    }

    /**
     * 解压文件
     * @param zipFilePath 压缩文件路径
     * @param targetDicPath 解压目标目录
     * @throws Exception
     */
    public static void unzipFile(String zipFilePath, String targetDicPath) throws Exception {
        // An empty zip path or target path makes this return silently without opening anything.
        if (TextUtils.isEmpty(zipFilePath) || TextUtils.isEmpty(targetDicPath)) {
            return;
        }

        File pathFile = new File(zipFilePath);
        File descFile = new File(targetDicPath);

        if (!descFile.exists() || !descFile.isDirectory()) {
            descFile.mkdirs();
        }

        byte[] buf = new byte[1024];
        InputStream input = null;
        OutputStream output = null;
        int size = 0;
        ZipFile zipFile = new ZipFile(pathFile);

        try {
            for (Enumeration<?> entries = zipFile.entries(); entries.hasMoreElements();) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                // Entry names are joined to the target path with the platform separator. For
                // example, target "/data/x" with entry "a/b.txt" gives "/data/x/a/b.txt", whose
                // parent "/data/x/a" is created below.
                String zipEntryName = targetDicPath + File.separator + entry.getName();

                int position = zipEntryName.lastIndexOf(File.separator);
                String parentPath = position != -1 ? zipEntryName.substring(0, position) : "";

                File parentFolder = new File(parentPath);

                if (!parentFolder.exists() || !parentFolder.isDirectory()) {
                    parentFolder.mkdirs();
                }

                File targetFile = new File(zipEntryName);

                // Canonical-path containment check: an entry such as "../evil" resolves outside
                // descFile and aborts the whole extraction with an IOException.
                if (!isInsideDirectory(descFile, targetFile)) {
                    throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                }

                // Directory entries only need their parent folders, which were created above, so
                // no file is written for them.
                if (entry.isDirectory()) {
                    continue;
                }

                // An existing file at the target path is deleted before it is rewritten, so each
                // file is replaced rather than merged.
                if (targetFile.exists()) {
                    SecurityManager manger = new SecurityManager();
                    manger.checkDelete(zipEntryName);
                    targetFile.delete();
                }

                output = new BufferedOutputStream(new FileOutputStream(targetFile));
                input = null;
                // The inner finally closes both streams after each entry, so a failure part-way
                // through one entry does not leave its output file open.
                try {
                    input = new BufferedInputStream(zipFile.getInputStream(entry));

                    while ((size = input.read(buf, 0, 1024)) != -1) {
                        output.write(buf, 0, size);
                    }

                    output.flush();
                } finally {
                    output.close();
                    if (input != null) {
                        input.close();
                    }
                }
            }
        } finally {
            // The archive is closed even when an entry throws, including the containment
            // IOException.
            zipFile.close();
        }
    }

    /**
     * 解压文件到目录
     * @param zipFile 压缩文件
     * @param targetDicPath 解压目标目录
     * @throws IOException
     */
    @SuppressWarnings("rawtypes")
    public static void unzipToDirectory(File zipFile, String targetDicPath) throws IOException {
        File targetFile = new File(targetDicPath);
        if (!targetFile.exists()) {
            targetFile.mkdirs();
        }
        // Asterisks in the target path are read as '/' separators, and the containment base is
        // everything up to and including the last '/'. For example, "/sdcard/app/" gives base
        // "/sdcard/app/", while "/sdcard/app" gives "/sdcard/".
        String basePath = targetDicPath.replaceAll("\\*", "/");
        File baseDir = new File(basePath.substring(0, basePath.lastIndexOf('/') + 1));
        ZipFile zFile = new ZipFile(zipFile);
        try {
            Enumeration entries = zFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) entries.nextElement();
                String name = entry.getName();
                // The entry name is appended directly with no separator, so targetDicPath is
                // expected to end with '/' for entries to land inside it.
                String fileName = targetDicPath + name;
                fileName = fileName.replaceAll("\\*", "/");

                if (!isInsideDirectory(baseDir, new File(fileName))) {
                    throw new IOException("Zip entry is outside of the target directory: " + name);
                }

                InputStream fis = zFile.getInputStream(entry);

                try {
                    // Creates the folder part of the entry path. For a directory entry such as
                    // "dir/", this creates the directory itself, and the isDirectory test below
                    // then skips writing.
                    File file = new File(fileName.substring(0, fileName.lastIndexOf('/')));
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    file = new File(fileName);
                    boolean isDirectory = file.isDirectory();

                    if (!isDirectory) {
                        OutputStream os = new FileOutputStream(fileName);
                        try {
                            int len = 0;
                            byte[] buffer = new byte[1024];
                            while ((len = fis.read(buffer)) > 0) {
                                os.write(buffer, 0, len);
                            }
                        } finally {
                            os.close();
                        }
                    }
                } finally {
                    fis.close();
                }
            }
        } finally {
            zFile.close();
        }

    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The directory
     * itself counts as inside.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        if (filePath.equals(dirPath)) {
            return true;
        }
        // Adds a trailing separator before the prefix test so that "/data/xy" is not accepted as
        // inside "/data/x".
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        return filePath.startsWith(prefix);
    }

    /**
     * 用RandomAccessFile向文件中追加文本数据
     */
    public static void appendText(String fileName, String text) {
        RandomAccessFile randomFile = null;

        try {
            // Mode "rw" creates the file if it is missing, and seeking to its length makes the
            // write an append.
            randomFile = new RandomAccessFile(fileName, "rw");
            randomFile.seek(randomFile.length());
            // writeBytes keeps only the low eight bits of each char, so each character is written
            // as a single byte.
            randomFile.writeBytes(text);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (randomFile != null) {
                try {
                    randomFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 写入文本
     * @param sPath 文件路径名称
     * @param logInfo 文件内容
     */
    public static void writeText(String sPath, String logInfo) {
        try {
            File file = new File(sPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream is opened in append mode, so repeated calls add to the file. Text
            // is encoded as UTF-8, unlike appendText.
            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);
            bw.write(logInfo);
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取文件内容并进行gzip压缩
     */
    public static byte[] readCompressedFile(String path) {
        // Returns null for an empty path, a read failure, or a gzip failure; the gzip failure is
        // also logged through CrashLogger.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        StringBuffer text = new StringBuffer();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;

        try {
            inputStreamReader = new InputStreamReader(new FileInputStream(path), "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line terminators and each line is rejoined with "\n", so CRLF
                // files come back with LF endings and always end with a newline.
                text.append(line + "\n");
            }

            inputStreamReader.close();
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        byte[] data = null;

        try {
            // getBytes uses the platform default charset to turn the rebuilt text back into bytes
            // before compression.
            data = gzipBytes(text.toString().getBytes());
        } catch (Exception e) {
            CrashLogger.logError("TAG", "gzip error: " + e.getMessage());
            e.printStackTrace();
        }

        return data;
    }
    /**
     * 读取文件内容并转换为Byte数组
     */
    public static byte[]  readFileAsBytes(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        // Performs the same line-by-line read and "\n" rejoining as readCompressedFile, but
        // returns the bytes without compressing them.
        StringBuffer text = new StringBuffer();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(path);
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            bufferedReader = new BufferedReader(inputStreamReader);
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line + "\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
            // A read failure returns null, while an empty file returns an empty array.
            return null;
        } finally {
            // Each stream is closed in its own try block, so a failure closing one does not stop
            // the others from being closed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                }
            }

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }

        return text.toString().getBytes();
    }

    /**
     * 合并日志目录中的前几个日志文件与当前日志文件的内容
     */
    public static byte[] collectLogBytes() {
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            File dir = new File(CrashLogger.LOG_DIR_PATH);
            // listFiles gives no guaranteed order, so which files count as the first MAX_LOG_FILES
            // depends on the file system.
            File[] logFiles = dir.listFiles();

            byte[] buffer = new byte[1024];
            int bytesRead = 0;

            if (logFiles != null) {
                // Caps the count. For example, 5 files in the directory give logCount 2, and 1
                // file gives 1.
                int logCount = logFiles.length > MAX_LOG_FILES ? MAX_LOG_FILES : logFiles.length;

                for (int i = 0; i < logCount; i++) {
                    // The buffer is created lazily, so it stays null when nothing is read, and
                    // null is then returned.
                    if (byteArrayOutputStream == null) {
                        byteArrayOutputStream = new ByteArrayOutputStream(1024);
                    }

                    fileInputStream = new FileInputStream(logFiles[i]);

                    while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                        byteArrayOutputStream.write(buffer, 0, bytesRead);
                    }
                    fileInputStream.close();

                    // A banner line separates each directory log file from the next file in the
                    // merged output.
                    byteArrayOutputStream.write("\r\n\r\n*****************************************\r\n\r\n".getBytes());
                }
            }

            // The current log file is appended last and gets no banner after it.
            File currentLogFile = new File(CrashLogger.LOG_FILE_PATH);
            if (currentLogFile.exists()) {
                if (byteArrayOutputStream == null) {
                    byteArrayOutputStream = new ByteArrayOutputStream(1024);
                }

                fileInputStream = new FileInputStream(currentLogFile);

                while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, bytesRead);
                }
            }

            // Any exception falls to the empty catch, and the method then returns null.
            return byteArrayOutputStream == null ? null : byteArrayOutputStream.toByteArray();
        } catch (Exception e) {

        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }

        return null;
    }

    /**
     * 删除文件和文件夹（包括子文件夹）
     * @param file 要删除的文件或目录
     * @return 删除是否成功
     */
    public static boolean deleteFileRecursive(File file) {
        if (file == null) {
            return false;
        }
        boolean successCode = true;
        // Deletion is depth-first: a directory's children are removed before the directory itself,
        // because File.delete fails on a non-empty directory.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                successCode = deleteFileRecursive(files[i]);
                // Stops at the first child that cannot be deleted and returns false, leaving the
                // remaining siblings and the parent in place.
                if (!successCode) {
                    return successCode;
                }
            }
        }
        successCode = file.delete();
        return successCode;
    }

    /**
     * Deletes every file below path but keeps path and all of its subdirectories. Returns true
     * only when at least one subdirectory was found, and false for a missing path or a
     * non-directory path.
     */
    public static boolean clearDirectory(String path) {
        boolean flag = false;
        File dirFile = new File(path);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return flag;
        }

        String[] tempList = dirFile.list();
        File temp = null;
        if (tempList == null) {
            return flag;
        }

        for (int i = 0; i < tempList.length; i++) {
            // Avoids doubling the separator when the given path already ends with one.
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }

            if (temp.isFile()) {
                temp.delete();
            }

            if (temp.isDirectory()) {
                clearDirectory(path + "/" + tempList[i]);// 先删除文件夹里面的文件
                flag = true;
            }
        }

        return flag;
    }

    public static boolean deleteFile(String path) {
        boolean flag = false;
        File file = new File(path);

        // The result reports only that a regular file was found and delete was called. It does not
        // reflect whether delete succeeded.
        if (file.isFile() && file.exists()) {
            file.delete();
            flag = true;
        }

        return flag;
    }

    public static long getFileSize(String path) {
        long size = 0L;
        File file = new File(path);

        // Returns 0 for a missing path or a directory.
        if (file.exists() && file.isFile()) {
            size = file.length();
        }

        return size;
    }

    public static double getPathSize(String path) {
        double dirSize = 0.0;
        File file = new File(path);

        try {
            // The size is returned as a double. Any exception is logged and gives 0.0.
            dirSize = file.isDirectory() ? getDirectorySize(file) : getFileLength(file);
        } catch (Exception e) {
            CrashLogger.logError("获取文件大小", "获取失败!");
        }

        return dirSize;
    }

    public static String formatByteSize(double dirSize) {
        // The "#.00" pattern always shows two decimals and drops a leading zero, so 1536 gives
        // "(1.50KB)" and 0.5 gives "(.50B)".
        DecimalFormat df = new DecimalFormat("#.00");
        String sizeStr = "(0B)";

        if (dirSize == 0) {
            return sizeStr;
        }

        if (dirSize < 1024) {
            sizeStr = df.format(dirSize) + "B";
        } else if (dirSize < 1048576) {
            sizeStr = df.format(dirSize / 1024) + "KB";
        } else if (dirSize < 1073741824) {
            sizeStr = df.format(dirSize / 1048576) + "MB";
        } else {
            sizeStr = df.format(dirSize / 1073741824) + "GB";
        }

        // The result is always wrapped in parentheses, including the zero case "(0B)".
        sizeStr = "(" + sizeStr + ")";
        return sizeStr;
    }

    public static String formatIntByteSize(int dirSize) {
        // Shows one decimal, so 1536 gives "1.5KB". Because the argument is an int, the GB branch
        // covers values from 1073741824 up to Integer.MAX_VALUE.
        DecimalFormat df = new DecimalFormat("#.0");
        String sizeStr = "0B";

        if (dirSize == 0) {
            return sizeStr;
        }

        if (dirSize < 1024) {
            sizeStr = df.format((double) dirSize) + "B";
        } else if (dirSize < 1048576) {
            sizeStr = df.format((double) dirSize / 1024) + "KB";
        } else if (dirSize < 1073741824) {
            sizeStr = df.format((double) dirSize / 1048576) + "MB";
        } else {
            sizeStr = df.format((double) dirSize / 1073741824) + "GB";
        }

        return sizeStr;
    }

    public static String formatLongByteSize(long dirSize) {
        // Uses the same unit steps as formatByteSize but without parentheses. For example, 3145728
        // gives "3.00MB".
        DecimalFormat df = new DecimalFormat("#.00");
        String sizeStr = "0B";

        if (dirSize == 0) {
            return sizeStr;
        }

        if (dirSize < 1024) {
            sizeStr = df.format((double) dirSize) + "B";
        } else if (dirSize < 1048576) {
            sizeStr = df.format((double) dirSize / 1024) + "KB";
        } else if (dirSize < 1073741824) {
            sizeStr = df.format((double) dirSize / 1048576) + "MB";
        } else {
            sizeStr = df.format((double) dirSize / 1073741824) + "GB";
        }

        return sizeStr;
    }

    /**
     * pattern is passed straight to DecimalFormat, so an invalid pattern throws
     * IllegalArgumentException.
     */
    public static String formatByteSizeWithPattern(double dirSize, String pattern) {
        DecimalFormat myFormatter = new DecimalFormat(pattern);
        String sizeStr = "-G";

        // Zero and negative sizes both give "-G" rather than a number.
        if (dirSize <= 0) {
            return sizeStr;
        }

        if (dirSize < 1024) {
            sizeStr = myFormatter.format(dirSize) + "B";
        } else if (dirSize < 1048576) {
            sizeStr = myFormatter.format(dirSize / 1024) + "KB";
        } else if (dirSize < 1073741824) {
            sizeStr = myFormatter.format(dirSize / 1048576) + "MB";
        } else {
            sizeStr = myFormatter.format(dirSize / 1073741824) + "GB";
        }

        return sizeStr;
    }

    private static long getDirectorySize(File dir) throws Exception {
        long size = 0L;
        File[] flist = dir.listFiles();

        // listFiles returns null for an unreadable directory, which is counted as 0.
        if (flist == null) {
            return size;
        }

        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                // Recurses into each subdirectory, so the total covers the whole tree. Directory
                // entries themselves add nothing.
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileLength(flist[i]);
            }
        }

        return size;
    }

    private static long getFileLength(File file) throws Exception {
        long size = 0;

        // A missing file adds 0 to the total and is logged rather than thrown.
        if (file.exists()) {
            FileInputStream fis = new FileInputStream(file);
            // The length comes from File.length(), which is a long.
            size = file.length();
            fis.close();
        } else {
            CrashLogger.logError("获取文件大小", "文件不存在!");
        }

        return size;
    }

    /**
     * 读取文本文件内容
     */
    public static String readTextFile(String path) {
        String text = null;

        // Returns null when external storage is not mounted, whatever path is given.
        if (isExternalStorageMounted()) {
            StringBuffer buffer = new StringBuffer();

            File file = new File(path);
            FileInputStream fin = null;

            try {
                fin = new FileInputStream(file);

                int c;
                // Each byte is cast directly to a char, so every byte becomes one character and
                // multi-byte UTF-8 sequences are not decoded.
                while ((c = fin.read()) != -1) {
                    buffer.append((char) c);
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                    }
                }
            }

            // A missing or unreadable file still gives a string here, holding whatever was read
            // before the failure, possibly empty.
            text = buffer.toString();
        }

        return text;
    }

    public static boolean hasEnoughExternalSpace(long spaceSize) {
        if (isExternalStorageMounted()) {
            // getExternalFreeSpace cannot return NO_SIZE here because the mounted check has
            // already passed.
            long freeSpace = getExternalFreeSpace();
            return freeSpace >= spaceSize;
        }

        return false;
    }

    public static void createDirectory(String path) {
        File file = new File(path);

        if (!file.exists() && !file.isDirectory()) {
            // mkdir creates only the last path segment, so nothing is created when the parent
            // directory does not exist.
            file.mkdir();
        }
    }
}
