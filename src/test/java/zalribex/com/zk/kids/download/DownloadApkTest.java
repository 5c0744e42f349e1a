/*
 * Exercises app self-update against a CloudServer stub. The cloud is given a newer app version,
 * and its download address is fetched through the Bravolor SDK. DownloadApk.downloadApk then
 * enqueues that address with DownloadManager and stores the download id in SystemParams. A
 * DOWNLOAD_COMPLETE broadcast for that id either starts the package installer or, on failure,
 * drops the download and shows a toast; completion is simulated by sending the broadcast and
 * idling the main looper. A third test installs a disabled downloads provider package to check
 * that DownLoadUtils refuses to download and opens that package's settings page.
 */
package zalribex.com.zk.kids.download;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.alibaba.fastjson.JSON;
import com.bravolor.sdk.entity.AppInfo;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.manager.BravolorCloudManager;
import com.bravolor.sdk.manager.BravolorOssManager;
import com.bravolor.sdk.common.RequestResultInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.download.config.SystemParams;
import zalribex.com.zk.kids.utils.AppInfoUtils;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App self-update: the package the cloud names is fetched by DownloadManager and installed. */
@RunWith(RobolectricTestRunner.class)
public class DownloadApkTest {

    /**
     * Stub cloud server returned by AccountScreenSupport.setUp and queried by publishedApkUrl.
     */
    private CloudServer server;
    private Application app;
    private DownloadManager downloads;

    @Before
    public void setUp() {
        // setUp hands back the stub server whose url and setApp the tests use.
        server = AccountScreenSupport.setUp(Application.class);
        app = RuntimeEnvironment.getApplication();
        downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // a device numbers downloads from 1, the shadow from 0: another download takes that one
        downloads.enqueue(new DownloadManager.Request(Uri.parse(server.url() + "/files/other.bin")));
    }

    /** The published package's address, as the home screen gets it before prompting. */
    private String publishedApkUrl() {
        // Version code 99 is set above the local version, which the assertion below checks, so the
        // reply counts as an update.
        server.setApp(AppInfoUtils.getAppProcessName(app), 99, "9.9", "fixes", "apk".getBytes(StandardCharsets.UTF_8));
        // One-element array so the anonymous callback can store the reply, and until polls it
        // because the answer arrives later.
        final RespMsg[] reply = new RespMsg[1];
        BravolorCloudManager.getInstance().queryAppInfo(AppInfoUtils.getAppProcessName(app), new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg respMsg) {
                reply[0] = respMsg;
            }

            @Override
            public void onFailure(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        AccountScreenSupport.until(() -> reply[0] != null);
        // The reply's data is parsed as JSON into AppInfo, and its getDownAppUrl object name is
        // turned into a full URL by the OSS manager.
        AppInfo appInfo = JSON.parseObject(reply[0].getData(), AppInfo.class);
        assertTrue(AppInfoUtils.getLocalVersion(app) < appInfo.getVersionCode());
        return BravolorOssManager.getInstance().getUrlByObjectName(appInfo.getDownAppUrl());
    }

    /**
     * Sends the completion broadcast for the given id and runs the main looper, so receivers have
     * handled it before the caller asserts.
     */
    private void complete(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePublishedPackageIsDownloadedAndItsInstallStarted() {
        String url = publishedApkUrl();
        assertTrue(DownLoadUtils.getInstance(app).canDownload());
        DownloadApk.downloadApk(app, url, "Update", "Kids Scanner");

        // -1 is returned if downloadApk stored no id, and getRequest would then find no request.
        long id = SystemParams.getInstance().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The request keeps the URL unchanged and is typed as an Android package archive.
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals("application/vnd.android.package-archive", shadowOf(request).getMimeType());

        // another app's download finishing starts nothing
        complete(id + 100);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Only once the shadow marks the request successful does completion for the same id lead
        // to an install.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(id);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install data is the URI DownloadManager gives for the finished file.
        // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the application context
        // rather than an activity.
        assertEquals(downloads.getUriForDownloadedFile(id), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aFailedDownloadIsDroppedAndNothingInstalled() {
        // This test registers the receiver itself and unregisters it in finally, so it does not
        // outlive the test.
        DownloadApk.registerBroadcast(app);
        try {
            DownloadApk.downloadApk(app, publishedApkUrl(), "Update", "Kids Scanner");
            long id = SystemParams.getInstance().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);

            complete(id);
            assertNull(shadowOf(app).getNextStartedActivity());
            // The toast text is matched exactly as the app writes it.
            assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
            // A null request shows the failed download was removed from DownloadManager.
            assertNull(shadowOf(downloads).getRequest(id));
        } finally {
            DownloadApk.unregisterBroadcast(app);
        }
    }

    @Test
    public void aDisabledDownloadManagerSendsTheUserToItsSettings() {
        // A PackageInfo for the system downloads provider is installed into the shadow package
        // manager and then marked disabled by the user.
        PackageInfo provider = new PackageInfo();
        provider.packageName = "com.android.providers.downloads";
        provider.applicationInfo = new ApplicationInfo();
        provider.applicationInfo.packageName = provider.packageName;
        shadowOf(app.getPackageManager()).installPackage(provider);
        app.getPackageManager().setApplicationEnabledSetting(provider.packageName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);

        DownLoadUtils utils = DownLoadUtils.getInstance(app);
        assertFalse(utils.canDownload());
        utils.skipToDownloadManager();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent points at the provider package through a package: URI.
        assertEquals("package:com.android.providers.downloads", settings.getDataString());
    }
}
