/*
 * Runs a device camera screen. It connects to the device through the device manager, starts an
 * RTSP stream whose frames arrive in onReceiveBitmap, wakes the device from sleep mode, and then
 * reads and stores its VOI boundary string. Every timeout is a delayed message on the single
 * mHandler, keyed by a message code, and each device callback removes the matching pending
 * message. enter4D, cut4D, toImageUi and a status-2 frame cooperate through the modelChange flag.
 * Heartbeat counting uses static fields in Constant shared beyond this instance. Callers attach
 * the view, call onResume to register for device events, then initData, and later onPause and
 * destory.
 */
package zalribex.com.zk.kids.presenter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.inter.RtstListerner;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.OdsAlgolManager;
import com.bravolor.sdk.manager.RtspManager;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.iview.ICameraNewView;
import zalribex.com.zk.kids.module.home.ui.CameraPhotoActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.DeviceUtil;
import zalribex.com.zk.kids.utils.LogUtils;
import zalribex.com.zk.kids.utils.SPUtil;

public class CameraNewPresenter extends BasePresenter<ICameraNewView> implements RtstListerner, BravolorDeviceManager.DeviceInterface {
    /**
     * These are message codes for mHandler. handleMessage dispatches only on msg.what, so each
     * code must stay distinct from the others.
     */
    private static final int SHOW_STATUS = 12;
    /**
     * 40 000 ms bounds the 4D switch. A quarter of it, 10 000 ms, is the connect-check delay in
     * initData.
     */
    private static final int TIMEOUT_DELAY = 40 * 1000;
    private static final int TIMEOUT = 1;
    private static final int TO_VOI_DOWN_INIT = 9;
    private boolean isProfessional;
    private static final int CONN_DEVICE_HANDLER = 2;
    private static final int CHECK_CONN_DEVICE_HANDLER = 3;
    private static final int QUERY_STATE_TIMEOUT = 7;
    private static final int TO_B_MODE_TIMEOUT = 8;
    private SurfaceView mSurfaceView;
    /**
     * Preference key holding the last boundary string. TO_VOI_DOWN_INIT compares a fresh device
     * value against it.
     */
    public static final String sBORD_POINT = "bord_point";
    /**
     * Stamped whenever device setup starts, and saved as "photo_last_time" once heartbeats pass
     * 33.
     */
    long mConnectTime;
    private ImageView imageView;

    /**
     * Resets the shared static counter and dialog flag, so each new presenter starts a fresh
     * heartbeat count and can show the reminder again.
     */
    public CameraNewPresenter(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
        OdsAlgolManager.getInstance().setSupport(Constant.isSupportOds);
        Constant.sRecordTime = 0;
        Constant.sIsShowDialog = false;
    }

    public CameraNewPresenter(ImageView imageView) {
        // This view is what initDeviceData passes to setVoiTouchListener.
        this.imageView = imageView;
        OdsAlgolManager.getInstance().setSupport(Constant.isSupportOds);
        Constant.sRecordTime = 0;
        Constant.sIsShowDialog = false;
    }

    /**
     * If already connected, it stamps the time and starts device setup at once. Otherwise it needs
     * an SSID for the stored MAC, shows a toast and stops if there is none, shows loading and
     * connects. Setup then continues from onConnected once TCP is up.
     */
    public void initData() {

        if (!BravolorDeviceManager.getInstance().isConnected()) {
            final String ssid = DeviceUtil.getDeviceSsidName(getView().getContext(), BravolorDeviceManager.getInstance().getDeviceMac());
            if (ssid == null) {
                getView().showToast(getView().getContext().getString(R.string.apd_haimeiyou));
                return;
            }
            if (isViewAttached()) {
                getView().showLoading(getView().getContext().getString(R.string.toast_shebei));
            }
            if (DeviceUtil.isBravolorDeviceSsid(ssid)) {
                BravolorDeviceManager.getInstance().connectDevice();
            } else {
                BravolorDeviceManager.getInstance().connectDevice();
                // Only for other SSIDs: after 10 000 ms, CHECK_CONN_DEVICE_HANDLER hides loading
                // and reports whether the link came up.
                mHandler.sendEmptyMessageDelayed(CHECK_CONN_DEVICE_HANDLER, TIMEOUT_DELAY/4);
            }
        } else {
            mConnectTime = System.currentTimeMillis();
            initDeviceData();
        }
    }

    /**
     * Order matters: status banner, boundary touch listener, stream listener registration, RTSP
     * start with mHandler, loading, flag reset, then toBMode. It also reruns from
     * TO_B_MODE_TIMEOUT.
     */
    private void initDeviceData() {
        initConnectState();
        RtspManager.getInstance().setVoiTouchListener(imageView, new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String var, boolean isResultSuccess) {
                if (isResultSuccess && isViewAttached()) {
                    // A boundary set by touch is stored under sBORD_POINT first, so
                    // TO_VOI_DOWN_INIT can later match it.
                    SPUtil.savaString(getView().getContext(), sBORD_POINT, var);
                    getView().setRectBord(var);
                }
            }
        });
        RtspManager.getInstance().registerRtstListerner(this);
        //调用RTSP开始播放视频
        RtspManager.getInstance().initRtsp(mHandler);
        if (isViewAttached())
            getView().showLoading(getView().getContext().getString(R.string.init_device));
        // Clearing this stops a leftover 4D request from making a status-2 frame jump to the
        // real-time view.
        modelChange = false;
        toBMode();
    }

    /**
     * When connected, SHOW_STATUS hides the banner after 5 s. When disconnected, any pending
     * SHOW_STATUS is removed so it cannot hide the disconnected banner.
     */
    private void initConnectState() {
        if (!isViewAttached()) {
            return;
        }
        if (BravolorDeviceManager.getInstance().isConnected()) {
            getView().connectStatusShow(getView().getContext().getString(R.string.Ready_to_take_photo));
            getView().showConnect(true);
            mHandler.sendEmptyMessageDelayed(SHOW_STATUS, 5 * 1000);
        } else {
            mHandler.removeMessages(SHOW_STATUS);
            getView().connectStatusShow(getView().getContext().getString(R.string.status_disconnect_tip));
            getView().showConnect(true);
        }
    }

    /**
     * Set by onActivityResult so the next frame hides the loading. It then takes hideLoading's
     * return value, so it stays set only while that call returns true.
     */
    boolean isHideLoad = false;

    /**
     * Needs at least five rows of at least two values. Row 4 goes first as a pair, then column 0
     * of rows 0 to 3, then column 1 of rows 0 to 3. Casting truncates, so 12.7 becomes 12.
     */
    public void setRoiCurve(float[][] ros) {
        OdsAlgolManager.getInstance().setRoiCurve((int) ros[4][0], (int) ros[4][1],
                (int) ros[0][0], (int) ros[1][0], (int) ros[2][0], (int) ros[3][0],
                (int) ros[0][1], (int) ros[1][1], (int) ros[2][1], (int) ros[3][1]);
    }

    private void toBMode() {
        // Arms a 15 s failure message that the callback cancels. If no answer comes within 15 s,
        // the handler shows the init failure toast.
        mHandler.sendEmptyMessageDelayed(QUERY_STATE_TIMEOUT, 15 * 1000);
        BravolorDeviceManager.getInstance().setUltraExitSleepMode(new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String s, boolean b) {
                mHandler.removeMessages(QUERY_STATE_TIMEOUT);
                if (!isViewAttached())
                    return;
                if (b) {
                    getView().showToast(getView().getContext().getString(R.string.b_mode_tip));
                    // The 500 ms delay runs the boundary read through the handler after the mode
                    // change is confirmed.
                    mHandler.sendEmptyMessageDelayed(TO_VOI_DOWN_INIT, 500);
                }
                // Loading is hidden on both success and failure.
                getView().hideLoading();
            }
        });
    }

    /**
     * Every frame goes to the view. Status 2 completes a pending 4D switch through toImageUi, and
     * any other status cancels TO_B_MODE_TIMEOUT so the recovery re-init after onActivityResult
     * does not fire.
     */
    @Override
    public void onReceiveBitmap(Bitmap bitmap, int status) {
        if (isViewAttached()) {
            getView().setBitmap(bitmap);
            if (isHideLoad)
                isHideLoad = getView().hideLoading();
        }
        if (status == 2)
            toImageUi();
        else
            mHandler.removeMessages(TO_B_MODE_TIMEOUT);

    }

    /**
     * On success it finishes through toImageUi. On failure it cancels the 40 s timeout itself and
     * clears modelChange so a later status-2 frame is ignored.
     */
    private void cut4D() {
        BravolorDeviceManager.getInstance().setUltraVolume4D(new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String s, boolean b) {
                if (b) {
                    toImageUi();
                } else {
                    mHandler.removeMessages(TIMEOUT);
                    modelChange = false;
                    if (isViewAttached()) {
                        getView().hideLoading();
                        getView().showToast(getView().getContext().getString(R.string.setting_fail));
                    }
                }
            }
        });
    }

    /**
     * Guarded by modelChange, so it acts at most once per enter4D, whichever comes first: the
     * device callback or a status-2 frame.
     */
    private void toImageUi() {
        if (modelChange) {
            mHandler.removeMessages(TIMEOUT);
            if (isViewAttached()) {

                getView().skipRealTimeView();
                getView().hideLoading();
            }

            modelChange = false;
        }

    }

    /**
     * The value goes to the device unchanged, and the toast reports the device's success flag.
     */
    public void setBrigness(int value) {
        BravolorDeviceManager.getInstance().setUltraBrightness(value, new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String s, boolean b) {
                if (isViewAttached())
                    getView().showToast(b ? getView().getContext().getString(R.string.setting_ok) :
                            getView().getContext().getString(R.string.setting_fail));
            }
        });
    }

    /**
     * Same pattern as setBrigness, sent through the contrast command.
     */
    public void setContrast(int value) {
        BravolorDeviceManager.getInstance().setUltraContrast(value, new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String s, boolean b) {
                if (isViewAttached())
                    getView().showToast(b ? getView().getContext().getString(R.string.setting_ok) :
                            getView().getContext().getString(R.string.setting_fail));
            }
        });
    }

    /**
     * True from enter4D until toImageUi, a cut4D failure, the TIMEOUT message, or initDeviceData
     * clears it.
     */
    private boolean modelChange;
    /**
     * Makes sure "photo_last_time" is written at most once per presenter.
     */
    private boolean mIsRecordTime = false;

    public void setProfessional(boolean isProfessional) {
        this.isProfessional = isProfessional;
    }

    @Override
    public void onConnected(ConnType connType) {
        super.onConnected(connType);
        // Only a TCP connection starts device setup; other connection types only reach the empty
        // base method.
        if (connType == ConnType.TCP) {
            mConnectTime = System.currentTimeMillis();
            initDeviceData();
        }
    }

    @Override
    public void onDisconnected(int i, String s, ConnType connType) {
        super.onDisconnected(i, s, connType);
        if (connType == ConnType.TCP) {
            if (isViewAttached()) {
                getView().disConnect();
                getView().hideLoading();
                getView().showToast(getView().getContext().getString(R.string.Connected_dis));
            }
            // Called after the view updates, so the banner switches to the disconnected text and
            // any pending SHOW_STATUS is dropped.
            initConnectState();
        }
    }

    public void destory() {
        // Removing every message with a null token means no timeout or status hide fires after
        // teardown.
        mHandler.removeCallbacksAndMessages(null);
        RtspManager.getInstance().destory();
    }


    /**
     * 进入4D技术
     */
    public void enter4D() {
        // The flag is set before the request, so a status-2 frame that arrives before the callback
        // still completes the switch.
        modelChange = true;
        mHandler.sendEmptyMessageDelayed(TIMEOUT, TIMEOUT_DELAY);
        getView().showLoading(getView().getContext().getString(R.string.dealing_image));
        cut4D();
    }

    public void onResume() {
        // Registers this presenter for device events; onPause removes it, so the two must stay
        // paired.
        addNoticeListener();
        if (!isConnect()) {
            if (isViewAttached()) {
                getView().disConnect();
                getView().connectStatusShow(getView().getContext().getString(R.string.status_disconnect_tip));
            }
            initConnectState();
        }
    }

    public void onPause() {
        removeNoticeListener();
    }

    @Override
    public void onTcpMessage(DeviceTcpMsg deviceTcpMsg) {
        // The heartbeat count lives in static Constant fields shared with other code. Only the
        // boundary ids and the heartbeat id are handled here; other ids are ignored.
        switch (deviceTcpMsg.getMsgId()) {
            // VOI boundary point messages
            case 28844:
            case 28845:
            case 28846:
            case 28847:
            case 28848:
            case 28849:
                SPUtil.savaString(getView().getContext(), sBORD_POINT, deviceTcpMsg.getContent());
                if (isViewAttached())
                    getView().setRectBord(deviceTcpMsg.getContent());
                break;
            // heartbeat message
            case 4261:
                if (isViewAttached()) {
                    getView().checkDeviceNetWork();
                }
                // Once the reminder has been shown, later heartbeats stop here, after the network
                // check and before counting.
                if (Constant.sIsShowDialog)
                    return;
                if (deviceTcpMsg.getPort() == 6767 && (BravolorDeviceManager.getInstance().getDevicePower().getMode() == 0 || BravolorDeviceManager.getInstance().getDevicePower().getMode() == 2)) {
                    Constant.sRecordTime++;
                    LogUtils.i("onTcpMessage2: " + Constant.sRecordTime);
                }
                // With the counter at 166, the next counted heartbeat makes it 167, which sets the
                // dialog flag and shows the reminder once.
                if (Constant.sRecordTime > 166) {
                    Constant.sIsShowDialog = true;
                    if (isViewAttached())
                        getView().showTimingReminder();
                }
                // On the first heartbeat that finds the counter at 34 or more, the connection time
                // is saved once.
                if (!mIsRecordTime && Constant.sRecordTime > 33) {
                    mIsRecordTime = true;
                    SPUtil.saveLong(getView().getContext(), "photo_last_time", mConnectTime);
                }
                break;
        }
    }

    /**
     * When connected, it restarts RTSP and arms a 10 s re-init. A frame with a status other than 2
     * cancels it; otherwise initDeviceData runs again.
     */
    public void onActivityResult() {
        if (BravolorDeviceManager.getInstance().isConnected()) {
            RtspManager.getInstance().initRtsp(mHandler);
            mHandler.sendEmptyMessageDelayed(TO_B_MODE_TIMEOUT, 10 * 1000);
            if (isViewAttached()) {
                isHideLoad = true;
                getView().showLoading(getView().getContext().getString(R.string.device_recovering));
            }
        }

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so
     * every timeout and the messages that go through initRtsp are handled there.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The 4D switch did not finish within 40 s. If it was still pending, the user gets a
            // failure toast and the device is asked to return to B mode, with the result ignored.
            if (msg.what == TIMEOUT) {
                if (isViewAttached())
                    getView().hideLoading();
                if (modelChange) {
                    if (isViewAttached())
                        getView().showToast(getView().getContext().getString(R.string.dealing_image_fail));
                    BravolorDeviceManager.getInstance().setUltraToBModeMode(new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
                        @Override
                        public void result(String s, boolean b) {

                        }
                    });
                }
                modelChange = false;
            } else if (msg.what == CONN_DEVICE_HANDLER) {
                BravolorDeviceManager.getInstance().connectDevice();
            } else if (msg.what == CHECK_CONN_DEVICE_HANDLER) {
                if (!isViewAttached()) {
                    return;
                }
                getView().hideLoading();
                if (BravolorDeviceManager.getInstance().isConnected()) {
                    getView().showToast(getView().getContext().getString(R.string.dlg_cjsucess));
                } else {
                    getView().showToast(getView().getContext().getString(R.string.Connected_dis));
                }
            } else if (msg.what == QUERY_STATE_TIMEOUT) {
                if (!isViewAttached())
                    return;

                getView().hideLoading();
                getView().showToast(getView().getContext().getString(R.string.init_device_fail));
            } else if (msg.what == TO_B_MODE_TIMEOUT) {
                initDeviceData();
            } else if (msg.what == TO_VOI_DOWN_INIT) {
                    BravolorDeviceManager.getInstance().getUltraVoiValue(new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
                        @Override
                        public void result(String var, boolean isResultSuccess) {
                            if (isResultSuccess && isViewAttached()) {
                                if (var.equals(SPUtil.getString(getView().getContext(), sBORD_POINT, ""))) {
                                    getView().initPoint(var);
                                } else {
                                    SPUtil.savaString(getView().getContext(), sBORD_POINT, var);
                                    getView().setRectBord(var);
                                }
                            if (CameraPhotoActivity.isDepthSettings) {
                                    CameraPhotoActivity.isDepthSettings = false;
                                    DeviceUtil.initDeviceStatus(getView().getContext());
                                }

                            }
                        }
                    });
                // initPar runs right away and does not wait for the boundary callback.
                if (isViewAttached()) {
                    getView().initPar();
                }
            } else if (msg.what == SHOW_STATUS) {
                if (isViewAttached())
                    getView().showConnect(false);
            }
        }
    };


}
