/*
 * Static helpers for runtime permissions and location state. Location is checked through coarse
 * location alone but requested as both coarse and fine, and isLocationEnabled reports whether the
 * device location service is switched on. The camera group needs both the camera and
 * external-storage write permission. The request methods only post a request, and results come
 * back to the Activity's onRequestPermissionsResult with the request code defined here.
 */
package zalribex.com.zk.kids.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks and requests for location (needed to read the Wi-Fi SSID) and the
 * camera.
 */
public class PermissionManager {
    /** Request code of the coarse location request; AddCmr2Fragment checks for 2. */
    public static final int REQUEST_CODE_LOCATION = 2;
    /**
     * Request code 3 tells a camera result apart from a location result (2) in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_CAMERA = 3;

    /**
     * Both location permissions are requested together, even though the request method is named
     * for coarse location only.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * hasCameraPermissions returns true only when both entries in this array are granted.
     */
    private static final String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean hasLocaltionPermissions(Context context) {
        // Only coarse location is checked, so this can return true while fine location is still
        // denied.
        return hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Whether the system location service is on (GPS or network provider).
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        // From API 28, LocationManager has a single master switch; older versions count location
        // as on when either the GPS or the network provider is enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return locationManager.isLocationEnabled();
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static void requestCoarseLocationPermissions(Activity activity) {
        // A null activity is ignored, so no request is shown and no result arrives.
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQUEST_CODE_LOCATION);
        }
    }

    public static boolean hasCameraPermissions(Context context) {
        // Returns false at the first permission that is not granted.
        for (String permission : CAMERA_PERMISSIONS) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the camera; only an Activity can show the request.
     */
    public static void requestCameraPermissions(Context context) {
        // Any other Context is silently ignored, so no dialog appears and no result callback
        // follows.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, CAMERA_PERMISSIONS, REQUEST_CODE_CAMERA);
        }
    }

    private static boolean hasPermission(Context context, String permission) {
        // A null context yields false instead of throwing.
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
