/*
 * Tests ApkUpdateUtils against the SDK server that SdkHarness starts. It covers the version check
 * and its dialog, the download through Android's DownloadManager with its progress and outcome
 * dialogs, and the upgrade statistics report. setUp installs the system download provider package
 * and inits ApkUpdateUtils with the app id, the channel and a callback that records each check
 * result. restoreServer puts back the server's app_version and update_switch after each test.
 * Downloads are driven by setting the status and sizes of the shadow request and then advancing
 * the main looper's clock.
 */
package com.mirorix.sj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.mirorix.sj.download.ApkUpdateUtils;
import com.mirorix.sj.download.provider.UpdateProvider;
import com.mirorix.sj.platform.SJSDK;
import com.mirorix.sj.utils.ResourceHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import stubs.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Holds one entry per checkUpdate result, true when an update dialog is offered.
     */
    private final List<Boolean> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Holds the server's app_version and update_switch from before the test, in that order, for
     * restoreServer.
     */
    private String[] serverVersion;
    private SdkHarness game;

    @Before
    public void setUp() throws Exception {
        game = new SdkHarness();
        serverVersion = new String[] {SdkServer.data.getProperty("app_version"), SdkServer.data.getProperty("update_switch")};
        // the system's download provider, which DownloadManager needs
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        shadowOf(game.activity.getPackageManager()).installPackage(provider);
        SJSDK sdk = SJSDK.getInstance();
        // The method reference adds each check result to callbacks, which check compares with a
        // single expected value.
        ApkUpdateUtils.getInstance().init(game.activity, sdk.getAppID() + "", sdk.getPChannel(), callbacks::add);
    }

    @After
    public void restoreServer() {
        SdkServer.data.setProperty("app_version", serverVersion[0]);
        SdkServer.data.setProperty("update_switch", serverVersion[1]);
    }

    /** the update dialog that the check shows, or null */
    private AlertDialog check(String appVersion, String updateSwitch, boolean expected) {
        SdkServer.data.setProperty("app_version", appVersion);
        SdkServer.data.setProperty("update_switch", updateSwitch);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Clearing before the check leaves only this call's result to compare.
        callbacks.clear();
        ApkUpdateUtils.getInstance().checkUpdate(SdkHarness.serverUrl() + "/update/check");
        // Waits for the callback and, when a dialog is expected, for a new dialog too, since the
        // two need not arrive together.
        SdkHarness.idleUntil(() -> !callbacks.isEmpty() && (!expected || ShadowAlertDialog.getLatestAlertDialog() != before));
        // Comparing against a one-element list also fails when the callback runs more than once.
        assertEquals(List.of(expected), callbacks);
        return expected ? ShadowAlertDialog.getLatestAlertDialog() : null;
    }

    @Test
    public void checkUpdateOffersOnlyNewerVersions() {
        // With switch 2, the offered dialog keeps its negative button visible; with switch 3, the
        // button is hidden.
        assertEquals(View.VISIBLE, check("2", "2", true).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertEquals(View.GONE, check("2", "3", true).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // Switch 1, or a server version of 1, gives a false result and no new dialog, which the
        // unchanged latest dialog confirms.
        check("2", "1", false);
        check("1", "2", false);
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) game.activity.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    /** presses update in the update dialog and returns the download's id */
    private long pressUpdate() {
        check("2", "2", true).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the click's work run before the stored download id is read; -1 means no id
        // was stored.
        shadowOf(Looper.getMainLooper()).idle();
        return game.activity.getSharedPreferences("sj_update", Context.MODE_PRIVATE).getLong("sj_download_id", -1);
    }

    private String text(String name) {
        return game.activity.getString(ResourceHelper.getStringId(game.activity, name));
    }

    @Test
    public void finishedDownloadOffersInstallAndInvalidFileStartsNoInstaller() throws Exception {
        long id = pressUpdate();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(id));
        // Three bytes are written at the request's destination as the downloaded file.
        File apk = new File(request.getDestination().getPath());
        apk.getParentFile().mkdirs();
        Files.write(apk.toPath(), new byte[] {1, 2, 3});
        // Equal total and received sizes together with STATUS_SUCCESSFUL mark the download
        // complete.
        request.setTotalSize(300);
        request.setBytesSoFar(300);
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Advancing the clock by one second lets delayed status checks on the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("sj_update_downloaded"), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Three bytes are no valid apk, so pressing install must start no activity.
        assertNull(shadowOf(game.activity).getNextStartedActivity());
        // what the installer would read through the provider
        Uri served = UpdateProvider.getUriForFile(game.activity, game.activity.getPackageName() + ".SjUpdateProvider", apk);
        // The authority is the package name plus .SjUpdateProvider, and reading through it must
        // return exactly the written bytes.
        assertArrayEquals(new byte[] {1, 2, 3}, game.activity.getContentResolver().openInputStream(served).readAllBytes());
    }

    @Test
    public void failedDownloadClosesProgressAndShowsFailedDialog() {
        long id = pressUpdate();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // Only the status changes; the failure dialog's message must end with the
        // sj_update_notice_close_app text.
        shadowOf(downloads().getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed.isShowing());
        assertTrue(shadowOf(failed).getMessage().toString().endsWith(text("sj_update_notice_close_app")));
    }

    @Test
    public void runningDownloadIsContinuedWithItsProgress() {
        DownloadManager manager = (DownloadManager) game.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // A running download whose id is already stored in sj_update must be resumed by
        // pressUpdate rather than enqueued again.
        long id = manager.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/game.apk"))
                .setDestinationInExternalFilesDir(game.activity, Environment.DIRECTORY_DOWNLOADS, "game.apk"));
        ShadowDownloadManager.ShadowRequest running = shadowOf(downloads().getRequest(id));
        running.setStatus(DownloadManager.STATUS_RUNNING);
        running.setTotalSize(100_000_000);
        // 50,000,000 of 100,000,000 bytes is 50 percent, the value the progress dialog must show.
        running.setBytesSoFar(50_000_000);
        game.activity.getSharedPreferences("sj_update", Context.MODE_PRIVATE).edit().putLong("sj_download_id", id).commit();
        assertEquals(id, pressUpdate());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(50, progress.getProgress());
        // A request count of 1 proves that no second download was enqueued.
        assertEquals(1, downloads().getRequestCount());
    }

    @Test
    public void updateStatisticsReportsAnUpgradeOnce() throws Exception {
        // The installed versionCode becomes 2, and the report must carry it as app_version with 1
        // as last_version.
        shadowOf(game.activity.getPackageManager()).getInternalMutablePackageInfo(game.activity.getPackageName()).versionCode = 2;
        int before = SdkServer.statistics.size();
        String url = SdkHarness.serverUrl() + "/update/statistics";
        ApkUpdateUtils.getInstance().updateStatistics(url);
        // The server stores each statistics request, so the test waits for exactly one more entry.
        SdkHarness.idleUntil(() -> SdkServer.statistics.size() == before + 1);
        Map<String, String> report = SdkServer.statistics.get(before);
        assertEquals("2", report.get("app_version"));
        assertEquals("1", report.get("last_version"));
        ApkUpdateUtils.getInstance().updateStatistics(url);
        // A second call with the same version must send nothing; the 300 ms pause gives any stray
        // request time to arrive.
        Thread.sleep(300);
        assertEquals(before + 1, SdkServer.statistics.size());
    }
}
