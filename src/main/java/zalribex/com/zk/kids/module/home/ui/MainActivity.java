/*
 * Runs the app's main screen: a bottom tab bar over four fragments, wrapped in a slide-out side
 * menu with personal info, settings and help entries. On creation it loads the cached user, starts
 * a single location lookup whose result feeds a usage report, and asks the cloud service for the
 * latest app version. It then shows either an app-update dialog or, when the app is current, a
 * firmware-update prompt. The EventBus subscription and download-complete receiver registered in
 * onCreate are released in onDestroy, which also tears down device, stream and location resources.
 * Back presses are routed by the current tab, and activity results go to the device or home
 * fragment that is showing.
 */
package zalribex.com.zk.kids.module.home.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bravolor.sdk.common.BravolorConstant;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.AppInfo;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.entity.StatisticsInfo;
import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorCloudManager;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.BravolorFirmwareManager;
import com.bravolor.sdk.manager.BravolorOssManager;
import com.bravolor.sdk.manager.OdsAlgolManager;
import com.bravolor.sdk.manager.RtspManager;
import com.bravolor.sdk.rtspclient.rtsp.RtspClinet.Video.DataStream;
import com.bravolor.sdk.util.ThreadUtils;
import org.xutils.common.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.activity.MyInfoActivity;
import zalribex.com.zk.kids.activity.SettingActivity;
import zalribex.com.zk.kids.activity.WebActivity;
import zalribex.com.zk.kids.dialog.DialogManager;
import zalribex.com.zk.kids.download.DownLoadUtils;
import zalribex.com.zk.kids.download.DownloadApk;
import zalribex.com.zk.kids.download.DownloadReceiver;
import zalribex.com.zk.kids.entity.ViewMsg;
import zalribex.com.zk.kids.fragment.BabyFragment;
import zalribex.com.zk.kids.module.home.fragment.DeviceFragment;
import zalribex.com.zk.kids.module.home.fragment.HomeFragment;
import zalribex.com.zk.kids.module.home.fragment.TeachingFragment;
import zalribex.com.zk.kids.module.upgrade.ui.FirmwareUpdateActivity;
import zalribex.com.zk.kids.utils.AppInfoUtils;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.LogUtils;
import zalribex.com.zk.kids.utils.NetUtils;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.utils.SoftInputUtil;
import zalribex.com.zk.kids.view.SlideView.ResideMenu;
import zalribex.com.zk.kids.view.SlideView.ResideMenuItem;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.ultrasoundscanner.FetusCameraApp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the device fragment's listener so that fragment can open the side menu through
 * setMenuHome.
 */
public class MainActivity extends BaseActivity implements DeviceFragment.DeviceFragmentListerner {

    public ResideMenu resideMenu;      //侧滑框
    private AMapLocationClientOption option;
    private AMapLocationClient mLocationClient;
    /**
     * The three side-menu entries, created and given click handlers in setUpMenu.
     */
    private ResideMenuItem itemPerson, itemSetting, itemQuestion;
    private FragmentTabHost mTabHost;
    public FetusCameraApp fetusCamera;
    private ImageView mIvHotPoint;
    private LayoutInflater layoutInflater;
    /**
     * These three arrays are read together by tab position in initView: entry i gives the fragment
     * class, the icon selector and the tab tag. They must keep the same order, and the icon and
     * tag arrays must be at least as long as fragmentArray, whose length drives the loop. For
     * example, index 3 pairs BabyFragment with the photo selector and the tag "baby".
     */
    private Class fragmentArray[] = {DeviceFragment.class, HomeFragment.class,
            TeachingFragment.class,  BabyFragment.class};
    private int mImageViewArray[] = {R.drawable.app_main_tab_device_selector,
            R.drawable.app_main_tab_growtch__record_selector,
            R.drawable.app_main_tab_teaching_selector,
            R.drawable.app_main_tab_photo_selector};
    /**
     * The tags are also the fragment tags that onKeyDown and onActivityResult pass to
     * findFragmentByTag to reach the fragment on the current tab.
     */
    private String mTextviewArray[] = {"home", "camera", "teaching", "baby"};
    /**
     * Time of the last back press on tab 0 that showed the exit warning; 0 means no warning is
     * pending.
     */
    private long exitTime = 0;
    private User users;
    private ProgressDialog pg;
    /**
     * Runtime permissions checked by isPermissionsAllGranted; the constructor fills them in.
     */
    private String[] permissions;
    private DownloadReceiver downloadReceiver;


    /** 当前的主界面：老的个人信息、设置界面用它加载头像，退出登录时关闭它 */
    private static MainActivity sInstance;

    /**
     * Returns the activity that most recently ran onCreate, or null before any has.
     */
    public static MainActivity getInstance() {
        return sInstance;
    }

    public MainActivity() {

        //权限组
        permissions =  new String[] {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE
        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the rest of setup, so getInstance returns this activity from here on.
        sInstance = this;

        setContentView(R.layout.main);
        /*----------界面基本设置------------*/
        setUpMenu();                              // 初始化侧滑
        MyApplication.addActivity(this);
        // Drops any cached user data and loads the stored personal User, which initLocation and
        // getBeautifyUpdate both read.
        SPUtil.removeKey(mContext, "user_data_cache");
        users = SPUtil.getObject(this, "user_personal_info", User.class);
        SPUtil.saveBoolean(this, "is_experience_mode", true);
        fetusCamera = (FetusCameraApp) getApplication();
        // The location callback later calls setStatistics with this user.
        initLocation(users);
        mContext = this;
        // Must run after users is loaded, because getBeautifyUpdate reads the user id.
        initView();
        DataStream.curpager = false;
        /*----------SDK基本设置------------*/
        OdsAlgolManager.getInstance().registerOdsLicense(this);
        String curProcessName = AppInfoUtils.getAppProcessName(this);
        // Asks the cloud service for app info keyed by this process name; the callback chooses
        // between the app-update dialog and the firmware check.
        BravolorCloudManager.getInstance().queryAppInfo(curProcessName, new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg msg) {
                if (msg.getErrorcode() == 0) {
                    final AppInfo appInfo = JSON.parseObject(msg.getData(), AppInfo.class);
                    boolean isupdate = false;
                    // Example: local version 12 against server version 13 shows the app-update
                    // dialog and skips the firmware prompt. A local version of 13 or higher goes
                    // to checkFimwareUpdate instead, so this path shows at most one dialog.
                    if (AppInfoUtils.getLocalVersion(MainActivity.this) < appInfo.getVersionCode()) {
                        isupdate = true;
                        //检查更新
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final String url = BravolorOssManager.getInstance().getUrlByObjectName(appInfo.getDownAppUrl());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showpop(url, appInfo.getAppVersion(), appInfo.getUpgradeLog());
                                    }
                                });
                            }
                        }).start();
                    }
                    if (!isupdate) {
                        checkFimwareUpdate();
                    }
                }
            }

            // A failed query shows neither the app dialog nor the firmware prompt.
            @Override
            public void onFailure(String errorMessage) {
            }
        });

        //注册EventBus
        EventBus.getDefault().register(this);

        //监听下载
        setReceiver();
        //判断内存卡目录
        initMkdir();
        AppInfoUtils.closeAndroidPDialog();
    }

    /**
     * 判断内存卡目录
     */
    private void initMkdir() {
        // Creates the DCIM folder under external storage and the SDK storage folder on a
        // background thread. mkdir creates only the last path level, so each parent must already
        // exist.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(Environment.getExternalStorageDirectory()+"/DCIM");
                if (!file.exists()) {
                    file.mkdir();
                }
                file = new File(BravolorConstant.BRAVOLOR_PATH);
                if (!file.exists()) {
                    file.mkdir();
                }
            }
        });
    }

    /**
     * Shows the firmware prompt only when the firmware manager reports that an upgrade is needed.
     * Confirming opens FirmwareUpdateActivity; cancelling does nothing.
     */
    private void checkFimwareUpdate(){
        //根据记录决定是否需要更新
        if (BravolorFirmwareManager.getInstance().isNeedUpgrade()) {
            DialogManager dialogManager = new DialogManager(mContext, null, getString(R.string.app_main_dialog_fimware_update_message), getString(R.string.app_main_dialog_fimware_update_ok), getString(R.string.app_main_dialog_fimware_update_cancle));
            dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
                @Override
                public void dialogBtnRightOrSingleListener(View view, DialogInterface mDialog, int which) {
                    Intent intent = new Intent(mContext, FirmwareUpdateActivity.class);
                    startActivity(intent);
                }

                @Override
                public void dialogBtnLeftListener(View view, DialogInterface mDialog, int which) {

                }
            });
            dialogManager.setVerticalScreen(true);
            dialogManager.showDialog();
        }
    }

    /**
     * 监听下载
     */
    private void setReceiver() {
        // Registering the receiver here ties it to this activity's lifetime rather than the
        // manifest's.
        downloadReceiver = new DownloadReceiver();
        //动态注册receiver
        IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
        // The receiver is unregistered in onDestroy.
        registerReceiver(downloadReceiver,intentFilter);
    }

    /**
     * 更新升级dialog
     *
     * @param downAppUrl
     * @param appVersion
     * @param upgradeLog
     */
    @SuppressLint("StringFormatInvalid")
    private void showpop(final String downAppUrl, final String appVersion, String upgradeLog) {

        // The title puts the server's version into the new_version format string. The right button
        // queues the APK download when the system download service is usable, and otherwise sends
        // the user to enable it. The left button only dismisses the dialog.
        DialogManager dialogManager = new DialogManager(this, getString(R.string.new_version, appVersion),
                upgradeLog, getString(R.string.Update_now), getString(R.string.Later_on));
        dialogManager.setVerticalScreen(true);
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface mDialog, int which) {
                //判断DownLoad是否可用
                if (DownLoadUtils.getInstance(getApplicationContext()).canDownload()) {
                    //下载最新版本
                    DownloadApk.downloadApk(getApplicationContext(), downAppUrl, getString(R.string.app_update),getString(R.string.app_name));
                    Toast.makeText(MainActivity.this, getString(R.string.update_download_hiht), Toast.LENGTH_SHORT).show();
                } else {
                    //跳转到设置界面去开启DownLoad
                    DownLoadUtils.getInstance(getApplicationContext()).skipToDownloadManager();
                }
            }

            @Override
            public void dialogBtnLeftListener(View view, DialogInterface mDialog, int which) {

            }
        });
        dialogManager.showDialog();
    }

    /**
     * Returns true below API 23, or when every listed permission is already granted. Otherwise it
     * requests only the missing ones under reqeustCode and returns false, and the answer arrives
     * through the system permission-result callback. Example: if only the two storage permissions
     * are missing, count is 2 and just those two are requested.
     */
    private boolean isPermissionsAllGranted(int reqeustCode)
    {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        List<String> lstPermissions = new ArrayList<>();
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            String permissionName = permissions[i];
            if ( checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED ) {
                lstPermissions.add(permissionName);
            }
        }
        int count = lstPermissions.size();
        if (count == 0) {
            return true;
        } else {
            requestPermissions(lstPermissions.toArray(new String[count]), reqeustCode);
            return false;
        }
    }

    /**
     * Builds the side menu, attaches it over this activity with the main content scaled to 0.8,
     * and connects its three items. The person and setting items open their screens and then close
     * the menu.
     */
    private void setUpMenu() {

        // attach to current activity;
        resideMenu = new ResideMenu(this);
        resideMenu.setBackground(R.mipmap.slidemenu_bg);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.8f);

        // create menu items;
        itemPerson = new ResideMenuItem(this, R.mipmap.slide_person, getResources().getString(R.string.Slide_item1));
        itemSetting = new ResideMenuItem(this, R.mipmap.slide_setting, getResources().getString(R.string.Slide_item3));
        itemQuestion = new ResideMenuItem(this, R.mipmap.slide_question, getResources().getString(R.string.Slide_item4));

        itemPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, MyInfoActivity.class));
                resideMenu.closeMenu();
            }
        });

        itemSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SettingActivity.class));
                resideMenu.closeMenu();
            }
        });

        itemQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While the phone is connected to the device's access point, the help page is not
                // opened and a network-error toast appears instead, leaving the menu open.
                if (!NetUtils.isConnectedToDeviceAPMode(mContext)) {
                    Intent intent = new Intent(mContext, WebActivity.class);
                    String url = Constant.sCOMMON_PROBLEM;
                    String country = Locale.getDefault().getCountry();
                    // Only language zh together with country CN gets the CN help URL; for example,
                    // zh with country TW keeps the default URL.
                    if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage()) && "CN".equalsIgnoreCase(country)) {
                        url = Constant.sCOMMON_PROBLEM_CN;
                    }
                    intent.putExtra("web_url", url);
                    intent.putExtra("web_title", getString(R.string.Slide_item4));
                    startActivity(intent);
                    resideMenu.closeMenu();
                } else {
                    ToastView.makeTexts(mContext, getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // All three items are added to direction 0, and swiping for direction 1 is disabled.
        // Direction 0 is also the side setMenuHome opens.
        resideMenu.addMenuItem(itemPerson, 0);
        resideMenu.addMenuItem(itemSetting, 0);  // 设置界面
        resideMenu.addMenuItem(itemQuestion, 0);
        resideMenu.setSwipeDirectionDisable(1);
    }

    /**
     * Requests one high-accuracy fix. Whatever the outcome, the listener stores a string under
     * "location" and then reports statistics, so the report waits for the location result.
     */
    private void initLocation(final User user) {
        mLocationClient = new AMapLocationClient(this);
        option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        mLocationClient.setLocationOption(option);

        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                String localString = "";
                if (null != location) {
                    // 定位成功
                    if (location.getErrorCode() == 0) {
                        String country = location.getCountry();//国家
                        String province = location.getProvince();//省
                        String city = location.getCity();//城市
                        String district = location.getDistrict();//区
                        // The parts are joined with no separator, so the stored string is country,
                        // province, city and district run together.
                        localString = country + province + city + district;
                        SPUtil.savaString(MainActivity.this, "location", localString);
                        LogUtils.i("定位成功：" + localString);
                    } else {
                        // The failure text is stored instead of an address; setStatistics
                        // recognises it and sends no location.
                        SPUtil.savaString(MainActivity.this, "location", "定位失败");
                        LogUtils.i("-info--" + location.getErrorInfo() + "-code--" + location.getErrorCode());
                    }
                } else {
                    SPUtil.savaString(MainActivity.this, "location", "定位失败");
                    LogUtils.i("-定位失败--");
                }

                setStatistics(user);
            }
        });
        mLocationClient.startLocation();
    }

    /**
     * 每次登陆上传统计
     *
     * @param user
     */
    private void setStatistics(User user) {
        // Reads back the string saved by the location listener. An empty value or the failure text
        // becomes a null login location.
        String location = SPUtil.getString(this, "location", "");
        StatisticsInfo statisticsInfo = new StatisticsInfo();
        statisticsInfo.setAppType("Android");
        statisticsInfo.setUserId(user.getUserId());
        statisticsInfo.setPackageName(AppInfoUtils.getAppProcessName(this));
        statisticsInfo.setAppVersion(AppInfoUtils.getLocalVersionName(this));
        statisticsInfo.setImei(AppInfoUtils.getMac(this));
        statisticsInfo.setDeviceMode(AppInfoUtils.getSystemModel());
        if (!TextUtils.isEmpty(location) && !location.equals("定位失败")) {
            statisticsInfo.setLoginLocation(location);
        } else {
            statisticsInfo.setLoginLocation(null);
        }
        BravolorCloudManager.getInstance().reportStatisticsInfo(statisticsInfo, new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg msg) {
                if (msg.getErrorcode() == 0) {
                    LogUtils.i("上报成功");
                }
                // login_time is saved on any server response, including a non-zero error code, but
                // not on onFailure.
                SPUtil.saveLong(MainActivity.this, "login_time", System.currentTimeMillis());
            }

            @Override
            public void onFailure(String errorMessage) {
                LogUtils.i("上报失败");
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshes the side-menu data only when the is_personal_data flag is set.
        if (SPUtil.getBoolean(this, "is_personal_data", false)) {
            resideMenu.updateData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * DeviceFragment's callback: opens the side menu from direction 0.
     */
    @Override
    public void setMenuHome() {
        resideMenu.openMenu(0);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus
        EventBus.getDefault().unregister(this);
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
            downloadReceiver = null;
        }
        // Shuts down the device manager and RTSP stream manager along with this screen.
        BravolorDeviceManager.getInstance().destroy();
        RtspManager.getInstance().destory();
        // 销毁定位客户端，同时销毁本地定位服务。
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
            option = null;
        }
        // exitApp runs on a new thread, so onDestroy does not wait for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetusCamera.exitApp();
            }
        }).start();
    }

    /**
     * Shows the bottom tab bar; hidTab hides it. Both go through tabHost_gone.
     */
    public void showTab() {
        tabHost_gone(false);
    }

    public void hidTab() {
        tabHost_gone(true);
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // 实例化布局对象
        layoutInflater = LayoutInflater.from(this);

        // 实例化TabHost对象，得到TabHost
        mTabHost = (FragmentTabHost) findViewById(R.id.tabhost);
        // Tab fragments are placed into contentPanel, and FragmentTabHost creates each one from
        // its class when it is first selected.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.contentPanel);

        int count = fragmentArray.length;
        for (int i = 0; i < count; i++) {

            // 为每一个Tab按钮设置图标和内容
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
            // 将Tab按钮添加进Tab选项卡中
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
            // 去掉Tab之间的分割线
            mTabHost.getTabWidget().setDividerDrawable(null);
        }
        // Switching tabs hides the soft keyboard.
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                SoftInputUtil.hideSoftInput(mContext);
            }
        });
        // Starts on the device tab. getBeautifyUpdate must come after the loop, because
        // mIvHotPoint is only captured while the tab at index 2 is built.
        setSelectItem(0);
        //获取美化更新信息
        getBeautifyUpdate();
    }

    private void getBeautifyUpdate() {
        BravolorCloudManager.getInstance().isReadBeautify(users.getUserId(), new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg msg) {
                if (msg.getErrorcode() == 0) {
                    // The response data is read as a count; for example, "3" shows the dot on the
                    // teaching tab and "0" hides it. Error codes and failures also hide it.
                    int countNumber = Integer.parseInt(msg.getData());
                    mIvHotPoint.setVisibility(countNumber > 0 ? View.VISIBLE : View.GONE);
                } else {
                    mIvHotPoint.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                mIvHotPoint.setVisibility(View.GONE);
            }
        });
    }

    /**
     * false 显示  true 隐藏
     *
     * @param gone
     */
    public void tabHost_gone(boolean gone) {
        if (gone) {
            mTabHost.setVisibility(View.GONE);
        } else {
            mTabHost.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The index follows fragmentArray order: 0 device, 1 home, 2 teaching, 3 baby.
     */
    public void setSelectItem(final int i) {
        mTabHost.setCurrentTab(i);
    }

    /**
     * Inflates one tab button with its icon selector and a hidden title. For index 2 it also keeps
     * the unread-dot view, so getBeautifyUpdate and onEvent can toggle it.
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.home_tab, null);
        ImageView img = (ImageView) view.findViewById(R.id.icon);
        img.setImageResource(mImageViewArray[index]);

        TextView text = (TextView) view.findViewById(R.id.title);
        text.setVisibility(View.GONE);

        if (index == 2) {
            mIvHotPoint = (ImageView) view.findViewById(R.id.tabUnread);
        }

        return view;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back handling: an open menu is closed first. On tab 0, a second press within 2000 ms
        // finishes the activity. Tabs 1 and 2 jump to tab 0 and show the tab bar. Tab 3 first lets
        // BabyFragment dismiss its cancel state.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 侧滑菜单打开时先关闭
            if (resideMenu.isOpened()) {
                resideMenu.closeMenu();
                return false;
            }
            // 取得当前的页面
            int tabId = mTabHost.getCurrentTab();
            if (tabId == 0) {
                // Example: with exitTime 10000, a press at 11500 is 1500 ms later, so the activity
                // finishes. A press at 12500 is 2500 ms later, so it only shows the warning again
                // and resets exitTime.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    Toast.makeText(getApplicationContext(), getString(R.string.double_click_out),
                            Toast.LENGTH_SHORT).show();
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
                return true;
            } else if (tabId == 1) {
                // Leaving any other tab resets exitTime, so the next back press on tab 0 only
                // warns.
                exitTime = 0;
                mTabHost.setCurrentTab(0);
                mTabHost.setVisibility(View.VISIBLE);
            } else if (tabId == 2){
                exitTime = 0;
                mTabHost.setCurrentTab(0);
                mTabHost.setVisibility(View.VISIBLE);
            } else {
                String curTab = mTabHost.getCurrentTabTag();
                BabyFragment fragment = (BabyFragment) getSupportFragmentManager().findFragmentByTag(curTab);
                // While the baby fragment shows its cancel state, back only hides that state and
                // stays on tab 3.
                if(fragment.isShowCancle()) {
                    fragment.setHideCancle();
                    return false;
                }
                exitTime = 0;
                mTabHost.setCurrentTab(0);
            }

            return false;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogUtil.i("onActivityResult: " + requestCode + ",resultCode:" + resultCode);
        // Request code 10 sends the result to the fragment on the current tab as a DeviceFragment,
        // which shows its return-to-camera view. Any other request with result code 10 and data is
        // passed to the current tab's fragment as a HomeFragment. Each fragment is used only if it
        // is found and attached.
        if (requestCode == 10) {
            String curTab = mTabHost.getCurrentTabTag();
            DeviceFragment fragment = (DeviceFragment) getSupportFragmentManager().findFragmentByTag(curTab);
            if (null != fragment && fragment.isAdded()) {
                fragment.showReturnCamera();
            }
        } else {
            if(resultCode == 10 && null != data) {
                String curTab = mTabHost.getCurrentTabTag();
                HomeFragment fragment = (HomeFragment)getSupportFragmentManager().findFragmentByTag(curTab);
                if (null != fragment && fragment.isAdded()) {
                    fragment.setHomeData(data);
                }
            }
        }
    }

    /**
     * Delivered on the main thread. A show_hot_point event can only hide the dot, never show it,
     * and the null check covers events that arrive before the tab view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewMsg msg) {
        LogUtil.i("onEvent: " + msg);
        //收到消息
        if (msg.getType().equals("show_hot_point")) {
            if (null != mIvHotPoint && !msg.isShow()) {
                mIvHotPoint.setVisibility(View.GONE);
            }
        }
    }
}
