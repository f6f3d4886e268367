package com.mirorix.sj.download;

/**
 * 检查更新的结果：true 有新版本并已提示更新
 */
public interface UpdateCallback {

    void onUpdateCallback(boolean hasUpdate);
}
