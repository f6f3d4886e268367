package com.mirorix.sj.pluginimpl;

import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.callinterface.IPay;

/**
 * 默认支付插件：没有配置支付插件时使用，交给SimpleDefaultSDK模拟支付
 */
public class SimpleDefaultPay implements IPay {

    @Override
    public boolean isSupportMethod(String methodName) {
        return "pay".equals(methodName);
    }

    @Override
    public void pay(SJPayParams data) {
        SimpleDefaultSDK.getInstance().pay(data);
    }
}
