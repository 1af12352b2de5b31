package com.tm.uone.download;

/**
 * Lifecycle callbacks for a download. Every callback except onTaskUpdated identifies the file by
 * its path.
 */
public interface DownloadListener2 {
    /**
     * 任务状态更新（文件信息都已更新）
     * @param listener
     */
    void onTaskUpdated(DownloadListener listener);

    /**
     * 文件已准备好
     * @param filePath
     */
    void onFileReady(String filePath);

    /**
     * 下载进度
     * @param filePath
     * @param progressPct
     */
    void onProgress(String filePath, int progressPct);

    /**
     * 下载已暂停，认为下次需要让用户选择后重新继续下载
     * @param filePath
     */
    void onPaused(String filePath);

    /**
     * 已重启下载
     * @param filePath
     */
    void onResumed(String filePath);

    /**
     * 文件下载已完成
     * @param filePath
     */
    void onCompleted(String filePath);

    /**
     * 下载失败
     * @param filePath
     */
    void onFailed(String filePath);
}
