package com.mirorix.sj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.mirorix.sj.callinterface.ISDKListener;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.plugin.SJPay;
import com.mirorix.sj.pluginimpl.SimpleDefaultSDK;
import com.mirorix.sj.pluginimpl.Testbean;
import com.mirorix.sj.utils.ResourceHelper;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.SdkServer;

/**
 * Plays the game's part under Robolectric: an Activity, the game's listener, SJSDK.init, the SDK server
 * stand-in on the port of the SDK settings, and the login dialog. Used by the tests and the README's example.
 */
public class SdkHarness implements ISDKListener {
    /** each result the game received, as "kind code message" */
    public final List<String> results = new CopyOnWriteArrayList<>();
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    public SdkHarness() throws Exception {
        // each test has a new Activity: SJPay keeps its loading dialog for the Activity of its first init
        Field pay = SJPay.class.getDeclaredField("instance");
        pay.setAccessible(true);
        pay.set(null, null);
        SimpleDefaultSDK.getInstance().setBean(new Testbean());
        SJSDK.getInstance().setSDKListener(this);
        SJSDK.getInstance().init(activity);
        SdkServer.start(URI.create(serverUrl()).getPort());
    }

    public static String serverUrl() {
        return SJSDK.getInstance().getConfig("SJ_SERVER_URL");
    }

    /** Runs the main looper until the condition holds, for 10 seconds at the most. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the first result that starts with the prefix and takes it off the list. */
    public String await(String prefix) {
        String[] found = new String[1];
        idleUntil(() -> {
            for (String r : results) {
                if (r.startsWith(prefix)) {
                    found[0] = r;
                    break;
                }
            }
            return found[0] != null;
        });
        results.remove(found[0]);
        return found[0];
    }

    /** Fills the login dialog and presses its OK. */
    public void login(String name, String password) {
        SimpleDefaultSDK.getInstance().login();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(ResourceHelper.getId(activity, "sj_username"))).setText(name);
        ((EditText) dialog.findViewById(ResourceHelper.getId(activity, "sj_password"))).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void record(String kind, int code, String msg) {
        results.add(kind + " " + code + " " + msg);
    }

    @Override
    public void onInitResult(int code, String msg) {
        record("init", code, msg);
    }

    @Override
    public void onLoginResult(int code, String data) {
        record("login", code, data);
    }

    @Override
    public void onLogout(int code) {
        record("logout", code, "");
    }

    @Override
    public void onPayResult(int code, String msg) {
        record("pay", code, msg);
    }

    @Override
    public void onResult(int code, String msg) {
        record("result", code, msg);
    }
}
