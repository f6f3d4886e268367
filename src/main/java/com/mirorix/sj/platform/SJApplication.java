/*
 * Base Application class that forwards each app lifecycle callback to the SJSDK singleton, always
 * calling the parent YYApplication first.
 */
package com.mirorix.sj.platform;

import android.content.Context;
import android.content.res.Configuration;

import com.mirorix.sj.log.Log;
import com.yayawan.implyy.YYApplication;

/**
* SJSDKApplication-对于有自己application的，可以继承这个类
* 要将application在manifest中，application标签的name处引用该类或其子类
* 若已经有在第三方自有的application中调用生命周期方法的，可依照该类在自有application中调用SJSDK类的相应生命周期函数
*/
public class SJApplication extends YYApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        SJSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Log is set up before SJSDK sees the context, so SDK code run from here on can log;
        // onTerminate tears it down last.
        Log.init(base);
        SJSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SJSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SJSDK.getInstance().onTerminate();
        Log.destory();
    }
}
