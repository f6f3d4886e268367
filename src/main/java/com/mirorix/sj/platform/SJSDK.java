package com.mirorix.sj.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mirorix.sj.callinterface.IActivityCallback;
import com.mirorix.sj.callinterface.ISDKListener;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.plugin.SJPay;
import com.mirorix.sj.pluginimpl.SimpleDefaultSDK;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK入口：读取配置、初始化支付与登录插件，把结果回调给游戏，并转发Activity生命周期
 * 结果码：1 初始化成功，3 登录成功，4 登录失败，5 取消登录，10 登出，12 支付成功，13 支付失败，14 取消支付，15 支付未知错误
 */
public class SJSDK {
    private static final String CONFIG_FILE = "sj_developer_config.properties";
    private static SJSDK instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Properties config = new Properties();
    private Application application;
    private Activity context;
    private ISDKListener listener;
    private IActivityCallback activityCallback;

    private String sjUserID;
    private String sdkUserID;
    private String sdkToken;
    private String sjExtension;

    private SJSDK() {

    }

    public static synchronized SJSDK getInstance() {
        if (instance == null) {
            instance = new SJSDK();
        }
        return instance;
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        this.application = application;
        Log.d("SJSDK", "onAppAttachBaseContext");
    }

    public void onAppCreate(Application application) {
        this.application = application;
        Log.d("SJSDK", "onAppCreate");
    }

    public void onAppConfigurationChanged(Application application, Configuration newConfig) {
        Log.d("SJSDK", "onAppConfigurationChanged:" + newConfig);
    }

    public void onTerminate() {
        Log.d("SJSDK", "onTerminate");
    }

    /**
     * 初始化：读取assets中的SDK配置，初始化支付，再初始化默认登录
     */
    public void init(Activity activity) {
        this.context = activity;
        try (InputStream in = activity.getAssets().open(CONFIG_FILE)) {
            config.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        SJPay.getInstance().init();
        SimpleDefaultSDK.getInstance().init(activity);
    }

    public void setSDKListener(ISDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(IActivityCallback callback) {
        this.activityCallback = callback;
    }

    public void onInitResult(int code, String msg) {
        if (listener != null) listener.onInitResult(code, msg);
    }

    /**
     * 登录成功(3)时保存用户信息，支付时使用
     */
    public void onLoginResult(int code, String result) {
        if (code == 3) {
            try {
                JSONObject json = new JSONObject(result);
                sjUserID = json.optString("userID");
                sdkUserID = json.optString("sdkUserID");
                sdkToken = json.optString("token");
                sjExtension = json.optString("extension");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (listener != null) listener.onLoginResult(code, result);
    }

    public void onLogout(int code) {
        sjUserID = null;
        sdkUserID = null;
        sdkToken = null;
        sjExtension = null;
        if (listener != null) listener.onLogout(code);
    }

    public void onPayResult(int code, String msg) {
        if (listener != null) listener.onPayResult(code, msg);
    }

    public void onResult(int code, String msg) {
        if (listener != null) listener.onResult(code, msg);
    }

    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    public String getConfig(String key) {
        return config.getProperty(key);
    }

    public int getAppID() {
        return Integer.parseInt(config.getProperty("SJ_APPID", "0"));
    }

    public String getAppKey() {
        return getConfig("SJ_APPKEY");
    }

    public String getPChannel() {
        return getConfig("SJ_PCHANNEL");
    }

    public String getVersion() {
        return getConfig("SJ_VERSION");
    }

    public String getPrivateKey() {
        return getConfig("SJ_PRIVATEKEY");
    }

    public String getPayURL() {
        return getConfig("SJ_SERVER_URL") + "/pay/getOrderID";
    }

    public String getSjUserID() {
        return sjUserID;
    }

    public String getSDKUserID() {
        return sdkUserID;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public String getSjExtension() {
        return sjExtension;
    }

    /**
     * 本机的IPv4地址，取不到时为空串
     */
    public String getNetIP() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    // Activity生命周期，交给插件注册的回调
    public void attachBaseContext(Context base) {
        if (activityCallback != null) activityCallback.attachBaseContext(base);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (activityCallback != null) activityCallback.onCreate(savedInstanceState);
    }

    public void onStart() {
        if (activityCallback != null) activityCallback.onStart();
    }

    public void onRestart() {
        if (activityCallback != null) activityCallback.onRestart();
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onStop() {
        if (activityCallback != null) activityCallback.onStop();
    }

    public void onDestroy() {
        if (activityCallback != null) activityCallback.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) activityCallback.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) activityCallback.onRequestPermissionResult(requestCode, permissions, grantResults);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallback != null) activityCallback.onSaveInstanceState(outState);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if (activityCallback != null) activityCallback.onConfigurationChanged(newConfig);
    }

    public void onBackPressed() {
        if (activityCallback != null) activityCallback.onBackPressed();
    }
}
