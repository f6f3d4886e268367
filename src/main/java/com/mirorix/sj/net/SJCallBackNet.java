package com.mirorix.sj.net;

/**
 * 网络请求的应答回调，在主线程调用
 */
public interface SJCallBackNet {

    void onNetResponse(String result);
}
