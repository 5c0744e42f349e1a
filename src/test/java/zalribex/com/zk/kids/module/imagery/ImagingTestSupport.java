package zalribex.com.zk.kids.module.imagery;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.RtspManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.IOException;
import java.nio.ByteBuffer;

import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.stubs.RtspServer;

/**
 * What the imaging screens' tests share: the probe's image stream (stand-in RTSP server on
 * loopback), a phone's H.264 encoder for the recorder (Robolectric has none; this one passes the
 * frames through unchanged) and a signed-in user, whom a kept recording is reported for.
 */
public final class ImagingTestSupport {

    private ImagingTestSupport() {
    }

    public static void installVideoEncoder() {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 640, 480);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder()
                .setName("test.avc.encoder")
                .setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(format)
                        .setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar})
                        .build())
                .build());
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
    }

    public static void signIn(String userId) {
        User user = new User();
        user.setUserId(userId);
        SPUtil.savaObject(RuntimeEnvironment.getApplication(), "user_personal_info", user);
    }

    /** The probe's image stream, at the probe's address (loopback). */
    public static RtspServer startStream() throws IOException {
        RtspServer server = new RtspServer();
        System.setProperty("kids.probe.rtsp.port", String.valueOf(server.getPort()));
        BravolorDeviceManager.getInstance().setDeviceIp("127.0.0.1");
        return server;
    }

    /**
     * Stops the stream and lets the frames already posted to the main thread through: Robolectric
     * drops what is still queued when a test ends, and the SDK's event bus would then take its
     * main-thread poster for busy in the next test and deliver no more frames.
     */
    public static void stopStream(RtspServer server) throws InterruptedException {
        RtspManager.getInstance().closeRtspClient();
        if (server != null) {
            server.stop();
        }
        System.clearProperty("kids.probe.rtsp.port");
        // until nothing more has been posted for 300 ms
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 300) {
            Thread.sleep(20);
            if (!ShadowLooper.shadowMainLooper().isIdle()) {
                ShadowLooper.idleMainLooper();
                quietSince = System.currentTimeMillis();
            }
        }
    }
}
