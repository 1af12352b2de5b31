/*
 * Integer state codes 0 through 13 that the binders switch on, plus mappings from a code to a
 * group number, a button label and a hint text. Codes with no case in a mapping fall to its
 * default: group 1, or an empty label or hint.
 */
package com.tm.uone.download;

public class DownloadState {
	
	/**
	 * 下载状态：提示更新
	 */
	public static final int UPDATE         = 0;

	/**
	 * 下载状态：开始下载
	 */
	public static final int DOWNLOAD       = 1;
	
	/**
	 * 下载状态：正在下载
	 */
	public static final int DOWNLOADING    = 2;
	
	/**
	 * 下载状态：暂停下载
	 */
	public static final int PAUSED         = 3;
	
	/**
	 * 下载状态：下载等待中
	 */
	public static final int WAITING        = 4;
	
	/**
	 * 下载状态：下载完成，开始安装
	 */
	public static final int INSTALL        = 5;
	
	/**
	 * 下载状态：在下载队列中
	 */
	public static final int DOWNLOAD_QUEUED = 6;
	
	/**
	 * 下载状态：下载被停止
	 */
	public static final int STOPPED         = 7;
	
	/**
	 * 下载状态：初始化失败时, 提示继续下载
	 */
	public static final int  RESUME         = 8;
	
	/**
	 * 下载状态：下载失败
	 */
	public static final int FAILED          = 9;
	
	/**
	 * 打开文件
	 */
	public static final int OPEN            = 10;
	
	/**
	 * 准备中
	 */
	public static final int CHECKING        = 11;
	
	/**
	 * 下载状态：已取消
	 */
	public static final int CANCELLED       = 12;
	
	/**
	 * 下载状态：下载完成
	 */
	public static final int COMPLETED       = 13;
	
	/**
	 * Instance method, unlike the others: PAUSED gives 4, DOWNLOADING and WAITING give 3, UPDATE
	 * and DOWNLOAD give 2, and every other code gives 1.
	 */
	public int getStateGroup(int state){
		switch (state) {
		case PAUSED:
			return 4;
			
		case DOWNLOADING:
		case WAITING:
			return 3;
			
		case UPDATE:
		case DOWNLOAD:	
			return 2;
			
		default:
			return 1;
		}
	}

	/**
	 * DOWNLOADING, WAITING and STOPPED all get "暂停", while CANCELLED and COMPLETED fall to the
	 * empty default.
	 */
	public static String getStateLabel(int state){
		switch (state) {
		case DOWNLOAD:
		case DOWNLOAD_QUEUED:
			return "下载";
			
		case DOWNLOADING:
			return "暂停";
			
		case WAITING:
			return "暂停";
			
		case UPDATE:
			return "更新";
			
		case PAUSED:
		case FAILED:
		case RESUME:
			return "继续";
			
		case STOPPED:
			return "暂停";
			
		case INSTALL:
			return "安装";
			
		case OPEN:
			return "打开";
			
		case CHECKING:
			return "检测中";
			
		default:
			return "";
		}
	}
	
	/**
	 * Several cases set "" just like the default; STOPPED gives "等待中" while WAITING gives "", and
	 * RESUME and FAILED get distinct failure texts.
	 */
	public static String getStateHint(int state){
		String hint = "";
        switch (state) {
            case DownloadState.DOWNLOAD:
            case DOWNLOAD_QUEUED:
            	hint = "";
                break;
            case DownloadState.DOWNLOADING:
            	hint = "下载中...";
                break;
            case DownloadState.PAUSED:
            	hint = "暂停";
                break;
            case DownloadState.INSTALL:
            	hint = "";
                break;
            case DownloadState.STOPPED:
            	hint = "等待中";
                break;
            case DownloadState.RESUME:
            	hint = "初始化失败";
                break;
            case DownloadState.FAILED:
            	hint = "下载失败";
                break;
            case  WAITING:
            	hint = "";
            	break;
            default:
            	hint = "";
        }
		
        return hint;
	}

}
