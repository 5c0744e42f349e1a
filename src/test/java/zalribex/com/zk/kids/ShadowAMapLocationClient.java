/*
 * Stand-in for the AMap location service on the host (registered for every test in
 * robolectric.properties): startLocation reports one fix to the listener on the main thread, the
 * fix a test set in nextLocation or else a failed one, as on a host with no Wi-Fi, cell or GPS.
 * It never goes to the network.
 */
package zalribex.com.zk.kids;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AMapLocationClient.class)
public class ShadowAMapLocationClient {

    /** The fix the next startLocation reports; null reports a failed fix. */
    public static AMapLocation nextLocation;

    private AMapLocationListener listener;

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        final AMapLocation fix;
        if (nextLocation != null) {
            fix = nextLocation;
        } else {
            fix = new AMapLocation("");
            fix.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
            fix.setErrorInfo("no Wi-Fi, cell or GPS on the host");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }

    @Implementation
    protected void stopLocation() {
    }

    @Implementation
    protected void onDestroy() {
        listener = null;
    }
}
