/*
 * Checks AdManager.setAdView against ads set on the CloudServer stub for this app and a slot
 * number. The listener appends each callback's argument to events in arrival order: the AdViewInfo
 * from skipPath, the tapped view from onSkipView, and the time from onCancle. An enabled ad loads
 * its image, after which the close button shows. An ad with a 0 flag, or a cloud that cannot be
 * reached, leaves the AdView GONE.
 */
package zalribex.com.zk.kids.manager;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import zalribex.com.zk.kids.AccountScreenSupport;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.entity.AdViewInfo;
import zalribex.com.zk.kids.utils.AppInfoUtils;
import zalribex.com.zk.kids.view.AdView;
import zalribex.stubs.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The dashboard ad: asked from the cloud by app and slot, image through Glide, tap and close. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private CloudServer server;
    private Activity activity;
    private AdView adView;
    /**
     * Holds AdViewInfo, View or Long depending on the callback that added it, and the tests cast
     * by position.
     */
    private final List<Object> events = new ArrayList<>();

    private final AdManager.AdManagerListerner listener = new AdManager.AdManagerListerner() {
        @Override
        public void skipPath(AdViewInfo info) {
            events.add(info);
        }

        @Override
        public void onCancle(long time) {
            events.add(time);
        }

        @Override
        public void onSkipView(View view) {
            events.add(view);
        }
    };

    @Before
    public void setUp() {
        server = AccountScreenSupport.setUp(Activity.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adView = new AdView(activity);
        // The AdView becomes the activity's whole content with a fixed 300 by 100 size.
        activity.setContentView(adView, new FrameLayout.LayoutParams(300, 100));
    }

    /**
     * Encodes a blank 30 by 10 RGB image as PNG with ImageIO, so the stub has real image bytes to
     * serve.
     */
    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void anEnabledAdIsShownAndItsTapAndCloseReachTheListener() throws IOException {
        String image = server.putFile("ad.png", png());
        // Slot 3, a flag of 1, the image path, a 3600 s hide period, media type 2 and the link;
        // the assertions read back the media type, the link and the hide period.
        server.setAd(AppInfoUtils.getAppProcessName(activity), 3, 1, image, 3600, 2, "http://www.vendor.example/offer");

        new AdManager().setAdView(activity, adView, 3, listener);
        final View cancel = adView.findViewById(R.id.iv_cancle);
        // the close button shows once the image has loaded
        AccountScreenSupport.until(() -> cancel.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, adView.getVisibility());
        // The first event is the AdViewInfo passed to skipPath before any tap.
        AdViewInfo info = (AdViewInfo) events.get(0);
        assertEquals(2, info.getMediaType());
        assertEquals("http://www.vendor.example/offer", info.getContentUrl());

        View image1 = adView.findViewById(R.id.iv_ad);
        image1.performClick();
        // Tapping the image reports the image view itself through onSkipView.
        assertEquals(image1, events.get(1));

        long before = System.currentTimeMillis();
        cancel.performClick();
        assertEquals(View.GONE, adView.getVisibility());
        long hiddenUntil = (Long) events.get(2);
        // onCancle gets an absolute time: the click time plus 3600 s, bounded by clocks read
        // before and after the click; for example, before = 1 000 000 ms means at least 4 600 000
        // ms.
        assertTrue(hiddenUntil >= before + 3600 * 1000L && hiddenUntil <= System.currentTimeMillis() + 3600 * 1000L);
    }

    @Test
    public void aDisabledOrMissingAdHidesTheView() {
        // A 0 in the flag place, where the test above passes 1, with an empty image and link for
        // slot 4.
        server.setAd(AppInfoUtils.getAppProcessName(activity), 4, 0, "", 60, 2, "");
        new AdManager().setAdView(activity, adView, 4, listener);
        // Waits for the first callback before checking that the view is hidden.
        AccountScreenSupport.until(() -> events.size() == 1);
        assertEquals(View.GONE, adView.getVisibility());

        // the cloud cannot be reached: the view is hidden as well
        adView.setVisibility(View.VISIBLE);
        // Pointing kids.cloud.url at port 1 on localhost makes requests fail to connect, and
        // finally restores the previous value.
        String cloud = System.getProperty("kids.cloud.url");
        System.setProperty("kids.cloud.url", "http://127.0.0.1:1");
        try {
            new AdManager().setAdView(activity, adView, 4, listener);
            // Visibility was forced VISIBLE just before, so reaching GONE shows that the failed
            // request hid the view.
            AccountScreenSupport.until(() -> adView.getVisibility() == View.GONE);
        } finally {
            System.setProperty("kids.cloud.url", cloud);
        }
    }
}
