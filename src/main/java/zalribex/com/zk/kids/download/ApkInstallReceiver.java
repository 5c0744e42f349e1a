/*
 * Listens for download-complete broadcasts. When the finished download is the one whose id is
 * stored in SystemParams, it saves the local path and opens the file with the package installer;
 * other downloads are ignored.
 */
package zalribex.com.zk.kids.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import zalribex.com.zk.kids.download.config.SystemParams;

/**
 * 类描述：安装APK   结束
 */
public class ApkInstallReceiver extends BroadcastReceiver {
	/** false while the old firmware screen downloads a firmware zip through the same manager */
	public static boolean isDownloadAPK = true;

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
			long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			Log.d("---","--大小-"+downloadApkId);
			// Non-positive ids are skipped, including the -1 default used when the extra is
			// missing.
			if (downloadApkId > 0) {
				installApk(context, downloadApkId);
			}
		}
	}

	private void installApk(Context context, long downloadApkId) {
		// The stored id defaults to -1, which never equals a positive download id, so nothing is
		// installed until an id has been saved.
		long myDwonloadID = SystemParams.getInstance().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		if (downloadApkId == myDwonloadID) {
			DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri downloadFileUri = dManager.getUriForDownloadedFile(downloadApkId);

			// getUriForDownloadedFile gives null when the download did not succeed, which leads to
			// the failure toast.
			if (downloadFileUri != null) {
				SystemParams.getInstance().setString("downloadApk", downloadFileUri.getPath());
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
				// A receiver's context is not an Activity, so the new-task flag is needed to start
				// the installer from it.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(install);
			} else {
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
