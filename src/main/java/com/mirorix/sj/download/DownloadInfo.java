package com.mirorix.sj.download;

/**
 * 一次DownloadManager查询得到的下载状态
 */
public class DownloadInfo {
    private final long dmID;
    private final int status;
    private final long curSize;
    private final long totalSize;
    private final int errorCode;
    private final String localUri;

    public DownloadInfo(long dmID, int status, long curSize, long totalSize, int errorCode, String localUri) {
        this.dmID = dmID;
        this.status = status;
        this.curSize = curSize;
        this.totalSize = totalSize;
        this.errorCode = errorCode;
        this.localUri = localUri;
    }

    public long getDmID() {
        return dmID;
    }

    public int getStatus() {
        return status;
    }

    public long getCurSize() {
        return curSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    /**
     * DownloadManager.ERROR_*，失败时的原因
     */
    public int getErrorCode() {
        return errorCode;
    }

    public String getLocalUri() {
        return localUri;
    }

    /**
     * 0-100，总大小未知时为0
     */
    public int getDownloadPercent() {
        return totalSize > 0 ? (int) (curSize * 100 / totalSize) : 0;
    }
}
