package zalribex.com.zk.kids.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import zalribex.com.zk.kids.download.config.SystemParams;
import zalribex.com.zk.kids.utils.AppInfoUtils;

/**
 * 类描述：用系统 DownloadManager 下载安装包; the download id is kept in SystemParams under
 * DownloadManager.EXTRA_DOWNLOAD_ID, and ApkInstallReceiver installs the finished file.
 */
public class DownloadApk {

    private static DownloadReceiver sReceiver;

    /**
     * 下载安装包
     *
     * @param url     安装包地址
     * @param title   通知栏标题
     * @param appName 保存的文件名（不含 .apk）
     */
    public static void downloadApk(Context context, String url, String title, String appName) {
        DownloadManager downloadManager = DownLoadUtils.getInstance(context).getDownloadManager();
        // an earlier download of the package is dropped, so only the newest one is installed
        long oldId = SystemParams.getInstance().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (oldId > 0) {
            downloadManager.remove(oldId);
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(appName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, appName + ".apk");
        long downloadId = downloadManager.enqueue(request);
        SystemParams.getInstance().setLong(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
    }

    /**
     * 注册下载结束的监听
     */
    public static void registerBroadcast(Context context) {
        unregisterBroadcast(context);
        sReceiver = new DownloadReceiver();
        context.getApplicationContext().registerReceiver(sReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public static void unregisterBroadcast(Context context) {
        if (sReceiver != null) {
            context.getApplicationContext().unregisterReceiver(sReceiver);
            sReceiver = null;
        }
    }

    /**
     * 删除已经安装过的安装包: the file ApkInstallReceiver recorded is deleted once the installed
     * version has reached the one it holds.
     */
    public static void removeFile(Context context) {
        String path = SystemParams.getInstance().getString("downloadApk", null);
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            SystemParams.getInstance().setString("downloadApk", null);
            return;
        }
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null || info.versionCode <= AppInfoUtils.getLocalVersion(context)) {
            file.delete();
            SystemParams.getInstance().setString("downloadApk", null);
        }
    }
}
