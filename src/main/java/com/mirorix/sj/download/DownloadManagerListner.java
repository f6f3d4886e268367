package com.mirorix.sj.download;

/**
 * 下载进度回调，在主线程调用
 */
public interface DownloadManagerListner {

    void onListner(DownloadInfo downloadInfo);
}
