/*
 * Provides a minimal login and payment flow driven by AlertDialogs and the SJVerify simple auth
 * calls, reporting outcomes through SJSDK result callbacks. init stores the Activity used for the
 * dialogs and registers an activity callback, then marks the SDK inited. login and pay are gated
 * on flags in a shared Testbean that earlier calls set, and that object also records which API
 * calls and lifecycle events have occurred. Verification runs on AsyncTask's executor, and UI work
 * coming back from it, such as the floating window, is posted to the main thread.
 */
package com.mirorix.sj.pluginimpl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.callinterface.IActivityCallback;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.ResourceHelper;
import com.mirorix.sj.verify.SJVerify;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleDefaultSDK {
    /**
     * Set by init and used to build every dialog and inflate the login layout, so login and pay
     * need init to have run first.
     */
    private Activity context = null;
    private static SimpleDefaultSDK instance;
    /**
     * Flags read by login and pay and written by most calls; the activity callbacks read this
     * field each time, so setBean redirects them to the new object.
     */
    private Testbean bean = new Testbean();
    /**
     * Holds the raw text of the last login verification, written from the background thread.
     */
    private String loginresult = "";
    private String payStr;
    private String subStr;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized SimpleDefaultSDK getInstance() {
        if (instance == null) {
            instance = new SimpleDefaultSDK();
        }
        return instance;
    }

    private SimpleDefaultSDK() {

    }

    private String encodeLoginResult(String uid, String extension) {

        // Puts uid into userID and token and prefixes it for sdkUserID, e.g. uid 42 gives
        // sdkUserID sj_42; if a put throws, the fields added so far are still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("userID", uid);
            json.put("sdkUserID", "sj_" + uid);
            json.put("token", uid);
            json.put("extension", extension);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public void init(Activity context) {
        this.context = context;
        bean.setOnCreate(true);
        // Each callback only raises a Testbean flag; onActivityResult sets the inited flag.
        SJSDK.getInstance().setActivityCallback(new IActivityCallback() {


            @Override
            public void attachBaseContext(Context context) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                bean.setInited(true);
            }

            @Override
            public void onBackPressed() {
                bean.setOnBackPressed(true);
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                bean.setOnConfigurationChanged(true);
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
            }

            @Override
            public void onDestroy() {
                bean.setOnDestroy(true);
            }

            @Override
            public void onNewIntent(Intent intent) {
                bean.setOnNewIntent(true);
            }

            @Override
            public void onPause() {
                bean.setOnPause(true);
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                bean.setOnRequestPermissionResult(true);
            }

            @Override
            public void onRestart() {
                bean.setOnRestart(true);
            }

            @Override
            public void onResume() {
                bean.setOnResume(true);
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                bean.setOnSaveInstanceState(true);
            }

            @Override
            public void onStart() {
                bean.setOnStart(true);
            }

            @Override
            public void onStop() {
                bean.setOnStop(true);
            }
        });
        tip("初始化成功！");
        SJSDK.getInstance().onInitResult(1, "init success");
        // inited is raised only after onInitResult returns, so a login() made from inside that
        // callback still finds it false.
        bean.setInited(true);
    }

    public void login() {
        if (bean.isInited()) {
            // logined is set when the dialog opens, before any verification, so pay is allowed
            // afterwards even if the login is cancelled or fails.
            bean.setLogined(true);
            View loginView = View.inflate(context, ResourceHelper.getLayoutId(context, "sj_dialog_login"), null);
            final EditText username = loginView.findViewById(ResourceHelper.getId(context, "sj_username"));
            final EditText password = loginView.findViewById(ResourceHelper.getId(context, "sj_password"));
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(loginView);
            builder.setTitle(ResourceHelper.getStringId(context, "sj_loginAlert_title"));
            builder.setPositiveButton(ResourceHelper.getStringId(context, "sj_loginAlert_num1"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.i("SJSDK", "username=" + username.getText().toString());
                    loggingIn(username.getText().toString(), password.getText().toString());
                }
            });
            builder.setNegativeButton(ResourceHelper.getStringId(context, "sj_loginAlert_num2"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling reports code 5 and leaves logined set.
                    SJSDK.getInstance().onLoginResult(5, "取消登陆回调");
                }
            });
            builder.show();
        } else {
            tip("初始化未成功，请检查是否初始化接口是否接入");
        }
    }

    private void loggingIn(final String username, final String password) {
        // SJVerify is called off the UI thread; every branch reports through onLoginResult, with
        // code 3 on success and 4 on a null reply, a state other than 1 or bad JSON.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                loginresult = SJVerify.authSimpleLogin(username, password);

                if (loginresult != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(loginresult);
                        int state = jsonObject.getInt("state");
                        if (state == 1) {
                            Log.i("SJSDK", "JSONObject==========================================2");
                            JSONObject jsonData = jsonObject.getJSONObject("data");
                            Log.i("SJSDK", "jsonData====1==========" + jsonData);
                            SJSDK.getInstance().onLoginResult(3, jsonData.toString());

                            // This runnable is on a background thread, so the floating view is
                            // created on the UI thread; it uses the Application from SJSDK rather
                            // than the stored Activity.
                            SJSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    MyWindowManager.getInstance().createNormalView(SJSDK.getInstance().getApplication());
                                }

                            });
                        } else {
                            Log.d("SJSDK", "auth failed. the state is " + state);
                            // 登录失败
                            SJSDK.getInstance().onLoginResult(4, "login fail ,state =" + state);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        SJSDK.getInstance().onLoginResult(4, "login fail ");
                    }

                } else {
                    SJSDK.getInstance().onLoginResult(4, "login fail ");
                }

            }
        });
    }

    public void logout() {
        SJSDK.getInstance().onLogout(10);
        // logined is not cleared here, so a later pay() still passes its check.
        MyWindowManager.getInstance().removeNormalView(context);
        bean.setLogouted(true);
    }


    public void pay(final SJPayParams param) {
        // Only the logined flag is checked; the dialog shows the SJPayParams text and passes the
        // order ID and price as strings to paying.
        if (bean.isLogined()) {
            bean.setPayed(true);
            this.setPayStr(param.toString());
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(payStr);
            builder.setTitle(ResourceHelper.getStringId(context, "sj_payAlert_title"));
            builder.setPositiveButton(ResourceHelper.getStringId(context, "sj_payAlert_success"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    paying(param.getOrderID(), param.getPrice() + "");
                }
            });
            builder.setNegativeButton(ResourceHelper.getStringId(context, "sj_payAlert_cancal"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SJSDK.getInstance().onPayResult(14, "Pay cancal!");
                }
            });
            builder.show();
        } else {
            tip("支付前请先登录");
        }
    }

    private void paying(final String orderid, final String money) {
        // msg_code 200 reports 12 to both onResult and onPayResult; any other code reports 13 with
        // msg_content, which optString gives as empty when absent; a null reply or bad JSON
        // reports 15.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                String result = SJVerify.authSimplePay(orderid, money);
                if (result != null) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        int msgCode = jsonObject.getInt("msg_code");
                        String msgContent = jsonObject.optString("msg_content");

                        if (msgCode == 200) {
//					已经验证支付成功了
                            // Pay Success
                            SJSDK.getInstance().onResult(12, "模拟支付成功");
                            SJSDK.getInstance().onPayResult(12, "Pay Success! msg_content=" + msgContent);
                        } else {
                            // Pay Fail
                            SJSDK.getInstance().onPayResult(13, "Pay Fail! " + msgContent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        SJSDK.getInstance().onPayResult(15, "Pay Unknow Error! ");
                    }


                } else {
                    // Pay Fail
                    SJSDK.getInstance().onPayResult(15, "Pay Unknow Error! ");
                }

            }
        });

    }

    public void submitExtraData(SJUserExtraData userExtraData) {
        // Only shows the data as a toast and raises issubed; nothing is sent over the network
        // here.
        this.setSubStr(userExtraData.toString());
        tip("提交数据内容：" + this.getSubStr());
        bean.setIssubed(true);
    }

    public Testbean getBean() {
        return bean;
    }


    public void setBean(Testbean bean) {
        this.bean = bean;
    }

    public String getPayStr() {
        return payStr;
    }

    public void setPayStr(String payStr) {
        this.payStr = payStr;
    }

    public String getSubStr() {
        return subStr;
    }

    public void setSubStr(String subStr) {
        this.subStr = subStr;
    }

    public void switchLogin() {
        // The flag is raised before logout, so it is recorded even if login then finds the SDK not
        // inited and only shows a tip.
        bean.setIsswitchLogined(true);
        logout();
        login();
    }

    private void tip(final String msg) {
        // Posted to the main thread so tip works from any thread; the toast uses SJSDK's context,
        // not the stored Activity.
        SJSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SJSDK.getInstance().getContext(), msg, Toast.LENGTH_LONG).show();
            }

        });
    }
}
