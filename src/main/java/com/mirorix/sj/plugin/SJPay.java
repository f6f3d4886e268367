/*
 * Creates a server order for a payment and then hands it to a pay plugin. init takes the plugin
 * from PluginFactory, or SimpleDefaultPay when none is returned, and builds the shared loading
 * dialog. pay shows that dialog, builds and RSA-signs the order parameters, and posts them to the
 * SDK's pay URL. On a successful reply it writes the returned order ID and extension into the
 * SJPayParams before calling the plugin. init must run before pay, isSupport or showDialog have
 * any effect.
 */
package com.mirorix.sj.plugin;

import android.widget.Toast;

import com.mirorix.ktdeviceutil.MiroRixDeviceUtil;
import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.callinterface.IPay;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.net.SJCallBackNet;
import com.mirorix.sj.net.SJNetManager;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.pluginimpl.SimpleDefaultPay;
import com.mirorix.sj.utils.RSASignature;
import com.mirorix.sj.utils.ResourceHelper;
import com.mirorix.sj.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付处理类
 */
public class SJPay {

    /**
     * Stays null until init runs; pay and isSupport treat null as no payment support.
     */
    private IPay payPlugin;
    private static SJPay instance;
    /**
     * init clears this when it falls back to SimpleDefaultPay.
     */
    private boolean isSup=true;//是否接入了支付插件

    private LoadingDialog loadingDialog=null;//支付加载框


    private SJPay() {

    }


    /**
     * Created lazily on the first call; later calls return the same object.
     */
    public static SJPay getInstance(){
        if(instance==null){
            instance=new SJPay();
        }
        return instance;
    }

    /**
     * 签名参数
     * 参数的key按照字典序为从小到大进行签名
     */
    private String getSignData(Map<String, String> params) {
        // Builds key=value pairs joined by '&' in ascending, case-sensitive key order, skipping
        // sign and any null, empty or "0" value; e.g. {appid=3, amount=6, ext=""} gives
        // "amount=6&appid=3".
        StringBuffer content = new StringBuffer();
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);//根据key名字段名排序
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if ("sign".equals(key)) {
                continue;
            }
            String value = params.get(key);
            if (value == null || value.isEmpty() || value.equals("0")) continue;
            // The separator test uses the index, not the output length, so when the first sorted
            // key is skipped the result starts with '&', which the lines below strip.
            content.append((i == 0 ? "" : "&") + key + "=" + value);
        }
        String s = content.toString();
        if (s.startsWith("&")) s = s.substring(1);
        return s.trim();
    }

    /**
     * 关闭支付加载框
     */
    public void hideDialog() {
        if (loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    /**
     * 初始化支付
     */
    public void init(){
        payPlugin=(IPay) PluginFactory.getInstance().initPlugin(2);
        // A null result falls through to SimpleDefaultPay, so payPlugin is never null once init
        // has run.
        if (payPlugin==null) {
            //未设置支付，默认走SimpleDefaultPay
            payPlugin = new SimpleDefaultPay();
            isSup=false;
         }

        // The dialog is built once, with the context SJSDK holds at the first init, and is reused
        // by every later pay.
        if(loadingDialog==null){
            loadingDialog=new LoadingDialog(SJSDK.getInstance().getContext());
        }

    }


    /**
     * 是否支持某类支付
     * @param payCode
     * @return
     */
    public boolean isSupport(String payCode){
        Log.i("SJSDK", "pay:::::::::::::::::::::::payPlugin::::::::::::::::2" + payPlugin);
        if (payPlugin == null) {
            return false;
        }
        return payPlugin.isSupportMethod(payCode);
    }
    /**
     * 支付
     * 流程: 创订单--->支付
     */
    public void pay(final SJPayParams data) {
        // Before init there is no plugin, so the call returns without any callback.
        if (payPlugin==null){
            //未设置支付，直接返回
            return;
        }
        showDialog();
        Log.i("SJSDK", "SJPayParams=" + data.toString());
        Log.i("SJSDK", "pay time2" + System.currentTimeMillis());
        // This timer hides the dialog about three seconds later whatever the request outcome; on a
        // successful order nothing else here dismisses it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                //3秒后自动关闭dialog
                hideDialog();
                Log.i("SJSDK", "pay time3" + System.currentTimeMillis());
            }
        }).start();
        final Map<String, String> params = new HashMap<>();
        params.put("pchannel", SJSDK.getInstance().getPChannel());
        params.put("appid", SJSDK.getInstance().getAppID() + "");
        String appKey = SJSDK.getInstance().getAppKey();

        params.put("uid", SJSDK.getInstance().getSjUserID());
        params.put("sdkuid", SJSDK.getInstance().getSDKUserID());
        params.put("productID", data.getProductId());
        params.put("productName", data.getProductName());
        params.put("productDesc", data.getProductDesc());
        // The cast to int drops any fractional part; a price under 1 gives "0", which getSignData
        // leaves out of the signed string though it is still sent.
        int price = (int) data.getPrice();
        params.put("amount", "" + price);
        params.put("roleID", data.getRoleId());
        params.put("roleName", data.getRoleName());
        params.put("zoneID", data.getZoneId());
        params.put("serverID", data.getServerId());
        params.put("serverName", data.getServerName());
        params.put("ext", data.getExtension());
        if (SJSDK.getInstance().getPChannel().equals("dangle")){
            //当乐渠道扩展信息直接传递token
            params.put("sj_ext", SJSDK.getInstance().getSdkToken());
        }else {
            params.put("sj_ext", SJSDK.getInstance().getSjExtension());
        }
        String signData = getSignData(params);
        Log.d("SJSDK", "signData:" + signData);
        // The app key is appended directly, with no separator, before RSA signing with the private
        // key in UTF-8.
        signData += appKey;
        Log.i("SJSDK", "pay time4" + System.currentTimeMillis());
        final String payUrl = SJSDK.getInstance().getPayURL();
        String privateKey = SJSDK.getInstance().getPrivateKey();
        Log.d("SJSDK", "SJpayUrl::::" + payUrl);
        String signStr = RSASignature.sign(signData, privateKey, "UTF-8");
        Log.d("SJSDK", "signStr:" + signStr);
        params.put("sign", signStr);

        // version, device and userip are added after the sign is computed, so they are sent but
        // not covered by it.
        params.put("version", SJSDK.getInstance().getVersion());
        params.put("device", MiroRixDeviceUtil.getDeviceID(SJSDK.getInstance().getContext()));
        params.put("userip", SJSDK.getInstance().getNetIP());
        Log.d("SJSDK", "params:" + params.toString());
        Log.i("SJSDK", "pay time5" + System.currentTimeMillis());
        SJNetManager.getHttpConnect().sendRequest(payUrl, 111111, params, new SJCallBackNet() {
            @Override
            public void onNetResponse(String result) {
                Log.i("SJSDK", "pay time9" + System.currentTimeMillis());
                try {
                    Log.d("SJSDK", "result:" + result);
                    // msg_result holds JSON text rather than an object, so it is parsed a second
                    // time; only state 1 goes on to the plugin.
                    String msgResult = new JSONObject(result).getString("msg_result");
                    JSONObject resultJson = new JSONObject(msgResult);
                    int state = resultJson.getInt("state");
                    if (1 == state) {
                        JSONObject dataJsonObj = resultJson.getJSONObject("data");
                        String version = SJSDK.getInstance().getVersion();
                        String tag = dataJsonObj.getString("orderID");
                        // A non-empty SDK version is appended after '#', e.g. orderID A1 with
                        // version V gives A1#V.
                        if (version != null && !version.equals(""))
                            tag = tag + "#" + version;
                        String extension = dataJsonObj.getString("extension");
                        data.setOrderID(tag);
                        data.setSj_extension(extension);
                        payPlugin.pay(data);
                        Log.i("SJSDK", "pay time10" + System.currentTimeMillis());
                    }else {
                        //先结束支付loading
                        hideDialog();
                        Toast.makeText(SJSDK.getInstance().getContext(),"pay fail code ="+state,Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A malformed reply or missing field lands here, closing the dialog and
                    // showing the sj_payError string without calling the plugin.
                    e.printStackTrace();
                    //先结束支付loading
                    hideDialog();
                    Toast.makeText(SJSDK.getInstance().getContext(), ResourceHelper.getStringId(SJSDK.getInstance().getContext(),"sj_payError"), Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * 显示支付加载框
     */

    public void showDialog() {
        if (loadingDialog!=null)
        loadingDialog.show();
    }
}
