/*
 * Handles a download-completion broadcast by opening the package installer for one specific
 * download. When the ApkInstallReceiver.isDownloadAPK flag is false and the broadcast carries a
 * positive id, that id is compared with the one stored earlier in SystemParams. On a match, the
 * file's path is saved under "downloadApk" and an install view intent is started.
 */
package zalribex.com.zk.kids.utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import zalribex.com.zk.kids.download.ApkInstallReceiver;
import zalribex.com.zk.kids.download.DownLoadUtils;
import zalribex.com.zk.kids.download.config.SystemParams;

public class DownloadManagerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ApkInstallReceiver.isDownloadAPK) {
            // The -1 default stands for a missing extra, and the check below also rejects zero.
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.d("---", "--大小-" + downloadApkId);
            if (downloadApkId > 0) {
                installApk(context, downloadApkId);
            }
        }
    }

    private void installApk(Context context, long downloadApkId) {
        // Other completed downloads are ignored, since only the id stored under the same
        // EXTRA_DOWNLOAD_ID key triggers installation.
        long downId = SystemParams.getInstance().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
        if (downloadApkId == downId) {
            DownLoadUtils downLoadUtils = DownLoadUtils.getInstance(context);
            Uri uri = Uri.parse(downLoadUtils.getDownloadPath(downloadApkId));
            SystemParams.getInstance().setString("downloadApk", uri.getPath());
            if (uri != null) {
                Intent handlerIntent = new Intent(Intent.ACTION_VIEW);
                // This APK MIME type lets the system route the view intent to the package
                // installer.
                handlerIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The new-task flag is needed because startActivity is called from a receiver's
                // context, not an activity.
                handlerIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(handlerIntent);
            } else {
                Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
