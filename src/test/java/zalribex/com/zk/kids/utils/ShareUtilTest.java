/*
 * Shares an image through ShareUtil and checks what reaches Android: the chooser intent wrapping
 * an ACTION_SEND, and the toast that follows once the share reports back on the main looper. The
 * helper builds image share data for a target type and file path with fixed text. The success case
 * first writes a small file into the cache dir. The failure case points at a file never created,
 * and expects no toast for the WeChat type but a failure toast for QQ.
 */
package zalribex.com.zk.kids.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

import me.iwf.photopicker.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import zalribex.com.zk.kids.R;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

    private static ShareData image(ShareData.TYPE type, String path) {
        ShareData data = new ShareData();
        data.type = type;
        data.ShareType = ShareData.SHARETYPE.image;
        data.imagePath = path;
        data.text = "our baby";
        return data;
    }

    @Test
    public void imageShareHandsTheFileToTheChooserAndReportsSuccess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        // The bytes are never read back by any check here; the file only has to exist.
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        out.close();

        ShareUtil.share(image(ShareData.TYPE.qq, photo.getAbsolutePath()), app);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent itself travels inside the chooser as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // Only the presence of the stream extra is checked, not the form of its URI.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        // QQ gets the text and, for images, the title URL; the title is the app name.
        assertEquals("our baby\nhttp://www.sharesdk.cn", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));

        // The outcome is posted to the main looper, so it must be idled before any toast can be
        // seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.ssdk_oks_share_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedShareToastsExceptForWechat() {
        Application app = RuntimeEnvironment.getApplication();
        String missing = new File(app.getCacheDir(), "gone.jpg").getAbsolutePath();

        ShareUtil.share(image(ShareData.TYPE.weixin, missing), app);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing was started, since the missing file stops the share before the chooser.
        assertNull(shadowOf(app).getNextStartedActivity());
        // getLatestToast stays null: the WeChat failure shows no toast.
        assertNull(ShadowToast.getLatestToast());

        ShareUtil.share(image(ShareData.TYPE.qq, missing), app);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // The same missing file with the QQ type does show the failure toast.
        assertEquals(app.getString(R.string.ssdk_oks_share_failed), ShadowToast.getTextOfLatestToast());
    }
}
