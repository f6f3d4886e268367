package com.mirorix.sj.log;

import android.content.Context;

/**
 * SDK日志：init之后输出到android.util.Log，destory之后不再输出
 */
public class Log {
    private static boolean enabled = false;

    public static void init(Context context) {
        enabled = true;
    }

    public static void destory() {
        enabled = false;
    }

    public static void i(String tag, String msg) {
        if (enabled) android.util.Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) android.util.Log.d(tag, msg);
    }
}
