/*
 * Drives a live camera screen that shows streamed frames from a connected device, with two modes
 * chosen by a mode switch: one with recording and adjustable brightness and contrast, and one with
 * draggable sampling overlays, screenshots that merge those overlays, and a way into a 4D screen.
 * The activity builds its views and two presenters in onCreate; CameraNewPresenter calls back
 * through the ICameraNewView methods with frames, overlay geometry and connection state, and
 * RecordPresenter owns recording and screenshots. Slider values are kept in SPUtil and pushed to
 * the presenter; a Handler hides the value label two seconds after the last interaction.
 */
package zalribex.com.zk.kids.module.home.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.RtspManager;
import com.bravolor.sdk.util.JsonUtil;
import org.xutils.common.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.dialog.DialogManager;
import zalribex.com.zk.kids.entity.Coordinate;
import zalribex.com.zk.kids.iview.ICameraNewView;
import zalribex.com.zk.kids.iview.IRecordView;
import zalribex.com.zk.kids.module.device.ui.ChannelSettingActivity;
import zalribex.com.zk.kids.module.imagery.ui.RealTimeNewVideoActivity;
import zalribex.com.zk.kids.presenter.CameraNewPresenter;
import zalribex.com.zk.kids.presenter.RecordPresenter;
import zalribex.com.zk.kids.utils.BitmapUtils;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.view.DrawTopView;
import zalribex.com.zk.kids.view.ModeSwitchView;
import zalribex.com.zk.kids.view.SamplingFrameView;
import zalribex.com.zk.kids.view.SamplingLineView;
import zalribex.com.zk.kids.view.SamplingNewFrameView;
import zalribex.com.zk.kids.view.ToastView;

/**
 * Serves as the view for both presenters and as the device callback for the sampling line view,
 * whose result() delivers new border geometry back here.
 */
public class CameraPhotoNewActivity extends BaseActivity implements ICameraNewView, IRecordView, BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface {

    private TextView mTvTitle;
    private SurfaceView mSurfaceView;//视频渲染控件
    private ImageView mImageView;//远程静态渲染控件
    /**
     * Created in initData before any mode is applied, because showProfessional, the sliders and
     * the lifecycle callbacks all call into it.
     */
    private CameraNewPresenter mCameraNewPresenter;//逻辑管理类
    private TextView mTvStatus;//连接连接提示
    private DrawTopView mTvSample;
    private DrawTopView mTvReset;
    /**
     * Only set at its declaration, so the sample button image and the line and frame views' click
     * flags are always set up for the shown state.
     */
    private boolean isShowLine = true;//视频流上面是否显示拖条

    private SeekBar mSbBrigness;
    private SeekBar mSbContrast;
    private TextView mTvShowValue;
    private DrawTopView mTvBrigness;//亮度控制
    private DrawTopView mTvContrast;//对比度控制
    private ImageButton mIv4d;//切换4d页面
    private ProgressDialog mPbLoad;//等待图标
    private ImageButton mIbtnRecord;//录制按钮
    private RecordPresenter mRecordPresenter;//录制逻辑管理类
    private ModeSwitchView mModeSwitchView;
    private TextView mTvRecordFlag;//录制标志,正在录制
    private TextView mTvRecordTime;//录制时间
    private ImageButton mIvScreenshot;//截屏按钮

    private TextView mTvFps;//帧率显示
    private CourseView mCourseView;
    private ImageButton mIvReturn;
    private ImageButton mIvCourse;
    /**
     * Makes the poor-network dialog in checkDeviceNetWork appear at most once per activity
     * instance; the status text still updates on every check.
     */
    private boolean isFirstTip5G = true;


    /**
     * SEEK_MAX and CONTRAST_SEEK_MAX bound the two sliders; CONTRAST_SEEK_MIN is added to contrast
     * progress only for display, so progress 0..90 reads as 30..120; SHOW_VALUE and SHOW_FPS_VALUE
     * are message codes for mHandler.
     */
    private static final int
            SEEK_MAX = 100,
            CONTRAST_SEEK_MAX = 90,
            CONTRAST_SEEK_MIN = 30,
            CONTRAST_SEEK_MIX = 30,
            SHOW_VALUE = 11,
            SHOW_FPS_VALUE = 12;
    private ImageView[] mImageViews;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_photo_new);
        initView();
        initData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("onActivityResult: ");
        mIv4d.setEnabled(true);
        mCameraNewPresenter.onActivityResult();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.i("onResume: ");
        mCameraNewPresenter.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mCameraNewPresenter.onPause();
    }

    @SuppressLint("WrongViewCast")
    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvReturn = (ImageButton) findViewById(R.id.iv_return);
        mIvCourse = (ImageButton) findViewById(R.id.iv_course);
        mTvStatus = (TextView) findViewById(R.id.tv_status);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
        mImageView = (ImageView) findViewById(R.id.image_view);
        mSamplingFrameView = (SamplingFrameView) findViewById(R.id.sf_view);
        mSamplingLineView = (SamplingLineView) findViewById(R.id.sl_view);
        mSamplingNewFrameView = (SamplingNewFrameView) findViewById(R.id.sf_new_view);
        mTvSample = (DrawTopView) findViewById(R.id.tv_sample);
        mTvReset = (DrawTopView) findViewById(R.id.tv_reset);
        mSbBrigness = (SeekBar) findViewById(R.id.sb_brigness);
        mSbContrast = (SeekBar) findViewById(R.id.sb_contrast);
        mTvShowValue = (TextView) findViewById(R.id.tv_show_value);
        mTvBrigness = (DrawTopView) findViewById(R.id.tv_brightness);
        mTvContrast = (DrawTopView) findViewById(R.id.tv_contrast);

        mIv4d = (ImageButton) findViewById(R.id.iv_4d);
        mIbtnRecord = (ImageButton) findViewById(R.id.iv_record);
        mIvScreenshot = (ImageButton) findViewById(R.id.iv_screenshot);
        mModeSwitchView = (ModeSwitchView) findViewById(R.id.msv);
        mTvRecordFlag = (TextView) findViewById(R.id.tv_record_flag);
        mTvRecordTime = (TextView) findViewById(R.id.tv_record_time);
        mTvFps = (TextView) findViewById(R.id.tv_fps);


    }


    /**
     * Order matters: mCourseView and mCameraNewPresenter must exist before showProfessional runs,
     * since it calls setHight and setProfessional on them, and listeners are wired only after
     * slider values are restored so restoring does not go through onStopTrackingTouch.
     */
    private void initData() {
        mCourseView = new CourseView();
        mCourseView.initViewPager(this);
        mCameraNewPresenter = new CameraNewPresenter(mImageView);
        mCameraNewPresenter.attachView(this);
        mCameraNewPresenter.initData();

        mRecordPresenter = new RecordPresenter();
        mRecordPresenter.attachView(this);
        mRecordPresenter.initData();
        // Forces the first mode, then applies the matching visibility set below.
        mModeSwitchView.setSelected(0);

        if (mModeSwitchView.getSelected() == 0) {
            showProfessional(true);
        } else {
            showProfessional(false);
        }


        if (isShowLine) {//抽样线是否显示
            mTvSample.setBackageImage(R.drawable.app_camera_new_sample_selector_unclick);
        } else {
            mTvSample.setBackageImage(R.drawable.app_camera_new_sample_selector_click);
        }

        mSbBrigness.setMax(SEEK_MAX);
        mSbBrigness.setProgress(45);
        // Restores the saved brightness, or 45 when none was saved.
        mSbBrigness.setProgress(SPUtil.getInt(mContext, "brigness", 45));
        mTvShowValue.setText(getString(R.string.app_camera_brightness) + 45);

        mSbContrast.setMax(CONTRAST_SEEK_MAX);
        // Restores saved contrast progress, which is the raw slider value without the display
        // offset.
        mSbContrast.setProgress(SPUtil.getInt(mContext, "contrast", CONTRAST_SEEK_MIX));
        mSamplingLineView.setIsClick(isShowLine);
        mSamplingNewFrameView.setIsClick(isShowLine);
        // Lets the sampling line view report border geometry back through result(), which saves
        // and redraws it.
        mSamplingLineView.setDeviceCommonInterface(this);
        initOnClicklisterner();
        initGuide();
        initViewPager();
    }

    private void initGuide() {
        // The flag is saved before the course is shown, so the guide opens automatically only on
        // the first visit and afterwards only from the course button.
        boolean show_camera_new_guidfe = SPUtil.getBoolean(mContext, "show_camera_new_guidfe", false);
        if (!show_camera_new_guidfe) {
            SPUtil.saveBoolean(mContext, "show_camera_new_guidfe", true);
            mCourseView.clickCourse();
        }

    }

    private SamplingLineView mSamplingLineView;
    private SamplingFrameView mSamplingFrameView;
    private SamplingNewFrameView mSamplingNewFrameView;

    //初始化控件控制事件
    private void initOnClicklisterner() {
        mModeSwitchView.setOnSelectedListener(new ModeSwitchView.OnSelectedListener() {
            // Selection 0 is the mode with recording; any other value switches to the overlay mode
            // with 4D and composite screenshots.
            @Override
            public void onSelected(int selected) {
                if (selected == 0) {
                    showProfessional(true);
                } else {
                    showProfessional(false);
                }
            }
        });

        mIbtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A disconnected device blocks both starting and stopping through this button;
                // disConnect and onStop handle stopping in that case.
                if (!mRecordPresenter.isConnect()) {
                    showToast(getString(R.string.status_already_disconnect_tip));
                    return;
                }
                // Toggles on the presenter's own recording state; while recording the mode switch
                // is hidden so the mode cannot change mid-recording, and it is shown again when
                // recording stops.
                if (mRecordPresenter.isRecord()) {
                    mTvRecordFlag.setVisibility(View.GONE);
                    mTvRecordTime.setVisibility(View.GONE);
                    mModeSwitchView.setVisibility(View.VISIBLE);
                    mRecordPresenter.stopRecord();
                    mIbtnRecord.setBackgroundResource(R.drawable.app_camera_new_record_selector);
                    showToast(getString(R.string.app_real_video_record_stop));
                } else {
                    mTvRecordTime.setText("00:00:00");
                    mTvRecordFlag.setVisibility(View.VISIBLE);
                    mTvRecordTime.setVisibility(View.VISIBLE);
                    mModeSwitchView.setVisibility(View.GONE);
                    mRecordPresenter.startRecord();
                    mIbtnRecord.setBackgroundResource(R.drawable.app_camera_new_record_stop_selector);
                    showToast(getString(R.string.app_real_video_record_start));
                }

            }
        });
        mIv4d.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int CAMERA_REQUEST_CODE = 120;
                // Only the storage permission is checked, yet both storage and camera are
                // requested under request code 120; in that branch nothing else happens, so 4D is
                // entered only on a tap made after the permission is already granted.
                if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] arrayOf = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(CameraPhotoNewActivity.this, arrayOf, CAMERA_REQUEST_CODE);
                } else {
                    // enter4D is left to the presenter, which is expected to come back through
                    // skipRealTimeView to open the 4D screen.
                    if (BravolorDeviceManager.getInstance().isConnected()) {
                        mCameraNewPresenter.enter4D();
                    } else {
                        Toast.makeText(mContext, getString(R.string.no_device_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        mIvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager dialogManager = new DialogManager(mContext, null, getString(R.string.app_camera_dialog_content_reset), getString(R.string.ok), getString(R.string.cancel1));
                dialogManager.setVerticalScreen(true);
                dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                    @Override
                    public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int flag) {
                        // Removing the keys makes the following getInt calls fall back to their
                        // defaults, 45 for brightness and 30 for contrast progress, and the same
                        // values are then sent to the presenter so the device matches the sliders.
                        SPUtil.removeKey(mContext, "brigness");
                        SPUtil.removeKey(mContext, "contrast");
                        mSbBrigness.setProgress(SPUtil.getInt(mContext, "brigness", 45));
                        mSbContrast.setProgress(SPUtil.getInt(mContext, "contrast", CONTRAST_SEEK_MIX));
                        mCameraNewPresenter.setBrigness(mSbBrigness.getProgress());
                        mCameraNewPresenter.setContrast(mSbContrast.getProgress());
                    }

                    @Override
                    public void dialogBtnLeftListener(View v, DialogInterface dialog, int flag) {

                    }
                });
                dialogManager.showDialog();
            }
        });
        mTvBrigness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCameraNewPresenter.isConnect()) {
                    showToast(getString(R.string.status_already_disconnect_tip));
                    return;
                }
                // Acts as a toggle; showing brightness always hides the contrast slider, so at
                // most one slider is visible and both share the single value label.
                if (mSbBrigness.isShown()) {
                    mSbBrigness.setVisibility(View.GONE);
                    mTvShowValue.setVisibility(View.GONE);
                    mTvBrigness.setBackageImage(R.drawable.app_camera_new_brightness_selector_unclick);
                } else {
                    mSbBrigness.setVisibility(View.VISIBLE);
                    mTvShowValue.setVisibility(View.VISIBLE);
                    // Queues hiding of the value label after 2000 ms; the slider itself stays
                    // visible until tapped again.
                    mHandler.sendEmptyMessageDelayed(SHOW_VALUE, 2000);
                    mSbContrast.setVisibility(View.GONE);
                    mTvShowValue.setText(getString(R.string.app_camera_brightness) + mSbBrigness.getProgress());
                    mTvBrigness.setBackageImage(R.drawable.app_camera_new_brightness_selector_click);
                    mTvContrast.setBackageImage(R.drawable.app_camera_new_contrast_selector_unclick);
                }

            }
        });
        mTvContrast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCameraNewPresenter.isConnect()) {
                    showToast(getString(R.string.status_already_disconnect_tip));
                    return;
                }
                if (mSbContrast.isShown()) {
                    mSbContrast.setVisibility(View.GONE);
                    mTvShowValue.setVisibility(View.GONE);
                    mTvContrast.setBackageImage(R.drawable.app_camera_new_contrast_selector_unclick);
                } else {
                    mSbContrast.setVisibility(View.VISIBLE);
                    mTvShowValue.setVisibility(View.VISIBLE);
                    mHandler.sendEmptyMessageDelayed(SHOW_VALUE, 2000);
                    mSbBrigness.setVisibility(View.GONE);
                    // The label shows progress plus the offset, e.g. progress 50 reads as 80.
                    mTvShowValue.setText(getString(R.string.app_camera_contrast) + (mSbContrast.getProgress() + CONTRAST_SEEK_MIN));
                    mTvBrigness.setBackageImage(R.drawable.app_camera_new_brightness_selector_unclick);
                    mTvContrast.setBackageImage(R.drawable.app_camera_new_contrast_selector_click);
                }

            }
        });
        //亮度
        mSbBrigness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                mTvShowValue.setText(getString(R.string.app_camera_brightness) + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTvShowValue.setVisibility(View.VISIBLE);
                mHandler.removeMessages(SHOW_VALUE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                mCameraNewPresenter.setBrigness(seekBar.getProgress());
                mHandler.sendEmptyMessageDelayed(SHOW_VALUE, 2000);
                SPUtil.saveInt(mContext, "brigness", seekBar.getProgress());

            }

        });
        //对比度
        mSbContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {


                // The label shows progress plus the offset, e.g. progress 0 reads as 30 and
                // progress 90 as 120.
                mTvShowValue.setText(getString(R.string.app_camera_contrast) + (progress + CONTRAST_SEEK_MIN));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTvShowValue.setVisibility(View.VISIBLE);
                mHandler.removeMessages(SHOW_VALUE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                mTvShowValue.setText(getString(R.string.app_camera_contrast) + (seekBar.getProgress() + CONTRAST_SEEK_MIN));
                // The presenter gets the raw progress, not the offset value shown in the label.
                mCameraNewPresenter.setContrast(seekBar.getProgress());
                mHandler.sendEmptyMessageDelayed(SHOW_VALUE, 2000);
                SPUtil.saveInt(mContext, "contrast", seekBar.getProgress());
            }

        });

        //截屏
        mIvScreenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mCameraNewPresenter.isConnect()) {
                    showToast(getString(R.string.status_already_disconnect_tip));
                    return;
                }
                // Mode 0 lets the record presenter capture the frame on its own; the other mode
                // builds a composite so the saved image includes the sampling overlays.
                if (mModeSwitchView.getSelected() == 0) {
                    mRecordPresenter.saveScreenshot(true, "");
                } else {

                    // Drawing caches are turned on and built for both overlay views so their
                    // current drawings can be read as bitmaps.
                    mSamplingNewFrameView.setDrawingCacheEnabled(true);
                    mSamplingLineView.setDrawingCacheEnabled(true);
                    mSamplingNewFrameView.buildDrawingCache();
                    mSamplingLineView.buildDrawingCache();
                    Bitmap  nb = mSamplingNewFrameView.getDrawingCache(true);
                    Bitmap nb2 = mSamplingLineView.getDrawingCache(true);
                    // Merges the latest RTSP frame with the two overlay bitmaps; the caches are
                    // destroyed only after compoundBitmap has returned.
                    Bitmap bitmap = BitmapUtils.compoundBitmap(RtspManager.getInstance().getBitmap(), nb, nb2);
                    mSamplingNewFrameView.destroyDrawingCache();
                    mSamplingLineView.destroyDrawingCache();
                    mRecordPresenter.saveScreenshot(true, bitmap);
                }

            }
        });
        mSamplingLineView.setOnBrzieListerner(new SamplingLineView.onBrzieListerner() {

            @Override
            public void basicPoint(float[][] arr) {

                LogUtil.i("basicPoint w: " + arr[4][0] + " h:" + arr[4][1]);
                LogUtil.i("basicPoint: " + arr[0][0]);
                LogUtil.i("basicPoint: " + arr[0][1]);
                LogUtil.i("basicPoint: " + arr[1][0]);
                LogUtil.i("basicPoint: " + arr[1][1]);
                LogUtil.i("basicPoint: " + arr[2][0]);
                LogUtil.i("basicPoint: " + arr[2][1]);
                LogUtil.i("basicPoint: " + arr[3][0]);
                LogUtil.i("basicPoint: " + arr[3][1]);
                mCameraNewPresenter.setRoiCurve(arr);
            }

            @Override
            public void onBresizCollect(ArrayList<PointF> points, float[] l) {

            }
        });
        mIvCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCourseView.clickCourse();
            }
        });
    }

    /**
     * Given true, shows the record button and hides 4D and the sampling views, and disables touch
     * on the video views; given false, does the reverse, and the presenter is told which mode is
     * active.
     */
    private void showProfessional(boolean b) {

        int visibilityS = View.GONE;
        int visibilityC = View.VISIBLE;
        mCourseView.setHight(!b);
        if (b) {
            visibilityS = View.VISIBLE;
            visibilityC = View.GONE;
        }


        // The sample button is hidden in both modes, whatever isShowLine says.
        mTvSample.setVisibility(View.GONE);
        mIv4d.setVisibility(visibilityC);
        mIbtnRecord.setVisibility(visibilityS);

        mTvTitle.setText(b ? R.string.app_camera_new_professional_mode : R.string.app_camera_new_advanced_mode);
        mCameraNewPresenter.setProfessional(b);


        // INVISIBLE rather than GONE keeps the overlays' layout size while hidden, so they keep
        // their place over the video.
        mSamplingFrameView.setVisibility(b ? View.INVISIBLE : View.VISIBLE);

        mSamplingNewFrameView.setVisibility(b ? View.INVISIBLE : View.VISIBLE);
        mSamplingLineView.setVisibility(b ? View.INVISIBLE : View.VISIBLE);//抽样线是否显示

        mSurfaceView.setEnabled(!b);
        mImageView.setEnabled(!b);
    }


    @Override
    public void showLoading(String text) {
        LogUtil.i("showLoading: ");
        if (mPbLoad == null) {
            mPbLoad = new ProgressDialog(CameraPhotoNewActivity.this);
        }
        mPbLoad.setMessage(text);
        mPbLoad.setCanceledOnTouchOutside(false);
        mPbLoad.setCancelable(true);
        mPbLoad.show();
    }

    @Override
    public boolean hideLoading() {
        if (mPbLoad == null) {
            LogUtil.i("hideLoading: 1");
            return false;
        }
        if (mPbLoad != null && mPbLoad.isShowing()) {
            LogUtil.i("hideLoading: 2");
            mPbLoad.dismiss();
            mPbLoad = null;
            return false;
        }
        return true;
    }

    @Override
    public void showToast(String msg) {
        ToastView.makeTexts(mContext, msg, 0).show();
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    protected void onStop() {
        super.onStop();
        //如果去另一个页面录制停止,隐藏录制状态view
        if (mRecordPresenter.isRecord()) {
            mRecordPresenter.stopRecord();
            mTvRecordTime.setVisibility(View.GONE);
            mTvRecordFlag.setVisibility(View.GONE);
            mModeSwitchView.setVisibility(View.VISIBLE);
            mIbtnRecord.setBackgroundResource(R.drawable.app_camera_new_record_selector);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destory is called before detachView, so the presenter still holds the view while it
        // shuts down.
        if (mCameraNewPresenter != null) {
            mCameraNewPresenter.destory();
            mCameraNewPresenter.detachView();
        }
        if (mHandler != null) {
            // Clears pending SHOW_VALUE messages so none runs after the views are gone.
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        if (mRecordPresenter != null) {
            mRecordPresenter.detachView();
        }
    }


    @Override
    public void setRectBord(String rectBord) {
        LogUtil.i("setRectBord: " + rectBord);
        try {
            Coordinate coordinate = JsonUtil.getBean(Coordinate.class, rectBord);
            if (coordinate.getX4()!=null){
                mSamplingLineView.setRect(coordinate.getX0(),coordinate.getY0(),coordinate.getX1(),coordinate.getY1(), coordinate.getX2(),coordinate.getY2(),coordinate.getX3(),coordinate.getY3(),coordinate.getX4(),coordinate.getY4());

            }else {
                mSamplingLineView.setRect(coordinate.getX0(),coordinate.getY0(),coordinate.getX1(),coordinate.getY1(), coordinate.getX2(),coordinate.getY2(),coordinate.getX3(),coordinate.getY3());
            }
            if (coordinate.getX4()!=null){
                mSamplingFrameView.setRect(coordinate.getX0(),coordinate.getY0(),coordinate.getX1(),coordinate.getY1(), coordinate.getX2(),coordinate.getY2(),coordinate.getX3(),coordinate.getY3(),coordinate.getX4(),coordinate.getY4());
                Float[] floats = {coordinate.getCenter_x(), coordinate.getCenter_y(), coordinate.getInner_radius(), coordinate.getOuter_radius(), coordinate.getStart_angle(), coordinate.getEnd_angle()};
                mSamplingNewFrameView.setRect(floats);
            }else {
                mSamplingFrameView.setRect(coordinate.getX0(),coordinate.getY0(),coordinate.getX1(),coordinate.getY1(), coordinate.getX2(),coordinate.getY2(),coordinate.getX3(),coordinate.getY3());
                Float[] floats = {coordinate.getCenter_x(), coordinate.getCenter_y(), coordinate.getInner_radius(), coordinate.getOuter_radius(), coordinate.getStart_angle(), coordinate.getEnd_angle()};
                mSamplingNewFrameView.setRect(floats);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initPoint(String point) {
        LogUtil.i("initPoint: " + point);
        mSamplingLineView.initPoint(point);
        try {
            Coordinate coordinate = JsonUtil.getBean(Coordinate.class, point);
            if (coordinate.getX4()!=null){
                mSamplingFrameView.setRect(coordinate.getX0(),coordinate.getY0(),coordinate.getX1(),coordinate.getY1(), coordinate.getX2(),coordinate.getY2(),coordinate.getX3(),coordinate.getY3(),coordinate.getX4(),coordinate.getY4());
                Float[] floats = {coordinate.getCenter_x(), coordinate.getCenter_y(), coordinate.getInner_radius(), coordinate.getOuter_radius(), coordinate.getStart_angle(), coordinate.getEnd_angle()};
                mSamplingNewFrameView.setRect(floats);
            }else {
                mSamplingFrameView.setRect(coordinate.getX0(),coordinate.getY0(),coordinate.getX1(),coordinate.getY1(), coordinate.getX2(),coordinate.getY2(),coordinate.getX3(),coordinate.getY3());
                Float[] floats = {coordinate.getCenter_x(), coordinate.getCenter_y(), coordinate.getInner_radius(), coordinate.getOuter_radius(), coordinate.getStart_angle(), coordinate.getEnd_angle()};
                mSamplingNewFrameView.setRect(floats);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void initPar() {
        mCameraNewPresenter.setBrigness(mSbBrigness.getProgress());
        mCameraNewPresenter.setContrast(mSbContrast.getProgress());

    }

    @Override
    public void connectStatusShow(String status) {
        mTvStatus.setText(status);
    }

    //设置状态栏显示设备连接状态
    @Override
    public void showConnect(boolean isShow) {
        mTvStatus.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mTvFps.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    @Override
    public void skipRealTimeView() {
        // The 4D button is disabled until onActivityResult, so repeated taps cannot open the 4D
        // screen a second time.
        mIv4d.setEnabled(false);
        startActivityForResult(new Intent(mContext, RealTimeNewVideoActivity.class), 0);
    }

    @Override
    public void disConnect() {
        mModeSwitchView.setVisibility(View.VISIBLE);
        if (mRecordPresenter.isRecord()) {
            mRecordPresenter.stopRecord();
            mTvRecordFlag.setVisibility(View.GONE);
            mTvRecordTime.setVisibility(View.GONE);
            mIbtnRecord.setBackgroundResource(R.drawable.app_camera_new_record_selector);
        }
    }

    //显示视频渲染图片
    @Override
    public void setBitmap(Bitmap bitmap) {
        // The frame goes through the record presenter first, and the view shows the presenter's
        // bitmap rather than the argument, so what is shown and what is recorded come from the
        // same source.
        mRecordPresenter.setBitmap(bitmap);


        mTvFps.setText(RtspManager.getInstance().getCurFps() + " FPS");
        mImageView.setImageBitmap(mRecordPresenter.getmBitmap());
        LogUtil.i("====================FPS==");

    }

    @Override
    public void showTimingReminder() {
        DialogManager dialogManager = new DialogManager(mContext, null, getString(R.string.app_camera_new_dialog_time_reminder_content), getString(R.string.app_photo_page_dialog_close));
        dialogManager.setVerticalScreen(true);
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int flag) {

            }

            @Override
            public void dialogBtnLeftListener(View v, DialogInterface dialog, int flag) {

            }
        });
        dialogManager.showDialog();

    }

    private boolean isDeviceSoftFlag = true;

    @Override
    public void checkDeviceNetWork() {
        mTvFps.setVisibility(View.VISIBLE);
        LogUtil.i(BravolorDeviceManager.getInstance().getDevicePower().toString());
        // The device's reported frame rate is compared with the measured stream rate; a gap of 10
        // or more, e.g. 25 reported and 14 measured, counts as a poor stream, while a null
        // reported rate skips the check and hides the status.
        if (BravolorDeviceManager.getInstance().getDevicePower().getFrameRate() != null && BravolorDeviceManager.getInstance().getDevicePower().getFrameRate() - RtspManager.getInstance().getCurFps() >= 10) {
            mTvStatus.setVisibility(View.VISIBLE);
            WifiManager wm = (WifiManager)getSystemService(WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            //信号频率处于5GHz区间WiFi即为5G
            if (!is5GHz(info.getFrequency())) {
                mTvStatus.setText(R.string.network_poor_tip);
                if (isFirstTip5G){
                    isFirstTip5G  =false;
                    DialogManager dialogManager = new DialogManager(this, getString(R.string.so_title), getString(R.string.network_poor_tip), getString(R.string.to_settings), getString(R.string.Cancel));
                    dialogManager.setVerticalScreen(true);
                    dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {

                        @Override
                        public void dialogBtnRightOrSingleListener(View socketView, DialogInterface dialog, int tag) {
                            startActivity(new Intent(mContext, ChannelSettingActivity.class));
                        }

                        @Override
                        public void dialogBtnLeftListener(View socketView, DialogInterface dialog, int tag) {
                            dialog.dismiss();
                        }
                    });
                    dialogManager.showDialog();
                }

            } else {
                mTvStatus.setText(R.string.network_obstruct_tip);
            }
        } else {
            mTvStatus.setVisibility(View.INVISIBLE);
        }
        //设备固件不符时提醒重启设备
        if (!BravolorDeviceManager.getInstance().getDevicePower().isBravolor() && isDeviceSoftFlag) {
            isDeviceSoftFlag = false;
            DialogManager dialogManager = new DialogManager(mContext, null, getString(R.string.device_soft_deal), getString(R.string.reboot_device));
            dialogManager.setVerticalScreen(true);
            dialogManager.setClickOutIsCancle(true);
            dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                @Override
                public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int flag) {
                    // The reboot outcome is only reported by toast; this screen's state is not
                    // changed here.
                    BravolorDeviceManager.getInstance().rebootDevice(new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
                        @Override
                        public void result(String msg, boolean flag) {
                            Toast.makeText(mContext, flag ? R.string.equipment_restart_success : R.string.setting_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void dialogBtnLeftListener(View v, DialogInterface dialog, int flag) {

                }
            });
            dialogManager.showDialog();
        }
    }


    private boolean is5GHz(int freq) {
        // Bounds are exclusive: 4900 and 5900 themselves are not counted.
        return freq > 4900 && freq < 5900;
    }

    //设置录制页面时间
    @Override
    public void setRecordTime(String time) {
        mTvRecordTime.setText(time);
    }

    /**
     * Built during construction on the main thread, so its messages run on the UI thread where the
     * views can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SHOW_VALUE) {
                mTvShowValue.setVisibility(View.GONE);
            } else if (msg.what == SHOW_FPS_VALUE) {
                LogUtil.i("====================FPS==");
            }
        }
    };


    /**
     * Time of the last back press that showed the stop warning; starting at 0 makes the first
     * press always show the warning.
     */
    private long exitTime;

    //如果正在录制,提示双击停止录制
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open course pager; while recording it takes two presses within 2000
        // ms to finish, e.g. presses at 10000 and 11500 ms differ by 1500 and close the screen,
        // while a gap over 2000 only repeats the warning.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mCourseView.isShowViewPager()) {
                mCourseView.showViewPager(false);
                return true;
            } else if (mRecordPresenter.isRecord()) {//如果在录制视频
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    Toast.makeText(getApplicationContext(), getString(R.string.app_real_video_record_stop_again), Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void result(String msg, boolean flag) {
        if (flag) {

            SPUtil.savaString(mContext, "bord_point", msg);
            setRectBord(msg);
        }
    }
    private void initViewPager() {

    }
}
