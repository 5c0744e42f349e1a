/*
 * Receives decoded RTSP frames, counts frames per second, and fans each frame out on the main
 * thread through EventBus. Frames go to registered listeners, to the projection queue as JPEG,
 * and, for type 1, onto the attached SurfaceView after AI detection. The singleton registers with
 * EventBus and as a device callback when first created, so a TCP disconnect shuts the RTSP client
 * down. A touch listener on the surface turns swipes and pinches into device view commands.
 */
package com.bravolor.sdk.manager;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.entity.DeviceUdpMsg;
import com.bravolor.sdk.inter.RtstListerner;
import com.bravolor.sdk.projection.manager.ProjectionManager;
import com.bravolor.sdk.rtspclient.rtsp.RtspClient;
import com.bravolor.sdk.rtspclient.rtsp.RtspClinet.Video.DataStream;
import org.xutils.common.util.LogUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * RTSP视频接收Manager，负责整个显示控制
 */
public class RtspManager implements SurfaceHolder.Callback, RtstListerner, BravolorDeviceManager.DeviceInterface {

    private final static String TAG = "RtspManager";

    /**
     * Distance between the first two fingers when the second finger went down; the pinch amount is
     * measured against it.
     */
    private float doubleFingerDistance;
    private SurfaceHolder mSurfaceHolder;
    private SurfaceView mSurfaceView;
    /**
     * Lock for singleton creation, also taken by getBitmap.
     */
    private static Object obj = new Object();
    /**
     * Singleton created on first use; its constructor registers with EventBus and with
     * BravolorDeviceManager, so one instance receives both.
     */
    private static volatile RtspManager rtspManager;
    private RtspClient mRtspClient;
    /**
     * Set when a second finger goes down and cleared on the final up. A gesture that ever had two
     * fingers is therefore handled as a pinch, not a swipe.
     */
    private boolean isMultiFingered = false;
    /**
     * Latest two-finger distance minus the starting distance; a positive value means the fingers
     * moved apart.
     */
    private float mDifferentValue;
    private float mCurPosX;
    private float mCurPosY;
    private float mPosX;
    private float mPosY;
    /**
     * Frames counted in the last finished window of at least one second; fps counts frames in the
     * current window.
     */
    private int curFps;
    private int fps;
    private long curReceivTime;
    private boolean isReceiving = false;
    private Bitmap mBitmap;
    /**
     * Listeners get frames on the main thread through eventImageMsg. registerRtstListerner skips
     * duplicates, so each listener is called once per frame.
     */
    private List<RtstListerner> mListerners = new ArrayList<>();

    private RtspManager() {
        EventBus.getDefault().register(this);
        //注册设备回调
        BravolorDeviceManager.getInstance().registerDeviceInterface(this);

    }

    public int getCurFps() {
        return curFps;
    }

    public void setReceiving(boolean isReceiving) {
        this.isReceiving = isReceiving;
    }

    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public Bitmap getBitmap() {
        synchronized (obj) {
            return mBitmap;
        }
    }

    public boolean isReceiving() {
        return isReceiving;
    }

    /**
     * Event wrapper so EventBus can deliver a frame and its type to eventImageMsg on the main
     * thread.
     */
    class ImageMsg {

        private Bitmap bitmap;

        private int type;

        public ImageMsg(Bitmap bitmap, int type) {
            this.bitmap = bitmap;
            this.type = type;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Listeners are notified first. Projection runs only when at least one listener is registered,
     * while type 1 frames are drawn to the surface whether or not there are listeners.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void eventImageMsg(ImageMsg imageMsg) {
        Bitmap bitmap = imageMsg.getBitmap();
        int type = imageMsg.getType();
        //接收数据回调
        if (getInstance().mListerners.size() > 0) {
            for (RtstListerner l : getInstance().mListerners) {
                l.onReceiveBitmap(bitmap, type);
            }
            // Once per frame, whatever the number of listeners: JPEG at quality 50 for projection.
            if ((ProjectionManager.getInstance().isMainProjectionPort())) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                ProjectionManager.getInstance().addBytesToQueue(baos.toByteArray());
            }
        }
        if (type == 1) {
            getInstance().updateImage(bitmap);
        }
    }

    /**
     * Stores the frame, posts it for main-thread delivery, then counts frames in windows of 1000
     * ms. Example: 25 calls arrive in the first second; the 26th, after 1000 ms, sets curFps to 25
     * and fps to 0, and the increment makes fps 1.
     */
    @Override
    public void onReceiveBitmap(Bitmap bitmap, int type) {
        LogUtil.i("============2=bitmap===========");

        //赋值给Manager对象
        getInstance().setBitmap(bitmap);
        //通过EventBus分发到主线程
        EventBus.getDefault().post(new ImageMsg(bitmap, type));
        //帧率统计
        if (System.currentTimeMillis() - curReceivTime >= 1000) {
            curFps = fps;
            fps = 0;
            curReceivTime = System.currentTimeMillis();
        }
        fps++;
    }

    /**
     * Starts a new client when none exists, it is not in STATE_OK, or it is not running. Otherwise
     * the running stream is kept and setDisablePck(0) is called on it.
     */
    public void initRtsp(Handler handler) {
        if (mRtspClient == null || mRtspClient.getmState() != RtspClient.STATE_OK || !mRtspClient.isRunning()) {
            mRtspClient = RtspClient.getInstance();
            mRtspClient.setRtspClientInterface(new RtspClient.RtspClientInterface() {
                @Override
                public void onConnect() {
                    LogUtil.i("============2=bitmap===========onConnect..");
                }

                @Override
                public void disConnect() {
                    LogUtil.i("============2=bitmap===========disConnect..");
                }
            });
            mRtspClient.start();
        } else {
            //承接
            if (mRtspClient.getmDataStream() != null) {
                mRtspClient.getmDataStream().setDisablePck(0);
            }
        }
    }

    public void unregisterRtstListerner(RtstListerner rtstListerner) {
        mListerners.remove(rtstListerner);
    }

    public void registerRtstListerner(RtstListerner rtstListerner) {
        if (!mListerners.contains(rtstListerner)) {
            mListerners.add(rtstListerner);
        }
    }

    public static RtspManager getInstance() {
        if (rtspManager == null) {
            synchronized (obj) {
                if (rtspManager == null) {
                    rtspManager = new RtspManager();
                }
            }
        }
        return rtspManager;
    }


    /**
     * A swipe is the offset from down to the last single-finger move, and a pinch is the change in
     * two-finger distance. Commands are sent only on the final up and only while the device is
     * connected, and every event is consumed by returning true.
     */
    public void setVoiTouchListener(final View view, final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface result) {
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                int menMask = action & MotionEvent.ACTION_MASK;
                switch (menMask) {
                    case MotionEvent.ACTION_DOWN://单点触摸
                        mCurPosX = mPosX = event.getX();
                        mCurPosY = mPosY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (event.getPointerCount() == 1) {//单点滑动
                            mCurPosX = event.getX();
                            mCurPosY = event.getY();
                        } else {
                            float fingerDistance = RtspManager.getDoubleFingerDistance(event);
                            mDifferentValue = fingerDistance - doubleFingerDistance;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_UP://多点松开
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN://多点触摸
                        doubleFingerDistance = RtspManager.getDoubleFingerDistance(event);
                        isMultiFingered = true;
                        break;
                    case MotionEvent.ACTION_UP://单点松开
                        if (BravolorDeviceManager.getInstance().isConnected()) {
                            if (isMultiFingered) {
                                isMultiFingered = false;
                                Log.i(TAG, "onTouch: " + mDifferentValue);
                                // Spreading the fingers by more than 50 px sends zoom-out, and
                                // pinching in by more than 50 px sends zoom-in. Smaller changes
                                // send nothing.
                                if (mDifferentValue > 50) {
                                    BravolorDeviceManager.getInstance().setUltraVoiZoomOutMode(result);
                                } else if (mDifferentValue < -50) {
                                    BravolorDeviceManager.getInstance().setUltraVoiZoomInMode(result);
                                }
                                mDifferentValue = 0;
                            } else {
                                // The larger axis picks the direction, and that offset must exceed
                                // 25 px. Example: down at (100,100), up at (140,110) gives offsets
                                // 40 and 10, so 40 > 25 sends right. Up at (110,70) gives offsets
                                // 10 and -30, which sends up.
                                float offetX = mCurPosX - mPosX;
                                float offetY = mCurPosY - mPosY;
                                //判断上下左右
                                if (Math.abs(offetX) > Math.abs(offetY)) {
                                    if (Math.abs(offetX) > 25) {
                                        if (offetX > 0) {
                                            Log.i("yidong", "向右" + offetX);
                                            BravolorDeviceManager.getInstance().setUltraVoiRightMode(result);
                                        } else {
                                            Log.i("yidong", "向左" + offetX);
                                            BravolorDeviceManager.getInstance().setUltraVoiLeftMode(result);
                                        }
                                    }
                                } else {
                                    if (Math.abs(offetY) > 25) {
                                        if (offetY > 0) {
                                            Log.i("yidong", "向下" + offetY);
                                            BravolorDeviceManager.getInstance().setUltraVoiDownMode(result);
                                        } else {
                                            Log.i("yidong", "向上" + offetY);
                                            BravolorDeviceManager.getInstance().setUltraVoiUpMode(result);
                                        }
                                    }
                                }

                            }
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * 计算前两个触摸点之间的距离
     */
    public static float getDoubleFingerDistance(MotionEvent event) {
        // Uses pointer indices 0 and 1 only, so at least two pointers must be down. Points (0,0)
        // and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        //勾股定理算出两点距离
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Registers this manager as the holder callback and attaches the swipe/pinch listener to the
     * same view.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setSurfaceView(SurfaceView surfaceView, final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface result) {
        this.mSurfaceView = surfaceView;
        this.mSurfaceHolder = mSurfaceView.getHolder();
        this.mSurfaceHolder.addCallback(this);
        this.setVoiTouchListener(surfaceView, result);
    }

    /**
     * Synchronized so frames are not drawn at the same time. Runs detection, scales by canvas
     * width over the stored mBitmap width, and centres vertically. Example: canvas 1080x1920 and
     * bitmap 640x480 give scale 1.6875 and drawn height 810, so top = (1920-810)/2 = 555.
     */
    public synchronized void updateImage(Bitmap bitmap) {
        //检测
        Bitmap temp = AIDetectManager.getInstance().detect(bitmap);
        //平移
        Matrix mtx = new Matrix();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (mSurfaceView != null && DataStream.imageType == 1) {
            Canvas canvas = mSurfaceHolder.lockCanvas();
            if (canvas != null) {
                //实例依赖于SurfaceView，当SurfaceView还未创建，mSurfaceHolder.lockCanvas()为null,造成空指针异常
                float scale = canvas.getWidth() / (float) mBitmap.getWidth();
                mtx.setScale(scale, scale);
                float top = (canvas.getHeight() - temp.getHeight() * scale) / 2;
                mtx.postTranslate(0f, top);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(temp, mtx, paint);
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }

    }


    //清除画面
    private void clearScrean() {
        // Paints the whole surface transparent with CLEAR mode, skipped when no canvas is
        // available.
        Canvas canvas = mSurfaceHolder.lockCanvas();
        if (canvas != null) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(paint);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Sends the sleep command with an empty result callback and drops all listeners. The RTSP
     * client stays open until closeRtspClient.
     */
    public void destory() {
        BravolorDeviceManager.getInstance().setUltraSleepMode(new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String msg, boolean isReachable) {
            }
        });
        mListerners.clear();
    }

    public void closeRtspClient() {
        if (mRtspClient != null) {
            mRtspClient.shutdown();
            // Nulling the field makes the next initRtsp build and start a new client.
            mRtspClient = null;
        }
    }

    @Override
    public void onConnected(BravolorDeviceManager.DeviceInterface.ConnType type) {

    }

    @Override
    public void onDisconnected(int code, String rm, BravolorDeviceManager.DeviceInterface.ConnType type) {
        // Only a TCP disconnect closes the stream; other connection types leave it running.
        if (type == BravolorDeviceManager.DeviceInterface.ConnType.TCP) {
            closeRtspClient();
        }
    }

    @Override
    public void onTcpMessage(DeviceTcpMsg msgItem) {

    }

    @Override
    public void onUdpMessage(DeviceUdpMsg msgItem) {

    }
}
