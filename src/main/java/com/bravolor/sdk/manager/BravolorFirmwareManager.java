/*
 * Manages the firmware upgrade flow. It caches two things in the "firmware_cache" preferences: the
 * newest firmware description from the server and the description reported by the device. It
 * decides whether the device needs an upgrade by comparing main versions, after checking that the
 * firmware's mode and name match the device. Sync calls go through BravolorCloudManager, and their
 * callbacks lead into checkFirmwareInfo. That method hashes the local firmware file on a
 * background thread and posts the result through EventBus to eventResult, which hands it to the
 * single registered FirmwareDownInterface on the main thread. Downloads run as a
 * FirmwareDownService on ThreadUtils. Uploads go over FTP to the connected device's IP.
 */
package com.bravolor.sdk.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.bravolor.sdk.SdkManager;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.FirmwareInfo;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.service.FirmwareDownService;
import com.bravolor.sdk.util.FtpUtil;
import com.bravolor.sdk.util.JsonUtil;
import com.bravolor.sdk.util.MD5Utils;
import com.bravolor.sdk.util.NetUtil;
import com.bravolor.sdk.util.ThreadUtils;
import org.xutils.x;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备升级管理
 * 控制固件的下载服务，状态查询</br>
 */
public class BravolorFirmwareManager implements RequestResultInterface {

    /**
     * Preference keys. The online info is stored as Gson JSON of a FirmwareInfo; the device
     * description is stored as the raw JSON text it was saved with.
     */
    private static final String DATA_FIRMWARE_CUR_ONLINE_KEY = "firmware_cur_online_desc";
    private static final String DATA_FIRMWARE_CUR_DEVICE_KEY = "firmware_cur_device_desc";
    /**
     * Cleared on every version check that gets past the null, mode and name guards in
     * checkDeviceVersion; the same map is handed out by getNeedUpgradeFirmware.
     */
    public Map<String, String> needUpgradeFirmware = new HashMap<String, String>();
    private static volatile BravolorFirmwareManager firmwareServiceManager;
    private static Object obj = new Object();
    /**
     * Restored from preferences in the constructor and replaced only through
     * saveOnlineFirmwareInfo.
     */
    private FirmwareInfo onlineFirmwareInfo;//网络请求的固件信息
    /**
     * Holds the download started last, so cancelFirmwareDownService can stop it; each new download
     * replaces it.
     */
    private FirmwareDownService firmwareDownService = null;
    /**
     * JSON object text that has to carry "software-main-version" for checkDeviceVersion and
     * getSimpleDeviceVersion to find a version.
     */
    private String deviceFirmwareDesc;//设备中的固件描述信息
    private Gson gson = new Gson();
    private SharedPreferences sharedPreferences = null;
    /**
     * Only one listener at a time. While it is null, checkFirmwareInfo still caches server info
     * but reports nothing.
     */
    private FirmwareDownInterface firmwareDownInterface;

    /**
     * Written by the upload thread and read by destroy, which closes whichever connection was
     * created last.
     */
    FtpUtil ftpUtil = null;

    //固件升级功能
    private BravolorFirmwareManager() {
        // Registration is what lets eventResult receive the FirmwareInfo objects posted by the
        // hashing threads in checkFirmwareInfo.
        EventBus.getDefault().register(this);
        sharedPreferences = x.app().getSharedPreferences("firmware_cache", Context.MODE_PRIVATE);
        // Stays null until saveDeviceFirmwareDesc has been called at least once; while it is null,
        // checkDeviceVersion always returns false.
        deviceFirmwareDesc = sharedPreferences.getString(DATA_FIRMWARE_CUR_DEVICE_KEY, null);

        try {
            if (sharedPreferences.getString(DATA_FIRMWARE_CUR_ONLINE_KEY, null) != null) {
                // If parsing the cached JSON throws IOException, the cache is left null and
                // construction still finishes.
                onlineFirmwareInfo = JsonUtil.getBean(FirmwareInfo.class, sharedPreferences.getString(DATA_FIRMWARE_CUR_ONLINE_KEY, null));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        initDirectory();
    }

    /**
     * Double-checked lazy singleton guarded by obj; the field is volatile, so other threads
     * only see a fully constructed manager.
     */
    public static BravolorFirmwareManager getInstance() {
        if (firmwareServiceManager == null) {
            synchronized (obj) {
                if (firmwareServiceManager == null) {
                    firmwareServiceManager = new BravolorFirmwareManager();
                }
            }
        }
        return firmwareServiceManager;
    }

    /**
     * 初始化下载的存放目录
     */
    public void initDirectory() {
        // The path goes into a static SdkManager field so other components build file paths from
        // the same base; it is reset each time this runs.
        SdkManager.firmwareDirectoryBasePath = x.app().getExternalCacheDir() + "/firmware";
        File dir = new File(SdkManager.firmwareDirectoryBasePath);
        if (!dir.exists()) {
            // mkdir makes only the last level, so the external cache directory must already exist.
            dir.mkdir();
        }
    }

    /**
     * 注册固件下载状态UI处理接口
     *
     * @param firmwareDownInterface
     */
    public void registerFirmwareDownInterface(FirmwareDownInterface firmwareDownInterface) {
        // Replaces any listener set before.
        this.firmwareDownInterface = firmwareDownInterface;
    }

    /** Drops the listener, unless another one has been registered since. */
    public void unregisterFirmwareDownInterface(FirmwareDownInterface firmwareDownInterface) {
        if (this.firmwareDownInterface == firmwareDownInterface) {
            this.firmwareDownInterface = null;
        }
    }

    /**
     * 开启固件下载服务
     */
    public void downLoadFirmware(FirmwareInfo firmwareInfo) {
        // A null argument does nothing.
        if (firmwareInfo != null) {
            // If a local file already matches the expected hash, success is reported at once on
            // the caller's thread and no download starts.
            String sha1 = MD5Utils.getFileSHA1(firmwareInfo.getLocalFirmwareFile());
            if (sha1 != null && sha1.equalsIgnoreCase(firmwareInfo.getHashCode())) {
                firmwareDownInterface.onFirmwareResult(true, firmwareInfo);
            } else {
                // The network is checked only when a download is actually needed.
                if (!NetUtil.isNetworkAvailable()) {
                    firmwareDownInterface.onError("Network is invalid");
                    return;
                }
                // The service gets the current listener, which it can report progress and errors
                // to; keeping the reference is what makes cancelling possible.
                firmwareDownService = new FirmwareDownService(firmwareInfo, firmwareDownInterface);
                ThreadUtils.execute(firmwareDownService);
            }

        }

    }

    public void cancelFirmwareDownService() {
        // Before the first download this is a no-op.
        if (firmwareDownService != null) {
            firmwareDownService.cancelDownFile();
        }
    }

    /**
     * 校验是否需要去下载固件
     *
     * @param info
     */
    public void checkFirmwareInfo(final FirmwareInfo info) {
        if (info != null) {
            // Fresh server info is cached before anything else, so it is kept even when no
            // listener is registered or no upgrade is needed.
            saveOnlineFirmwareInfo(info);
            if (firmwareDownInterface == null) {
                return;
            }
            // The file hash is computed off the caller's thread; the outcome reaches the listener
            // through EventBus and eventResult on the main thread.
            if (checkDeviceVersion(info, deviceFirmwareDesc)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String sha1 = MD5Utils.getFileSHA1(info.getLocalFirmwareFile());
                        // The local hash must equal the expected hash (case ignored); a missing
                        // file gives null and means download needed.
                        boolean downFlag = (sha1 == null || !sha1.equalsIgnoreCase(info.getHashCode()));
                        // This writes into info, the object saveOnlineFirmwareInfo has just cached.
                        info.setDownLoad(!downFlag);
                        EventBus.getDefault().post(info);
                    }
                }).start();
            } else {
                // When no upgrade is needed, the listener gets true with null info.
                firmwareDownInterface.onFirmwareResult(true, null);
            }
        } else {
            // This path is taken offline or after a failed or unusable server reply, and it falls
            // back to the info cached by the last sync or restored at start-up.
            if (firmwareDownInterface == null) {
                return;
            }
            // Copied into a final local so the thread keeps working on this object even if the
            // field is replaced meanwhile.
            final FirmwareInfo cachedInfo = onlineFirmwareInfo;
            if (cachedInfo != null && checkDeviceVersion(cachedInfo, deviceFirmwareDesc)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String sha1 = MD5Utils.getFileSHA1(cachedInfo.getLocalFirmwareFile());
                        boolean downFlag = (sha1 == null || !sha1.equalsIgnoreCase(cachedInfo.getHashCode()));
                        cachedInfo.setDownLoad(!downFlag);
                        EventBus.getDefault().post(cachedInfo);
                    }
                }).start();

            } else {
                firmwareDownInterface.onFirmwareResult(true, null);
            }

        }

    }

    /**
     * Delivered on the main thread; the posted argument is the info that is reported, unless the
     * listener has gone in the meantime.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void eventResult(FirmwareInfo fileInfo) {
        if (firmwareDownInterface != null) {
            firmwareDownInterface.onFirmwareResult(fileInfo.isDownLoad(), fileInfo);
        }
    }

    /**
     * 开始上传固件文件
     */
    public void startUploadFirmware(final File firmwareFile, final FtpUtil.UploadProgressListener uploadProgressListener) {
        // The upload starts only while the device is connected; otherwise onError(-2) is called at
        // once on the caller's thread.
        if (BravolorDeviceManager.getInstance().isConnected()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A new FtpUtil is made for each upload and kept in the field so destroy
                        // can close it; an IOException here is only printed.
                        ftpUtil = new FtpUtil(BravolorDeviceManager.getInstance().getDeviceIp());
                        ftpUtil.uploadSingleFile(firmwareFile, "/", uploadProgressListener);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
            uploadProgressListener.onError(-2);
        }
    }

    public void destroy() {
        // Closing runs on a new thread; only the FtpUtil stored last is closed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ftpUtil != null) {
                    try {
                        ftpUtil.closeConnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    /**
     * 同步在线的版本信息
     */
    public void synFirmwareInfo() {
        // With a network, the cloud query uses this object as its callback, so onSuccess or
        // onFailure then run checkFirmwareInfo; without one, the cached info is checked directly.
        if (NetUtil.isNetworkAvailable()) {
            BravolorCloudManager.getInstance().queryFirmwareInfo(BravolorDeviceManager.getInstance().getDeviceMode(), BravolorDeviceManager.getInstance().getDeviceIdentification(), this);
        } else {// 网络不可用
            checkFirmwareInfo(null);
        }
    }

    /**
     * 刷新版本信息
     */
    public void synOnlineVersionInfo() {
        synOnlineVersionInfo(null);
    }

    /**
     * 刷新版本信息
     */
    public void synOnlineVersionInfo(final RequestResultInterface requestResultInterface) {
        // Only refreshes the cached online info. It runs no upgrade check, does not notify the
        // firmware listener, and forwards the raw reply to the optional callback.
        BravolorCloudManager.getInstance().queryFirmwareInfo(BravolorDeviceManager.getInstance().getDeviceMode(), BravolorDeviceManager.getInstance().getDeviceIdentification(), new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg msg) {
                // A non-zero error code leaves the cache as it is here, whereas onSuccess clears
                // it in that case.
                if (msg.getErrorcode() == 0) {
                    try {
                        FirmwareInfo firmwareInfo = JsonUtil.getBean(FirmwareInfo.class, msg.getData());
                        saveOnlineFirmwareInfo(firmwareInfo);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (requestResultInterface != null) {
                    requestResultInterface.onSuccess(msg);
                }
            }

            @Override
            public void onFailure(String message) {
                if (requestResultInterface != null) {
                    requestResultInterface.onFailure(message);
                }
            }
        });
    }

    /**
     * Callback for the query started by synFirmwareInfo.
     */
    @Override
    public void onSuccess(RespMsg msg) {
        if (msg.getErrorcode() == 0) {
            try {
                FirmwareInfo firmwareInfo = JsonUtil.getBean(FirmwareInfo.class, msg.getData());
                // The parsed info is both cached and checked against the device version inside
                // checkFirmwareInfo.
                checkFirmwareInfo(firmwareInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Clearing the cache first means the checkFirmwareInfo(null) that follows finds no
            // cached info and reports true with null.
            saveOnlineFirmwareInfo(null);
            checkFirmwareInfo(null);
        }
    }

    @Override
    public void onFailure(String message) {
        // A failed request falls back to whatever info is cached.
        checkFirmwareInfo(null);
    }

    public FirmwareInfo getOnlineFirmwareInfo() {
        return onlineFirmwareInfo;
    }

    public String getDeviceFirmwareDesc() {
        return deviceFirmwareDesc;
    }

    /**
     * Gives the main version text from the device description. It returns null when no description
     * is saved, and an empty string when the JSON is malformed or lacks the key.
     */
    public String getSimpleDeviceVersion() {
        if (deviceFirmwareDesc == null) {
            return null;
        }
        StringBuffer mainVersion = new StringBuffer();
        try {
            JSONObject object = new JSONObject(deviceFirmwareDesc);
            mainVersion.append(object.getString("software-main-version"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainVersion.toString();
    }

    public void saveDeviceFirmwareDesc(String deviceFirmwareDesc) {
        this.deviceFirmwareDesc = deviceFirmwareDesc;
        // commit writes to preferences synchronously before returning.
        sharedPreferences.edit().putString(DATA_FIRMWARE_CUR_DEVICE_KEY, deviceFirmwareDesc).commit();
    }

    /**
     * 缓存最新远程固件描述
     *
     * @param onlineFirmwareInfo
     */
    public void saveOnlineFirmwareInfo(FirmwareInfo onlineFirmwareInfo) {
        this.onlineFirmwareInfo = onlineFirmwareInfo;
        if (this.onlineFirmwareInfo != null) {
            // The caller's object is the one cached, so its createTime is cleared too before it is
            // serialised.
            this.onlineFirmwareInfo.setCreateTime(null);
        }
        // A null argument is stored as Gson's JSON text for null, not removed from preferences.
        sharedPreferences.edit().putString(DATA_FIRMWARE_CUR_ONLINE_KEY, gson.toJson(onlineFirmwareInfo)).commit();
    }

    public Map<String, String> getNeedUpgradeFirmware() {
        return needUpgradeFirmware;
    }

    // 校验设备的固件版本
    public boolean isNeedUpgrade() {
        return checkDeviceVersion(onlineFirmwareInfo, getDeviceFirmwareDesc());
    }

    /**
     * 比较是否需要升级固件
     */
    public boolean checkDeviceVersion(FirmwareInfo firmwareInfo, String deviceFirmwareDesc) {
        // The result is true only if the info and both descriptions exist, mode and name match the
        // device case-insensitively, and the online version is newer than the device's main
        // version.
        if (firmwareInfo == null) {
            return false;
        }
        String onlinefirmwareDesc = firmwareInfo.getFirmwareDesc();
        if (onlinefirmwareDesc == null || deviceFirmwareDesc == null) {
            return false;
        }
        if (!firmwareInfo.getFirmwareMode().equalsIgnoreCase(BravolorDeviceManager.getInstance().getDeviceMode())) {
            return false;
        }
        if (!firmwareInfo.getFirmwareName().equalsIgnoreCase(BravolorDeviceManager.getInstance().getDeviceIdentification())) {
            return false;
        }
        try {
            // The online description is parsed only to validate it; malformed JSON in it, in the
            // device description, or a missing "software-main-version" key throws JSONException,
            // which leads to false.
            needUpgradeFirmware.clear();
            // 校验在线固件描述的格式
            new JSONObject(onlinefirmwareDesc);
            JSONObject deviceObject = new JSONObject(deviceFirmwareDesc);

            //检查主版本是否进行升级
            String commentName = "software-main-version";
            String userMainVersion = deviceObject.getString(commentName);
            String onlineVersion = firmwareInfo.getVersionName();
            if (userMainVersion != null && onlineVersion != null) {
                // Example: online "2.10" against device "2.9" compares 10 with 9 at the second
                // part, giving a positive result and true; equal versions give 0 and false.
                if (compareVersion(onlineVersion, userMainVersion) > 0) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Compares dotted versions part by part, numbers by value, so "1.10" is newer than "1.9"; a
     * missing part counts as 0 and a part that is not a number compares as text.
     */
    private static int compareVersion(String a, String b) {
        // Splits on a literal dot. "1.2" against "1.2.0" pads the shorter side with "0", so they
        // compare equal.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // BigInteger keeps long numeric parts from overflowing. Mixed parts fall back to
            // String order, so "2a" against "10" is positive because '2' sorts after '1'.
            int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Implemented by the UI. onFirmwareResult runs on the main thread when it comes through
     * eventResult, but on the calling thread when it comes straight from downLoadFirmware or
     * checkFirmwareInfo.
     */
    public interface FirmwareDownInterface {
        /**
         * 下载成功，并且校验成功的固件信息
         *
         * @param firmwareInfo
         */
        void onFirmwareResult(boolean downFlag, FirmwareInfo firmwareInfo);

        /**
         * 下载进度数据
         *
         * @param progress
         * @param current
         * @param total
         */
        void onDownloading(int progress, long current, long total);

        /**
         * 下载出现异常
         *
         * @param error
         */
        void onError(String error);
    }

}
