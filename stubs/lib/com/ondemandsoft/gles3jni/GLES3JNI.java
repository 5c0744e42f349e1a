/*
 * Stand-in for GLES3JNI (com.ondemandsoft.gles3jni), the probe maker's licensed native 4D volume
 * renderer, which cannot be had. A plain View: queued events run in order on one worker thread (the
 * renderer's "GL thread"). Registration of the licence always refuses, and unlicensed it renders no
 * volume: the ODS4DAPI_* calls leave the bitmaps untouched and return -1 (failure).
 */
package com.ondemandsoft.gles3jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class GLES3JNI extends View {

    private static final int FAILED = -1;

    private static final ExecutorService GL_THREAD = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GLES3JNI");
            t.setDaemon(true);
            return t;
        }
    });

    public GLES3JNI(Context context) {
        super(context);
    }

    /** Declared in a layout. */
    public GLES3JNI(Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    /** Runs r on the renderer's thread, after the events queued before it. */
    public void queueEvent(Runnable r) {
        GL_THREAD.execute(r);
    }

    /** Online licence registration: no licence server can be reached, so it is refused. */
    public int ODS4DAPI_Register(String sn, String mac) {
        return FAILED;
    }

    public int ODS4DAPI_Create(int x, int y, int w, int h) {
        return FAILED;
    }

    public int ODS4DAPI_DrawBitmap(Bitmap out, byte[] volume) {
        return FAILED;
    }

    public int ODS4DAPI_GetResultImage(Bitmap out) {
        return FAILED;
    }

    public int ODS4DAPI_SetRoiCurve(int[] curve) {
        return FAILED;
    }

    public int ODS4DAPI_SetRoiInitGeometry(int x, int y, float f, float scaleFactor) {
        return FAILED;
    }

    public int ODS4DAPI_SetThreshold(int threshold) {
        return FAILED;
    }

    public int ODS4DAPI_SetLightAngle(int angle) {
        return FAILED;
    }

    public int ODS4DAPI_SetViewDirection(int direction) {
        return FAILED;
    }

    public int ODS4DAPI_Show4DWindow(int show) {
        return FAILED;
    }

    public int ODS4DAPI_SetLogo(byte[] png, int sourceWidth, int sourceHeight, int destinationX, int destinationY,
                                int destinationWidth, int destinationHeight) {
        return FAILED;
    }

    public int ODS4DAPI_Destroy() {
        return FAILED;
    }
}
