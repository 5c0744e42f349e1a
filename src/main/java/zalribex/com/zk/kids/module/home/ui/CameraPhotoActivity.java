/*
 * Shows the live ultrasound picture that RtspManager streams from the connected probe onto a
 * SurfaceView. From this screen the user can take a photo or a video, set brightness and contrast,
 * and move a sampling frame or curve. Start-up runs onCreate, then initView, then initData, then
 * initConnect. initConnect either connects the device, with delayed handler messages checking the
 * result, or goes straight to initDeviceData. That method starts RTSP and calls toBMode, which
 * wakes the device and then loads the saved region. A capture sets modelChange and arms a timeout.
 * The first device callback that reaches toImageUi while the flag is set unregisters every
 * listener and opens the result screen. onActivityResult re-registers the listeners and restarts
 * the stream.
 */
package zalribex.com.zk.kids.module.home.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.entity.DeviceUdpMsg;
import com.bravolor.sdk.inter.RtstListerner;
import com.bravolor.sdk.manager.AIDetectManager;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.BravolorDeviceManager.DeviceResultInterface;
import com.bravolor.sdk.manager.OdsAlgolManager;
import com.bravolor.sdk.manager.RtspManager;
import com.bravolor.sdk.rtspclient.media.RecorderVideo;
import com.bravolor.sdk.rtspclient.rtsp.RtspClinet.Video.DataStream;
import com.bravolor.sdk.util.JsonUtil;
import org.xutils.common.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.activity.BeautifyActivity;
import zalribex.com.zk.kids.entity.Coordinate;
import zalribex.com.zk.kids.module.imagery.ui.VideoPlayingNewActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.DeviceUtil;
import zalribex.com.zk.kids.utils.LocaleUtils;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.utils.StatusBarUtil;
import zalribex.com.zk.kids.view.CameraPhotoDialog;
import zalribex.com.zk.kids.view.SamplingFrameView;
import zalribex.com.zk.kids.view.SamplingLineView;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.ultrasoundscanner.FetusCameraApp;

/**
 * 摄像头拍照界面
 */
public class CameraPhotoActivity extends BaseActivity implements BravolorDeviceManager.DeviceInterface, RtstListerner, BravolorDeviceManager.ReceivingImageDataInterface {
    /**
     * Preference key for the last coordinate JSON accepted by setRectBord. TO_VOI_DOWN_INIT
     * compares the device's value with it to decide whether the frame must be reset.
     */
    public static final String sBORD_POINT = "bord_point";
    public static final int CAMERAPHOTOACTIVITY_FLAG = 10;
    /**
     * Message codes for mHandler. handleMessage dispatches on msg.what alone, so each code must
     * differ from every other one.
     */
    private static final int CONN_DEVICE_HANDLER = 2;
    private static final int CHECK_CONN_DEVICE_HANDLER = 3;
    private static final int TO_VOI_DOWN_INIT = 9;
    private static final int SHOW_VALUE = 11;
    /**
     * The contrast bar runs from 0 to 120, and this offset is added before the value is shown or
     * sent. At 0 the device gets the raw progress: progress 30 sends 30.
     */
    private static final int CONTRAST_SEEK_MIX = 0;
    private static final int CONTRAST_SEEK_MAX = 120;
    private static final int SEEK_MAX = 100;
    private static final int TIMEOUT = 1;
    private static final int CLICK_IMAGE_GET = 4;
    private static final int QUERY_CONN_DEVICE_HANDLER = 6;
    private static final int QUERY_STATE_TIMEOUT = 7;
    private static final int TO_B_MODE_TIMEOUT = 8;
    private static final String TAG = "CameraPhotoActivity";
    /**
     * 40000 ms, which is 40 s, to wait for captured data. After that the TIMEOUT message
     * re-enables the shutter and reports the capture as failed.
     */
    private static final int TIMEOUT_DELAY = 20000 * 2;
    /**
     * Static so that other screens can raise it. The next successful region fetch in
     * TO_VOI_DOWN_INIT clears it and runs DeviceUtil.initDeviceStatus once.
     */
    public static boolean isDepthSettings = false;
    private Context mContext;
    private ImageView mIvBezier;
    /**
     * When false, the frame view takes touches. When true, the curve view takes touches and
     * setRectBord ignores incoming coordinates.
     */
    private boolean isShowBezier = false;
    private SamplingLineView mBezierNewView;
    private TextView mTvShowValue;
    private ImageView mIvBrightness;
    private SeekBar mSeekBar;
    private ImageView mIvContrast;
    private SeekBar mSbContrast;
    private RelativeLayout mRlGuide;
    private ImageView mIvGuide;
    private Button mBtnGuide;//默认不显示，只有未指导过才显示
    private FetusCameraApp mFetusCameraApp;
    private TextView mTvTittle;
    private TextView mTvTittle2;
    private ImageView mIvHelp;
    private ImageView mIvBottomSwitch;
    private ImageView mIvBottomPhoto;
    private ImageView mIvBottomRecord;
    private ImageView mIvReturn;
    private SurfaceView mSurfaceView;
    private RecorderVideo recorder;

    private SamplingFrameView mMarginView;
    /**
     * Loaded from the saved work mode for each device, flipped by the switch button and by
     * shooting_mode UDP messages. It decides between cut3D and cut4D and which result screen
     * opens.
     */
    private boolean is3DType = true;//默认拍照模式 true 拍照  false 摄像
    /**
     * Becomes true once a connection has been seen. It then picks the "already disconnected" tip
     * over the plain "disconnected" tip.
     */
    private boolean connected = false;

    private LinearLayout mLlHead;

    /**
     * Saved work mode: 1 means photo and any other value means video. It defaults to 1 when
     * nothing is stored.
     */
    private int mRebootWorkMode;

    int w;
    int h;
    /**
     * Dialog created by loadPb. TIMEOUT and onResume dismiss it and set it to null.
     */
    private ProgressDialog mPbLoad;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Fires 40 s after a capture starts, or 100 ms after a B_REAL status. The shutter
            // comes back first. If modelChange is still set, no data ever reached toImageUi, so
            // the user gets a failure toast and the device is asked back into B mode, ignoring the
            // reply.
            if (msg.what == TIMEOUT) {
                if (mPbLoad != null && mPbLoad.isShowing()) {
                    mPbLoad.dismiss();
                    mPbLoad = null;
                }
                progressBar.setVisibility(View.GONE);
                mIvBottomPhoto.setEnabled(true);

                if (modelChange) {
                    Toast.makeText(mContext, R.string.dealing_image_fail, Toast.LENGTH_SHORT).show();
                    BravolorDeviceManager.getInstance().setUltraToBModeMode(new DeviceResultInterface.DeviceCommonInterface() {
                        @Override
                        public void result(String s, boolean b) {
                        }
                    });
                }
                // Clearing the flag makes image callbacks that arrive late stop opening the result
                // screen.
                modelChange = false;
            } else if (msg.what == CONN_DEVICE_HANDLER) {
                // Posted 10 s after asking the app to join the device's access-point Wi-Fi, which
                // leaves time for the network switch before connecting.
                BravolorDeviceManager.getInstance().connectDevice();
            } else if (msg.what == CHECK_CONN_DEVICE_HANDLER) {
                // Posted 10 s after a direct connect attempt. It reports the outcome without
                // waiting for onConnected.
                if (mPbQuery != null && mPbQuery.isShowing()) {
                    mPbQuery.dismiss();
                }
                if (BravolorDeviceManager.getInstance().isConnected()) {
                    Toast.makeText(mContext, R.string.dlg_cjsucess, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.Connected_dis, Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == QUERY_CONN_DEVICE_HANDLER) {
                // Another entry into toBMode, which has its own 15 s guard.
                toBMode();
            } else if (msg.what == QUERY_STATE_TIMEOUT) {
                // toBMode got no reply within 15 s. The failure is reported only while the init
                // dialog is still showing, so a dialog already closed by a reply stays silent.
                if (mPbQuery != null && mPbQuery.isShowing()) {
                    mPbQuery.dismiss();
                    mPbQuery = null;
                    Toast.makeText(mContext, mContext.getText(R.string.init_device_fail), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == TO_B_MODE_TIMEOUT) {
                // Posted 10 s after returning from the result screen. A non-type-2 frame in
                // onReceiveBitmap cancels it. If no frame arrives, the whole device init runs
                // again.
                initDeviceData();
            } else if (msg.what == TO_VOI_DOWN_INIT) {
                // Posted 500 ms after the device leaves sleep mode. It reads the device's current
                // region so the overlays match it.
                BravolorDeviceManager.getInstance().getUltraVoiValue(new DeviceResultInterface.DeviceCommonInterface() {
                    @Override
                    public void result(String s, boolean b) {
                        if (b) {
                            //只有机器下发的和当前保存的相同才直接显示，否则重新设置取值框。
                            if (s.equals(SPUtil.getString(mContext, sBORD_POINT, ""))) {
                                // A matching value only restores the overlay points. The other
                                // branch also rewrites the saved value.
                                mBezierNewView.initPoint(s);
                                mMarginView.setVisibility(View.VISIBLE);
                                mBezierNewView.setVisibility(View.VISIBLE);
                                try {
                                    // A non-null X4 selects the five-point overload, otherwise
                                    // four points are used. A parse failure leaves both views
                                    // visible but unchanged.
                                    Coordinate coordinate = JsonUtil.getBean(Coordinate.class, s);
                                    if (coordinate.getX4() != null) {
                                        mMarginView.setRect(coordinate.getX0(), coordinate.getY0(), coordinate.getX1(), coordinate.getY1(), coordinate.getX2(), coordinate.getY2(), coordinate.getX3(), coordinate.getY3(), coordinate.getX4(), coordinate.getY4());
                                    } else {
                                        mMarginView.setRect(coordinate.getX0(), coordinate.getY0(), coordinate.getX1(), coordinate.getY1(), coordinate.getX2(), coordinate.getY2(), coordinate.getX3(), coordinate.getY3());
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Log.i(TAG, "===setRectBord: 2");
                                // A differing value goes through setRectBord, which saves it as
                                // the new reference, unless curve mode is active.
                                setRectBord(s);
                            }
                            //如果机器刚做了深度设置，需要对此设备进行自动化调整。
                            if (isDepthSettings) {
                                // Cleared before the call, so the automatic adjustment runs only
                                // once per depth change.
                                isDepthSettings = false;
                                DeviceUtil.initDeviceStatus(CameraPhotoActivity.this);
                            }
                        }
                    }
                });
            } else if (msg.what == SHOW_VALUE) {
                // Hides the value label 2 s after the user lets go of a seek bar. Starting a new
                // drag removes this pending message, so the label stays up while dragging.
                mTvShowValue.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Dialog for connecting and initializing. loadingQuery replaces it each time it is called.
     */
    private ProgressDialog mPbQuery;
    ProgressBar progressBar;
    /**
     * True while a RecorderVideo is running. startRecord and stopRecord check it, so neither acts
     * twice in a row.
     */
    public boolean isAutoRecord;
    /**
     * Checked by isPermissionsAllGranted at start-up. Only the entries not yet granted are
     * requested.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.CHANGE_NETWORK_STATE};

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs on return from the photo or video screen. toImageUi unregistered all three
        // listeners before leaving, so they are registered again whatever the result code. If the
        // device is still connected, the stream restarts and a 10 s fallback to full init is
        // armed.
        super.onActivityResult(requestCode, resultCode, data);
        RtspManager.getInstance().registerRtstListerner(this);
        BravolorDeviceManager.getInstance().registerReceivingImageDataInterface(this);
        BravolorDeviceManager.getInstance().registerDeviceInterface(this);
        if (BravolorDeviceManager.getInstance().isConnected()) {
            RtspManager.getInstance().initRtsp(mHandler);
            mHandler.sendEmptyMessageDelayed(TO_B_MODE_TIMEOUT, 10000);
            loadingQuery(getString(R.string.device_recovering));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.StatusBarLightMode(this);
        //设置屏幕不锁定。
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.i(TAG, "onCreate: 1");
        setContentView(R.layout.activity_camera_photo);
        //设置是不是支持测量
        OdsAlgolManager.getInstance().setSupport(Constant.isSupportOds);
        // initGuide and initConnect read mContext, so it is assigned before initData.
        mContext = this;
        initView();
        initData();
        // The result is not used. Missing permissions are requested while start-up carries on.
        isPermissionsAllGranted(107);
        Log.i(TAG, "onCreate: 2");
        // Clears any leftover capture so no callback during init opens the result screen.
        modelChange = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (BravolorDeviceManager.getInstance().isConnected()) {
            // A capture was pending when the screen was left, so the 40 s wait restarts and the
            // shutter stays disabled.
            if (modelChange) {
                mHandler.removeMessages(TIMEOUT);
                progressBar.setVisibility(View.VISIBLE);
                mIvBottomPhoto.setEnabled(false);
                mHandler.sendEmptyMessageDelayed(TIMEOUT, TIMEOUT_DELAY);
            }
            connected = true;
        } else {
            mTvTittle2.setText(connected ? R.string.status_already_disconnect_tip : R.string.status_disconnect_tip);
        }
        // The stream reports image type 1 and no capture is waiting, so the timeout and the
        // loading dialog are no longer needed.
        if (DataStream.imageType == 1 && (!modelChange)) {
            mHandler.removeMessages(TIMEOUT);
            if (mPbLoad != null && mPbLoad.isShowing()) {
                mPbLoad.dismiss();
                mPbLoad = null;
            }
        }
    }

    /**
     * 初始化拍照，摄像按钮的状态
     */
    private void initMediaState() {
        // The key is the device's SSID name plus "_device_work". A null SSID turns the key into
        // "null_device_work", because Java string concatenation writes null as "null".
        mRebootWorkMode = SPUtil.getInt(mContext, DeviceUtil.getDeviceSsidName(this, BravolorDeviceManager.getInstance().getDeviceMac()) + "_device_work", 1);
        if (mRebootWorkMode == 1) {
            is3DType = true;
        } else {
            is3DType = false;
        }
        initCameraBtnState();
    }

    private void initCameraBtnState() {
        // Both modes show the same ready text. When the device is not connected, the disconnect
        // tip below overwrites it.
        if (is3DType) {
            mIvBottomSwitch.setImageResource(R.drawable.app_camera_switch_record);
            mIvBottomPhoto.setImageResource(R.drawable.app_camera_click_photo);
            mTvTittle.setText(getResources().getString(R.string.Photograph_Mode));
            mTvTittle2.setText(getResources().getString(R.string.Ready_to_take_photo));
        } else {
            mIvBottomSwitch.setImageResource(R.drawable.app_camera_switch_photo);
            mIvBottomPhoto.setImageResource(R.drawable.app_camera_click_record);
            mTvTittle.setText(getResources().getString(R.string.Video_Mode));
            mTvTittle2.setText(getResources().getString(R.string.Ready_to_take_photo));
        }
        if (!BravolorDeviceManager.getInstance().isConnected()) {
            mTvTittle2.setText(connected ? R.string.status_already_disconnect_tip : R.string.status_disconnect_tip);
        }
    }

    private void initView() {
        //设置头部
        mLlHead = (LinearLayout) findViewById(R.id.ll_head);
        // Pushes the header below the status bar using statusBarHeight and marginStatus inherited
        // from BaseActivity.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mLlHead.getLayoutParams();
        layoutParams.setMargins(0, statusBarHeight + marginStatus, 0, 0);
        mLlHead.setLayoutParams(layoutParams);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        mTvTittle = (TextView) findViewById(R.id.tv_title);
        mTvTittle2 = (TextView) findViewById(R.id.tv_title2);
        mIvHelp = (ImageView) findViewById(R.id.iv_title_right);
        mIvBottomSwitch = (ImageView) findViewById(R.id.iv_bottom_switch);
        mIvBottomPhoto = (ImageView) findViewById(R.id.iv_bottom_photo);
        mIvBottomRecord = (ImageView) findViewById(R.id.iv_bottom_record);
        mIvBottomPhoto.setSelected(true);
        mIvReturn = (ImageView) findViewById(R.id.iv_title_return);
        mSurfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        //设置首次进入引导图
        mRlGuide = (RelativeLayout) findViewById(R.id.rl_guide);
        mIvGuide = (ImageView) findViewById(R.id.iv_guide);
        mBtnGuide = (Button) findViewById(R.id.btn_guide);

        //设置线和矩形图
        mBezierNewView = (SamplingLineView) findViewById(R.id.bezier_new_view);
        mIvBezier = (ImageView) findViewById(R.id.iv_bezier);
        mMarginView = (SamplingFrameView) findViewById(R.id.margin_view);
        //设置是否显示线图
        if (!OdsAlgolManager.getInstance().isSupportOdsAlgo()) {//不支持算法时隐藏
            mIvBezier.setVisibility(View.GONE);
        }
        // Sets the record icon from isAutoRecord.
        if (isAutoRecord) {
            mIvBottomRecord.setImageResource(R.drawable.record_ing);
        } else {
            mIvBottomRecord.setImageResource(R.drawable.record_normal);
        }
        mTvShowValue = (TextView) findViewById(R.id.tv_show_value);


        mIvBrightness = (ImageView) findViewById(R.id.iv_brightness);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mIvContrast = (ImageView) findViewById(R.id.iv_contrast);
        mSbContrast = (SeekBar) findViewById(R.id.sb_contrast);

        // Brightness runs 0 to 100 and starts at 45. Contrast runs 0 to 120 and starts at 30.
        // These are only UI values: nothing reaches the device until the user releases a bar.
        mSeekBar.setMax(SEEK_MAX);
        mSeekBar.setProgress(45);
        mTvShowValue.setText(getString(R.string.app_camera_brightness) + "45");
        mSbContrast.setMax(CONTRAST_SEEK_MAX);
        mSbContrast.setProgress(30);
        mTvShowValue.setText(getString(R.string.app_camera_brightness) + "45");
    }

    private void initData() {
        // initConnect runs last because it may call initDeviceData, which needs the views, the
        // listeners and mFetusCameraApp for connectWIFI.
        initGuide();
        setOnClickListerner();
        mFetusCameraApp = (FetusCameraApp) getApplication();
        initConnect();
    }

    /**
     * 初始化指导，只有第一次显示。
     */
    private void initGuide() {
        // The flag is saved only when the guide button is tapped, so the guide reappears on every
        // launch until then.
        boolean guide = SPUtil.getBoolean(mContext, "camera_photo_guide", false);
        if (!guide) {
            //显示指导
            mRlGuide.setVisibility(View.VISIBLE);
            //获取当前的国家版本。1为国内版 2为港台 其他为国外
            int localCountry = LocaleUtils.getLocalCountry();
            if (localCountry == 1) {
                mIvGuide.setBackgroundResource(R.mipmap.paizhaozhiyin_cn);
            } else if (localCountry == 2) {
                mIvGuide.setBackgroundResource(R.mipmap.paizhaozhiyin_hk);
            } else {
                mIvGuide.setBackgroundResource(R.mipmap.paizhaozhiyin_us);
            }
            mBtnGuide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SPUtil.saveBoolean(mContext, "camera_photo_guide", true);
                    mRlGuide.setVisibility(View.GONE);
                }
            });
        }
    }

    private void initConnect() {
        BravolorDeviceManager.getInstance().registerDeviceInterface(this);
        // Looks up the Wi-Fi name paired with the device MAC. null means no pairing exists, so
        // only the button text is refreshed.
        if (!BravolorDeviceManager.getInstance().isConnected()) {//没有连接
            String deviceSsidName = DeviceUtil.getDeviceSsidName(mContext, BravolorDeviceManager.getInstance().getDeviceMac());
            //此时用户的携带的无线mac地址，未创建过配对
            if (deviceSsidName == null) {
                Toast.makeText(mContext, getString(R.string.apd_haimeiyou), Toast.LENGTH_SHORT).show();
                initCameraBtnState();
                return;
            }
            // The dialog stays up until a handler message, onDisconnected, or the init path
            // through onConnected closes or replaces it.
            loadingQuery(getString(R.string.toast_shebei));
            // A recognised device SSID gets a direct connect. Otherwise, in AP mode the app joins
            // that network with a fixed passphrase and connects 10 s later. In the remaining case
            // it connects now and checks the result after 10 s.
            if (DeviceUtil.isBravolorDeviceSsid(deviceSsidName)) {
                BravolorDeviceManager.getInstance().connectDevice();
            } else {
                if (BravolorDeviceManager.getInstance().isApMode()) {
                    mFetusCameraApp.connectWIFI(deviceSsidName, "12345678");
                    mHandler.sendEmptyMessageDelayed(CONN_DEVICE_HANDLER, 10000);
                } else {
                    BravolorDeviceManager.getInstance().connectDevice();
                    mHandler.sendEmptyMessageDelayed(CHECK_CONN_DEVICE_HANDLER, 10000);
                }
            }
        } else {
            // Already connected, so connection handling is skipped and device setup runs directly.
            initDeviceData();
        }
    }

    /**
     * Called from initConnect, from onConnected for TCP and from TO_B_MODE_TIMEOUT. The surface
     * callback receives coordinate JSON and routes it to setRectBord. Listeners are registered
     * before initRtsp so early frames and messages are not lost. The sequence ends in toBMode.
     */
    private void initDeviceData() {
        initMediaState();
        RtspManager.getInstance().setSurfaceView(mSurfaceView, new DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String s, boolean b) {
                if (b) {
                    setRectBord(s);
                }
            }
        });
        // The AI detection that RtspManager.updateImage runs on each frame drawn to this surface
        // needs its model, licensed to the connected device's serial number.
        AIDetectManager.getInstance().init(this, BravolorDeviceManager.getInstance().getDeviceSn());
        RtspManager.getInstance().registerRtstListerner(this);
        BravolorDeviceManager.getInstance().registerReceivingImageDataInterface(this);
        RtspManager.getInstance().initRtsp(mHandler);
        if (mPbQuery != null && mPbQuery.isShowing()) {
            mPbQuery.setMessage(getString(R.string.init_device));
        } else {
            loadingQuery(getString(R.string.init_device));
        }
        // A re-init must not jump to the result screen because of a capture started before it.
        modelChange = false;
        toBMode();
    }

    private void setOnClickListerner() {
        mIvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new CameraPhotoDialog(CameraPhotoActivity.this, R.style.Dialog).show();

            }
        });

        mIvBottomRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts or stops recording based on the current flag, then passes the new flag to
                // the recorder.
                if (isAutoRecord) {
                    stopRecord();
                } else {
                    startRecord();
                }
                recorder.setStartRecord(isAutoRecord);
            }
        });
        mIvBottomSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the mode. It is saved for the device only while connected, so a toggle
                // made offline lasts until initMediaState loads the stored value again.
                if (is3DType) {
                    is3DType = false;
                    if (BravolorDeviceManager.getInstance().isConnected()) {
                        SPUtil.saveInt(CameraPhotoActivity.this, DeviceUtil.getDeviceSsidName(CameraPhotoActivity.this, BravolorDeviceManager.getInstance().getDeviceMac()) + "_device_work", 0);
                    }
                } else {
                    is3DType = true;
                    if (BravolorDeviceManager.getInstance().isConnected()) {
                        SPUtil.saveInt(CameraPhotoActivity.this, DeviceUtil.getDeviceSsidName(CameraPhotoActivity.this, BravolorDeviceManager.getInstance().getDeviceMac()) + "_device_work", 1);
                    }
                }
                initCameraBtnState();
            }
        });
        mIvBottomPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any leftover timeout so this capture gets the full 40 s. Without the
                // write permission it only requests write and camera access with code 120 and does
                // nothing else.
                mHandler.removeMessages(TIMEOUT);
                if (ContextCompat.checkSelfPermission(CameraPhotoActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(CameraPhotoActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 120);
                } else if (BravolorDeviceManager.getInstance().isConnected()) {//设备连接时才可以
                    // The shutter stays disabled until cut3D or cut4D replies or TIMEOUT fires.
                    // modelChange lets toImageUi open the result screen when the data arrives.
                    progressBar.setVisibility(View.VISIBLE);
                    mIvBottomPhoto.setEnabled(false);
                    if (is3DType) {
                        modelChange = true;
                        mHandler.sendEmptyMessageDelayed(TIMEOUT, TIMEOUT_DELAY);
                        cut3D();
                    } else {
                        modelChange = true;
                        mHandler.sendEmptyMessageDelayed(TIMEOUT, TIMEOUT_DELAY);
                        cut4D();
                    }
                } else {
                    Toast.makeText(mContext, getString(R.string.no_device_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mIvReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tears down the stream before closing, as onBackPressed also does.
                RtspManager.getInstance().destory();
                finish();
            }
        });
        // Only one of the two overlays takes touches at a time, and they always hold opposite
        // states.
        mBezierNewView.setIsClick(isShowBezier);
        mMarginView.setIsClick(!isShowBezier);
        //切换取值显示图标
        mIvBezier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching overlays also closes both seek bars and the label and resets both
                // icons.
                mSeekBar.setVisibility(View.GONE);
                mSbContrast.setVisibility(View.GONE);
                mTvShowValue.setVisibility(View.GONE);
                mIvBrightness.setBackground(getDrawable(R.drawable.app_camera_brightness_selector));
                mIvContrast.setBackground(getDrawable(R.drawable.app_camera_contrast_selector));
                isShowBezier = !isShowBezier;
                mBezierNewView.setIsClick(isShowBezier);
                mMarginView.setIsClick(!isShowBezier);
            }
        });

        mBezierNewView.setOnBrzieListerner(new SamplingLineView.onBrzieListerner() {
            @Override
            public void onBresizCollect(ArrayList<PointF> samplingPoints, float[] anles) {
                LogUtil.i("==onBresizCollect=" + anles.length);
            }

            @Override
            public void basicPoint(float[][] floats) {
                LogUtil.i("basicPoint w: " + floats[4][0] + " h:" + floats[4][1]);
                LogUtil.i("basicPoint: " + floats[0][0]);
                LogUtil.i("basicPoint: " + floats[0][1]);
                LogUtil.i("basicPoint: " + floats[1][0]);
                LogUtil.i("basicPoint: " + floats[1][1]);
                LogUtil.i("basicPoint: " + floats[2][0]);
                LogUtil.i("basicPoint: " + floats[2][1]);
                LogUtil.i("basicPoint: " + floats[3][0]);
                LogUtil.i("basicPoint: " + floats[3][1]);
                OdsAlgolManager.getInstance().setRoiCurve(
                        (int) floats[4][0],
                        (int) floats[4][1],
                        (int) floats[0][0],
                        (int) floats[1][0],
                        (int) floats[2][0],
                        (int) floats[3][0],
                        (int) floats[0][1],
                        (int) floats[1][1],
                        (int) floats[2][1],
                        (int) floats[3][1]
                );
            }
        });


        mIvBrightness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adjustments act only on a connected device, so the buttons do nothing
                // otherwise.
                if (!BravolorDeviceManager.getInstance().isConnected()) {
                    return;
                }
                // Toggles the brightness bar. Opening it closes the contrast bar and sets the
                // label text, but the label only appears once dragging starts.
                if (mSeekBar.isShown()) {
                    mSeekBar.setVisibility(View.GONE);
                    mTvShowValue.setVisibility(View.GONE);
                    mIvBrightness.setBackground(getDrawable(R.drawable.app_camera_brightness_selector));
                } else {
                    mSeekBar.setVisibility(View.VISIBLE);
                    mSbContrast.setVisibility(View.GONE);
                    mTvShowValue.setText(getString(R.string.app_camera_brightness) + mSeekBar.getProgress());
                    mIvBrightness.setBackground(getDrawable(R.drawable.app_camera_brightness_selector_click));
                    mIvContrast.setBackground(getDrawable(R.drawable.app_camera_contrast_selector));
                }
            }
        });

        mIvContrast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BravolorDeviceManager.getInstance().isConnected()) {
                    return;
                }
                if (mSbContrast.isShown()) {
                    mSbContrast.setVisibility(View.GONE);
                    mTvShowValue.setVisibility(View.GONE);
                    mIvContrast.setBackground(getDrawable(R.drawable.app_camera_contrast_selector));
                } else {
                    mSbContrast.setVisibility(View.VISIBLE);
                    mSeekBar.setVisibility(View.GONE);
                    // Shows progress plus the offset, the same number the device gets on release.
                    mTvShowValue.setText(getString(R.string.app_camera_contrast) + (mSbContrast.getProgress() + CONTRAST_SEEK_MIX));
                    mIvBrightness.setBackground(getDrawable(R.drawable.app_camera_brightness_selector));
                    mIvContrast.setBackground(getDrawable(R.drawable.app_camera_contrast_selector_click));
                }
            }
        });
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // The label follows the drag live. The device is told only on release.
                mTvShowValue.setText(getString(R.string.app_camera_brightness) + i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTvShowValue.setVisibility(View.VISIBLE);
                mHandler.removeMessages(SHOW_VALUE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends progress 0 to 100 on release, toasts the device's reply and hides the
                // label 2 s later.
                BravolorDeviceManager.getInstance().setUltraBrightness(seekBar.getProgress(), new DeviceResultInterface.DeviceCommonInterface() {
                    @Override
                    public void result(String s, boolean b) {
                        if (b) {
                            ToastView.makeTexts(mContext, getString(R.string.setting_ok), Toast.LENGTH_SHORT).show();
                        } else {
                            ToastView.makeTexts(mContext, getString(R.string.setting_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                mHandler.sendEmptyMessageDelayed(SHOW_VALUE, 2000);
            }
        });

        mSbContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                mTvShowValue.setText(getString(R.string.app_camera_contrast) + (i + CONTRAST_SEEK_MIX));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTvShowValue.setVisibility(View.VISIBLE);
                mHandler.removeMessages(SHOW_VALUE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 30 with offset 0 shows and sends 30.
                mTvShowValue.setText(getString(R.string.app_camera_contrast) + (seekBar.getProgress() + CONTRAST_SEEK_MIX));
                BravolorDeviceManager.getInstance().setUltraContrast(seekBar.getProgress() + CONTRAST_SEEK_MIX, new DeviceResultInterface.DeviceCommonInterface() {
                    @Override
                    public void result(String s, boolean b) {
                        if (b) {
                            ToastView.makeTexts(mContext, getString(R.string.setting_ok), Toast.LENGTH_SHORT).show();
                        } else {
                            ToastView.makeTexts(mContext, getString(R.string.setting_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                mHandler.sendEmptyMessageDelayed(SHOW_VALUE, 2000);
            }
        });
    }

    /**
     * 设置边框
     *
     * @param s
     */
    private void setRectBord(String s) {
        // In curve mode incoming coordinates are dropped entirely, so the user's curve is not
        // overwritten.
        if (isShowBezier) {
            return;
        }
        // Saved before parsing, so even text that fails to parse becomes the reference that
        // TO_VOI_DOWN_INIT compares against.
        SPUtil.savaString(mContext, CameraPhotoActivity.sBORD_POINT, s);
        try {
            Coordinate coordinate = JsonUtil.getBean(Coordinate.class, s);
            mMarginView.setVisibility(View.VISIBLE);
            mBezierNewView.setVisibility(View.VISIBLE);
            //只有支持算法，才显示坐标点。
            if (OdsAlgolManager.getInstance().isSupportOdsAlgo()) {
                if (coordinate.getX4() != null) {
                    mBezierNewView.setRect(coordinate.getX0(), coordinate.getY0(), coordinate.getX1(), coordinate.getY1(), coordinate.getX2(), coordinate.getY2(), coordinate.getX3(), coordinate.getY3(), coordinate.getX4(), coordinate.getY4());
                } else {
                    mBezierNewView.setRect(coordinate.getX0(), coordinate.getY0(), coordinate.getX1(), coordinate.getY1(), coordinate.getX2(), coordinate.getY2(), coordinate.getX3(), coordinate.getY3());
                }
            }
            if (coordinate.getX4() != null) {
                mMarginView.setRect(coordinate.getX0(), coordinate.getY0(), coordinate.getX1(), coordinate.getY1(), coordinate.getX2(), coordinate.getY2(), coordinate.getX3(), coordinate.getY3(), coordinate.getX4(), coordinate.getY4());
            } else {
                mMarginView.setRect(coordinate.getX0(), coordinate.getY0(), coordinate.getX1(), coordinate.getY1(), coordinate.getX2(), coordinate.getY2(), coordinate.getX3(), coordinate.getY3());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isPermissionsAllGranted(int requestCode) {
        //当前手机版本小于23时就一定有权限了,直接返回true。
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        List<String> grantedList = new ArrayList<>();
        // Collects only the denied permissions. The method returns false when it had to request
        // some, and true when none were missing.
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                grantedList.add(permissions[i]);
            }
        }
        int size = grantedList.size();
        if (size != 0) {
            requestPermissions(grantedList.toArray(new String[size]), requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // The base call closes the screen, then the stream is torn down.
        super.onBackPressed();
        RtspManager.getInstance().destory();

    }

    /**
     * 显示加载中的dialog
     *
     * @param message 显示的提示文字
     */

    private void loadPb(String message) {
        // A visible dialog is closed before a new cancelable one replaces it.
        if (mPbLoad != null && mPbLoad.isShowing()) {
            mPbLoad.dismiss();
        }
        mPbLoad = new ProgressDialog(this);
        mPbLoad.setMessage(message);
        mPbLoad.setCanceledOnTouchOutside(false);
        mPbLoad.setCancelable(true);
        mPbLoad.show();
    }


    @Override
    public void onConnected(ConnType type) {
        // Only a TCP connection starts device setup. Other connection types are ignored.
        if (type == ConnType.TCP) {
            connected = true;
            int mRebootWorkMode = this.mRebootWorkMode;
            initDeviceData();
        }
    }

    @Override
    public void onUdpMessage(DeviceUdpMsg msg) {
        LogUtil.i("==udp" + msg);
        LogUtil.i("==udp imagemode=" + BravolorDeviceManager.getInstance().getImagemode() + " imageType=" + BravolorDeviceManager.getInstance().getImagetype());
        // A 3D or 4D real-time status means the device is capturing. If no capture is pending, the
        // screen enters the same waiting state as after a shutter press. A B_REAL status fires
        // TIMEOUT after 100 ms, which restores the shutter and reports failure if a capture was
        // pending.
        if (msg.getCmd().equalsIgnoreCase("param_status")) {
            if (BravolorDeviceManager.getInstance().getImagemode() == BravolorDeviceManager.IMAGEMODE.THR_REAL
                    || BravolorDeviceManager.getInstance().getImagemode() == BravolorDeviceManager.IMAGEMODE.FOUR_REAL) {
                if (!modelChange) {
                    modelChange = true;
                    progressBar.setVisibility(View.VISIBLE);
                    mIvBottomPhoto.setEnabled(false);
                    mHandler.sendEmptyMessageDelayed(TIMEOUT, TIMEOUT_DELAY);
                }
            } else if (BravolorDeviceManager.getInstance().getImagemode() == BravolorDeviceManager.IMAGEMODE.B_REAL) {
                mHandler.sendEmptyMessageDelayed(TIMEOUT, 100);
            }
        } else if (msg.getCmd().equalsIgnoreCase("shooting_mode")) {
            // Follows the mode reported by the device without saving it for the next start.
            if (BravolorDeviceManager.getInstance().getImagetype() == BravolorDeviceManager.IMAGETYPE.IMAGE) {
                is3DType = true;
            } else {
                is3DType = false;
            }
            initCameraBtnState();
        }
    }

    @Override
    public void onTcpMessage(DeviceTcpMsg msg) {
        int msgId = msg.getMsgId();
        switch (msgId) {
            // All six ids carry coordinate content and share one handling. Other ids are ignored.
            case 28844://矩形坐标点
            case 28845:
            case 28846:
            case 28847:
            case 28848:
            case 28849:
                setRectBord(msg.getContent());
                break;
        }

    }

    @Override
    public void onDisconnected(int reason, String message, ConnType type) {
        // Only TCP loss is handled. The button refresh shows the disconnect tip because
        // isConnected is now false.
        if (type == ConnType.TCP) {
            if (mPbQuery != null && mPbQuery.isShowing()) {
                mPbQuery.dismiss();
            }
            initCameraBtnState();
            Toast.makeText(mContext, R.string.Connected_dis, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Replaces any visible dialog. It is not shown while the activity is finishing.
     */
    public void loadingQuery(String msg) {
        if (mPbQuery != null && mPbQuery.isShowing()) {
            mPbQuery.dismiss();
        }
        mPbQuery = new ProgressDialog(mContext);
        mPbQuery.setMessage(msg);
        mPbQuery.setCanceledOnTouchOutside(false);
        mPbQuery.setCancelable(true);
        if (!isFinishing()) {
            mPbQuery.show();
        }
    }

    /**
     * 进入B超模式。
     */
    private void toBMode() {
        // A 15 s guard, which the reply cancels. On success, the region is read 500 ms later. The
        // dialog closes either way, but a failed reply shows no toast.
        mHandler.sendEmptyMessageDelayed(QUERY_STATE_TIMEOUT, 15000);
        BravolorDeviceManager.getInstance().setUltraExitSleepMode(new DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String s, boolean b) {
                // onDestroy sets mHandler to null, and a reply arriving after that is dropped.
                if (mHandler == null) {
                    return;
                }
                mHandler.removeMessages(QUERY_STATE_TIMEOUT);
                if (b) {
                    Toast.makeText(mContext, getString(R.string.b_mode_tip), Toast.LENGTH_SHORT).show();
                    mHandler.sendEmptyMessageDelayed(TO_VOI_DOWN_INIT, 500);
                }
                if (mPbQuery != null && mPbQuery.isShowing()) {
                    mPbQuery.dismiss();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the two device listeners are removed here. Nulling the handler after clearing its
        // queue stops the callbacks that check it.
        BravolorDeviceManager.getInstance().unregisterDeviceInterface(this);
        BravolorDeviceManager.getInstance().unregisterReceivingImageDataInterface(this);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
        stopRecord();
    }

    private void imageModel() {
        // Asks the device for 3D mode and toasts the outcome.
        BravolorDeviceManager.getInstance().setUltraSwitch3DMode(new DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String s, boolean b) {
                Log.i(TAG, "imageModel==result: s:" + s + ",b:" + b);
                Toast.makeText(mContext, getText(R.string.model_pz) + (b ? getString(R.string.setting_ok) : getString(R.string.setting_fail)), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void vedioModel() {
        // Asks the device for 4D mode, toasts the outcome and re-enables the shutter.
        BravolorDeviceManager.getInstance().setUltraSwitch4DMode(new DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String s, boolean b) {
                Log.i(TAG, "vedioModel==result: s:" + s + ",b:" + b);
                Toast.makeText(mContext, getText(R.string.model_lx) + (b ? getString(R.string.setting_ok) : getString(R.string.setting_fail)), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
                mIvBottomPhoto.setEnabled(true);

            }
        });
    }

    private void cut3D() {
        LogUtil.i("====================Bitmat==-1===");
        // On success, toImageUi opens the photo screen if a capture is still pending. On failure,
        // the timeout and pending flag are cleared and the toast always reads as failed, since b
        // is false there. The shutter returns in both cases.
        BravolorDeviceManager.getInstance().setUltraVolume3D(new DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String s, boolean b) {
                if (b) {
                    LogUtil.i("====================Bitmat==0===");
                    toImageUi();
                } else {
                    mHandler.removeMessages(TIMEOUT);
                    modelChange = false;
                    Toast.makeText(CameraPhotoActivity.this, b ? getString(R.string.setting_ok) : getString(R.string.setting_fail), Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.GONE);
                mIvBottomPhoto.setEnabled(true);
            }
        });
    }

    private void cut4D() {
        // Same flow as cut3D for a video capture.
        BravolorDeviceManager.getInstance().setUltraVolume4D(new DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String s, boolean b) {
                if (b) {
                    toImageUi();
                } else {
                    mHandler.removeMessages(TIMEOUT);
                    modelChange = false;
                    Toast.makeText(CameraPhotoActivity.this, b ? getString(R.string.setting_ok) : getString(R.string.setting_fail), Toast.LENGTH_SHORT).show();
                }
                progressBar.setVisibility(View.GONE);
                mIvBottomPhoto.setEnabled(true);
            }
        });
    }

    @Override
    public void onReceiveBitmap(Bitmap bitmap, int imagetype) {
        LogUtil.i("==============================imageType=" + imagetype);
        // Type 2 means captured data, so the result screen opens. Any other type is a live frame,
        // which proves the stream is back: the 10 s re-init fallback is cancelled and the init
        // dialog closed.
        if (2 == imagetype) {
            //进入图片视频列表
            toImageUi();
        } else {
            if (mHandler != null) {
                mHandler.removeMessages(TO_B_MODE_TIMEOUT);
            }
            if (mPbQuery != null && mPbQuery.isShowing()) {
                mPbQuery.dismiss();
            }
        }
    }

    private void stopRecord() {
        if (isAutoRecord) {
            // quit(true) goes before interrupt, and then the flag and icon are reset. It does
            // nothing when no recording is running.
            recorder.quit(true);
            recorder.interrupt();
            isAutoRecord = false;//恢复
            mIvBottomRecord.setImageResource(R.drawable.record_normal);
        }
    }

    private void startRecord() {
        if (!isAutoRecord) {
            // A new recorder is made for every recording, with the album watermark drawable.
            recorder = new RecorderVideo(mContext, R.drawable.app_album_watermark);
            recorder.start();
            isAutoRecord = true;
            mIvBottomRecord.setImageResource(R.drawable.record_ing);
        }
    }

    /**
     * Set by a shutter press or a 3D/4D status message. It is cleared by toImageUi, a failed cut,
     * TIMEOUT, initDeviceData or onCreate. It gates toImageUi.
     */
    private boolean modelChange;

    private void toImageUi() {
        // Several callbacks can arrive for one capture, such as cut3D success and
        // receiveImageBitmat. Clearing the flag at the end lets only the first one open a screen.
        // The listeners are removed so this screen stops reacting while the result runs. Request
        // code 1 means photo and 2 means video.
        if (modelChange) {
            BravolorDeviceManager.getInstance().unregisterReceivingImageDataInterface(this);
            RtspManager.getInstance().unregisterRtstListerner(this);
            BravolorDeviceManager.getInstance().unregisterDeviceInterface(this);
            stopRecord();
            if (is3DType) {
                startActivityForResult(new Intent(this, BeautifyActivity.class), is3DType ? 1 : 2);
            } else {
                startActivityForResult(new Intent(this, VideoPlayingNewActivity.class), is3DType ? 1 : 2);
            }
            modelChange = false;
        }
    }

    @Override
    public void receiveImageBitmat(Bitmap bitmap) {
        // Cancels the capture timeout even when no capture is pending, then hands the bitmap to
        // RtspManager before opening the result.
        if (mHandler != null) {
            mHandler.removeMessages(TIMEOUT);
        }
        RtspManager.getInstance().setBitmap(bitmap);
        toImageUi();
    }

    @Override
    public void receiveByteBitmat(byte[] bytes) {
        // The bytes are not used here. Their arrival only cancels the timeout and triggers
        // toImageUi.
        if (mHandler != null) {
            mHandler.removeMessages(TIMEOUT);
        }
        toImageUi();
    }
}
