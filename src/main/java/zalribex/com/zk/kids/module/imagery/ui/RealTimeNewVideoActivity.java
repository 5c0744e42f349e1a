/*
 * Runs the live 4D imaging screen and, when started with the edit flag, the editor for a saved
 * capture. Two presenters share the work: RealVideoNewPresenter drives rendering into the OpenGL
 * container and the image controls (threshold, light level, view direction, ROI), while
 * RecordPresenter owns connection state, frames, recording and screenshots. The presenter calls
 * back into initRect, setBitmap, setLightAngle and setRecordTime. In live mode the first frame
 * starts recording, and stopping it opens playback. In edit mode the parameters are parsed from
 * the file name and replayed onto the raw data once the display area is known.
 */
package zalribex.com.zk.kids.module.imagery.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.OdsAlgolManager;
import org.xutils.common.util.LogUtil;

import java.io.File;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.dialog.DialogManager;
import zalribex.com.zk.kids.iview.IRealVideoView;
import zalribex.com.zk.kids.iview.IRecordView;
import zalribex.com.zk.kids.module.home.ui.VideoPlaybackActivity;
import zalribex.com.zk.kids.presenter.RealVideoNewPresenter;
import zalribex.com.zk.kids.presenter.RecordPresenter;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.FileUtil;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.view.DrawTopView;
import zalribex.com.zk.kids.view.ToastView;

/**
 * 实况视频（全新的设计）
 */
public class RealTimeNewVideoActivity extends BaseActivity implements
        IRealVideoView, IRecordView {

    /**
     * Intent extra holding the path of the capture file to edit; read only when IS_EDITOR_KEY is
     * true.
     */
    public static final String EDITOR_PATH_KEY = "data_path";//编辑的文件地址
    public static final String IS_EDITOR_KEY = "isEditor";//是否编辑

    /**
     * Chosen once in onCreate from the intent; switches the record button to save, hides the
     * screenshot button and skips the connection checks on the image controls.
     */
    private boolean isEditor = false; //是否编辑
    private ProgressDialog mPbLoad;
    private RealVideoNewPresenter mRealVideoNewPresenter;
    private RecordPresenter mRecordPresenter;
    private TextView mTvTitle, mTvRecordFlag, mTvRecordTime;
    private ImageButton mIbtnReturn, mIbtnScreenshop, mIvCourse;
    private ImageButton mIbtnLeftRotate, mIbtnRightRotate, mIbtnRecord;
    private DrawTopView mDtvRotate, mDtvLight, mDtvFilter;
    private RelativeLayout mRlFilter, mRlRotate;
    private ImageView mIvAdd, mIvMinus;
    private SeekBar mSbFilter;
    private TextView mTvThreshold;
    private DrawTopView mTvReset;
    private Course4DView mCourse4DView;
    private ViewGroup mGlesVg;//OpenGL，渲染的父容器
    /**
     * Current view direction, kept in 1..4 by the rotate buttons; reset sets it back to 1.
     */
    private int rotation = 1;
    /**
     * Becomes true on the first frame in live mode and never goes back to false; recording,
     * screenshots and the exit dialog wait on it.
     */
    private boolean isGetImage = false;//从机是否返回了图片
    /**
     * Handler message id whose delivery hides the threshold label; reused so a newer press can
     * cancel a pending hide.
     */
    private static final int sSHOW_VALUE = 11;
    private long exitTime;

    /**
     * Raw capture bytes read from the edited file, drawn in initRect after the saved parameters
     * are applied.
     */
    private byte[] rawData;
    /**
     * Saved threshold, light level and direction parsed from the edited file name, applied later
     * in initRect.
     */
    int thresholdV;
    int lightAngleV;
    int directionV;
    /**
     * Ten ROI curve values parsed from the file name; left at zero when the name carries fewer
     * than ten.
     */
    int roiArray[] = new int[10];


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_new);
        isEditor = getIntent().getBooleanExtra(IS_EDITOR_KEY, false);
        if (isEditor) {
            String path = getIntent().getStringExtra(EDITOR_PATH_KEY);
            //得到编辑的二进制数据
            rawData = FileUtil.readBytesByFile(path);
            //得到编辑的参数值
            File file = new File(path);
            String name = file.getName();
            // The name must have a "_" before a ".", and at least four "#" fields with numeric
            // first three, or the substring, index or parseInt calls throw.
            String params = name.substring(name.indexOf("_") + 1, name.indexOf("."));
            String[] split = params.split("#");
            thresholdV = Integer.parseInt(split[0]);
            lightAngleV = Integer.parseInt(split[1]);
            directionV = Integer.parseInt(split[2]);
            String[] imageData = split[3].split("%");
            // Extra "%" values beyond ten are ignored. With fewer than ten, no ROI curve is set
            // here.
            if (imageData.length >= roiArray.length) {
                for (int k = 0; k < roiArray.length; k++) {
                    roiArray[k] = Integer.parseInt(imageData[k]);
                }
                OdsAlgolManager.getInstance().setRoiCurve(roiArray[0], roiArray[1], roiArray[2], roiArray[3], roiArray[4], roiArray[5], roiArray[6], roiArray[7], roiArray[8], roiArray[9]);
            }
        }
        // initView must run before initData, because initData attaches listeners to the views it
        // finds.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRealVideoNewPresenter.onResume();
        // Recording only resumes if a frame had already arrived; before that, setBitmap starts it
        // on the first frame.
        if (isGetImage) {
            mRecordPresenter.start4DRecord();//重新开启录制数据
            //显示计时view
            mTvRecordFlag.setVisibility(View.VISIBLE);
            mTvRecordTime.setVisibility(View.VISIBLE);
            //更换图标
            mIbtnRecord.setBackgroundResource(R.drawable.app_camera_new_record_stop_selector);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRealVideoNewPresenter.onPause();
        // Pairs with the restart in onResume, so recording pauses while the screen is hidden.
        mRecordPresenter.pause4DRecord();//全局录制暂停
    }


    /**
     * 初始化View
     */
    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIbtnReturn = (ImageButton) findViewById(R.id.iv_return);//返回
        mDtvRotate = (DrawTopView) findViewById(R.id.dtv_rotate);//方向旋转按钮
        mDtvLight = (DrawTopView) findViewById(R.id.dtv_light);//光源旋转按钮
        mDtvFilter = (DrawTopView) findViewById(R.id.dtv_filter);//滤镜按钮
        mIbtnRecord = (ImageButton) findViewById(R.id.iv_record);//录制
        mIbtnScreenshop = (ImageButton) findViewById(R.id.iv_screenshot);//截屏按钮
        mIvCourse = (ImageButton) findViewById(R.id.iv_course);//弹出教程（4D视频）按钮
        mIvAdd = (ImageView) findViewById(R.id.add);
        mIvMinus = (ImageView) findViewById(R.id.minus);
        mSbFilter = (SeekBar) findViewById(R.id.sb_filter);//滤镜滑动条
        mRlFilter = (RelativeLayout) findViewById(R.id.rl_filter);
        mTvThreshold = (TextView) findViewById(R.id.tv_threshold);//"美化程度"
        mRlRotate = (RelativeLayout) findViewById(R.id.rl_rotate);//旋转角度及左右旋转
        mIbtnLeftRotate = (ImageButton) findViewById(R.id.iv_left_rotate);
        mIbtnRightRotate = (ImageButton) findViewById(R.id.iv_right_rotate);
        mTvRecordFlag = (TextView) findViewById(R.id.tv_record_flag);//录制标记
        mTvRecordTime = (TextView) findViewById(R.id.tv_record_time);//录制时间
        mTvReset = (DrawTopView) findViewById(R.id.tv_reset);//重置
        mGlesVg = (ViewGroup) findViewById(R.id.gles_vg);//OpenGL，渲染的父容器
        // Runs during onCreate before layout, so the sizes logged here are normally 0; initRect
        // reads the real size later.
        LogUtil.i("initView: width:" + mGlesVg.getWidth() + ",height:" + mGlesVg.getHeight());
        // In edit mode the record button becomes the save button (see its click handler) and
        // screenshots are hidden.
        if (isEditor) {
            mIbtnRecord.setBackgroundResource(R.drawable.app_play_back_selector);
            mTvTitle.setText(R.string.app_photo_page_btn_editor);
            mIbtnScreenshop.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Listeners can be set before the presenters exist, since the presenters are only used
        // when a click happens.
        setOnClickListerner();
        //添加到Presenter
        mRealVideoNewPresenter = new RealVideoNewPresenter();
        mRealVideoNewPresenter.attachView(this);

        mRecordPresenter = new RecordPresenter();
        mRecordPresenter.attachView(this);
        mRecordPresenter.initData();
        // The threshold range is 0..100. The saved "camera_filter" value, or 30 if none is saved,
        // sets the starting position and label.
        mSbFilter.setMax(100);//初始时，设置拖拽到条的最大值
        mSbFilter.setProgress(SPUtil.getInt(mContext, "camera_filter", 30));//拖拽到条的当前值
        mTvThreshold.setText(getString(R.string.app_beautify_threshold) + SPUtil.getInt(mContext, "camera_filter", 30));
        // Must follow presenter creation, because initOds hands the GL container to
        // mRealVideoNewPresenter.
        initOds();//初始化OpenGL
        //新建4D视图
        mCourse4DView = new Course4DView();
        mCourse4DView.initViewPager(this);
    }

    private void initOds() {
        //算法是否支持扩展
        OdsAlgolManager.getInstance().setSupport(Constant.isSupportOds);
        //设置算法级别
        BravolorDeviceManager.getInstance().setAlgoLeve(3);
        mRealVideoNewPresenter.initOds(mGlesVg);
    }

    private void setOnClickListerner() {
        mIbtnReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving while recording needs confirmation; otherwise the screen closes at once.
                if (mRecordPresenter.isRecord()) {//如果正在录制，弹窗提醒是否离开
                    showExitDialog();
                } else {
                    finish();
                }
            }
        });

        //点击方向旋转按钮
        mDtvRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rotate and filter panels are mutually exclusive. Opening one hides the other
                // and resets the other's icon; closing rotate also hides the threshold label.
                if (mRlRotate.isShown()) {
                    mRlRotate.setVisibility(View.GONE);
                    mTvThreshold.setVisibility(View.GONE);
                    mDtvRotate.setBackageImage(R.drawable.app_real_video_rotate_selector_unclick);
                } else {
                    mRlRotate.setVisibility(View.VISIBLE);
                    mDtvFilter.setBackageImage(R.drawable.app_real_video_filter_selector_unclick);
                    mDtvRotate.setBackageImage(R.drawable.app_real_video_rotate_selector_click);
                    mRlFilter.setVisibility(View.GONE);
                }
            }
        });
        //点击滤镜按钮
        mDtvFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRlFilter.isShown()) {
                    mRlFilter.setVisibility(View.GONE);
                    mDtvFilter.setBackageImage(R.drawable.app_real_video_filter_selector_unclick);
                } else {
                    mRlFilter.setVisibility(View.VISIBLE);
                    mTvThreshold.setVisibility(View.GONE);
                    mDtvRotate.setBackageImage(R.drawable.app_real_video_rotate_selector_unclick);
                    mDtvFilter.setBackageImage(R.drawable.app_real_video_filter_selector_click);
                    mRlRotate.setVisibility(View.GONE);
                }
            }
        });
        //点击光源按钮
        mDtvLight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Image controls need a live connection, except in edit mode, which works on the
                // stored data.
                if (!mRecordPresenter.isConnect() && !isEditor) {//断开连接
                    showToast(getString(R.string.status_already_disconnect_tip));
                    return;
                }
                //底部重置
                mDtvFilter.setBackageImage(R.drawable.app_real_video_filter_selector_unclick);
                mDtvRotate.setBackageImage(R.drawable.app_real_video_rotate_selector_unclick);
                //底部gone
                mRealVideoNewPresenter.setLightAngle();
                mRlRotate.setVisibility(View.GONE);
                mRlFilter.setVisibility(View.GONE);
                mTvThreshold.setVisibility(View.GONE);
            }
        });
        //"+"
        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mSbFilter.getProgress();
                // Clamps at the bar maximum of 100. At 30, a press sends 31 to the presenter,
                // moves the bar and shows the label for 2 seconds.
                if (position >= mSbFilter.getMax()) {
                    return;
                }
                mRealVideoNewPresenter.setThreshold(++position);
                mSbFilter.setProgress(position);
                mTvThreshold.setText(getString(R.string.app_beautify_threshold) + position);
                mTvThreshold.setVisibility(View.VISIBLE);
                // Removing the pending hide first restarts the 2-second timer on each press, so
                // rapid presses keep the label visible.
                mHandler.removeMessages(sSHOW_VALUE);
                mHandler.sendEmptyMessageDelayed(sSHOW_VALUE, 2000L);
            }
        });
        //"-"
        mIvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = mSbFilter.getProgress();
                // Clamps at 0, the mirror of the "+" button.
                if (position <= 0) {
                    return;
                }
                mRealVideoNewPresenter.setThreshold(--position);
                mSbFilter.setProgress(position);
                mTvThreshold.setText(getString(R.string.app_beautify_threshold) + position);
                mTvThreshold.setVisibility(View.VISIBLE);
                mHandler.removeMessages(sSHOW_VALUE);
                mHandler.sendEmptyMessageDelayed(sSHOW_VALUE, 2000L);
            }
        });
        //选择"美化程度"
        mSbFilter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // During a drag only the label follows the bar; the threshold goes to the
                // presenter once, in onStopTrackingTouch.
                mTvThreshold.setText(getString(R.string.app_beautify_threshold) + seekBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTvThreshold.setVisibility(View.VISIBLE);
                // Cancels any pending hide so the label stays up for the whole drag.
                mHandler.removeMessages(sSHOW_VALUE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mRealVideoNewPresenter.setThreshold(seekBar.getProgress());
                mTvThreshold.setText(getString(R.string.app_beautify_threshold) + seekBar.getProgress());
                // Schedules the hide 2 seconds after release without clearing older messages; any
                // extra one just hides the label again.
                mHandler.sendEmptyMessageDelayed(sSHOW_VALUE, 2000L);
            }
        });
        //逆时针旋转按钮
        mIbtnLeftRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRecordPresenter.isConnect() && !isEditor) {//断开连接
                    showToast(getString(R.string.status_already_disconnect_tip));
                    return;
                }
                // Wraps downward: from 1 it becomes 0, which is below 1, so it wraps to 4.
                rotation--;
                if (rotation < 1) {
                    rotation = 4;
                }
                mRealVideoNewPresenter.setViewDirection(rotation);
            }
        });
        //顺时针旋转按钮
        mIbtnRightRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRecordPresenter.isConnect() && !isEditor) {//断开连接
                    showToast(getString(R.string.status_already_disconnect_tip));
                    return;
                }
                // Wraps upward: from 4 it becomes 5, which is above 4, so it wraps to 1.
                rotation++;
                if (rotation > 4) {
                    rotation = 1;
                }
                mRealVideoNewPresenter.setViewDirection(rotation);
            }
        });

        //点击录制(或播放)按钮
        mIbtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode this button saves the presenter's current bitmap as a screenshot,
                // and nothing else.
                if (isEditor) {
                    mRecordPresenter.saveScreenshot(false, mRecordPresenter.getmBitmap());
                    return;
                }

                if (!isGetImage) {
                    return;
                }

                if (!mRecordPresenter.isConnect()) {//断开连接
                    showToast(getString(R.string.status_already_disconnect_tip));
                    return;
                }

                // Live mode with no recording running does nothing. Otherwise recording stops with
                // true, the device returns to B mode, and playback opens on the recorded path
                // before this screen finishes.
                if (mRecordPresenter.isRecord()) {//如果为录制状态
                    mRecordPresenter.stop4DRecord(true);
                    mRealVideoNewPresenter.toBMode();
                    startActivity(new Intent(mContext, VideoPlaybackActivity.class)
                            .putExtra("VideoPath", mRecordPresenter.getVideoPath()));
                    showToast(getString(R.string.app_real_video_record_stop));
                    finish();
                }
            }
        });
        //点击截屏按钮
        mIbtnScreenshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isGetImage) {
                    return;
                }

                if (!mRecordPresenter.isConnect()) {//断开连接
                    showToast(getString(R.string.status_already_disconnect_tip));
                    return;
                }


                // Sends the current settings as "threshold#lightLevel#direction#", for example
                // "30#8#1#", the same order that onCreate parses from an edited file name.
                mRecordPresenter.saveScreenshot(false, mSbFilter.getProgress() + "#" +
                        mRealVideoNewPresenter.getCurLightAngleLeve() + "#" +
                        rotation + "#");
            }
        });
        //点击重置弹窗确认
        mTvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DialogManager dialogManager = new DialogManager(mContext, null,
                        getString(R.string.app_camera_dialog_content_reset),
                        getString(R.string.ok),
                        getString(R.string.cancel1));
                dialogManager.setVerticalScreen(true);
                dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                    @Override
                    public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {

                    }

                    @Override
                    public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
                        // Removing the key makes the next read return the default, so the bar goes
                        // back to 30; light level 8 and direction 1 are then applied too.
                        SPUtil.removeKey(mContext, "camera_filter");

                        mSbFilter.setProgress(SPUtil.getInt(mContext, "camera_filter", 30));
                        mRealVideoNewPresenter.setThreshold(mSbFilter.getProgress());
                        mRealVideoNewPresenter.setCurLightAngleLeve(8);
                        mRealVideoNewPresenter.setLightAngle();
                        rotation = 1;
                        mRealVideoNewPresenter.setViewDirection(rotation);
                    }
                });
                dialogManager.showDialog();
            }
        });
        //点击课程按钮
        mIvCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCourse4DView.clickCourse();
            }
        });
    }

    /**
     * activity onStop
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Only an active recording is stopped, and the timer views and icon are reset; onResume
        // restarts recording if a frame had arrived.
        if (mRecordPresenter.isRecord()) {
            mRecordPresenter.stopRecord();//停止录制
            //隐藏计时view
            mTvRecordTime.setVisibility(View.GONE);
            mTvRecordFlag.setVisibility(View.GONE);
            //更换图标
            mIbtnRecord.setBackgroundResource(R.drawable.app_camera_new_record_selector);
        }
    }

    /**
     * 展示加载动画
     */
    @Override
    public void showLoading(String msg) {
        // Dismisses any visible dialog before making a new one, so only one is ever on screen; the
        // new one cannot be cancelled by the user.
        if (mPbLoad != null && mPbLoad.isShowing()) {
            mPbLoad.dismiss();
        }
        mPbLoad = new ProgressDialog(this);
        mPbLoad.setMessage(msg);
        mPbLoad.setCanceledOnTouchOutside(false);
        mPbLoad.setCancelable(false);
        mPbLoad.show();
    }

    @Override
    public boolean hideLoading() {
        // Every path leaves mPbLoad null or not showing, so this always returns false.
        if (mPbLoad != null && mPbLoad.isShowing()) {
            mPbLoad.dismiss();
            mPbLoad = null;
        }
        return mPbLoad != null && mPbLoad.isShowing();
    }

    /**
     * 展示提示
     */
    @Override
    public void showToast(String msg) {
        ToastView.makeTexts(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取上下文
     */
    @Override
    public Context getContext() {
        return mContext;
    }

    /**
     * activity onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The record presenter is detached first, then the render presenter is destroyed before
        // its view is detached.
        mRecordPresenter.detachView();
        mRealVideoNewPresenter.destory();
        mRealVideoNewPresenter.detachView();
    }

    /**
     * 初始化显示区域
     */
    @Override
    public void initRect() {
        // Uses the container's laid-out size, unlike initView, and sends it to the presenter
        // before any threshold or ROI is applied.
        int height = mGlesVg.getHeight();
        int width = mGlesVg.getWidth();
        LogUtil.i("initRect: width:" + mGlesVg.getWidth() + ",height:" + mGlesVg.getHeight());
        mRealVideoNewPresenter.setRect(width, height);
        mRealVideoNewPresenter.setThreshold(mSbFilter.getProgress());//默认美化
        mRealVideoNewPresenter.setRoiCurve();//默认roi曲度

        // In edit mode the parameters saved in the file name replace the defaults. Then the raw
        // bytes are drawn, so the first render already uses them.
        if (isEditor) {
            mSbFilter.setProgress(thresholdV);//默认美化
            mTvThreshold.setText(getString(R.string.app_beautify_threshold) + thresholdV);
            mRealVideoNewPresenter.setThreshold(mSbFilter.getProgress());
            mRealVideoNewPresenter.setCurLightAngleLeve(lightAngleV);
            mRealVideoNewPresenter.setLightAngle();
            rotation = directionV;
            mRealVideoNewPresenter.setViewDirection(rotation);
            OdsAlgolManager.getInstance().drawBitmap(rawData);
        }
    }

    /**
     * 设置光源角度
     *
     * @param level
     */
    @Override
    public void setLightAngle(int level) {
        // Levels 0 to 7 choose one of eight light icons, 8 shows the active icon (the level reset
        // selects), and any other value leaves the icon as it is.
        switch (level) {
            case 0:
                mDtvLight.setBackageImage(R.drawable.app_real_video_light1_selector);
                break;
            case 1:
                mDtvLight.setBackageImage(R.drawable.app_real_video_light2_selector);
                break;
            case 2:
                mDtvLight.setBackageImage(R.drawable.app_real_video_light3_selector);
                break;
            case 3:
                mDtvLight.setBackageImage(R.drawable.app_real_video_light4_selector);
                break;
            case 4:
                mDtvLight.setBackageImage(R.drawable.app_real_video_light5_selector);
                break;
            case 5:
                mDtvLight.setBackageImage(R.drawable.app_real_video_light6_selector);
                break;
            case 6:
                mDtvLight.setBackageImage(R.drawable.app_real_video_light7_selector);
                break;
            case 7:
                mDtvLight.setBackageImage(R.drawable.app_real_video_light8_selector);
                break;
            case 8:
                mDtvLight.setBackageImage(R.drawable.app_real_video_light_active);
                break;
            default:
                break;
        }
    }

    /**
     * 时间提醒
     */
    @Override
    public void showTimingReminder() {
        // One-button notice; both listener methods are empty, so it only informs.
        DialogManager dialogManager = new DialogManager(mContext, null,
                getString(R.string.app_camera_new_dialog_time_reminder_content),
                getString(R.string.app_photo_page_dialog_close));
        dialogManager.setVerticalScreen(true);
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {

            }

            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {

            }
        });
        dialogManager.showDialog();
    }


    /**
     * 设置图片
     */
    @Override
    public void setBitmap(Bitmap bitmap) {
        // Every frame goes to RecordPresenter, so screenshots and edit-mode saves use the latest
        // one.
        mRecordPresenter.setBitmap(bitmap);
        // Runs once, on the first live frame: recording starts, the timer appears, and ROI and
        // threshold are reapplied to the now-active stream. Edit mode never records.
        if (!isGetImage && !isEditor) {
            isGetImage = true;
            mRecordPresenter.start4DRecord();//开始录制4D数据
            //显示计时view
            mTvRecordFlag.setVisibility(View.VISIBLE);
            mTvRecordTime.setVisibility(View.VISIBLE);
            //更换图标
            mIbtnRecord.setBackgroundResource(R.drawable.app_camera_new_record_stop_selector);
            mRealVideoNewPresenter.setRoiCurve();
            mRealVideoNewPresenter.setThreshold(mSbFilter.getProgress());
        }
    }

    @Override
    public void setRecordTime(String recordTime) {
        mTvRecordTime.setText(recordTime);
    }


    /**
     * 返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first closes the course pages, then asks for confirmation while a recording
            // with frames is running; otherwise the default back handling runs.
            if (mCourse4DView.isShowViewPager()) {
                mCourse4DView.showViewPager(false);
                return true;
            }
            if (mRecordPresenter.isRecord() && isGetImage) {
                showExitDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 显示退出时的提醒弹窗
     */
    public void showExitDialog() {
        DialogManager dialogManager = new DialogManager(mContext, null,
                getString(R.string.abandon_video_hiht),
                getString(R.string.ensure_abandon),
                getString(R.string.Cancel));
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int which) {

            }

            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int which) {
                // Confirming leaves B mode and stops with false, unlike the true passed when the
                // record button ends a recording, then closes the screen.
                mRealVideoNewPresenter.toBMode();
                mRecordPresenter.stop4DRecord(false);
                finish();
            }
        });
        dialogManager.setVerticalScreen(true);
        dialogManager.showDialog();
    }

    /**
     * 消息处理
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == sSHOW_VALUE) {
                mTvThreshold.setVisibility(View.GONE);
            }
        }
    };
}
