package com.mirorix.sj.download;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 更新模块的本地存储
 */
public class SpUtils {
    private static final String SP_NAME = "sj_update";
    private final SharedPreferences sp;

    private SpUtils(Context context) {
        sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences由系统按文件缓存，这里每次按传入的context取得
     */
    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    public long getLong(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }
}
