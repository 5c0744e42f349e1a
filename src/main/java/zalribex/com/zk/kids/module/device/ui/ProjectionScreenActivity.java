/*
 * Shows a live projection feed from a device, lets the user save the current frame as a
 * watermarked screenshot, and keeps the title in step with the connection state. Frames arrive
 * through a callback registered with the ProjectionManager singleton. Each frame goes into an
 * ImageView and is kept as the latest bitmap for saving. A self-rescheduling handler message
 * checks the main service connection once a second. Request results from the same callback are
 * passed through this handler before they change the title.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.projection.manager.ProjectionManager;
import com.bravolor.sdk.rtspclient.media.SaveImage;
import com.bravolor.sdk.util.ToastUtil;
import org.xutils.common.util.LogUtil;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.utils.WatermarkUtils;

/**
 * 投屏界面 控制中心
 */
public class ProjectionScreenActivity extends BaseActivity implements View.OnClickListener {

    /**
     * HANDLER_HIDE_WHAT tags the once-a-second connection check. HANDLER_REQUEST_RESULT_WHAT
     * carries a Boolean request result from the projection callback to the handler.
     */
    private static final int HANDLER_HIDE_WHAT = 0x00;
    private static final int HANDLER_REQUEST_RESULT_WHAT = 0x02;
    private ImageView imageView;
    private TextView titleTv;
    private SurfaceHolder mSurfaceHolder;
    private ImageButton mBtnSave;
    /**
     * Latest received frame, used by the save button; it is null until the first frame arrives.
     */
    private Bitmap mBitmap;
    /**
     * Decoded once in initView and reused as the watermark for every screenshot.
     */
    private Bitmap mBitmapWaterMark;
    private SurfaceView surfaceView;
    private ProgressDialog mPbLoad;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_main_projection_screen);
        initView();
        initData();
    }


    private void initData() {
        ProjectionManager.getInstance().setProjectionClientScreenInterface(new ProjectionManager.ProjectionClientScreenInterface() {
            @Override
            public void onReceiveBitmap(Bitmap bitmap) {
                // Each frame replaces the displayed image and is also stored, so a save captures
                // the frame currently on screen.
                imageView.setImageBitmap(bitmap);
                mBitmap = bitmap;
            }



            @Override
            public void onRequestResult(boolean success) {
                // The result goes through the handler instead of touching titleTv here, so the
                // title changes run on the thread that owns the handler, which is the one that
                // constructed this activity.
                Message msg = Message.obtain();
                msg.what = HANDLER_REQUEST_RESULT_WHAT;
                msg.obj = success;
                handler.sendMessage(msg);
            }
        });
    }

    private void loadPb(String msg) {
        // Any dialog still showing is dismissed before the reference is replaced, so at most one
        // is visible; back can cancel it, an outside touch cannot.
        if (mPbLoad != null && mPbLoad.isShowing()) {
            mPbLoad.dismiss();
        }
        mPbLoad = new ProgressDialog(this);
        mPbLoad.setMessage(msg);
        mPbLoad.setCanceledOnTouchOutside(false);
        mPbLoad.setCancelable(true);
        mPbLoad.show();
    }

    private void hideDialog() {
        if (mPbLoad != null && mPbLoad.isShowing()) {
            mPbLoad.dismiss();
            // The reference is cleared only when the dialog was showing; a hidden dialog keeps its
            // reference.
            mPbLoad = null;
        }
    }


    private void initView() {
        findViewById(R.id.iv_return).setOnClickListener(this);
        imageView = ((ImageView) findViewById(R.id.image));
        titleTv = ((TextView) findViewById(R.id.tv_title));
        titleTv.setText(getString(R.string.app_projection_device_ing_title, ProjectionManager.getInstance().getDevieName()));
        mBtnSave = (ImageButton) findViewById(R.id.iv_save);
        mBtnSave.setOnClickListener(this);
        // Starts the polling loop: the first connection check runs one second after the views are
        // set up, and each check schedules the next.
        handler.sendEmptyMessageDelayed(HANDLER_HIDE_WHAT, 1000);
        mBitmapWaterMark = BitmapFactory.decodeResource(mContext.getResources(),   R.drawable.app_album_watermark);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending check messages stops the self-rescheduling loop; without this the
        // handler keeps polling and can close the projection service after the screen is gone.
        handler.removeMessages(HANDLER_HIDE_WHAT);
    }

    //延时发送
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_HIDE_WHAT:
                    // The next check is queued first, so the loop continues whichever branch runs.
                    handler.sendEmptyMessageDelayed(HANDLER_HIDE_WHAT, 1000);
                    LogUtil.i("========connected:" + ProjectionManager.getInstance().isMainServiceConnecte());
                    // While the main service reports not connected, the client projection service
                    // is closed again on every one-second tick.
                    if (!ProjectionManager.getInstance().isMainServiceConnecte()) {
                        ProjectionManager.getInstance().closeClientProjectionService();
                    }
                    break;

                case HANDLER_REQUEST_RESULT_WHAT:
                    boolean success = (boolean) msg.obj;
                    // false shows the disconnected title in red and true restores the in-progress
                    // title in white; both use the device name as format argument.
                    if (!success) {
                        titleTv.setText(getString(R.string.app_projection_device_dis_title, ProjectionManager.getInstance().getDevieName()));
                        titleTv.setTextColor(Color.RED);
                    } else {
                        titleTv.setText(getString(R.string.app_projection_device_ing_title, ProjectionManager.getInstance().getDevieName()));
                        titleTv.setTextColor(Color.WHITE);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_return:
                finish();
                break;

            case R.id.iv_save:
                // Always saves with the timestamp flag set, so files get the "_b.png" suffix.
                saveScreenshot(true, mBitmap);
                break;
        }

    }

    /**
     * 保存截屏,添加水印
     */
    public void saveScreenshot(boolean isTimestamp, Bitmap bitmap) {
        SaveImage save = SaveImage.getInstance();
        String path;
        try {
            // The watermark is placed at the left bottom with the two 5 arguments, and the
            // returned bitmap replaces the parameter, so the stored frame itself is not what gets
            // written.
            bitmap = WatermarkUtils.createWaterMaskLeftBottom(mContext, bitmap, mBitmapWaterMark, 5, 5);
            if (isTimestamp) {
                // The file name is the current time in milliseconds, so two saves in the same
                // millisecond produce the same name.
                path = SaveImage.saveScreenshotBitmap(bitmap, "/" + System.currentTimeMillis() + "_b.png");
            } else {
                path = SaveImage.saveScreenshotBitmap(bitmap, "/" + System.currentTimeMillis() + ".png");
            }
            // The media scan broadcast makes the new file visible to gallery apps; any exception
            // from watermarking, saving or scanning skips the success toast and shows the failure
            // toast.
            save.sendBroadcastMediaScannerScanFile(mContext, path);
            ToastUtil.showToast(mContext, getString(R.string.picture_saved_success), Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(mContext, getString(R.string.picture_saved_fail), Toast.LENGTH_LONG);
        }
    }

    public synchronized void updateImage(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        Paint p = new Paint();
        p.setAntiAlias(true);
        if (surfaceView != null) {
            Canvas canvas = mSurfaceHolder.lockCanvas();
            if (canvas != null) {
                // Scales by width and keeps the aspect ratio, then centres vertically. For
                // example, a 640x480 bitmap on a 1080x1920 canvas gives a ratio of 1.6875 and a
                // scaled height of 810, so the offset is (1920-810)/2 = 555.
                float ratio_w = (float) canvas.getWidth() / (float) bitmap.getWidth();
                matrix.setScale(ratio_w, ratio_w);
                matrix.postTranslate(0, (canvas.getHeight() - bitmap.getHeight() * ratio_w) / 2);
                // Turns on anti-aliasing and bitmap filtering for the whole canvas so the scaled
                // frame is smoothed.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(bitmap, matrix, p);
                // Posted only when lockCanvas returned a canvas; a null canvas silently drops this
                // frame.
                mSurfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }


}
