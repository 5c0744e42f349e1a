package zalribex.com.zk.kids.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import zalribex.com.zk.kids.download.config.SystemParams;

/**
 * 类描述：监听安装包下载结束 (registered while a screen is open). A failed download of the app's
 * package is removed from the download manager, so its partial file does not stay behind; a
 * finished one is installed by ApkInstallReceiver.
 */
public class DownloadReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            return;
        }
        long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        if (downloadId <= 0 || downloadId != SystemParams.getInstance().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
            return;
        }
        DownLoadUtils downLoadUtils = DownLoadUtils.getInstance(context);
        int status = downLoadUtils.getDownloadStatus(downloadId);
        Log.d(TAG, "download " + downloadId + " status " + status);
        if (status == DownloadManager.STATUS_FAILED) {
            downLoadUtils.getDownloadManager().remove(downloadId);
        }
    }
}
