package com.mirorix.sj.callinterface;

/**
 * 游戏接收SDK结果的回调，结果码见SJSDK
 */
public interface ISDKListener {

    void onInitResult(int code, String msg);

    void onLoginResult(int code, String data);

    void onLogout(int code);

    void onPayResult(int code, String msg);

    void onResult(int code, String msg);
}
