/*
 * Shows a live image stream from a device and records it, with screenshots, a threshold slider, a
 * light angle level and view rotation. Frames arrive through the RtspManager and
 * BravolorDeviceManager callbacks, which initData registers and onDestroy removes. Each frame is
 * stored in RtspManager and watermarked into nowBitmap for screenshots. It is then painted on the
 * SurfaceView, unless OdsAlgolManager supports its algorithm, in which case raw bytes go to its
 * GLES view instead. A one-second TimerTask posts to a main-thread Handler that updates the
 * recording time; the same Handler also runs delayed algorithm setup, hides the threshold label
 * and handles a processing timeout. The layout is chosen by orientation, and initView is run again
 * on every orientation change, so all view fields and listeners are re-bound while the recording
 * fields persist.
 */
package zalribex.com.zk.kids.module.imagery.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bravolor.sdk.inter.RtstListerner;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.OdsAlgolManager;
import com.bravolor.sdk.manager.RtspManager;
import com.bravolor.sdk.rtspclient.media.RecorderVideo;
import com.bravolor.sdk.rtspclient.media.SaveImage;
import com.bravolor.sdk.rtspclient.rtsp.RtspClinet.Video.DataStream;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.activity.VideoActivity;
import zalribex.com.zk.kids.dialog.DialogManager;
import zalribex.com.zk.kids.utils.MethodTool;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.utils.WatermarkUtils;

/**
 * Acts as its own listener for stream frames, device frames, surface lifecycle, seek bar and
 * rotate buttons, so registering this one object wires up every callback.
 */
public class VideoPlayingNewActivity extends BaseActivity implements RtstListerner,
        BravolorDeviceManager.ReceivingImageDataInterface, SurfaceHolder.Callback, SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private VideoView videoview;
    private int type;
    /**
     * Started as a thread in initData; the start, save, back and stop paths all call into it.
     */
    private RecorderVideo recorder;
    /**
     * Number of timer ticks during which the shown time stays at zero; RECORD_REFRESH_TIME
     * displays recordTime minus this value.
     */
    public int mistime;
    /**
     * True while frames are being recorded; the start button toggles it, onStop clears it, and it
     * selects both the start icon and whether timer ticks count.
     */
    public boolean isAutoRecord = false;
    /**
     * Copy of the time label text, refreshed on every counted tick.
     */
    public String nowTime = "00:00:00";
    /**
     * Set on the first start press and never cleared in this class; it decides whether leaving
     * asks to abandon the video and whether save stays enabled.
     */
    public boolean isStartRecord = false;
    public Paint paint = new Paint();
    private TextView mTvTime;
    private ProgressDialog mPbLoad;

    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceview;
    /**
     * Created lazily in initBitmap and reused for every frame; setScale replaces its contents, so
     * translations from earlier frames do not pile up.
     */
    public Matrix matrix;
    private RelativeLayout mRlBottom;

    private ImageView mIvCaptureScreen;//截图按钮
    private ImageView mIvStartRecord;//开始录像按钮
    private ImageView mIvSave;//保存录像按钮
    private ImageView mIvSwitchScreen;//竖屏全屏切换按钮
    private boolean isVertical = true;//true 表示竖屏
    private String mShowTime = "00:00:00";
    public boolean chickState;
    private long first;
    private SharedPreferences sharedPreferences;
    private long tmr1;
    private long tmr2;
    private long tmr3;
    private ImageView mIvAdd;
    private ImageView mIvMinus;
    private TextView mTvThreshold;
    /**
     * Latest watermarked frame, written out by saveScreenshot; null until the first frame arrives.
     */
    public Bitmap nowBitmap;
    private SeekBar mSeekBar;
    /**
     * Level applied by the next light-angle click, cycling 0 to 8.
     */
    private int curLightAngleLeve = 0;
    private ImageView mIvLigthAngle;
    private Bitmap mBitmapWaterMark;

    private float scaleX = 0;//x轴上的缩放比例
    private float dx = 0;
    private float dy = 0;
    private float scaleY = 0;//y轴上的缩放比例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The layout must match isVertical before initView looks up views, because portrait and
        // landscape layouts hold different views, such as the back icon and title.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isVertical = true;
            setContentView(R.layout.activity_video_playing_new);
        } else {
            isVertical = false;
            setContentView(R.layout.activity_video_playing_new_horizontal);
        }
        // 申请所需权限
        isPermissionsAllGranted(107);
        type = getIntent().getIntExtra("type", 0);
        sharedPreferences = getSharedPreferences("DeviceList", Activity.MODE_PRIVATE);
        initView();
        initData();
    }

    /**
     * 初始化ODS
     */
    private void initOds() {
        // In the supported branch the GLES view renders instead of the surface, and orientation is
        // locked to portrait. Message 3 initialises the algorithm after 1.5 s, once the view has a
        // size. TIMEOUT shows a failure toast after 20 s unless receiveImageBitmat removes it on
        // the first frame. In this branch surfaceHolder is never assigned.
        if (OdsAlgolManager.getInstance().isSupportOdsAlgo()) {
            OdsAlgolManager.getInstance().setGLES3View(findViewById(R.id.gles_vg));
            surfaceview.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // 延迟初始化ods算法
            handler.sendEmptyMessageDelayed(3, 1500);
            //对图像进行算法处理中...
            showDialog(getString(R.string.dealing_image));
            //处理图片超时处理
            handler.sendEmptyMessageDelayed(TIMEOUT, TIMEOUT_DELAY);
        } else {
            //不支持ODS
            findViewById(R.id.gles_vg).setVisibility(View.GONE);
            surfaceview.setVisibility(View.VISIBLE);
            // 获取一个SurfaceHolder对象
            surfaceHolder = surfaceview.getHolder();
            // 添加一个SurfaceHolderCallback回调接口
            surfaceHolder.addCallback(this);
            surfaceview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the picture toggles the bottom bar only in landscape; in portrait
                    // the tap does nothing.
                    if (!isVertical) {
                        if (mRlBottom.isShown()) {
                            mRlBottom.setVisibility(View.INVISIBLE);
                        } else {
                            mRlBottom.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs from onCreate and again after each orientation change, because setContentView replaces
     * every view. Each run also reruns initOds, so in algorithm mode the delayed init, timeout and
     * loading dialog are scheduled again.
     */
    private void initView() {
        mSeekBar = findViewById(R.id.seekbar);
        mIvAdd = findViewById(R.id.add);
        mIvMinus = findViewById(R.id.minus);
        mTvThreshold = findViewById(R.id.tv_threshold);
        mRlBottom = findViewById(R.id.rl_bottom);
        surfaceview = findViewById(R.id.surfaceview);
        // Must follow the surfaceview lookup, since initOds shows or hides that view.
        initOds();

        mIvCaptureScreen = findViewById(R.id.iv_screenshot);
        mIvStartRecord = findViewById(R.id.iv_start_record);
        mIvSave = findViewById(R.id.iv_save);
        mIvSwitchScreen = findViewById(R.id.iv_switch);
        mIvSwitchScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any requested orientation other than landscape, including the initial one,
                // switches to landscape; landscape switches back to portrait.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });

        //截屏
        mIvCaptureScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScreenshot(mContext);
            }
        });
        mIvStartRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press marks recording as started for good; each press flips between
                // recording and paused and passes the new state to the recorder.
                isStartRecord = true;
                isAutoRecord = !isAutoRecord;
                recorder.setStartRecord(isAutoRecord);
                showState();
            }
        });
        mIvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving stops the tick timer, ends the recorder with quit(true) and interrupts
                // its thread, switches the device back through toBMode, then opens VideoActivity
                // with the recorder's file path and closes this screen.
                timer.cancel();
                recorder.quit(true);
                recorder.interrupt();
                toBMode();
                startActivity(new Intent(mContext, VideoActivity.class).putExtra("VideoPath", recorder.getVedioPath()));
                finish();
            }
        });
        // Only the portrait layout has a back icon and title, so these lookups are guarded.
        if (isVertical) {
            ImageView backIcon = findViewById(R.id.back_icon);
            backIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With nothing ever recorded the screen closes at once; otherwise the user
                    // must confirm abandoning the video.
                    if (!isStartRecord) {
                        stopRecord();
                        finish();
                    } else {
                        //退出页面未保存视频
                        showDialog();
                    }
                }
            });
            TextView title = (TextView) findViewById(R.id.title);
            title.setText(getResources().getString(R.string.Video_play_Title));
        }
        mTvTime = (TextView) findViewById(R.id.time);
        mTvTime.setText(mShowTime);
        // showState always enables the save button, so callers disable it again when nothing was
        // recorded: initData on create, initSaveStatus after rotation.
        showState();

        // In algorithm mode orientation is locked to portrait, so the switch button is hidden.
        if (OdsAlgolManager.getInstance().isSupportOdsAlgo()) {
            mIvSwitchScreen.setVisibility(View.GONE);
        }
        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the bar's maximum of 255 (for example 254 goes to 255, then further
                // presses do nothing). The new value is sent to the algorithm, saved as
                // "camera_filter" and shown. Any pending hide is cancelled, so the label stays
                // visible for 2 s after the last press.
                int progress = mSeekBar.getProgress();
                if (progress >= mSeekBar.getMax()) {
                    return;
                }
                ++progress;
                mSeekBar.setProgress(progress);
                OdsAlgolManager.getInstance().setSetThreshold(progress);
                SPUtil.saveInt(mContext, "camera_filter", progress);
                mTvThreshold.setText(getString(R.string.app_beautify_threshold) + progress);
                mTvThreshold.setVisibility(View.VISIBLE);
                handler.removeMessages(SHOW_THREADSOLD_TIMEOUT);
                handler.sendEmptyMessageDelayed(SHOW_THREADSOLD_TIMEOUT, 2 * 1000);
            }
        });

        mIvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int progress = mSeekBar.getProgress();
                // Same as the add button, with a floor of 0.
                if (progress <= 0) {
                    return;
                }
                mSeekBar.setProgress(--progress);
                OdsAlgolManager.getInstance().setSetThreshold(progress);
                SPUtil.saveInt(mContext, "camera_filter", progress);
                mTvThreshold.setText(getString(R.string.app_beautify_threshold) + progress);
                mTvThreshold.setVisibility(View.VISIBLE);
                handler.removeMessages(SHOW_THREADSOLD_TIMEOUT);
                handler.sendEmptyMessageDelayed(SHOW_THREADSOLD_TIMEOUT, 2 * 1000);
            }
        });
        // The maximum is raised before the saved value is applied so that a stored value above the
        // default maximum is not clamped; the stored value defaults to 30 when none is saved.
        mSeekBar.setMax(255);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setProgress(SPUtil.getInt(mContext, "camera_filter", 30));
        mTvThreshold.setText(getString(R.string.app_beautify_threshold) + SPUtil.getInt(mContext, "camera_filter", 30));

        mIvLigthAngle = (ImageView) findViewById(R.id.tv_lightAngle);
        mIvLigthAngle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current level is applied before it advances: the first click applies level
                // 0, the ninth applies 8, and the tenth wraps back to 0.
                setLightAngle(curLightAngleLeve);
                curLightAngleLeve++;
                if (curLightAngleLeve > 8) {
                    curLightAngleLeve = 0;
                }
            }
        });

        // Both rotate buttons go to this activity's onClick.
        findViewById(R.id.rotate_left).setOnClickListener(this);
        findViewById(R.id.rotate_right).setOnClickListener(this);
    }

    // 按档位设置光照角度并切换对应图标
    private void setLightAngle(int curLightAngleLeve) {
        // Maps each button level to the value passed to setSetLightAngle. The mapping is not
        // level-for-level (level 0 sends 1, level 1 sends 0, level 2 sends 7, and so on), and each
        // case also swaps the icon. Levels outside 0 to 8 change nothing.
        switch (curLightAngleLeve) {
            case 0:
                OdsAlgolManager.getInstance().setSetLightAngle(1);
                mIvLigthAngle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.zero_light));
                break;
            case 1:
                OdsAlgolManager.getInstance().setSetLightAngle(0);
                mIvLigthAngle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.one_light));
                break;
            case 2:
                OdsAlgolManager.getInstance().setSetLightAngle(7);
                mIvLigthAngle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.two_light));
                break;
            case 3:
                OdsAlgolManager.getInstance().setSetLightAngle(2);
                mIvLigthAngle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.three_light));
                break;
            case 4:
                OdsAlgolManager.getInstance().setSetLightAngle(3);
                mIvLigthAngle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.four_light));
                break;
            case 5:
                OdsAlgolManager.getInstance().setSetLightAngle(6);
                mIvLigthAngle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.five_light));
                break;
            case 6:
                OdsAlgolManager.getInstance().setSetLightAngle(4);
                mIvLigthAngle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.sex_light));
                break;
            case 7:
                OdsAlgolManager.getInstance().setSetLightAngle(5);
                mIvLigthAngle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.seven_light));
                break;
            case 8:
                OdsAlgolManager.getInstance().setSetLightAngle(8);
                mIvLigthAngle.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.none_light));
                break;
            default:
                break;
        }
    }

    private void initData() {
        // A daemon timer, so it does not keep the process alive; cancelling it in stopRecord, save
        // or onDestroy ends the ticks for good.
        timer = new Timer(true);
        mBitmapWaterMark = BitmapFactory.decodeResource(getResources(), R.drawable.app_album_watermark);
        first = 0;

        chickState = isAutoRecord;
        DataStream.curpager = true;

        // isAutoRecord starts false, so on create this branch always runs: the recorder thread is
        // started paused, and save stays disabled until the first start press.
        if (!isAutoRecord) {
            //准备录制
            mIvStartRecord.setImageResource(R.mipmap.kaishiluzhi);
            mIvSave.setImageResource(R.mipmap.endluzhi2);
            mIvSave.setEnabled(false);
            mistime = 0;
            // 创建录像机
            recorder = new RecorderVideo(mContext, R.drawable.app_album_watermark);
            // 开启一个线程
            recorder.start();
        }
        // First tick one second after setup, then every second; each registration here is undone
        // in onDestroy.
        timer.schedule(task, 1000, 1000);
        RtspManager.getInstance().registerRtstListerner(this);
        BravolorDeviceManager.getInstance().registerReceivingImageDataInterface(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any dialog already showing is dismissed first, so repeated calls such as initOds after
     * rotation do not stack dialogs. It cannot be cancelled by the user; only disDialog or TIMEOUT
     * closes it.
     */
    private void showDialog(String string) {
        if (mPbLoad != null && mPbLoad.isShowing()) {
            mPbLoad.dismiss();
        }
        mPbLoad = new ProgressDialog(this);
        mPbLoad.setMessage(string);
        mPbLoad.setCanceledOnTouchOutside(false);
        mPbLoad.setCancelable(false);
        mPbLoad.show();
    }


    private void disDialog() {
        // Clearing the reference makes later calls do nothing until a new dialog is created.
        if (mPbLoad != null && mPbLoad.isShowing()) {
            mPbLoad.dismiss();
            mPbLoad = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to the screen always returns to portrait, and the icons are refreshed if
        // recording was started, since onStop may have paused it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (isStartRecord) {
            showState();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the foreground pauses recording without ending the recorder thread; the user
        // must press start again to resume.
        if (isAutoRecord) {
            isAutoRecord = false;
            recorder.setStartRecord(isAutoRecord);
            showState();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RtspManager.getInstance().unregisterRtstListerner(this);
        BravolorDeviceManager.getInstance().unregisterReceivingImageDataInterface(this);
        OdsAlgolManager.getInstance().destroy();
        // A null token removes every pending message, so delayed init, threshold hiding and the
        // timeout cannot run after destruction.
        handler.removeCallbacksAndMessages(null);
        timer.cancel();
    }

    /**
     * Handler message codes; codes 2 and 3 are used as literals for threshold setup and algorithm
     * init.
     */
    private static final int SHOW_THREADSOLD_TIMEOUT = 5;
    private static final int RECORD_REFRESH_TIME = 1;
    private static final int TIMEOUT = 4;//图像处理超时
    private static final int TIMEOUT_DELAY = 20 * 1000;//图像处理超时时间

    /**
     * Counts only ticks posted while recording and is never reset, so the shown time freezes
     * during pauses and continues afterwards.
     */
    int recordTime = 0;
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Created on the main thread, so these cases may touch views even though the TimerTask
        // posts from the timer thread.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_THREADSOLD_TIMEOUT:
                    mTvThreshold.setVisibility(View.INVISIBLE);
                    break;
                case RECORD_REFRESH_TIME:
                    recordTime++;
                    // With mistime 2, ticks 1 and 2 pass 0 to GetRecTime and tick 3 passes 1; with
                    // mistime 0, tick 1 already passes 1.
                    if (recordTime < mistime) {
                        //锁定中
                        mShowTime = MethodTool.GetRecTime(0);
                        mTvTime.setText(mShowTime);
                    } else {
                        //录制中
                        mShowTime = MethodTool.GetRecTime(recordTime - mistime);
                        mTvTime.setText(mShowTime);
                    }
                    nowTime = mTvTime.getText().toString();
                    Log.i("TimerTask-txt", "" + recordTime);
                    break;
                case 2:
                    // Sent 500 ms after a successful init, so the saved threshold and ROI curve
                    // are applied to a ready context.
                    OdsAlgolManager.getInstance().setSetThreshold(mSeekBar.getProgress());
                    OdsAlgolManager.getInstance().setRoiCurve();
                    break;
                case 3:
                    //支持ods算法才 初始化算法
                    if (OdsAlgolManager.getInstance().isSupportOdsAlgo()) {
                        LogUtil.i("==size width=" + findViewById(R.id.gles_vg).getWidth());
                        LogUtil.i("==size height=" + findViewById(R.id.gles_vg).getHeight());
                        // If the GLES view has not been laid out yet and either size is 0, init is
                        // skipped for this message and nothing further is scheduled.
                        int width = findViewById(R.id.gles_vg).getWidth();
                        int height = findViewById(R.id.gles_vg).getHeight();
                        if (width > 0 && height > 0) {
                            OdsAlgolManager.getInstance().initOdsContext(VideoPlayingNewActivity.this, width, height);
                            handler.sendEmptyMessageDelayed(2, 500);
                        }
                    }
                    break;
                case TIMEOUT:
                    // Reached only when no frame arrived within 20 s, because receiveImageBitmat
                    // removes this message on every frame.
                    if (mPbLoad != null && mPbLoad.isShowing()) {
                        mPbLoad.dismiss();
                        mPbLoad = null;
                    }
                    Toast.makeText(mContext, R.string.dealing_image_fail, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
    // 每隔1s刷新一次录制时间
    private Timer timer;
    // 每隔1s刷新录制时间
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            LogUtil.i("TimerTask");
            if (RtspManager.getInstance().getBitmap() != null && isStartRecord) {
                if (isAutoRecord) {
                    // 录制中每隔1秒刷新一次时间
                    handler.sendEmptyMessage(RECORD_REFRESH_TIME);
                }
            }
        }
    };

    /**
     * Checked only on API 23 and above; any that are missing are requested together.
     */
    private String[] permissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CHANGE_WIFI_STATE",
            "android.permission.ACCESS_WIFI_STATE",
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.INTERNET",
            "android.permission.ACCESS_LOCATION_EXTRA_COMMANDS",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.CHANGE_NETWORK_STATE"

    };

    private boolean isPermissionsAllGranted(int requestCode) {
        // Below API 23 permissions are granted at install, so the method returns true at once;
        // otherwise it returns false after requesting the ones that are missing.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        List<String> permissionList = new ArrayList<String>();
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            // 判断每个权限是否开启
            if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permissions[i]);
            }
        }
        int size = permissionList.size();
        if (0 != size) {
            // 若没有获取权限，申请权限
            requestPermissions(permissionList.toArray(new String[size]), requestCode);
            return false;
        }
        return true;
    }

    /**
     * 横竖屏切换时重新加载布局
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Rebuilds the layout for the new orientation and makes landscape fullscreen. The
        // recording fields and recorder survive, and initView restores the time label from
        // mShowTime. initSaveStatus then disables save again if nothing was recorded, undoing what
        // showState did inside initView.
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isVertical = true;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_video_playing_new);
            initView();
        } else {
            isVertical = false;
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_video_playing_new_horizontal);
            initView();
        }
        initSaveStatus();
    }

    /**
     * Unlike the save path, this ends the recorder with quit(false) and does not open the video;
     * the timer is cancelled first so no tick follows the stop.
     */
    private void stopRecord() {
        toBMode();
        timer.cancel();
        // 停止录像
        recorder.quit(false);
        // 中断录像线程
        recorder.interrupt();
    }

    @Override
    public void onReceiveBitmap(Bitmap bitmap, int type) {
        // The frame type argument is ignored; every frame takes the same drawing path.
        initBitmap(bitmap);
    }

    private void initBitmap(Bitmap bitmap) {
        try {
            // A GONE surface means algorithm mode, where surfaceHolder was never assigned, so
            // returning here keeps it from being used.
            if (surfaceview == null ||surfaceview.getVisibility()==View.GONE || bitmap == null){
                return;
            }
            nowBitmap = WatermarkUtils.createWaterMaskLeftBottom(mContext, bitmap, mBitmapWaterMark, 5, 5);
            // lockCanvas can return null while the surface is not ready; the frame is then
            // skipped, though nowBitmap has already been updated for screenshots.
            Canvas surfaceHolderLockCanvas = surfaceHolder.lockCanvas();
            if (surfaceHolderLockCanvas == null) {
                return;
            }
            try {
                if (matrix == null) {
                    matrix = new Matrix();
                }

                // Portrait stretches each axis to fill the canvas; landscape scales both axes by
                // the height ratio and centres the result. For a 1920x1080 canvas and a 640x480
                // frame, the scale is 2.25, the scaled width 1440, and dx (1920-1440)/2 = 240.
                scaleX = (surfaceHolderLockCanvas.getWidth() / (float) bitmap.getWidth());//图像宽度的缩放比
                scaleY = (surfaceHolderLockCanvas.getHeight() / (float) bitmap.getHeight());//图像高度的缩放比
                if (isVertical) {
                    matrix.setScale(scaleX, scaleY);//铺满画布
                } else {
                    matrix.setScale(scaleY, scaleY);//按高度等比缩放，水平居中
                    float dx = (surfaceHolderLockCanvas.getWidth() - bitmap.getWidth() * scaleY) / 2f;
                    matrix.postTranslate(dx, 0);
                }
                LogUtil.i("initBitmap:now: width:" + nowBitmap.getWidth()+",height:"+nowBitmap.getHeight()+",scaleX:"+scaleX);

                // The raw frame is drawn, then the watermark is drawn unscaled 5 dp from the
                // canvas's left and bottom edges; this display copy is separate from nowBitmap.
                surfaceHolderLockCanvas.drawBitmap(bitmap, matrix, paint);
                surfaceHolderLockCanvas.drawBitmap(mBitmapWaterMark, DensityUtil.dip2px(5), surfaceHolderLockCanvas.getHeight() - mBitmapWaterMark.getHeight() - DensityUtil.dip2px(5), null);
            } finally {
                surfaceHolder.unlockCanvasAndPost(surfaceHolderLockCanvas);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * B 超模式
     */
    private void toBMode() {
        // The result callback is empty, so whether the switch succeeded is not checked.
        BravolorDeviceManager.getInstance().setUltraToBModeMode(new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String msg, boolean isSucess) {
            }
        });
    }

    //保存截屏
    public void saveScreenshot(Context context) {
        // Files are named by the current time in milliseconds with ".png". A media scan is
        // broadcast so the gallery picks the file up. Any exception is only printed, and the toast
        // appears only when saving succeeded.
        SaveImage saveImage = SaveImage.getInstance();
        try {
            String imgPath = SaveImage.saveScreenshotBitmap(nowBitmap, "/" + System.currentTimeMillis() + ".png");
            saveImage.sendBroadcastMediaScannerScanFile(mContext, imgPath);
            Toast.makeText(context, getString(R.string.picture_saved1), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showState() {
        // Icon follows isAutoRecord (pause while recording, start otherwise); save is enabled in
        // both cases.
        if (isAutoRecord) {
            mIvStartRecord.setImageResource(R.mipmap.zanting);
        } else {
            mIvStartRecord.setImageResource(R.mipmap.kaishiluzhi);
        }
        mIvSave.setImageResource(R.mipmap.endluzhi);
        mIvSave.setEnabled(true);
    }

    @Override
    public void receiveImageBitmat(Bitmap bm) {
        // Storing the frame in RtspManager feeds the timer's frame check and the repaint in
        // surfaceCreated. In algorithm mode only the watermarked copy is kept, since display goes
        // through receiveByteBitmat.
        RtspManager.getInstance().setBitmap(bm);
        if (!OdsAlgolManager.getInstance().isSupportOdsAlgo()) {
            initBitmap(bm);
        } else {
            nowBitmap = WatermarkUtils.createWaterMaskLeftBottom(mContext, bm, mBitmapWaterMark, 5, 5);
        }
        // The first frame closes the loading dialog and cancels the processing timeout.
        disDialog();
        handler.removeMessages(TIMEOUT);
        if (isAutoRecord && !isStartRecord) {
            isStartRecord = true;
            recorder = new RecorderVideo(mContext, R.drawable.app_album_watermark);
            // 开启一个线程
            recorder.start();
            mIvStartRecord.setImageResource(R.mipmap.zanting);
            mistime = 2;
            recorder.setStartRecord(isAutoRecord);
        }
    }

    @Override
    public void receiveByteBitmat(byte[] imageByte) {
        // Raw bytes go straight to the algorithm renderer with no watermark or surface drawing.
        OdsAlgolManager.getInstance().drawBitmap(imageByte);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        LogUtil.i("surfaceCreated: ");
        // Repaints the last stored frame so a recreated surface is not blank; a null frame makes
        // initBitmap return without drawing.
        initBitmap(RtspManager.getInstance().getBitmap());
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        LogUtil.i("surfaceChanged: ");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.i("surfaceDestroyed: ");
    }

    private long current;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // In landscape, Back only returns to portrait and consumes the key; in portrait it
            // follows the same rules as the back icon.
            if (!isVertical) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
            if (!isStartRecord) {
                stopRecord();
                finish();
            } else {
                showDialog();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showDialog() {
        // Confirming with the right or single button stops recording and closes the screen; the
        // left button only closes the dialog.
        DialogManager dialogManager = new DialogManager(mContext, null, getString(R.string.abandon_video_hiht), getString(R.string.ensure_abandon), getString(R.string.Cancel));
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int btnFlag) {
                stopRecord();
                finish();
            }

            @Override
            public void dialogBtnLeftListener(View v, DialogInterface dialog, int btnFlag) {
            }
        });
        dialogManager.setVerticalScreen(true);
        dialogManager.showDialog();
    }

    private void initSaveStatus() {
        // Called after rotation; save stays available once recording has ever started.
        if (!isStartRecord) {
            mIvSave.setImageResource(R.mipmap.endluzhi2);
            mIvSave.setEnabled(false);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only updates the label; the algorithm and stored value are updated when the drag ends,
        // so intermediate values are not sent. The add and minus buttons also reach here through
        // setProgress.
        mTvThreshold.setText(getString(R.string.app_beautify_threshold) + seekBar.getProgress());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Keeps the label visible while dragging by cancelling any scheduled hide.
        mTvThreshold.setVisibility(View.VISIBLE);
        handler.removeMessages(SHOW_THREADSOLD_TIMEOUT);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Commits the final value to the algorithm and preferences, then hides the label 2 s
        // later.
        OdsAlgolManager.getInstance().setSetThreshold(seekBar.getProgress());
        mTvThreshold.setText(getString(R.string.app_beautify_threshold) + seekBar.getProgress());
        SPUtil.saveInt(mContext, "camera_filter", seekBar.getProgress());
        handler.sendEmptyMessageDelayed(SHOW_THREADSOLD_TIMEOUT, 2 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Rotation cycles 1 to 4 and only changes in algorithm mode. From the start value 0, a
            // first left press gives 1, while a first right press gives -1 and wraps to 4.
            case R.id.rotate_left://逆时针转
                if (OdsAlgolManager.getInstance().isSupportOdsAlgo()) {
                    rotation++;
                    if (rotation > 4) {
                        rotation = 1;
                    }
                    OdsAlgolManager.getInstance().setSetViewDirection(rotation);
                }
                break;
            case R.id.rotate_right://顺时针转
                if (OdsAlgolManager.getInstance().isSupportOdsAlgo()) {
                    rotation--;
                    if (rotation < 1) {
                        rotation = 4;
                    }
                    OdsAlgolManager.getInstance().setSetViewDirection(rotation);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 0 until the first rotate press, then always between 1 and 4.
     */
    int rotation = 0;
}
