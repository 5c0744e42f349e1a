package com.bravolor.sdk.inter;

import android.graphics.Bitmap;

/**
 * Bitmap receive callback
 *
 */

public interface RtstListerner {

    /**
     * Called when a bitmap is received
     */
    void onReceiveBitmap(Bitmap bitmap,int cameraId);

}
