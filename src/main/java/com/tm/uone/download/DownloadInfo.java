/*
 * Holds one thread's share of a download: the byte range from startPos to endPos, how many bytes
 * of that range are done, and the package name it belongs to. DownloadTask sums completeSize over
 * a task's rows to get its progress.
 */
package com.tm.uone.download;

public class DownloadInfo {
  private int threadId;
  //下载开始位置
  private long startPos;
  //下载结束位置
  private long endPos;
  //下载完成大小
  private long completeSize;
  private String packageName;
  
  public DownloadInfo(int threadId, long startPos, long endPos,long compeleteSize ,String packageName) {
    this.threadId = threadId;
    this.startPos = startPos;
    this.endPos = endPos;
    this.completeSize = compeleteSize;
    this.packageName = packageName;
  }

  public DownloadInfo(){
    
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public int getThreadId() {
    return threadId;
  }
  public void setThreadId(int threadId) {
    this.threadId = threadId;
  }
  /**
   * The fields are long, but every getter and setter here uses int, so callers work within int
   * range.
   */
  public int getStartPos() {
    return (int)startPos;
  }
  public void setStartPos(int startPos) {
    this.startPos = startPos;
  }
  public int getEndPos() {
    return (int)endPos;
  }
  public void setEndPos(int endPos) {
    this.endPos = endPos;
  }
  public int getCompleteSize() {
    return (int)completeSize;
  }
  public void setCompleteSize(int compeleteSize) {
    this.completeSize = compeleteSize;
  }
  
  /**
   * Adds to the running total instead of replacing it, so each finished chunk can be reported as
   * it arrives.
   */
  public void addCompleteSize(int compeleteSize){
    completeSize += compeleteSize;
  }
  @Override
  public String toString() {
    return "DownloadInfo [threadId=" + threadId + ", startPos=" + startPos
      + ", endPos=" + endPos + ", compeleteSize=" + completeSize + "]";
  }
  
  
}
