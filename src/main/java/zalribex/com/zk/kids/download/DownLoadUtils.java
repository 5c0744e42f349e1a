/*
 * Wraps the system DownloadManager for one Context. Each getInstance call builds a new wrapper
 * that holds the application context and the download service, so instances share no state.
 * canDownload reports whether the download provider package has been disabled, and
 * skipToDownloadManager opens that package's settings so the user can turn it back on.
 * getDownloadPath and getDownloadStatus each query a single download id, read the first row and
 * close the cursor before returning.
 */
package zalribex.com.zk.kids.download;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;

/**
 * 类描述：系统下载管理器（DownloadManager）相关工具
 */
public class DownLoadUtils {

    /** 系统下载管理器所在的包 */
    private static final String DOWNLOAD_PROVIDER = "com.android.providers.downloads";

    private final Context mContext;
    private final DownloadManager mDownloadManager;

    private DownLoadUtils(Context context) {
        mContext = context.getApplicationContext();
        // This can be null when the service is unavailable; canDownload treats null as "cannot
        // download".
        mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static DownLoadUtils getInstance(Context context) {
        // No caching: every call creates a fresh wrapper around the same system service.
        return new DownLoadUtils(context);
    }

    public DownloadManager getDownloadManager() {
        return mDownloadManager;
    }

    /**
     * 下载管理器是否可用: the user may have disabled the download provider in the system settings.
     */
    public boolean canDownload() {
        if (mDownloadManager == null) {
            return false;
        }
        int state;
        try {
            // getApplicationEnabledSetting throws IllegalArgumentException when no package of that
            // name exists, which the catch below handles.
            state = mContext.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_PROVIDER);
        } catch (IllegalArgumentException e) {
            // the provider is not a separate package on this device
            return true;
        }
        // COMPONENT_ENABLED_STATE_DEFAULT and COMPONENT_ENABLED_STATE_ENABLED both count as
        // usable; only the three disabled states return false.
        return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
    }

    /**
     * 跳转到下载管理器的应用详情，让用户重新启用它
     */
    public void skipToDownloadManager() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + DOWNLOAD_PROVIDER));
        // Starting an activity from a non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Fallback used when no screen handles the app-details intent: the full list of
            // installed apps, where the user can find the provider.
            Intent all = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            all.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(all);
        }
    }

    /**
     * 下载文件的本地地址，null when the download is unknown or has no file yet
     */
    public String getDownloadPath(long downloadId) {
        // Filtering by one id yields at most one row, or none if the id is unknown or was removed.
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                // COLUMN_LOCAL_URI holds a URI string, not a bare file path, and can be null while
                // the file does not exist yet.
                return cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            }
            return null;
        } finally {
            // The finally block closes the cursor on every path, including the return inside the
            // try.
            cursor.close();
        }
    }

    /**
     * 下载状态（DownloadManager.STATUS_*），-1 when the download is unknown
     */
    public int getDownloadStatus(long downloadId) {
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor == null) {
            return -1;
        }
        try {
            if (cursor.moveToFirst()) {
                // STATUS_* values are the distinct flags 1, 2, 4, 8 and 16, so -1 cannot be
                // confused with a real status.
                return cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
            return -1;
        } finally {
            cursor.close();
        }
    }
}
