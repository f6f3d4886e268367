/*
 * Drives the default SDK's login flow under Robolectric through SdkHarness, which fills and
 * confirms the login dialog and records each listener callback as "kind code message". The tests
 * cover a successful login with its stored user data and floating view, a refused login, and an
 * account switch whose new login dialog is cancelled. They also cover the toast when login runs
 * without init and the toast for submitted role data. Each test first builds a harness, which
 * resets the pay singleton, registers a new Testbean and inits SJSDK.
 */
package com.mirorix.sj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;

import com.mirorix.sj.bean.SJUserExtraData;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.pluginimpl.SimpleDefaultSDK;
import com.mirorix.sj.pluginimpl.Testbean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Counts the attached windows whose view is an ImageView; after login the floating view should
     * be the only one.
     */
    private static long floatingViews() {
        return WindowManagerGlobal.getInstance().getWindowViews().stream().filter(v -> v instanceof ImageView).count();
    }

    @Test
    public void loginKeepsUserAndShowsFloatingViewUntilLogout() throws Exception {
        SdkHarness game = new SdkHarness();
        ShadowSettings.setCanDrawOverlays(true);
        game.login("alice", "secret");
        String result = game.await("login");
        // Code 3 marks success, and the rest of the message varies, so only the prefix is checked.
        assertTrue(result, result.startsWith("login 3 "));
        String userID = SJSDK.getInstance().getSjUserID();
        assertNotNull(userID);
        // The SDK user id is the SJ user id with an sj_ prefix; for example, 42 gives sj_42.
        assertEquals("sj_" + userID, SJSDK.getInstance().getSDKUserID());
        assertNotNull(SJSDK.getInstance().getSdkToken());
        assertEquals("alice", SJSDK.getInstance().getSjExtension());
        // The floating view can appear after the login callback, so the test idles until exactly
        // one exists.
        SdkHarness.idleUntil(() -> floatingViews() == 1);

        SimpleDefaultSDK.getInstance().logout();
        // Logout reports code 10 with an empty message, removes the floating view and clears the
        // SJ user id.
        assertEquals("logout 10 ", game.await("logout"));
        assertEquals(0, floatingViews());
        assertNull(SJSDK.getInstance().getSjUserID());
    }

    @Test
    public void refusedLoginGivesFour() throws Exception {
        SdkHarness game = new SdkHarness();
        game.login("bob", "");
        // An empty password is refused with code 4, and the message reports state 2.
        assertEquals("login 4 login fail ,state =2", game.await("login"));
        assertEquals(0, floatingViews());
    }

    @Test
    public void switchAccountLogsOutAndShowsLoginAgain() throws Exception {
        SdkHarness game = new SdkHarness();
        // The earlier dialog is kept so the test can tell that switchLogin opened a new one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        SimpleDefaultSDK.getInstance().switchLogin();
        assertEquals("logout 10 ", game.await("logout"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != before && dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the reopened login dialog reports code 5 to the game.
        assertEquals("login 5 取消登陆回调", game.await("login"));
    }

    @Test
    public void loginBeforeInitOnlyShowsTip() throws Exception {
        new SdkHarness();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        SimpleDefaultSDK.getInstance().setBean(new Testbean());
        // After setBean swaps in a fresh Testbean, login is expected to act as if init had not
        // run, showing only this toast and no new dialog.
        SimpleDefaultSDK.getInstance().login();
        assertEquals("初始化未成功，请检查是否初始化接口是否接入", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void submitExtraDataShowsItInToast() throws Exception {
        new SdkHarness();
        SJUserExtraData data = new SJUserExtraData();
        data.setRoleID("r1");
        data.setRoleName("hero");
        SimpleDefaultSDK.getInstance().submitExtraData(data);
        // The toast is the prefix followed by the data's toString, which must include
        // roleName=hero.
        assertEquals("提交数据内容：" + data, ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("roleName=hero"));
    }
}
