/*
 * Exercises payment after a login made through SdkHarness. payDialog calls SJPay.pay, checks that
 * a LoadingDialog appears and waits for it to close. It then waits for the pay plug-in's
 * confirmation dialog, whose buttons drive the server check and the game's pay callbacks. The
 * tests cover an unpaid and a paid server answer, a cancelled payment, an order refused for a
 * wrong app key, an unreachable server, and paying before login. Server answers are changed
 * through SdkServer's static fields and put back in finally blocks, so later steps see the
 * defaults again.
 */
package com.mirorix.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.plugin.SJPay;
import com.mirorix.sj.pluginimpl.SimpleDefaultSDK;
import com.mirorix.sj.utils.ResourceHelper;
import com.mirorix.sj.view.LoadingDialog;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** zoneId "0" and an empty description stay out of the sign: the server refuses the order otherwise */
    private static SJPayParams params() {
        SJPayParams params = new SJPayParams();
        params.setProductId("gem60");
        params.setProductName("60 gems");
        params.setProductDesc("");
        params.setPrice(6);
        params.setRoleId("r1");
        params.setRoleName("hero");
        params.setZoneId("0");
        params.setServerId("s1");
        params.setServerName("first");
        params.setExtension("game-ext");
        return params;
    }

    private static SdkHarness loggedIn() throws Exception {
        SdkHarness game = new SdkHarness();
        game.login("payer", "secret");
        // Waiting for the "login 3" prefix makes a failed login time out here rather than inside
        // the payment steps.
        game.await("login 3");
        return game;
    }

    /** the loading dialog closes within the test that showed it */
    private static void awaitLoadingClosed() {
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog is taken before idling, so the wait is for that very dialog to close.
        SdkHarness.idleUntil(() -> !loading.isShowing());
    }

    /** pays and returns the pay plug-in's dialog, once the order is created */
    private static AlertDialog payDialog(SJPayParams params) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        SJPay.getInstance().pay(params);
        // The loading dialog is shown synchronously inside pay, before the order request
        // completes.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        awaitLoadingClosed();
        // Comparing with the dialog from before pay keeps a dialog from an earlier step from being
        // returned.
        SdkHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void orderThenDefaultPluginConfirmsThroughServer() throws Exception {
        SdkHarness game = loggedIn();
        SJPayParams params = params();
        payDialog(params).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The order ID is written into the params object that was passed in, so the test reads it
        // back from there.
        assertTrue(params.getOrderID().endsWith("#1.0.0"));
        // The pay string handed to the plug-in carries the game's extension as sj_extension.
        assertTrue(SimpleDefaultSDK.getInstance().getPayStr().contains("sj_extension=game-ext"));
        // With the server's default answer, the confirmed payment fails with code 13 and the
        // message unpaid.
        assertEquals("pay 13 Pay Fail! unpaid", game.await("pay"));

        String unpaid = SdkServer.simplePayAnswer;
        // A msg_code of 200 makes the payment succeed: code 12 reaches both onResult and
        // onPayResult, the latter with msg_content=paid.
        SdkServer.simplePayAnswer = "{\"msg_code\":200,\"msg_content\":\"paid\"}";
        try {
            payDialog(params()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("result 12 模拟支付成功", game.await("result"));
            assertEquals("pay 12 Pay Success! msg_content=paid", game.await("pay"));
        } finally {
            SdkServer.simplePayAnswer = unpaid;
        }

        payDialog(params()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button cancels the payment with code 14.
        assertEquals("pay 14 Pay cancal!", game.await("pay"));
        SimpleDefaultSDK.getInstance().logout();
    }

    @Test
    public void refusedOrUnreadableOrderToasts() throws Exception {
        SdkHarness game = loggedIn();
        String appKey = SdkServer.data.getProperty("appkey");
        // With a different app key, the server refuses the order and the plug-in toasts the code
        // it got, 2.
        SdkServer.data.setProperty("appkey", "another key");
        try {
            SJPay.getInstance().pay(params());
            SdkHarness.idleUntil(() -> "pay fail code =2".equals(ShadowToast.getTextOfLatestToast()));
            awaitLoadingClosed();
        } finally {
            SdkServer.data.setProperty("appkey", appKey);
        }
        // Stopping the server makes the order request fail, which shows the sj_payError string;
        // the server is then restarted on the port taken from SJ_SERVER_URL.
        SdkServer.stop();
        try {
            SJPay.getInstance().pay(params());
            String payError = game.activity.getString(ResourceHelper.getStringId(game.activity, "sj_payError"));
            SdkHarness.idleUntil(() -> payError.equals(ShadowToast.getTextOfLatestToast()));
            awaitLoadingClosed();
        } finally {
            SdkServer.start(URI.create(SdkHarness.serverUrl()).getPort());
        }
        SimpleDefaultSDK.getInstance().logout();
    }

    @Test
    public void payBeforeLoginShowsTip() throws Exception {
        new SdkHarness();
        SJPay.getInstance().pay(params());
        // Without a login, the latest dialog has to close before the tip toast is checked.
        awaitLoadingClosed();
        SdkHarness.idleUntil(() -> "支付前请先登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
