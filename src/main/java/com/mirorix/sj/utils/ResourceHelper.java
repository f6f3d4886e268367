/*
 * Finds a resource id by name and type in the app's own package through Resources.getIdentifier,
 * which gives 0 when nothing matches. The four public methods differ only in the type string they
 * pass.
 */
package com.mirorix.sj.utils;

import android.content.Context;

/**
 * 按名字查找应用的资源id，找不到返回0
 */
public class ResourceHelper {

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
