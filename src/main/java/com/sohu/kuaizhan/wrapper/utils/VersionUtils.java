/*
 * Checks the server for a newer app version, offers a download, and installs the result when it
 * matches this app. checkVersion shows a dialog whose confirm button calls startDownload. That
 * method enqueues the APK with the system DownloadManager and registers an
 * ApkDownloadCompletedReceiver. When the receiver sees a successful download with its own id,
 * install launches the system installer, but only if the package name and signatures match the
 * installed app. shouldCheck limits checks to once per day and stores the time whenever it returns
 * true.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.model.Version;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;

import java.io.File;
import java.util.Arrays;

import retrofit2.Call;

public class VersionUtils {

    private static final String CHECK_SP= "check_time";
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    /**
     * A true result has already stored the current time, so the next allowed check is one day
     * after this call. With nothing stored, the default of 0 allows the first check.
     */
    public static boolean shouldCheck(Context context) {
        long now = System.currentTimeMillis();
        if (now - getCheckTime(context) > ONE_DAY) {
            setCheckTime(context);
            return true;
        }

        return false;
    }

    private static void setCheckTime(Context context) {
        SharedPreferencesUtils.putLong(context, CHECK_SP, System.currentTimeMillis());
    }

    private static long getCheckTime(Context context) {
        return SharedPreferencesUtils.getLong(context, CHECK_SP, 0L);
    }


    /**
     * The local Version carries only the installed version code, and needUpdate compares it with
     * the server's data. With manually set, an up-to-date result shows a toast naming the current
     * version; automatic checks stay silent.
     */
    public static void checkVersion(Activity activity, boolean manually) {

        String siteId = KZApplication.getInstance().getSiteId();
        Version v = new Version();
        v.versioncode = KZApplication.getInstance().getVersionCode();
        ApplicationService applicationService = FSApi.getHttpClient().getService(ApplicationService.class);
        Call<Version> call = applicationService.checkVersion(siteId);
        call.enqueue(new ResultCallback<Version>() {
            @Override
            public void onSuccess(Version data) {
                if (v.needUpdate(data)) {
                    DialogUtils.showDoubleButtonDialog(activity, null, "检测到新版本",  "立即下载", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload(activity, data.apkUrl);
                        }
                    }, null);
                } else {
                    if (manually)
                        ToastUtils.showMessage(activity, String.format("当前版本%s，已是最新版本", KZApplication.getInstance().getVersionName()));
                }
            }
        });
    }

    public static void startDownload(Context context, @NonNull String apkUrl) {

        String downloadFolderPath = Environment.DIRECTORY_DOWNLOADS;
        // The file name is the text after the last '/', so a URL ending in "/app.apk" saves as
        // "app.apk".
        final String downloadFilePath = apkUrl.substring(apkUrl.lastIndexOf('/') + 1);
        String downloadFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + downloadFolderPath;

        // apkFile is the path that install reads later. It is in the public Downloads folder, or
        // in the cache directory when that folder is missing and cannot be created.
        File apkFile;
        File existingDirectory = new File(downloadFolder);
        if (!existingDirectory.exists()) {
            if (existingDirectory.mkdirs()) {
                apkFile = new File(downloadFolder + "/" + downloadFilePath);
            } else {
                apkFile = new File(context.getCacheDir().getAbsolutePath() + "/" + downloadFilePath);
            }
        } else {
            apkFile = new File(downloadFolder + "/" + downloadFilePath);
        }

        // 开始下载，下载完成后由广播接收器安装
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(apkUrl));
        // The destination is the public Downloads directory with the same file name, which matches
        // apkFile when that folder exists or could be created.
        request.setDestinationInExternalPublicDir(downloadFolderPath, downloadFilePath);
        request.setTitle(KZApplication.getInstance().getAppname());
        request.setDescription(context.getString(R.string.download_notification_description));
        request.setMimeType("application/com.sohu.kuaizhan.download.apk");
        // The download is hidden from the Downloads UI, and the MIME type is set explicitly.
        request.setVisibleInDownloadsUi(false);
        DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManagerPro mDownloadManagerPro = new DownloadManagerPro(downloadManager);

        // The returned id ties the completion broadcast to this request. The receiver is
        // registered on the passed context and unregisters itself.
        long downloadId = downloadManager.enqueue(request);
        ApkDownloadCompletedReceiver receiver = new ApkDownloadCompletedReceiver(mDownloadManagerPro, downloadId, apkFile);
        context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * 安装软件
     *
     * @param file apk安装包路径
     */
    private static boolean install(Context context, @NonNull File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (!file.exists() || !file.isFile()) {
            return false;
        }
        if (!isSignedLikeThisApp(context, file)) {
            return false;
        }
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /**
     * Accepts the archive only if it parses, has at least one signature, has this app's package
     * name, and has a signature array equal to the installed app's, element by element and in
     * order. A NameNotFoundException gives false.
     */
    private static boolean isSignedLikeThisApp(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A one-shot receiver bound to a single download id and the file to install once that download
     * completes.
     */
    private static class ApkDownloadCompletedReceiver extends BroadcastReceiver {
        private DownloadManagerPro mDownloadManagerPro;
        private long mDownloadId;
        private File mApkFile;

        ApkDownloadCompletedReceiver(DownloadManagerPro downloadManagerPro, long downloadId, File apkFile) {
            mDownloadManagerPro = downloadManagerPro;
            mDownloadId = downloadId;
            mApkFile = apkFile;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is absent; broadcasts for other downloads do not match
            // and are ignored.
            long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (completeDownloadId == mDownloadId) {
                // Unregisters as soon as its own download completes, whatever the status, so a
                // failed download gets no further handling and the install result is not used.
                context.unregisterReceiver(this);
                //成功下载完了
                if (mDownloadManagerPro.getStatusById(mDownloadId) == DownloadManager.STATUS_SUCCESSFUL) {
                    install(context, mApkFile);
                }
            }
        }
    }
}
