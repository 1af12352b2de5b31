/*
 * Records one tab-separated line per TCP connection in a "tcp.log" file inside the proxy log
 * directory. A caller creates a Mark when a connection starts, which stamps the start time, then
 * sets content length and status and passes the Mark to add. add skips recording unless the proxy
 * is started, and it computes the elapsed time and appends one UTF-8 line built by formatRecord.
 * The first successful append also starts one shared TcpLogger on the file path.
 */
package com.tm.sdk.tcp;

import android.util.Log;

import com.tm.sdk.model.TcpLogger;
import com.tm.sdk.proxy.ProxyConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TcpRecord {

  private static final String SEPARATOR = "\t";  // 分隔符
  private static final String TAG = "TcpRecord"; // TAG

  /**
   * Shared by all calls to add and created only after a record has been appended, so a failed
   * first write leaves it null and the next call tries again.
   */
  private static TcpLogger logger;

  public static class Mark {

    private final String host;
    private final int    port;

    private final boolean enableSdk;
    private final String action;

    /**
     * Wall-clock time in milliseconds at construction; add subtracts it from the current time to
     * get the duration.
     */
    private final long  startTime;
    private       long  timestamp;
    private       int   contentLength;
    private       int   status;

    public Mark(String host, int port, boolean isEnableSdk, String action) {
      this.host = host;
      this.port = port;
      this.enableSdk = isEnableSdk;
      this.action = action;

      this.startTime = System.currentTimeMillis();
    }

    public String getAction() {
      return action;
    }

    public int getContentLength() {
      return contentLength;
    }

    public String getHost() {
      return this.host;
    }

    public int getPort() {
      return this.port;
    }

    public int getStatus() {
      return status;
    }

    public long getTimestamp() {
      return timestamp;
    }

    /**
     * Returns the start time, not a duration; add turns it into one.
     */
    public long getTotalTime() {
      return startTime;
    }

    public boolean isEnableSdk() {
      return enableSdk;
    }

    public void setContentLength(int length) {
      this.contentLength = length;
    }

    /**
     * true maps to 0 and false to -1; until this is called status stays 0, the same value a
     * success gives.
     */
    public void setResponseStatus(boolean status) {
      this.status = status ? 0 : -1;
    }
  }

  private static String getLogPath() {
    return ProxyConfig.getFileManager().getLogDir() + File.separator + "tcp.log";
  }

  /**
   * @param time      时间戳
   * @param totalTime 耗时
   * @param mark      mark对象
   * @return result
   * 格式化字符串(time + host:port + action + status + sdkStatus(Y/N) + proxyStatus(T/F)
   * + totalTime + contentLength + userId + appInfo)
   */
  private static String formatRecord(long time, long totalTime, Mark mark) {

    // One line results, e.g. time, "host:443", action, 0, "Y", "T", 250, 512, user id, app info,
    // each followed by a tab except the last, then a newline.
    StringBuffer result = new StringBuffer();

    String userId = ProxyConfig.getUserInfo().getUserId();
    String appInfo = ProxyConfig.getAppInfo().getInfo();

    result.append(time).append(SEPARATOR);
    result.append(mark.getHost()).append(":").append(mark.getPort()).append(SEPARATOR);
    result.append(mark.getAction()).append(SEPARATOR);
    result.append(mark.getStatus()).append(SEPARATOR);
    result.append(mark.isEnableSdk() ? "Y" : "N").append(SEPARATOR);
    result.append(ProxyConfig.isEnabled() ? "T" : "F").append(SEPARATOR);
    result.append(totalTime).append(SEPARATOR);
    result.append(mark.getContentLength()).append(SEPARATOR);
    result.append(userId).append(SEPARATOR);
    result.append(appInfo);
    result.append("\n");

    return result.toString();
  }

  private static boolean ensureFileExists(String path) {
    File file = new File(path);
    if (!file.exists()) {
      try {
        return file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }
      return false;
    }

    return true;
  }

  public static void add(Mark mark) {

    if (!ProxyConfig.isStarted()) {
      Log.e(TAG, "maa proxy is not started");
      return;
    }

    long now = System.currentTimeMillis();
    // Example: Mark built at 1000 and add called at 1250 gives 250 ms; a start time of 0 would
    // record the raw current time instead.
    long totalTime = (mark.getTotalTime() == 0) ? now : (now - mark.getTotalTime());

    String path = getLogPath();
    // If the file is missing and cannot be created, nothing is written and the logger is not
    // started.
    if (!ensureFileExists(path)) {
      Log.i(TAG, "log not exists");
      return;
    }

    try {
      String log = formatRecord(now, totalTime, mark);
      // Opened in append mode so earlier records stay; the finally closes the stream even if write
      // or flush throws.
      FileOutputStream fos = new FileOutputStream(path, true);
      try {
        fos.write(log.getBytes("UTF-8"));
        fos.flush();
      } finally {
        fos.close();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
      return;
    } catch (IOException e) {
      e.printStackTrace();
      return;
    }

    // Reached only after a successful append, so the logger is started on a file that already
    // exists.
    if (logger == null) {
      logger = new TcpLogger(path);
      logger.start();
    }
  }
}
