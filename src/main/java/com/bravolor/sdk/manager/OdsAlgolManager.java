/*
 * Wraps one native rendering view and one shared output bitmap. Setup copies a license asset,
 * prunes cached binaries and creates the view, and initOdsContext then sizes the bitmap and the
 * native context. Every later draw or parameter change is queued onto the view's event thread,
 * rendered into G_bmp and handed to BravolorDeviceManager.receiveImageData. initOdsContext must
 * run after the view exists and before any draw, because the queued tasks write into G_bmp. The
 * last threshold, light angle and direction are cached for the getters, and destroy releases the
 * native side so that later calls return early.
 */
package com.bravolor.sdk.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Environment;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bravolor.sdk.R;
import com.bravolor.sdk.util.BitmapUtil;
import com.bravolor.sdk.util.ByteUtil;
import com.bravolor.sdk.util.DateUtil;
import com.bravolor.sdk.util.FileUtil;
import com.bravolor.sdk.util.NetUtil;
import com.bravolor.sdk.util.SharedPreferencesUtil;
import com.bravolor.sdk.util.ThreadUtils;
import org.xutils.common.util.IOUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.x;
import com.ondemandsoft.gles3jni.GLES3JNI;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * Process-wide singleton that owns one GLES3JNI view and the single output bitmap G_bmp, which
 * every draw, threshold, light-angle and view-direction call renders into and then forwards to
 * BravolorDeviceManager.
 */
public class OdsAlgolManager {

    private static volatile OdsAlgolManager odsAlgolManager;
    private int directionValue;
    private int lightAngleValue;
    private int thresholdValue;
    /**
     * Volatile because queued tasks run on the view's own thread and check it again for null;
     * destroy may clear it between queueing and running.
     */
    private volatile GLES3JNI mView;
    /**
     * The one output bitmap for every render call, null until initOdsContext. Each result is
     * written into this same instance, so receivers get the same object every frame.
     */
    Bitmap G_bmp;
    private static Object obj = new Object();
    /**
     * Static and shared. It is set true when a view is attached and read back by isSupportOdsAlgo.
     */
    public static boolean isSupport = false;
    /**
     * Set by drawBitmap and cleared by destroy. setSetThreshold reads and forwards the result
     * image again only once frame data has been drawn.
     */
    private static boolean isDataComplete = false;
    Bitmap.Config conf = Bitmap.Config.ARGB_8888;
    /**
     * Preference key read in createGLES3View. When it is true, each drawn frame's raw bytes and
     * its rendered bitmap are also written to files.
     */
    public static final String SAVE_ORIGINAL_DATA_KEY = "SAVE_ORIGINAL_DATA";
    private boolean isSupportOriginalSave = false;
    /**
     * Ten-value curve passed as one array to ODS4DAPI_SetRoiCurve. setRoiCurve replaces it whole,
     * and setRoiCurveAndDrawBitmap applies it again before each draw.
     */
    private int[] roi_curve = new int[]{640, 480, 0, 170, 200, 640,
            0, 0, 0, 0};


    /**
     * Lazy double-checked creation; the field is volatile, so no thread sees a partly built manager.
     */
    public static OdsAlgolManager getInstance() {
        if (odsAlgolManager == null) {
            synchronized (obj) {
                if (odsAlgolManager == null) {
                    odsAlgolManager = new OdsAlgolManager();
                }
            }
        }
        return odsAlgolManager;
    }

    /**
     * Reads the save flag, removes cached binaries, then creates a view only if none exists.
     * Deleting system1.bin also destroys any current view, so a fresh one is built below; the day
     * file is kept unless it is older than five days.
     */
    public void createGLES3View(Context context) {
        //没有设置key的话，默认不保存
        isSupportOriginalSave = SharedPreferencesUtil.getBoolean(context, SAVE_ORIGINAL_DATA_KEY, false);

        File system1Bin = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.ek/system1.bin");
        File slDayBin = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.ek/android_sl_day_v2.bin");
        if(FileUtil.isFileExists(system1Bin)){
            FileUtil.deleteFile(system1Bin);
            if (mView != null) {
                mView.ODS4DAPI_Destroy();
                mView = null;
            }
        }
        //如果文件存在且最后修改时间已超过5天，删除该文件
        if(FileUtil.isFileExists(slDayBin)){
            // 5*24*60*60*1000 = 432,000,000 ms, which fits in an int. A file modified exactly at
            // that cutoff is deleted too.
            if (slDayBin.lastModified() <= (System.currentTimeMillis() - 5 * 24 * 60 * 60 * 1000)) {
                FileUtil.deleteFile(slDayBin);
            }
        }
        // An existing view is reused unless the branch above destroyed it.
        if(mView==null){
            mView=new GLES3JNI(context);
        }
    }

    /**
     * Adopts a view created elsewhere. The cast throws ClassCastException if the view is not a
     * GLES3JNI.
     */
    public void setGLES3View(View view) {
        mView = (GLES3JNI) view;
        isSupport = true;
    }

    /**
     * Order matters here. The license is copied before the view is created, and the view must
     * exist before it gets layout params and is added to parentView.
     */
    public void setGLES3View(ViewGroup parentView, Context context) {
        initLicenseFile(x.app(), false);
        createGLES3View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        mView.setLayoutParams(params);
        parentView.addView(mView);
        isSupport = true;
    }

    /**
     * 初始化license文件
     *
     * @param context
     * @param isCover 是否覆盖
     */
    public void initLicenseFile(Context context, boolean isCover) {
        // The directory created here differs from the license path, which sits directly under
        // Android. The asset is copied only when the license is missing or isCover forces an
        // overwrite, and a failed copy is only logged.
        String directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.ek";
        //如果目录不存在，创建目录
        FileUtil.createOrExistsDir(directory);
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/android_sl_v2.xml";
        //如果文件不存在，将license文件写进去
        if (!new File(filePath).exists() || isCover) {
            try {
                com.bravolor.sdk.xutils.common.util.FileUtil.copyFile(context.getResources().getAssets().open("android_sl_v2.xml"), filePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public GLES3JNI getmView() {
        return mView;
    }

    /**
     * Caps the requested size at the screen size, rounds both sides down to a multiple of 4, then
     * allocates G_bmp and the native context at that same size. Example: 1085x1923 requested on a
     * 1080x2000 screen; w is capped to 1080 (1080 % 4 = 0), and h stays 1923, then 1923 % 4 = 3
     * gives 1920.
     */
    public void initOdsContext(Activity context, int w, int h) {
        if (mView == null) {
            return;
        }
        Display display = context.getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        if (w > outSize.x) {
            w = outSize.x;
        }
        if (h > outSize.y) {
            h = outSize.y;
        }

        //宽高向下对齐到4的倍数
        int remainderW = w % 4;
        if (remainderW != 0) {
            w -= remainderW;
        }
        int remainderH = h % 4;
        if (remainderH != 0) {
            h -= remainderH;
        }
        LogUtil.i("====test==============w=" + w + " ===h=" + h);
        G_bmp = Bitmap.createBitmap(w, h, conf);
        mView.ODS4DAPI_Create(0, 0, w, h);
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * isDataComplete is set at once, but rendering happens later on the view's event thread. temp
     * is passed by reference, so changes the caller makes to the array before the task runs are
     * what gets drawn.
     */
    public void drawBitmap(final byte[] temp) {
        if (mView == null) {
            return;
        }

        isDataComplete = true;
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // Checked again because destroy can null the view after this task was queued.
                if (mView == null) {
                    return;
                }
                mView.ODS4DAPI_DrawBitmap(G_bmp, temp);
                // The raw bytes and the rendered bitmap are saved under one name string built from
                // the same moment, which pairs the two files.
                if (isSupportOriginalSave) {
                    Date now = new Date();
                    String res = DateUtil.date2LongStr(now);
                    //存储原始数据
                    ByteUtil.writeBytesToFile(temp, res);
                    //存储bitmap
                    BitmapUtil.saveFileByBitmap(G_bmp, res);
                }
                // Forwarded after any saving, so a saved bitmap matches what receivers get.
                BravolorDeviceManager.getInstance().receiveImageData(G_bmp);
            }
        });
    }


    public int getLightAngleValue() {
        return lightAngleValue;
    }

    public int getThresholdValue() {
        return thresholdValue;
    }

    public int getDirectionValue() {
        return directionValue;
    }

    public int[] getRoi_curve() {
        return roi_curve;
    }

    /**
     * Stores the curve even when no view exists, so a later setRoiCurve() or
     * setRoiCurveAndDrawBitmap applies it. The queued task reads the field when it runs, so a
     * newer curve set before then wins.
     */
    public void setRoiCurve(int v0, int v1, int v2, int v3, int v4, int v5, int v6, int v7, int v8, int v9) {
        roi_curve = new int[]{v0, v1, v2, v3, v4, v5, v6, v7, v8, v9};
        if (mView == null) {
            return;
        }
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                mView.ODS4DAPI_SetRoiCurve(roi_curve);
            }
        });
    }

    /**
     * Applies the stored curve again, either the default or one set while no view existed.
     */
    public void setRoiCurve() {
        if (mView == null) {
            return;
        }
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                mView.ODS4DAPI_SetRoiCurve(roi_curve);
            }
        });
    }

    /**
     * Calls the native method directly on the caller's thread instead of queueing it.
     */
    public void setRoiInitGeometry(int x, int y, float f, float scale_factor) {
        if (mView == null) {
            return;
        }
        mView.ODS4DAPI_SetRoiInitGeometry(x, y, f, scale_factor);
    }


    public void setSupport(boolean support) {
        isSupport = support;
    }

    public void setThreshold(int th_count) {
        if (mView == null) {
            return;
        }
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    /**
     * Also called directly on the caller's thread: 1 shows the window, 0 hides it.
     */
    public void setVisibility(boolean visibility) {
        if (mView == null) {
            return;
        }
        mView.ODS4DAPI_Show4DWindow(visibility ? 1 : 0);
    }

    /**
     * 清空帧数据
     */
    public void cleanOdsData(Context context) {
        // Clears the display by drawing the bundled empty frame through drawBitmap, so it also
        // sets isDataComplete and reaches receivers. The finally block closes the stream whether
        // or not reading fails.
        InputStream empty_ods_data = context.getResources().openRawResource(R.raw.empty_ods_data);
        try {
            try {
                byte[] bytes = new byte[empty_ods_data.available()];
                // 读取bytes
                empty_ods_data.read(bytes);
                drawBitmap(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (empty_ods_data != null) {
                try {
                    empty_ods_data.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Curve and draw run in one queued task, so no other queued task can run between them. Unlike
     * drawBitmap, it neither sets isDataComplete nor saves files.
     */
    public void setRoiCurveAndDrawBitmap(final byte[] temp) {
        if (mView == null) {
            return;
        }
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                mView.ODS4DAPI_SetRoiCurve(roi_curve);
                mView.ODS4DAPI_DrawBitmap(G_bmp, temp);
                BravolorDeviceManager.getInstance().receiveImageData(G_bmp);
            }
        });
    }

    /**
     * The cached value changes only when the task runs on the view thread, so getThresholdValue
     * can briefly return the old value.
     */
    public void setSetThreshold(final int th_count) {
        if (mView == null) {
            return;
        }
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                thresholdValue = th_count;
                mView.ODS4DAPI_SetThreshold(th_count);
                // Before any frame is drawn, only the native threshold is set and nothing is
                // forwarded.
                if (isDataComplete) {
                    mView.ODS4DAPI_GetResultImage(G_bmp);
                    BravolorDeviceManager.getInstance().receiveImageData(G_bmp);
                }
            }
        });
    }

    /**
     * Unlike the threshold setter, this reads and forwards the result image even before any frame
     * was drawn.
     */
    public void setSetLightAngle(final int angle) {
        if (mView == null) {
            return;
        }
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                lightAngleValue = angle;
                mView.ODS4DAPI_SetLightAngle(angle);
                mView.ODS4DAPI_GetResultImage(G_bmp);
                BravolorDeviceManager.getInstance().receiveImageData(G_bmp);
            }
        });
    }

    /**
     * Note the argument order passed to register: serial number first, then MAC.
     */
    public void setMacAndSn(String mac, String sn) {
        if (mView != null) {
            mView.ODS4DAPI_Register(sn, mac);
        }
    }

    /**
     * Runs on a background thread that prepares a Looper before building a temporary view, then
     * enters Looper.loop, so the thread keeps running afterwards. The temporary view registers and
     * is destroyed only when the MAC is known, the phone is not on the device's access point and a
     * network is available. mView is not touched.
     */
    public void registerOdsLicense(final Context context) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                initLicenseFile(x.app(), false);
                GLES3JNI mTempView = new GLES3JNI(context);
                //已知设备MAC、未连接设备AP且有网络时才注册算法
                if (BravolorDeviceManager.getInstance().getDeviceMac() != null && !NetUtil.isConnectedToDeviceAPMode(context)&&NetUtil.isNetworks(context)) {
                    mTempView.ODS4DAPI_Register(BravolorDeviceManager.getInstance().getDeviceSn(), BravolorDeviceManager.getInstance().getDeviceMac());
                    mTempView.ODS4DAPI_Destroy();
                }
                Looper.loop();
            }
        });
    }

    public void setSetViewDirection(final int direction) {
        if (mView == null) {
            return;
        }
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                directionValue = direction;
                mView.ODS4DAPI_SetViewDirection(direction);
                mView.ODS4DAPI_GetResultImage(G_bmp);
                BravolorDeviceManager.getInstance().receiveImageData(G_bmp);
            }
        });
    }

    /**
     * Reads the raw resource on the view thread and passes its bytes, the source size and the
     * destination rectangle to the native side. A read error is logged and no logo is set.
     */
    public void setSetViewLogo(final Context context, final int source_res, final int source_width, final int source_height, final int destination_x, final int destination_y, final int destination_width, final int destination_height) {
        if (mView == null) {
            return;
        }
        mView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (mView == null) {
                    return;
                }
                // The stream is read on the GL thread and closed once read.
                InputStream logoStream = context.getResources().openRawResource(source_res);
                try {
                    byte[] bytes = new byte[logoStream.available()];
                    // 读取bytes
                    logoStream.read(bytes);
                    mView.ODS4DAPI_SetLogo(bytes, source_width, source_height, destination_x, destination_y, destination_width, destination_height);

                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtil.closeQuietly(logoStream);
                }
            }
        });
    }

    /**
     * Runs synchronously, so queued tasks that run afterwards see a null mView and return.
     * Resetting isDataComplete means the next session must draw before threshold changes fetch
     * results.
     */
    public void destroy() {
        if (mView == null) {
            return;
        }
        isDataComplete = false;
        mView.ODS4DAPI_Destroy();
        mView = null;
    }

    public boolean isSupportOdsAlgo() {
        return isSupport;
    }
}
