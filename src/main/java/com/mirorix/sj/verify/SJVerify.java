/*
 * Builds the parameter maps for the login check and the payment check. It posts them to paths
 * under the SJ_SERVER_URL setting through SJHttpUtils.httpPost, so a non-200 answer also gives
 * null.
 */
package com.mirorix.sj.verify;

import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.SJHttpUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 向SDK服务器验证默认登录与模拟支付，返回服务器应答，网络失败返回null
 */
public class SJVerify {

    public static String authSimpleLogin(String username, String password) {
        Map<String, String> params = new HashMap<>();
        // The int app id becomes text by concatenation with an empty string.
        params.put("appid", SJSDK.getInstance().getAppID() + "");
        params.put("username", username);
        params.put("password", password);
        return SJHttpUtils.httpPost(SJSDK.getInstance().getConfig("SJ_SERVER_URL") + "/user/simpleLogin", params);
    }

    public static String authSimplePay(String orderID, String money) {
        Map<String, String> params = new HashMap<>();
        params.put("orderID", orderID);
        params.put("money", money);
        return SJHttpUtils.httpPost(SJSDK.getInstance().getConfig("SJ_SERVER_URL") + "/pay/simplePay", params);
    }
}
