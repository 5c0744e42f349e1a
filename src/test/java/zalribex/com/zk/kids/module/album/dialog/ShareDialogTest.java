/*
 * Drives ShareDialog under Robolectric on a bare Activity. Each test writes an empty media file to
 * the cache dir, wraps its path in ShareData and shows the dialog, then taps rows by view id.
 * Which share targets go ahead depends on the packages registered with the shadow PackageManager
 * through install. Results are read back from the shadow application's started-activity queue and
 * from the latest Toast.
 */
package zalribex.com.zk.kids.module.album.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.iwf.photopicker.ShareData;
import zalribex.com.zk.kids.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing an image or a video through the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private Application app;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Makes a package look installed to the shadow PackageManager. Only the package name is set,
     * on both the PackageInfo and its nested ApplicationInfo.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private ShareDialog open(ShareData.SHARETYPE type) throws IOException {
        // The file has to exist before it is shared, and its extension follows the type: video
        // gives clip.mp4, anything else scan.jpg. It stays empty because only its path is handed
        // on.
        File file = new File(app.getCacheDir(), type == ShareData.SHARETYPE.video ? "clip.mp4" : "scan.jpg");
        new FileOutputStream(file).close();
        ShareData data = new ShareData();
        data.ShareType = type;
        data.imagePath = file.getPath();
        // Both path fields point at the same file, so the test holds whichever field the dialog
        // reads for the given type.
        data.FilePath = file.getPath();
        ShareDialog dialog = new ShareDialog(activity, R.style.Dialog);
        dialog.setShareData(data);
        dialog.show();
        return dialog;
    }

    @Test
    public void sharingAnImageHandsItToTheSendChooser() throws IOException {
        install("com.facebook.katana");
        ShareDialog dialog = open(ShareData.SHARETYPE.image);

        dialog.findViewById(R.id.share_facebook).performClick();
        assertFalse(dialog.isShowing());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The main looper is idled before the toast is read, so anything the dialog posted has run
        // by then.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.ssdk_oks_share_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingAppOrAVideoToWeChatIsRefusedAndCancelClosesTheSheet() throws IOException {
        install("com.tencent.mm");
        ShareDialog dialog = open(ShareData.SHARETYPE.video);

        // No package is installed for this row, so the tap only toasts the not-installed text.
        dialog.findViewById(R.id.share_whatsapp).performClick();
        assertEquals(app.getString(R.string.app_common_no_install), ShadowToast.getTextOfLatestToast());
        // This row's package is installed, yet a video is refused with its own message. The dialog
        // stays open after both refusals.
        dialog.findViewById(R.id.share_wechat).performClick();
        assertEquals(app.getString(R.string.app_photo_page_wechat_cannot_share_video), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.exit).performClick();
        assertFalse(dialog.isShowing());
        // Neither refusal nor the exit row started an activity, so nothing is queued.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
