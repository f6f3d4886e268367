/*
 * Checks how the SDK is wired to the Android lifecycle. The manifest's application must be an
 * SJApplication whose callbacks log under the SJSDK tag. Init must report success to the game,
 * show a toast and fall back to the default pay plug-in. Each Activity callback passed to SJSDK
 * must reach the Testbean registered with SimpleDefaultSDK.
 */
package com.mirorix.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.mirorix.sj.platform.SJApplication;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.plugin.SJPay;
import com.mirorix.sj.pluginimpl.SimpleDefaultSDK;
import com.mirorix.sj.pluginimpl.Testbean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private boolean logged(String msg) {
        // Matches by prefix, so log messages with more text after the callback's name still count.
        return ShadowLog.getLogsForTag("SJSDK").stream().anyMatch(l -> l.msg.startsWith(msg));
    }

    @Test
    public void appFromManifestReachesSdkAndLog() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof SJApplication);
        // SJSDK must hold the very Application object that Robolectric created from the manifest.
        assertSame(app, SJSDK.getInstance().getApplication());
        assertTrue(logged("onAppAttachBaseContext"));
        assertTrue(logged("onAppCreate"));
        app.onConfigurationChanged(new Configuration());
        assertTrue(logged("onAppConfigurationChanged"));
        app.onTerminate();
        assertTrue(logged("onTerminate"));
        // The log is cleared first, so an entry from before onTerminate cannot satisfy the next
        // check.
        ShadowLog.clear();
        // After onTerminate, a repeated onAppCreate is expected to log nothing.
        SJSDK.getInstance().onAppCreate(app);
        assertFalse("Log stops after destory", logged("onAppCreate"));
    }

    @Test
    public void initReportsToGameAndFallsBackToDefaultPay() throws Exception {
        SdkHarness game = new SdkHarness();
        assertEquals("init 1 init success", game.await("init"));
        assertEquals("初始化成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(10001, SJSDK.getInstance().getAppID());
        // The plug-in reports "pay" but not "alipay", which marks the fallback to the default
        // plug-in.
        assertTrue(SJPay.getInstance().isSupport("pay"));
        assertFalse(SJPay.getInstance().isSupport("alipay"));
    }

    @Test
    public void activityLifecycleReachesRegisteredCallback() throws Exception {
        new SdkHarness();
        SJSDK sdk = SJSDK.getInstance();
        // Every callback below is called once; the Testbean keeps one flag per callback, and all
        // of them must be set.
        sdk.onStart();
        sdk.onRestart();
        sdk.onResume();
        sdk.onPause();
        sdk.onStop();
        sdk.onDestroy();
        sdk.onNewIntent(new Intent());
        sdk.onSaveInstanceState(new Bundle());
        sdk.onConfigurationChanged(new Configuration());
        sdk.onBackPressed();
        sdk.onRequestPermissionResult(1, new String[0], new int[0]);
        Testbean bean = SimpleDefaultSDK.getInstance().getBean();
        assertTrue(bean.isOnStart() && bean.isOnRestart() && bean.isOnResume() && bean.isOnPause());
        assertTrue(bean.isOnStop() && bean.isOnDestroy() && bean.isOnNewIntent() && bean.isOnSaveInstanceState());
        assertTrue(bean.isOnConfigurationChanged() && bean.isOnBackPressed() && bean.isOnRequestPermissionResult());
    }
}
