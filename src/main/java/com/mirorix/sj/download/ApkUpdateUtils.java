/*
 * Checks a server for a newer build of the host app, asks the user, downloads the APK through the
 * system download service and opens the package installer once the file is verified. A lazily
 * created singleton holds the Activity, ids and callback that init stores; init must run first,
 * because the dialogs, resources and package queries all dereference mActivity. checkUpdate posts
 * its answer from a worker thread to mHandler, whose prompt calls checkUpdateEnvironment and then
 * download. download resumes, installs or restarts a transfer using the download id persisted in
 * SpUtils. Download listeners send completion or failure back to mHandler, which offers
 * installation or kills the process, while updateStatistics separately reports a version-code
 * increase to the server.
 */
package com.mirorix.sj.download;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import com.mirorix.sj.download.provider.UpdateProvider;
import com.mirorix.sj.log.Log;
import com.mirorix.sj.utils.EncryptUtils;
import com.mirorix.sj.utils.ResourceHelper;
import com.mirorix.sj.utils.SJHttpUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each init call overwrites the shared fields, so the most recently passed Activity is the one
 * every later dialog and package lookup uses.
 */
public class ApkUpdateUtils {
    private static ApkUpdateUtils mInstance;
    private final String          TAG                    = ApkUpdateUtils.class.getSimpleName();
    /**
     * Message codes handled by mHandler; they are only compared for equality, not combined as bit
     * flags.
     */
    private final int SHOW_UPDATE_INFO          = 0x2;
    private final int SHOW_DOWNLOADED_INFO      = 0x4;
    private final int SHOW_DOWNLOAD_FAILED_INFO = 0x8;
    private UpdateCallback mUpdateCallback;
    /**
     * Written by checkUpdate on its worker thread and read later by checkUpdateEnvironment when
     * the user taps the update button.
     */
    private String mApkUrl         = null;
    private Activity mActivity       = null;
    /**
     * Replaced by every start or startContinue call; listeners update whichever dialog is current
     * when they fire.
     */
    private ProgressDialog mProgressDialog = null;
    private String mAppid            = null;
    private String mPchannel         = null;
    private String appName           = null;

    public static final String KEY_UPDATE_LOG_URL = "sj_sdk_update_log_url";
    public static final String KEY_UPDATE_URL     = "sj_sdk_update_url";
    /**
     * Holds the version code last handled by updateStatistics; the default "1" is read there as
     * "nothing stored yet".
     */
    private static final String KEY_OLD_APPVER     = "sj_old_appver";
    private static final String KEY_VSTR           = "sj_vstr";
    /**
     * Id of the last download enqueued by start, or -1 when none is stored; it lets download find
     * an earlier transfer after a restart.
     */
    private static final String KEY_DOWNLOAD_ID    = "sj_download_id";

    private ApkUpdateUtils() {
    }

    /**
     * Returns false when the system download provider is in any of the three disabled states, or
     * when its state cannot be read (the lookup throws for an unknown package); default and
     * enabled states return true.
     */
    private boolean canDownloadState() {
        try {
            int state = mActivity.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * When the provider is disabled, the user is sent to its settings page instead of a download
     * being started.
     */
    private void checkUpdateEnvironment() {
        if (!canDownloadState()) {
            showDownloadSetting();
        } else {
            download(mActivity, mApkUrl, appName);
        }
    }

    /**
     * Kills the current process at once, without finishing activities or running lifecycle
     * callbacks.
     */
    private void closeApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * True only when the archive has this app's package name and a strictly higher versionCode.
     * For example, installed 12 and archive 13 gives true, while 12 against 12 gives false; a null
     * archive (unparseable file) also gives false.
     */
    private boolean compare(PackageInfo apk, Context ctx) {
        if (apk == null) return false;
        String curPackageName = ctx.getPackageName();
        if (apk.packageName.equals(curPackageName)) {
            try {
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(curPackageName, 0);
                if (apk.versionCode > pi.versionCode) {
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Chooses what to do with the stored download id: a running transfer gets a progress dialog
     * again; a finished one is installed if newer; a failed one is started over. Any other status,
     * such as pending or paused, is removed and started over, and with no stored id a new download
     * starts directly.
     */
    private void download(final Context ctx, String url, String title) {
        long downloadId = SpUtils.getInstance(ctx).getLong(KEY_DOWNLOAD_ID, -1);
        if (downloadId != -1) {
            FileDownloadManager downloadManager = FileDownloadManager.getInstance(ctx);
            int state = downloadManager.getDownloadStatus(downloadId);
            if (state == DownloadManager.STATUS_RUNNING) {
                startContinue(ctx, downloadId);
            } else if (state == DownloadManager.STATUS_SUCCESSFUL) {
                String path = downloadManager.getDownloadPath(downloadId);
                Uri uri = downloadManager.getDownloadUri(downloadId);
                if (path != null) {
                    PackageInfo info = getApkInfo(ctx, path);
                    if (compare(info, ctx)) {
                        startInstall(ctx, path, uri);
                    } else {
                        // The finished file is not newer than the installed app, so its entry is
                        // removed from the download service before a fresh copy is fetched from
                        // url.
                        downloadManager.getmDownloadManager().remove(downloadId);
                        start(ctx, url, title);
                    }
                } else {
                    start(ctx, url, title);
                }
            } else if (state == DownloadManager.STATUS_FAILED) {
                start(ctx, url, title);
            } else {
                Log.d(TAG, "apk is already downloading");
                downloadManager.getmDownloadManager().remove(downloadId);
                start(ctx, url, title);
            }
        } else {
            start(ctx, url, title);
        }
    }

    /**
     * Resolves the "app_name" string resource by name; the result becomes the download title
     * passed to start.
     */
    private String getAppName(Context context) {
        int stringId = ResourceHelper.getStringId(context, "app_name");
        return getStringFromXML(stringId);
    }

    /**
     * Maps DownloadManager error constants onto four message resources; any code outside these
     * cases returns null.
     */
    private String getFailedReason(int code) {
        String reason = null;
        switch (code) {
            case DownloadManager.ERROR_UNKNOWN:
            case DownloadManager.ERROR_FILE_ERROR:
            case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
            case DownloadManager.ERROR_CANNOT_RESUME:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_unkown"));
                break;
            case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
            case DownloadManager.ERROR_HTTP_DATA_ERROR:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_network"));
                break;
            case DownloadManager.ERROR_INSUFFICIENT_SPACE:
            case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_file_already_exists"));
                break;
            case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                reason = getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_no_sdcard"));
                break;
            default:
                break;
        }
        return reason;
    }

    /**
     * Synchronized, so concurrent first callers share a single instance.
     */
    public static synchronized ApkUpdateUtils getInstance() {
        if (mInstance == null) {
            mInstance = new ApkUpdateUtils();
        }
        return mInstance;
    }

    private String getStringFromXML(int id) {
        return mActivity.getResources().getString(id);
    }

    /**
     * True when at least one activity resolves the intent with the default category, so
     * startActivity will not fail with ActivityNotFoundException.
     */
    private boolean intentAvailable(Intent intent) {
        final PackageManager packageManager = mActivity.getPackageManager();
        List<ResolveInfo> list = packageManager
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Accepts the archive only if it parses, carries this app's package name and has the same
     * signature set as the installed app; any exception makes it invalid.
     */
    private boolean isAPKFileValid(Context context, String apkfile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkginfo = pm.getPackageArchiveInfo(apkfile, PackageManager.GET_SIGNATURES);
            if (pkginfo == null || !context.getPackageName().equals(pkginfo.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return signaturesMatch(installed.signatures, pkginfo.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Compares as sets, so order and duplicates don't matter: {A} against {A} matches, {A} against
     * {A, B} does not; null or empty arrays never match.
     */
    private boolean signaturesMatch(Signature[] expected, Signature[] actual) {
        if (expected == null || actual == null || expected.length == 0 || actual.length == 0) {
            return false;
        }
        return new HashSet<>(Arrays.asList(expected)).equals(new HashSet<>(Arrays.asList(actual)));
    }

    private void setmUpdateCallback(UpdateCallback updateCallback) {
        mUpdateCallback = updateCallback;
    }

    /**
     * Opens the system app-details screen for the download provider so the user can enable it; if
     * no activity handles the intent, nothing happens.
     */
    private void showDownloadSetting() {
        String packageName = "com.android.providers.downloads";
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        if (intentAvailable(intent)) {
            mActivity.startActivity(intent);
        }
    }

    /**
     * Shows a non-cancellable 0–100 progress dialog, enqueues the download and persists the
     * returned id so a later download call can resume or reuse it.
     */
    private void start(Context context, String url, String name) {
        mProgressDialog = createNormalProgressDialog(getStringFromXML(ResourceHelper.getStringId(context, "sj_update_title")), getStringFromXML(ResourceHelper.getStringId(context, "sj_update_download_progress")), 100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.show();
        long downloadId = FileDownloadManager.getInstance(context).startDownload(url, name, "install after downloaded", new DownloadManagerListner() {
            @Override
            public void onListner(DownloadInfo downloadInfo) {
                int state = downloadInfo.getStatus();
                mProgressDialog.setProgress(downloadInfo.getDownloadPercent());
                // Completion or failure closes the dialog and sends the matching message. The
                // dialog stays open, and cannot be cancelled, for every other state.
                if (state == DownloadManager.STATUS_SUCCESSFUL || state == DownloadManager.STATUS_FAILED) {
                    mProgressDialog.dismiss();
                    Message message = new Message();
                    message.what = state == DownloadManager.STATUS_SUCCESSFUL ? SHOW_DOWNLOADED_INFO : SHOW_DOWNLOAD_FAILED_INFO;
                    message.obj = downloadInfo;
                    mHandler.sendMessage(message);
                }
            }
        });
        // Saved after enqueueing, replacing any earlier id, including a failed download that was
        // not removed.
        SpUtils.getInstance(context).putLong(KEY_DOWNLOAD_ID, downloadId);
        Log.d(TAG, "apk start download " + downloadId);
    }

    /**
     * Resumes the progress display for a running transfer, starting from the bytes already
     * received.
     */
    private void startContinue(Context context, long downloadId) {
        FileDownloadManager downloadManager = FileDownloadManager.getInstance(context);
        int curSize = downloadManager.getDownloadCurSize(downloadId);
        int allSize = downloadManager.getDownloadAllSize(downloadId);
        mProgressDialog = createNormalProgressDialog(getStringFromXML(ResourceHelper.getStringId(context, "sj_update_title")), getStringFromXML(ResourceHelper.getStringId(context, "sj_update_download_progress")), 100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Uses a long product to avoid int overflow: 30,000,000 of 120,000,000 bytes gives
        // 3,000,000,000 / 120,000,000 = 25. An unknown or zero total gives 0.
        mProgressDialog.setProgress(allSize > 0 ? (int) (curSize * 100L / allSize) : 0);
        mProgressDialog.show();
        // Same completion handling as start; the id is already persisted, so it is not stored
        // again.
        FileDownloadManager.getInstance(context).startContinueDownload(downloadId, new DownloadManagerListner() {
            @Override
            public void onListner(DownloadInfo downloadInfo) {
                int state = downloadInfo.getStatus();
                mProgressDialog.setProgress(downloadInfo.getDownloadPercent());
                if (state == DownloadManager.STATUS_SUCCESSFUL || state == DownloadManager.STATUS_FAILED) {
                    mProgressDialog.dismiss();
                    Message message = new Message();
                    message.what = state == DownloadManager.STATUS_SUCCESSFUL ? SHOW_DOWNLOADED_INFO : SHOW_DOWNLOAD_FAILED_INFO;
                    message.obj = downloadInfo;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Runs on AsyncTask's shared executor and invokes mUpdateCallback on that worker thread: true
     * just before the prompt is posted, false on the other paths, including parse errors.
     */
    public void checkUpdate(final String url) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, String> params = new HashMap<>(4);
                params.put("appid", mAppid);
                params.put("pchannel", mPchannel);
                long timestamp = System.currentTimeMillis() / 1000;
                params.put("timestamp", timestamp + "");
                // Signature input is appid, pchannel and Unix seconds concatenated; appid "a1",
                // pchannel "c2" and timestamp 1000 give "a1c21000", which is MD5-hashed.
                String source = mAppid + mPchannel + timestamp;
                String sign = null;
                try {
                    // If hashing throws, sign stays null and the request is still sent with it.
                    sign = EncryptUtils.md5(source.getBytes("UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                params.put("sign", sign);
                String result = SJHttpUtils.httpPost(url, params);
                Log.i(TAG, "checkUpdate HttpResult:" + result);
                try {
                    // A null or non-JSON result, or a missing field, throws here or below and
                    // falls through to the final false callback.
                    JSONObject jo = new JSONObject(result);
                    int code = jo.getInt("state");
                    if (code == 1) {
                        // data is read as a string and parsed again, so it can arrive either as a
                        // nested object or as a JSON-encoded string.
                        String data = jo.getString("data");
                        JSONObject dataJo = new JSONObject(data);
                        int appVersion = dataJo.getInt("app_version");
                        String updateSwitch = dataJo.getString("update_switch");
                        mApkUrl = dataJo.getString("app_update_url");
                        String vstr = dataJo.getString("vstr");
                        int localAppCode = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;

                        boolean forceUpdate = false;
                        // update_switch "1" suppresses the prompt whatever the versions; "3" makes
                        // the prompt forced (no negative button); any other value gives an
                        // optional prompt.
                        switch (updateSwitch) {
                            case "1":
                                mUpdateCallback.onUpdateCallback(false);
                                return;
                            case "3":
                                forceUpdate = true;
                                break;
                        }
                        // Prompts only for a strictly higher server version: local 12 and server
                        // 13 prompts, local 13 and server 13 reports false.
                        if (localAppCode < appVersion) {
                            mUpdateCallback.onUpdateCallback(true);
                            // Saved so that updateStatistics can send it after the app has been
                            // upgraded.
                            SpUtils.getInstance(mActivity).putString(KEY_VSTR, vstr);
                            // The dialog can't be built on this worker thread, so the request goes
                            // to mHandler with the forced flag in its Bundle.
                            Message message = new Message();
                            message.what = SHOW_UPDATE_INFO;
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isForceUpdate", forceUpdate);
                            message.setData(bundle);
                            mHandler.sendMessage(message);
                        } else {
                            mUpdateCallback.onUpdateCallback(false);
                        }
                        return;
                    } else {
                        mUpdateCallback.onUpdateCallback(false);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mUpdateCallback.onUpdateCallback(false);
            }
        });
    }

    public AlertDialog createNormalAlertDialog(String title, String message) {
        AlertDialog.Builder tips = new AlertDialog.Builder(mActivity);
        tips.setTitle(title);
        tips.setMessage(message);
        tips.setCancelable(false);
        return tips.create();
    }

    /**
     * Back presses and outside touches are ignored; the caller must call show.
     */
    public ProgressDialog createNormalProgressDialog(String title, String content, int max) {
        Log.i(TAG, "createNormalProgressDialog  title:" + title + "  description:" + content + "   max:" + max);
        ProgressDialog tips = new ProgressDialog(mActivity);
        tips.setTitle(title);
        tips.setMessage(content);
        tips.setMax(max);
        tips.setProgress(0);
        tips.setCancelable(false);
        tips.setCanceledOnTouchOutside(false);
        return tips;
    }

    /**
     * Returns null when the file can't be parsed as an APK; compare treats null as not newer.
     */
    public PackageInfo getApkInfo(Context ctx, String archiveFilePath) {
        PackageManager pm = ctx.getPackageManager();
        return pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
    }

    public UpdateCallback getmUpdateCallback() {
        return mUpdateCallback;
    }

    /**
     * Created at field initialisation with no Looper argument, so it binds to the looper of the
     * thread that first calls getInstance; that thread needs a Looper, and all three dialogs are
     * built on it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // SHOW_UPDATE_INFO messages carry no obj, so downloadInfo is null in that case and
            // goes unused.
            final DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
            switch (msg.what) {
                case SHOW_UPDATE_INFO: {
                    Bundle bundle = msg.getData();
                    boolean isForceUpdate = bundle.getBoolean("isForceUpdate");
                    showUpdateInfo(isForceUpdate);
                    break;
                }
                case SHOW_DOWNLOADED_INFO: {
                    if (downloadInfo == null) {
                        Log.i(TAG, "DownloadInfo is null!   SHOW_DOWNLOADED_INFO");
                        return;
                    }
                    final AlertDialog tips = createNormalAlertDialog(getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_title")), getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_downloaded")));
                    tips.setButton(DialogInterface.BUTTON_POSITIVE, getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_alert_btn_install")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Path and URI are looked up again by download id when the button is
                            // tapped, rather than taken from downloadInfo.
                            String path = FileDownloadManager.getInstance(mActivity).getDownloadPath(downloadInfo.getDmID());
                            Uri apkUri = FileDownloadManager.getInstance(mActivity).getDownloadUri(downloadInfo.getDmID());
                            // startInstall checks the file further; a null path only shows a
                            // toast.
                            if (path != null) {
                                startInstall(mActivity, path, apkUri);
                            } else {
                                Toast.makeText(mActivity, getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_error_install_failed")), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    tips.show();
                    break;
                }
                case SHOW_DOWNLOAD_FAILED_INFO: {
                    if (downloadInfo == null) {
                        Log.i(TAG, "DownloadInfo is null!   SHOW_DOWNLOAD_FAILED_INFO");
                        return;
                    }
                    // The message is the reason text followed by the close-app notice, and the
                    // single button kills the process.
                    String reason = getFailedReason(downloadInfo.getErrorCode());
                    AlertDialog tips = createNormalAlertDialog(getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_title")), reason + getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_notice_close_app")));
                    tips.setButton(DialogInterface.BUTTON_POSITIVE, getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_enter")), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ApkUpdateUtils.this.closeApp();
                        }
                    });
                    tips.show();
                    break;
                }
            }
        }
    };

    /**
     * Must run before any other call: getAppName already reads resources through mActivity. Every
     * call replaces all the stored state.
     */
    public void init(Activity activity, String appid, String pchannel, UpdateCallback callback) {
        this.mActivity = activity;
        this.appName = getAppName(mActivity);
        this.mAppid = appid;
        this.mPchannel = pchannel;
        setmUpdateCallback(callback);
    }

    /**
     * The positive button checks the download provider and downloads; the negative button, present
     * only when not forced, kills the process, so a forced prompt offers only the update.
     */
    public void showUpdateInfo(final boolean isForceUpdate) {
        AlertDialog tips = createNormalAlertDialog(getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_title")), getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_msg")));

        tips.setCancelable(false);
        tips.setCanceledOnTouchOutside(false);

        tips.setButton(DialogInterface.BUTTON_POSITIVE, getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_update_alert_btn_update")), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkUpdateEnvironment();
            }
        });

        if (!isForceUpdate) {
            tips.setButton(DialogInterface.BUTTON_NEGATIVE, getStringFromXML(ResourceHelper.getStringId(mActivity, "sj_cancle")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeApp();
                }
            });
        }
        tips.show();
    }

    public void startInstall(Context context, String path, Uri apkUri) {
        if (path.startsWith("file://")) {
            path = path.replace("file://", "");
        }
        File file = new File(path);
        Log.d(TAG, "apkFile:" + file.exists());
        // A missing file or a failed package or signature check only logs; the user gets no
        // message.
        if (!file.exists() || !isAPKFileValid(context, path)) {
            Log.d(TAG, "The APK file is not exists or is invalide!");
        } else {
            final Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                Uri uriForFile = UpdateProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".SjUpdateProvider", file);
                intent = new Intent(Intent.ACTION_VIEW);
                // setFlags replaces any existing flags, and the next line adds the read-permission
                // grant on top.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
            }
            context.startActivity(intent);
        }
    }

    /**
     * Compares the current version code with the stored one and, when it increased, posts both to
     * url and stores the current code. For example, stored "12" and current "13" have equal
     * lengths and compare as 1, so it reports with last_version "12" and stores "13".
     */
    public void updateStatistics(final String url) {
        final SpUtils sp = SpUtils.getInstance(mActivity);
        String oldVerStr = sp.getString(KEY_OLD_APPVER, "1");
        try {
            String curVerStr = String.valueOf(mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode);
            // On first run the default "1" is replaced at once, but the comparison below still
            // uses "1": current "12" against "1" gives a length difference of 1, so the first run
            // reports with last_version "1" unless the current code is itself "1".
            if(oldVerStr.equals("1")){
                SpUtils.getInstance(mActivity).putString(KEY_OLD_APPVER, curVerStr);
            }
            final String localAppVersion = curVerStr;
            final String lastAppVer = oldVerStr;
            // version codes are digit strings: the longer one is the higher version
            int result = curVerStr.length() != oldVerStr.length()
                    ? curVerStr.length() - oldVerStr.length()
                    : curVerStr.compareToIgnoreCase(oldVerStr);
            Log.i(TAG, "updateStatistics  localAppVersion:" + localAppVersion + "    lastAppVer:" + lastAppVer);
            // Equal or lower versions return before anything else is stored, so after a downgrade
            // the higher stored code stays.
            if (result <= 0) return;
            // The request runs in the background and its response is only logged.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    long timestamp = System.currentTimeMillis() / 1000;
                    String source = mAppid + mPchannel + timestamp;
                    String sign = null;
                    try {
                        sign = EncryptUtils.md5(source.getBytes("UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // vstr is the value checkUpdate saved, or "" if no update prompt has stored
                    // one.
                    String vstr = sp.getString(KEY_VSTR, "");
                    Map<String, String> params = new HashMap<>(7);
                    params.put("appid", mAppid);
                    params.put("pchannel", mPchannel);
                    params.put("timestamp", timestamp + "");
                    params.put("sign", sign);
                    params.put("app_version", localAppVersion);
                    params.put("last_version", lastAppVer);
                    params.put("vstr", vstr);

                    String response = SJHttpUtils.httpPost(url, params);
                    Log.i(TAG, "updateStatistics:" + response);
                }
            });
            // Stored as soon as the request is scheduled, before it completes, so a failed report
            // is not retried for this version.
            sp.putString(KEY_OLD_APPVER, localAppVersion);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
