package com.mirorix.sj.net;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.mirorix.sj.log.Log;
import com.mirorix.sj.utils.SJHttpUtils;

import java.util.Map;

/**
 * 网络请求：在后台线程POST，应答交回主线程（请求失败时应答为空串）
 */
public class SJNetManager {
    private static SJNetManager instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private SJNetManager() {

    }

    public static synchronized SJNetManager getHttpConnect() {
        if (instance == null) {
            instance = new SJNetManager();
        }
        return instance;
    }

    public void sendRequest(final String url, final int requestCode, final Map<String, String> params, final SJCallBackNet callBack) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String result = SJHttpUtils.httpPost(url, params);
                Log.d("SJSDK", "request " + requestCode + " result:" + result);
                final String response = result == null ? "" : result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onNetResponse(response);
                    }
                });
            }
        });
    }
}
