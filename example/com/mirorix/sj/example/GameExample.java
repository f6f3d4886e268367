package com.mirorix.sj.example;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mirorix.sj.SdkHarness;
import com.mirorix.sj.bean.SJPayParams;
import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.download.ApkUpdateUtils;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.plugin.SJPay;
import com.mirorix.sj.pluginimpl.SimpleDefaultSDK;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's example: a game under Robolectric. The host creates SJApplication from the manifest; the game's
 * Activity inits the SDK and the SDK server stand-in of stubs/ starts on the settings' port; the game logs in with
 * the given name and password, submits role data, pays for the given product and price, checks for an update and
 * logs out, printing what its listener receives.
 * Run: mvn -q test-compile exec:java -Dexec.args="NAME PASSWORD PRODUCT PRICE"
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    public static void main(String[] args) {
        System.setProperty("example.args", args.length == 4 ? String.join(" ", args) : "player secret gem60 6");
        Result result = JUnitCore.runClasses(GameExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        String[] args = System.getProperty("example.args").split(" ");
        SdkHarness game = new SdkHarness();
        System.out.println(game.await("init"));

        game.login(args[0], args[1]);
        String login = game.await("login");
        System.out.println(login);
        if (!login.startsWith("login 3")) return;

        SJUserExtraData role = new SJUserExtraData();
        role.setDataType(3);
        role.setRoleID("1");
        role.setRoleName("hero");
        role.setRoleLevel("1");
        role.setServerID("1");
        role.setServerName("first");
        SimpleDefaultSDK.getInstance().submitExtraData(role);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());

        SJPayParams params = new SJPayParams();
        params.setProductId(args[2]);
        params.setProductName(args[2]);
        params.setPrice(Float.parseFloat(args[3]));
        params.setRoleId("1");
        params.setRoleName("hero");
        params.setServerId("1");
        params.setServerName("first");
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        SJPay.getInstance().pay(params);
        SdkHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        System.out.println("order " + params.getOrderID() + ", confirming the pay dialog");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        System.out.println(game.await("pay"));

        AtomicBoolean checked = new AtomicBoolean();
        SJSDK sdk = SJSDK.getInstance();
        ApkUpdateUtils.getInstance().init(game.activity, sdk.getAppID() + "", sdk.getPChannel(), hasUpdate -> {
            System.out.println("update available " + hasUpdate);
            checked.set(true);
        });
        ApkUpdateUtils.getInstance().checkUpdate(SdkHarness.serverUrl() + "/update/check");
        SdkHarness.idleUntil(checked::get);

        SimpleDefaultSDK.getInstance().logout();
        System.out.println(game.await("logout"));
    }
}
