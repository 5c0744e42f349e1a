/*
 * Shows the device home screen. With no saved device it shows an add-device panel and a large ad;
 * otherwise it shows a device panel with connection state, battery level and a small ad.
 * onCreateView registers the fragment with the device manager singleton, whose connect, disconnect
 * and TCP callbacks update the button, Wi-Fi label and battery views. A connect tap runs
 * connectDevice, which shows a progress dialog, sets isClickConnect and schedules delayed Handler
 * messages. Those callbacks or the delayed check then close the dialog and either confirm success
 * or offer Wi-Fi settings, whose return retries. onResume rebuilds the visible panel each time.
 */
package zalribex.com.zk.kids.module.home.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bravolor.sdk.entity.DevicePower;
import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.entity.DeviceUdpMsg;
import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.projection.manager.ProjectionManager;
import org.xutils.common.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.WebActivity;
import zalribex.com.zk.kids.dialog.DialogManager;
import zalribex.com.zk.kids.entity.AdViewInfo;
import zalribex.com.zk.kids.entity.WiFiInfo;
import zalribex.com.zk.kids.manager.AdManager;
import zalribex.com.zk.kids.module.album.ui.CustomVideoActivity;
import zalribex.com.zk.kids.module.device.ui.AddCameraActivity;
import zalribex.com.zk.kids.module.device.ui.DeviceDetailActivity;
import zalribex.com.zk.kids.module.device.ui.DeviceListActivity;
import zalribex.com.zk.kids.module.device.ui.ProjectionActivity;
import zalribex.com.zk.kids.module.home.ui.CameraPhotoActivity;
import zalribex.com.zk.kids.module.home.ui.CameraPhotoNewActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.DeviceUtil;
import zalribex.com.zk.kids.utils.NetUtils;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.view.AdView;
import zalribex.com.zk.kids.view.CircleImageView;
import zalribex.com.zk.kids.view.GlideCircleTransform;
import zalribex.com.zk.kids.view.ImageTextView;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.ultrasoundscanner.FetusCameraApp;

public class DeviceFragment extends Fragment implements BravolorDeviceManager.DeviceInterface {
    private static final String TAG = "DeviceFragment";

    /**
     * Message codes for mHandler (3, 1 and 2); they must stay distinct because handleMessage tells
     * them apart only by msg.what.
     */
    private final static int DISCONNECT_MSG = 3;
    private static int CONN_DEVICE_HANDLER = 1;
    private static int CHECK_CONN_DEVICE_HANDLER = 2;
    private Context mContext;
    private RelativeLayout mRlDeviceAdd, mRlDeviceUse, mIvFetusBg;
    private ImageView mIvHome, mIvAdd, mIvProjection, mIvWifiConnectLabel, mIvBatter;
    private CircleImageView mCIHead;
    private TextView mTvWifiInfo, mTvBatter, mTvWifiConnectLabel, mTvPhotoTime;
    private View mVMinAdd;
    private FetusCameraApp fetusCameraApp;
    private Button mBtnConnect, mBtnAddDeviceAdd;
    private ImageTextView mItTakePhoto;
    private TextView mTvCourse;
    /**
     * isClickConnect is true from a user-started connect until a result arrives, so only those
     * attempts produce a failure dialog; isDisConnectHint blocks repeated disconnect dialogs for
     * two seconds.
     */
    private boolean isClickConnect = false, isDisConnectHint = false;

    /**
     * 是否已提示低电量，默认未提示
     */
    private boolean isHintElectric = false, isHintElectricSerious = false;
    private User mUsers;
    private ProgressDialog progressDialog;
    /**
     * Saved record for the MAC the device manager reports, loaded by initDeviceInfo; null means no
     * saved match, and the connect paths then fall back to connecting to any device.
     */
    private WiFiInfo mWiFiInfo;
    /**
     * Saved device list parsed from the "AllDevice" preference when the fetus background is
     * tapped, used only to pick the entry passed to the detail screen.
     */
    private List<WiFiInfo> mList;
    private DeviceFragmentListerner mDeviceFragmentListerner;
    private AdView mAdView, mAdViewMax;
    private AdManager mAdManager;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // The host Activity must implement DeviceFragmentListerner and its Application must be
        // FetusCameraApp, otherwise these casts throw ClassCastException at attach time.
        mDeviceFragmentListerner = (DeviceFragmentListerner) context;
        mAdManager = new AdManager();
        fetusCameraApp = (FetusCameraApp) ((Activity) mContext).getApplication();
    }

    public void showReturnCamera() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, null);
        initView(view);
        // Registration here is paired with unregistering in onDestroy; between the two, device
        // callbacks touch the views found by initView.
        BravolorDeviceManager.getInstance().registerDeviceInterface(this);
        LogUtil.i("onCreateView: " + System.currentTimeMillis());
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.i("onViewCreated: ");
        initData();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i("onCreate: ");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume so a changed avatar shows after returning from other screens;
        // uploadHead expects a user object to have been stored under this key.
        mUsers = SPUtil.getObject(getContext(), "user_personal_info", User.class);
        uploadHead();
        // judgeView also reloads device info and ads, so a device added or removed on another
        // screen switches the panel when the user comes back.
        judgeView();
        setLastPhotoTime();
    }



    @Override
    public void onPause() {
        super.onPause();
        // Cancels any pending connect or check message so a delayed check cannot show a result
        // dialog while the fragment is not in the foreground; the attempt is treated as abandoned.
        isClickConnect = false;
        mHandler.removeMessages(CHECK_CONN_DEVICE_HANDLER);
        mHandler.removeMessages(CONN_DEVICE_HANDLER);
        dimssDialogTip();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dimssDialogTip();
        BravolorDeviceManager.getInstance().unregisterDeviceInterface(this);
    }

    /**
     * Only looks up views; click listeners are attached later in initData once onViewCreated runs.
     * Both ad views start hidden, and AdManager decides whether to show them.
     */
    private void initView(View view) {
        mRlDeviceAdd = (RelativeLayout) view.findViewById(R.id.rl_device_add);
        mRlDeviceUse = (RelativeLayout) view.findViewById(R.id.rl_device_use);
        mIvHome = (ImageView) view.findViewById(R.id.iv_home);
        mIvAdd = (ImageView) view.findViewById(R.id.iv_add);
        mIvProjection = (ImageView) view.findViewById(R.id.iv_projection);
        mCIHead = (CircleImageView) view.findViewById(R.id.ci_head);
        mBtnConnect = (Button) view.findViewById(R.id.btn_connect);
        mItTakePhoto = (ImageTextView) view.findViewById(R.id.it_photo);
        mTvCourse = (TextView) view.findViewById(R.id.tv_course);
        mTvWifiInfo = (TextView) view.findViewById(R.id.tv_wifi_info);
        mVMinAdd = view.findViewById(R.id.v_min_add);
        mIvWifiConnectLabel = (ImageView) view.findViewById(R.id.iv_wifi_connect_label);
        mTvWifiConnectLabel = (TextView) view.findViewById(R.id.tv_wifi_connect_label);
        mTvBatter = (TextView) view.findViewById(R.id.tv_main_batter);
        mIvBatter = (ImageView) view.findViewById(R.id.iv_main_batter);
        mIvFetusBg = (RelativeLayout) view.findViewById(R.id.iv_fetus_bg);
        mBtnAddDeviceAdd = (Button) view.findViewById(R.id.btn_add_device_add);
        mTvPhotoTime = (TextView) view.findViewById(R.id.tv_photo_time);
        mAdView = (AdView) view.findViewById(R.id.ad_view);
        mAdView.setVisibility(View.GONE);
        mAdViewMax = (AdView) view.findViewById(R.id.ad_view_max);
        mAdViewMax.setVisibility(View.GONE);
    }

    private void initData() {
        setLastPhotoTime();
        setOnClickListerner();
    }

    /**
     * Chooses the panel from the saved device count. An empty list shows the add panel with ad
     * slot 3; otherwise the device panel with ad slot 4. The projection icon shows only while
     * disconnected.
     */
    private void judgeView() {
        if (mIvProjection != null) {
            mIvProjection.setVisibility(BravolorDeviceManager.getInstance().isConnected() ? View.GONE : View.VISIBLE);
        }
        if (DeviceUtil.getDeviceList(mContext).size() == 0) {

            LogUtil.i("judgeView: 1");
            mRlDeviceAdd.setVisibility(View.VISIBLE);
            mRlDeviceUse.setVisibility(View.GONE);
            // The preference holds a time before which this ad stays hidden; -1 means no limit.
            // For example, a stored time one hour ahead skips the ad until then, and a past time
            // is reset to -1 and the ad is requested again.
            long maxAdXkTime = SPUtil.getLong(mContext, "maxadtime", -1);
            if (maxAdXkTime == -1 || maxAdXkTime < System.currentTimeMillis()) {
                SPUtil.saveLong(mContext, "maxadtime", -1);
                mAdManager.setAdView(mContext, mAdViewMax, 3, new AdManager.AdManagerListerner() {
                    AdViewInfo mAdViewInfo;

                    @Override
                    public void onCancle(long maxAdXkTime) {
                        // AdManager passes the time until which the dismissed ad should stay
                        // hidden; storing it here is what the check above reads on the next
                        // resume.
                        SPUtil.saveLong(mContext, "maxadtime", (maxAdXkTime));
                    }

                    @Override
                    public void skipPath(AdViewInfo adViewInfo) {
                        // Remembers the ad entry so a later tap on the ad knows its target; until
                        // this is called, taps do nothing.
                        mAdViewInfo = adViewInfo;
                    }

                    @Override
                    public void onSkipView(View view) {
                        if (mAdViewInfo == null) {
                            return;
                        }
                        // Media type 2 opens the content URL inside the app's WebActivity; any
                        // other type hands the URL to whatever app handles ACTION_VIEW.
                        if (mAdViewInfo.getMediaType() == 2) {
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("web_url", mAdViewInfo.getContentUrl());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(mAdViewInfo.getContentUrl());
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                });
            }
        } else {
            LogUtil.i("judgeView: 2");
            mRlDeviceUse.setVisibility(View.VISIBLE);
            mRlDeviceAdd.setVisibility(View.GONE);
            initDeviceShowView();
            // Same cooldown scheme as the large ad, but kept under a separate key so dismissing
            // one ad does not hide the other.
            long minAdXkTime = SPUtil.getLong(mContext, "minadtime", -1);
            if (minAdXkTime == -1 || minAdXkTime < System.currentTimeMillis()) {
                SPUtil.saveLong(mContext, "minadtime", -1);
                mAdManager.setAdView(mContext, mAdView, 4, new AdManager.AdManagerListerner() {
                    AdViewInfo mAdViewInfo;

                    @Override
                    public void onCancle(long minAdXkTime) {
                        SPUtil.saveLong(mContext, "minadtime", (minAdXkTime));
                    }

                    @Override
                    public void skipPath(AdViewInfo adViewInfo) {
                        mAdViewInfo = adViewInfo;
                    }

                    @Override
                    public void onSkipView(View view) {
                        if (mAdViewInfo == null) {
                            return;
                        }
                        if (mAdViewInfo.getMediaType() == 2) {
                            Intent intent = new Intent(mContext, WebActivity.class);
                            intent.putExtra("web_url", mAdViewInfo.getContentUrl());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            Uri uri = Uri.parse(mAdViewInfo.getContentUrl());
                            intent.setData(uri);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Refreshes the SN/SSID text, then sets the button and Wi-Fi label from the manager's current
     * connection flag.
     */
    private void initDeviceShowView() {
        initDeviceInfo();
        if (BravolorDeviceManager.getInstance().isConnected()) {
            mBtnConnect.setText(R.string.Connected_dis);
            showWifiConnectState(true);
        } else {
            mBtnConnect.setText(R.string.app_main_btn_connect);
            showWifiConnectState(false);
        }
    }

    /**
     * WiFi连接状态及电量显示
     *
     * @param isConn 是否已连接
     */

    private void showWifiConnectState(boolean isConn) {
        // When disconnected the battery text is cleared and a no-connection icon is shown. When
        // connected, the manager's last reported power level is drawn.
        mTvWifiConnectLabel.setText(isConn ? R.string.app_main_wifi_label : R.string.app_main_wifi_label_no_connect);
        mIvWifiConnectLabel.setBackgroundResource(isConn ? R.drawable.app_main_wifi_connect : R.drawable.app_main_wifi_connect_no);
        if (!isConn) {
            mTvBatter.setText("");
            mIvBatter.setBackgroundResource(R.drawable.app_main_batter_noconnect);
        } else {
            showElectric(BravolorDeviceManager.getInstance().getDevicePower().getElectric());
        }
    }

    /**
     * 将当前连接的设备加入到本地列表
     */
    private void initDeviceList() {
        // A record is added only when the connected MAC has no saved SSID name, so reconnecting to
        // a known device does not create a duplicate.
        if (DeviceUtil.getDeviceSsidName(mContext, BravolorDeviceManager.getInstance().getDeviceMac()) == null) {
            WiFiInfo mWiFiInfo = new WiFiInfo();
            mWiFiInfo.setSn(BravolorDeviceManager.getInstance().getDeviceSn());
            mWiFiInfo.setMac(BravolorDeviceManager.getInstance().getDeviceMac());
            mWiFiInfo.setName(fetusCameraApp.getWifiSsid());
            // Model codes are shortened: "M10000" becomes "M1" and "M20000" becomes "M2", ignoring
            // case; any other code is saved unchanged.
            String deviceMode = BravolorDeviceManager.getInstance().getDeviceMode();
            if ("M10000".equalsIgnoreCase(deviceMode)) {
                deviceMode = "M1";
            } else if ("M20000".equalsIgnoreCase(deviceMode)) {
                deviceMode = "M2";
            }
            mWiFiInfo.setMode(deviceMode);
            DeviceUtil.addDevice(mContext, mWiFiInfo);
        }
        // Runs whether or not a record was added, so the info text and mWiFiInfo reflect the
        // device now connected.
        initDeviceInfo();
    }

    /**
     * 电量显示
     */
    private void showElectric(int electric) {
        mTvBatter.setText(electric + "%");
        // Icon bands: below 15, 15 to 39, 40 to 65, 66 to 90, above 90. For example, 40 gets the
        // half icon and 91 the full one; the text always shows the raw value with a percent sign.
        if (electric < 15) {
            mIvBatter.setBackgroundResource(R.drawable.app_main_batter_5);
        } else if (electric >= 15 && electric < 40) {
            mIvBatter.setBackgroundResource(R.drawable.app_main_batter_25);
        } else if (electric >= 40 && electric <= 65) {
            mIvBatter.setBackgroundResource(R.drawable.app_main_batter_50);
        } else if (electric > 65 && electric <= 90) {
            mIvBatter.setBackgroundResource(R.drawable.app_main_batter_75);
        } else if (electric > 90) {
            mIvBatter.setBackgroundResource(R.drawable.app_main_batter_100);
        }
    }

    /**
     * 初始化设备信息
     */
    private void initDeviceInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        // Looks up the saved record by the MAC the manager reports. With no match, mWiFiInfo stays
        // null and the text keeps its previous content.
        mWiFiInfo = DeviceUtil.getDeviceWifiInfoByMac(mContext, BravolorDeviceManager.getInstance().getDeviceMac());
        if (mWiFiInfo == null) return;
        // Prefers the serial number. A null or empty SN falls back to the MAC, so the text reads
        // "SN <sn>" or "MAC <mac>", then a new line with "SSID <name>".
        if (mWiFiInfo.getSn() == null || "".equalsIgnoreCase(mWiFiInfo.getSn())) {
            stringBuilder.append("MAC " + mWiFiInfo.getMac());
        } else {
            stringBuilder.append("SN " + mWiFiInfo.getSn());
        }
        stringBuilder.append("\nSSID " + mWiFiInfo.getName());

        mTvWifiInfo.setText(stringBuilder);
    }

    private void setOnClickListerner() {
        mIvHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDeviceFragmentListerner != null) {
                    mDeviceFragmentListerner.setMenuHome();
                }
            }
        });
        mIvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterAddDeviceView();
            }
        });
        mIvProjection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, ProjectionActivity.class));
            }
        });
        mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle: when connected it tears the connection down, and
                // isClickConnect is cleared first so the disconnect callback does not show a
                // failure dialog.
                if (BravolorDeviceManager.getInstance().isConnected()) {
                    isClickConnect = false;
                    BravolorDeviceManager.getInstance().destroy();
                } else {
                    connectDevice();
                }
            }
        });
        mItTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started through the Activity with request code 10, so the result goes to the
                // host Activity rather than this fragment's onActivityResult.
                Intent intent3 = new Intent(mContext, CameraPhotoNewActivity.class);
                ((Activity) mContext).startActivityForResult(intent3, 10);
            }
        });
        mTvCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetUtils.isNetwork(mContext)) {
                    Intent intent = new Intent(mContext, CustomVideoActivity.class);
                    // Video by locale: Chinese in China gets the CN URL, Chinese elsewhere (for
                    // example Taiwan) the HK URL, and any other language the EN URL.
                    String country = Locale.getDefault().getCountry();
                    if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
                        if ("CN".equalsIgnoreCase(country)) {
                            intent.putExtra("video_url", Constant.sVIDEO_USER_GUIDE_CN_URL);
                        } else {
                            intent.putExtra("video_url", Constant.sVIDEO_USER_GUIDE_HK_URL);
                        }
                    } else {
                        intent.putExtra("video_url", Constant.sVIDEO_USER_GUIDE_EN_URL);
                    }
                    intent.putExtra("setting_horizontal", false);
                    mContext.startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    Toast.makeText(mContext, getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                }
            }
        });
        mVMinAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, DeviceListActivity.class));
            }
        });
        mBtnAddDeviceAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterAddDeviceView();
            }
        });
        mIvFetusBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, DeviceDetailActivity.class);
                int position = 0;
                // The saved device list is looked up by the current MAC. If there is no match, the
                // first entry (position 0) is passed. A stored empty list passes no entry.
                String AllWifiInfo = SPUtil.getString(mContext, "AllDevice", null);
                if (AllWifiInfo != null) {
                    // The mWiFiInfo null check makes the loop find nothing, so the first entry is
                    // passed when no device record is loaded.
                    mList = JSON.parseArray(AllWifiInfo, WiFiInfo.class);
                    if (mList.size() > 0) {
                        for (int i = 0; i < mList.size(); i++) {
                            if (mWiFiInfo != null && mWiFiInfo.getMac().equals(mList.get(i).getMac())) {
                                position = i;
                                break;
                            }
                        }
                        intent.putExtra("DeviceEntity", mList.get(position));
                    }
                }
                startActivity(intent);
            }
        });
    }

    private void enterAddDeviceView() {
        // Adding a device is refused while one is connected; the user must disconnect first.
        if (BravolorDeviceManager.getInstance().isConnected()) {
            Toast.makeText(mContext, getString(R.string.please_disconnect_device), Toast.LENGTH_SHORT).show();
        } else {
            mContext.startActivity(new Intent(mContext, AddCameraActivity.class));
        }
    }

    /**
     * Runs on the thread that created the fragment, so its messages can update views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CONN_DEVICE_HANDLER) {
                // Sent ten seconds after asking the app to join the device's Wi-Fi, giving the
                // phone time to switch networks before connecting to any device.
                BravolorDeviceManager.getInstance().connectDevice();
            } else if (msg.what == CHECK_CONN_DEVICE_HANDLER) {
                // Fires when the 5 or 10 second wait set in connectDevice ends without onConnected
                // having cancelled it; the progress dialog is closed in either outcome.
                dimssDialogTip();
                // With device info the check is against that specific MAC, not any connection.
                // Without it, any connection counts.
                if (mWiFiInfo != null ? BravolorDeviceManager.getInstance().isConnected(mWiFiInfo.getMac())
                        : BravolorDeviceManager.getInstance().isConnected()) {
                    mBtnConnect.setText(R.string.Connected_dis);
                    Toast.makeText(mContext, R.string.dlg_cjsucess, Toast.LENGTH_SHORT).show();
                } else {
                    LogUtil.i("handleMessage: ");
                    showConnectFailedDiallog();
                }
                isClickConnect = false;
            } else if (msg.what == DISCONNECT_MSG) {
                // Two seconds after a disconnect dialog, this lets the next disconnect show one
                // again.
                isDisConnectHint = false;
            }
        }
    };

    private void uploadHead() {
        // Glide shows the default avatar while loading and on error, and crops the image into a
        // circle. With no URL, the default icon is set as the background.
        if (mUsers.getHeadImageUrl() != null) {
            LogUtil.i("uploadHead: " + mUsers.getHeadImageUrl());
            Glide.with(getContext()).load(mUsers.getHeadImageUrl()).placeholder(R.drawable.app_main_device_head_icon).error(R.drawable.app_main_device_head_icon).centerCrop().transform(new GlideCircleTransform(getContext())).dontAnimate().into(mCIHead);
        } else {
            mCIHead.setBackgroundResource(R.drawable.app_main_device_head_icon);
        }
    }

    /**
     * Each call makes a new dialog and replaces the reference, so the older one is no longer
     * reachable by dimssDialogTip. Back can cancel it, but touching outside cannot.
     */
    private void showDialogTip(int msgId) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(msgId));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * Safe to call repeatedly or with no dialog; the reference is always cleared, so callers test
     * progressDialog != null to know whether a connect is waiting.
     */
    public void dimssDialogTip() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onConnected(BravolorDeviceManager.DeviceInterface.ConnType connType) {
        // Only TCP connections update this screen; other connection types are ignored.
        if (connType == BravolorDeviceManager.DeviceInterface.ConnType.TCP) {
            isClickConnect = false;
            // A showing dialog means a connect attempt is pending, so success is announced here
            // and the delayed check is cancelled to prevent a second toast or dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                dimssDialogTip();
                Toast.makeText(mContext, R.string.dlg_cjsucess, Toast.LENGTH_SHORT).show();
                mHandler.removeMessages(CHECK_CONN_DEVICE_HANDLER);
            }
            mBtnConnect.setText(R.string.Connected_dis);
            showWifiConnectState(true);
            initDeviceList();
            //通知对焦模块更新
            CameraPhotoActivity.isDepthSettings = true;
            // Stops the UDP scan once a TCP link exists and hands the context to the projection
            // manager.
            ProjectionManager.getInstance().closeScanUdpService();
            ProjectionManager.getInstance().dispatchProjectionScreen(mContext);
            if (mIvProjection != null) {
                mIvProjection.setVisibility(BravolorDeviceManager.getInstance().isConnected() ? View.GONE : View.VISIBLE);
            }
        }
    }

    @Override
    public void onTcpMessage(DeviceTcpMsg msg) {
        int msgId = msg.getMsgId();
        // Only message 4261 updates the battery display; 17476 shows a busy toast, and every other
        // message is ignored.
        if (msgId != 4261) {
            if (msgId == 17476) {
                //设备繁忙
                ToastView.makeTexts(mContext, getString(R.string.app_main_device_busy), Toast.LENGTH_LONG).show();
            }
            return;
        }

        // Receiving this message also confirms the link, so the connect state, button and label
        // are set and any progress dialog is closed.
        isClickConnect = false;
        mBtnConnect.setText(R.string.Connected_dis);
        mTvWifiConnectLabel.setText(R.string.app_main_wifi_label);
        mIvWifiConnectLabel.setBackgroundResource(R.drawable.app_main_wifi_connect);

        dimssDialogTip();

        DevicePower devicePower = BravolorDeviceManager.getInstance().getDevicePower();
        int electric = devicePower.getElectric();
        int batteryStatus = devicePower.getBatteryStatus();
        // With status 1, a level of 95 or more is shown as 100, and a lower level turns status
        // into 4. For example, 97 with status 1 shows "100%", while 80 with status 1 shows "error
        // 04" in red.
        if (electric >= 95 && batteryStatus == 1) {
            electric = 100;
        }

        if (electric < 95 && batteryStatus == 1) {
            batteryStatus = 4;
        }

        // Any status of 2 or more replaces the percentage with an error code in red; otherwise the
        // normal colour is restored and the level is drawn.
        if (batteryStatus >= 2) {
            mTvBatter.setText("error 0" + batteryStatus);
            mTvBatter.setTextColor(Color.parseColor("#f13451"));
        } else {
            mTvBatter.setTextColor(Color.parseColor("#474443"));
            showElectric(electric);
        }
        // Runs for every power message even when an error code is shown, so low-battery toasts
        // still use the adjusted level.
        electricHint(electric);
    }

    /**
     * Each warning is shown once per drop. At 15 the low toast shows; at 12 nothing shows; at 9
     * the serious toast shows and both flags are set; at 25 both flags reset. Zero returns early
     * and changes no flag.
     */
    private void electricHint(int electric) {
        if (electric == 0) {
            return;
        }
        if (electric <= 10 && !isHintElectricSerious) {
            isHintElectricSerious = true;
            isHintElectric = true;
            ToastView.makeTexts(mContext, getString(R.string.app_main_toast_electric_serious), Toast.LENGTH_SHORT).show();
        } else if (electric <= 20 && !isHintElectric) {
            isHintElectric = true;
            ToastView.makeTexts(mContext, getString(R.string.app_main_toast_electric), Toast.LENGTH_SHORT).show();
        } else {
            // Flags reset only once the level rises above their threshold, so a level hovering
            // near 10 or 20 does not repeat the toast.
            if (electric > 10) {
                isHintElectricSerious = false;
            }
            if (electric > 20) {
                isHintElectric = false;
            }
        }
    }

    @Override
    public void onUdpMessage(DeviceUdpMsg msg) {

    }

    @Override
    public void onDisconnected(int reason, String msg, BravolorDeviceManager.DeviceInterface.ConnType connType) {
        if (connType == BravolorDeviceManager.DeviceInterface.ConnType.TCP) {
            mBtnConnect.setText(R.string.app_main_btn_connect);
            dimssDialogTip();
            // Only a disconnect during a user-started attempt counts as a failed connect; pending
            // messages are removed so the delayed check cannot show a second dialog.
            if (isClickConnect == true) {
                showDisconnectHint();
                isClickConnect = false;
                mHandler.removeMessages(CONN_DEVICE_HANDLER);
                mHandler.removeMessages(CHECK_CONN_DEVICE_HANDLER);
            }
            showWifiConnectState(false);
            // Closes the main projection screen, and the projection icon is shown again while no
            // connection remains.
            ProjectionManager.getInstance().closeMainProjectionScreen();

            if (mIvProjection != null) {
                mIvProjection.setVisibility(BravolorDeviceManager.getInstance().isConnected() ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * 断开提示
     */
    private void showDisconnectHint() {
        // Guarded by isDisConnectHint and cleared by DISCONNECT_MSG, so repeated disconnects
        // within two seconds produce one dialog.
        if (!isDisConnectHint) {
            isDisConnectHint = true;
            showConnectFailedDiallog();
            mHandler.sendEmptyMessageDelayed(DISCONNECT_MSG, 2000);
        }
    }

    /**
     * 连接失败提示弹框
     */
    private void showConnectFailedDiallog() {
        // The right button opens system Wi-Fi settings, so the user can join the device network;
        // the left button only closes the dialog.
        DialogManager dialogManager = new DialogManager(getActivity(), getString(R.string.app_device_dialog_connect_fail_title),
                getString(R.string.app_main_dialog_connect_fail_message),
                getString(R.string.app_device_dialog_connect_fail_right), getString(R.string.app_dialog_cancle));
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int Tag) {
                //连接失败 去wifi列表界面
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                // Started from the fragment with request code 2, so onActivityResult here receives
                // the return and retries the connection.
                startActivityForResult(intent, 2);
            }

            @Override
            public void dialogBtnLeftListener(View v, DialogInterface dialog, int Tag) {
                //取消无处理
            }
        });
        dialogManager.setVerticalScreen(true);
        dialogManager.showDialog();
    }

    /**
     * Resolves the default handler for the intent. A result in the "android" package means the
     * framework's chooser would open because no app is preferred, so that case returns false.
     */
    public boolean hasPreferredApplication(Context context, Intent intent) {
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String name = resolveInfo.activityInfo.packageName;
        return !"android".equals(name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries on any return from Wi-Fi settings, whatever the result code, because the
        // settings screen does not report a result.
        if (requestCode == 2) {
            connectDevice();
        }
    }

    /**
     * 连接设备
     */
    private void connectDevice() {
        // The dialog and isClickConnect are set only when not already connected, so a call while
        // connected runs the connect path without a dialog or later failure hint.
        if (!BravolorDeviceManager.getInstance().isConnected()) {
            showDialogTip(R.string.toast_shebei);
            isClickConnect = true;
        }

        // On the device's own Wi-Fi the connection is tried at once and checked after 5 seconds;
        // the other paths wait 10 seconds, allowing for a network switch or a slower link.
        if (DeviceUtil.isBravolorDeviceSsid(fetusCameraApp.getWifiSsid())) {
            if (mWiFiInfo != null) {
                BravolorDeviceManager.getInstance().connectDevice(mWiFiInfo.getMac());
            } else {
                BravolorDeviceManager.getInstance().connectDevice();
            }
            mHandler.sendEmptyMessageDelayed(CHECK_CONN_DEVICE_HANDLER, 5000);
        } else {
            if (BravolorDeviceManager.getInstance().isApMode() && mWiFiInfo != null) {
                // Joining the device's SSID needs its saved record; without one the direct
                // connect below is used.
                fetusCameraApp.connectWIFI(mWiFiInfo.getName(), "12345678");
                // After this delay CONN_DEVICE_HANDLER connects without a MAC and schedules no
                // check; the dialog then closes through onConnected, onDisconnected or onPause.
                mHandler.sendEmptyMessageDelayed(CONN_DEVICE_HANDLER, 10000);
            } else {
                if (mWiFiInfo != null) {
                    BravolorDeviceManager.getInstance().connectDevice(mWiFiInfo.getMac());
                } else {
                    BravolorDeviceManager.getInstance().connectDevice();
                }
                mHandler.sendEmptyMessageDelayed(CHECK_CONN_DEVICE_HANDLER, 10000);
            }
        }
    }

    //查询拍照时间
    public void setLastPhotoTime() {
        // Zero is the default for a missing value and means no photo was recorded, so the text is
        // left as the layout sets it.
        long time = SPUtil.getLong(mContext, "photo_last_time", 0);
        if (time != 0) {
            Date date = new Date(time);
            // The pattern gives the full weekday name, a comma, then month/day/year and 24-hour
            // time, using the device's default locale.
            SimpleDateFormat sdf = new SimpleDateFormat("EEEE,MM/dd/yyyy HH:mm");
            mTvPhotoTime.setText(mContext.getString(R.string.app_camera_new_last_photo_time, sdf.format(date)));
        }
    }

    /**
     * Host callback for the home icon; onAttach requires the Activity to implement it.
     */
    public interface DeviceFragmentListerner {
        public void setMenuHome();
    }
}
