package com.mirorix.sj.plugin;

import com.mirorix.sj.platform.SJSDK;

/**
 * 插件工厂：SDK配置中 SJ_PLUGIN_类型（如 SJ_PLUGIN_2 为支付）给出插件的类名
 */
public class PluginFactory {
    private static PluginFactory instance;

    private PluginFactory() {

    }

    public static synchronized PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * 创建该类型配置的插件；没有配置或创建失败返回null
     */
    public Object initPlugin(int type) {
        String className = SJSDK.getInstance().getConfig("SJ_PLUGIN_" + type);
        if (className == null || className.isEmpty()) {
            return null;
        }
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
