/*
 * Keeps the app's link to one probe. connectDeviceTcp starts a DeviceTcpCoreService thread whose
 * callbacks set the connection state, open the status datagram socket and fetch device info, which
 * is saved to SharedPreferences. Control commands wait in commandInterfaces, keyed by message id,
 * until the probe's answer arrives, a five-second timeout passes or the link is lost; imaging
 * commands go to BravolorUltrasoundControl instead. Status datagrams update the cached image mode
 * and type before listeners hear of them. startUpgrade names the file from the last
 * startDeviceUpgrade, so the upload comes first. A link that drops by itself after connecting
 * starts CoreService unless destroy was called.
 */
package com.bravolor.sdk.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.bravolor.sdk.entity.DevicePower;
import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.entity.DeviceUdpMsg;
import com.bravolor.sdk.service.CoreService;
import com.bravolor.sdk.service.DeviceTcpCoreService;
import com.bravolor.sdk.util.FtpUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Description: 设备D管理类
 * <p/>
 * Keeps the link to the probe: the binary control channel (DeviceTcpCoreService, frames of
 * DeviceTcpMsg with JSON bodies), the status datagrams (DeviceUdpMsg) and the text command channel
 * (BravolorUltrasoundControl). Listener callbacks and command results are delivered on the main
 * thread; image data goes to the image listeners on the thread that produced it.
 * <p/>
 * Commands sent on the control channel are answered by the probe with a frame of the same id whose
 * body carries "result" (0 = success) and, for queries, "value".
 */
public class BravolorDeviceManager {

    // 控制通道消息ID（设备D <-> App）
    public static final int MSG_HEARTBEAT = 4261;           // 0x10A5 heartbeat, answered with the power JSON
    public static final int MSG_DEVICE_INFO = 0x1070;       // query: sn, mac, mode, identification, ap
    public static final int MSG_POWER = 0x1075;             // power update pushed by the probe
    public static final int MSG_SET_BRIGHTNESS = 0x2070;    // {"value":n}
    public static final int MSG_SET_CONTRAST = 0x2071;      // {"value":n}
    public static final int MSG_SLEEP = 0x2072;             // enter standby
    public static final int MSG_EXIT_SLEEP = 0x2073;        // leave standby, back to B mode
    public static final int MSG_GET_VOI = 0x2074;           // value = VOI boundary points JSON
    public static final int MSG_ALGO_LEVEL = 0x2075;        // {"level":n}
    public static final int MSG_SWITCH_CHANNEL = 0x3070;    // {"channel":"2G"|"5G"}
    public static final int MSG_REBOOT = 0x3071;            // answered, then the probe drops the link
    public static final int MSG_CLEAN_FTP = 0x6070;         // empty the probe's upload directory
    public static final int MSG_START_UPGRADE = 0x6071;     // {"file":name} install the uploaded firmware
    public static final int MSG_UPGRADE_RESULT = 0x60A5;    // 24741 upgrade finished, "result" 0 = ok

    // UDP 状态消息
    public static final String UDP_CMD_REGISTER = "register";
    public static final String UDP_CMD_PARAM_STATUS = "param_status";
    public static final String UDP_CMD_SHOOTING_MODE = "shooting_mode";

    /** A command with no answer within this time is reported as failed. */
    private static final long COMMAND_TIMEOUT = 5000;
    /**
     * Name of the SharedPreferences file holding the last probe's mac, sn, mode, identification
     * and ap flag; the constructor reads it and saveDeviceInfo writes it.
     */
    private static final String PREFS_NAME = "bravolor_device";

    /**
     * Live imaging mode as reported by the probe's param_status datagrams; see toImageMode for how
     * status numbers map onto it.
     */
    public enum IMAGEMODE {
        B_REAL,
        THR_REAL,
        FOUR_REAL
    }

    /**
     * Capture kind taken from the shooting_mode datagram: value "1" gives VIDEO, and anything else
     * gives IMAGE.
     */
    public enum IMAGETYPE {
        IMAGE,
        VIDEO
    }

    /**
     * Listener for link events and for every incoming control frame and status datagram; this
     * manager calls all four methods on the main thread.
     */
    public interface DeviceInterface {
        enum ConnType {
            TCP,
            UDP
        }

        void onConnected(ConnType type);

        void onDisconnected(int code, String message, ConnType type);

        void onTcpMessage(DeviceTcpMsg msg);

        void onUdpMessage(DeviceUdpMsg msg);
    }

    /**
     * Callback shapes for single commands (result text plus a success flag) and for the firmware
     * upload (progress and outcome, both tagged with the probe's SN).
     */
    public interface DeviceResultInterface {
        interface DeviceCommonInterface {
            void result(String result, boolean isSuccess);
        }

        interface DeviceUpgradeInterface {
            void onUploadProgress(String sn, long upLoaded, long totalRequired);

            void result(String sn, boolean isSuccess);
        }
    }

    /**
     * receiveImageBitmat is called on the main thread, but receiveByteBitmat is called on whatever
     * thread delivered the raw bytes.
     */
    public interface ReceivingImageDataInterface {
        void receiveImageBitmat(Bitmap bitmap);

        void receiveByteBitmat(byte[] bytes);
    }

    private static BravolorDeviceManager instance;

    /**
     * Copy-on-write lists let the main-thread dispatch loops iterate over a snapshot while other
     * threads register or unregister, with no ConcurrentModificationException.
     */
    private final List<DeviceInterface> deviceInterfaces = new CopyOnWriteArrayList<>();
    private final List<ReceivingImageDataInterface> imageDataInterfaces = new CopyOnWriteArrayList<>();
    /**
     * Holds at most one pending callback per message id. The probe answers with the same id, so a
     * second command of the same kind replaces the first (see sendCommand).
     */
    private final Map<Integer, DeviceResultInterface.DeviceCommonInterface> commandInterfaces = new ConcurrentHashMap<>();

    /**
     * The current control-channel thread. Replacing it in connectDeviceTcp causes isCurrentService
     * to ignore callbacks from any older thread.
     */
    private DeviceTcpCoreService coreService;
    private UdpReceiveThread udpThread;
    private BravolorUltrasoundControl ultrasoundControl;
    /**
     * Filled by devicePower.init from heartbeat and power frame bodies; getDevicePower hands out
     * this same object.
     */
    private final DevicePower devicePower = new DevicePower();

    /**
     * isConnected becomes true only in onTcpConnected and false in destroy or onStopped.
     * isConnecting covers the gap after the thread starts, so repeated connect calls do not open a
     * second thread.
     */
    private volatile boolean isConnected = false;
    private volatile boolean isConnecting = false;
    /** Set by destroy, so the broken link is not reconnected. */
    private volatile boolean isUserStop = false;

    /**
     * deviceIp comes from the system property, its default, or setDeviceIp. The other device
     * fields come from the probe's info reply and are kept across restarts in preferences.
     */
    private String deviceIp;
    private String deviceMac;
    private String deviceSn;
    private String deviceMode;
    private String deviceIdentification;
    private boolean isApMode = true;
    /**
     * File name of the last upload; startUpgrade sends it so the probe installs that file.
     */
    private String upgradeFileName;

    /**
     * Volatile because the UDP receive thread writes these fields while callers read them from
     * other threads.
     */
    private volatile IMAGEMODE imagemode = IMAGEMODE.B_REAL;
    private volatile IMAGETYPE imagetype = IMAGETYPE.IMAGE;
    /**
     * The last raw volume data, kept as the array reference passed to receiveImageData.
     */
    private byte[] bitmapData;

    /**
     * Restores the last known probe from preferences. When no Context is available the fields stay
     * null and isApMode stays true.
     */
    private BravolorDeviceManager() {
        deviceIp = getProbeHost();
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            deviceMac = preferences.getString("mac", null);
            deviceSn = preferences.getString("sn", null);
            deviceMode = preferences.getString("mode", null);
            deviceIdentification = preferences.getString("identification", null);
            isApMode = preferences.getBoolean("ap", true);
        }
    }

    /**
     * Synchronized on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized BravolorDeviceManager getInstance() {
        if (instance == null) {
            instance = new BravolorDeviceManager();
        }
        return instance;
    }

    /**
     * Each call makes a new Handler, but all of them use the main looper, so runnables posted in
     * sequence from one thread run in that order.
     */
    private static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /** Address of the probe on its own access point. */
    private static String getProbeHost() {
        // A kids.probe.host system property overrides the default address.
        return System.getProperty("kids.probe.host", "10.0.0.1");
    }

    private static int getTcpPort() {
        // Integer.getInteger returns the property as an int, or the default when the property is
        // unset or not a number.
        return Integer.getInteger("kids.probe.port", 6767);
    }

    private static int getUdpPort() {
        // The status datagrams have their own property but default to the same number as the
        // control port; TCP and UDP ports are separate spaces.
        return Integer.getInteger("kids.probe.udp.port", 6767);
    }

    private static int getUltraPort() {
        return Integer.getInteger("kids.probe.ultra.port", 2000);
    }

    private static Context getContext() {
        // Any RuntimeException from x.app() is treated as no Context; callers then skip
        // preferences and the CoreService start.
        try {
            return x.app();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static SharedPreferences getPreferences() {
        Context context = getContext();
        return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ------------------------------------------------------------------ 连接

    public void connectDevice() {
        connectDeviceTcp(true);
    }

    /**
     * Connects to the probe with the given MAC; whether the probe that answered is that one is
     * seen through isConnected(mac).
     */
    public void connectDevice(String mac) {
        connectDeviceTcp(true);
    }

    /**
     * Opens the control channel unless it is open or opening. The probe's address is found by
     * DeviceTcpCoreService (its access point address first, then the last known address).
     */
    public synchronized void connectDeviceTcp(boolean isSupportHeartbeat) {
        // Returns early when already connected, or when a connect is still running on a live
        // thread; a connecting flag left by a dead thread does not block a new attempt.
        if (isConnected || (isConnecting && coreService != null && coreService.isAlive())) {
            return;
        }
        // Clearing isUserStop re-enables the automatic restart in onStopped after an earlier
        // destroy.
        isUserStop = false;
        isConnecting = true;
        // The new service replaces the old reference before it starts, so isCurrentService drops
        // callbacks from any older thread.
        coreService = new DeviceTcpCoreService(deviceIp, getTcpPort(), this, isSupportHeartbeat);
        coreService.start();
    }

    /**
     * Called by CoreService: reopens a link that broke.
     */
    public void reconnectDevice() {
        // Nothing happens while the link is up, and connectDeviceTcp itself ignores a connect
        // already in progress.
        if (!isConnected) {
            connectDeviceTcp(true);
        }
    }

    public boolean isConnected() {
        return isConnected;
    }

    public boolean isConnected(String mac) {
        // Compares against the MAC from the probe's info reply, ignoring case; a null mac never
        // counts as connected.
        return isConnected && mac != null && mac.equalsIgnoreCase(deviceMac);
    }

    /**
     * Closes the link to the probe. Listeners stay registered and get onDisconnected.
     */
    public synchronized void destroy() {
        // isUserStop is set first, so a later onStopped does not start CoreService and a late
        // onTcpConnected is ignored.
        isUserStop = true;
        isConnecting = false;
        isConnected = false;
        if (coreService != null) {
            coreService.close();
        }
        stopUdp();
        // Pending commands fail at once with a null result instead of waiting for their timeout.
        failPendingCommands();
    }

    /** Forgets the probe that was last connected. */
    public void clearDeviceInfo() {
        deviceMac = null;
        deviceSn = null;
        deviceMode = null;
        deviceIdentification = null;
        isApMode = true;
        // The cleared values are written back, so the next start of the app also forgets the
        // probe.
        saveDeviceInfo();
    }

    // ------------------------------------------------------------------ DeviceTcpCoreService 回调

    public void onTcpConnected(int port) {
        // A connect that completes after destroy, or on a thread that has since been replaced,
        // must not mark the link as up.
        if (isUserStop || !isCurrentService()) {
            return;
        }
        isConnecting = false;
        isConnected = true;
        LogUtil.i("==tcp connected " + deviceIp + ":" + port);
        // Re-points the text channel at the current address, which setDeviceIp may have changed
        // since the control was created.
        getUltrasoundContrl().setHostAndPort(deviceIp, getUltraPort());
        // Status datagrams are opened only once the control link is up.
        startUdp();
        // Listeners get onConnected only when the answer to this info query reaches onMessage, so
        // the saved SN and MAC are current by then.
        sendTcpMsg(new DeviceTcpMsg(MSG_DEVICE_INFO, null));
    }

    /**
     * A control frame from the probe (ReceiveTcpService thread).
     */
    public void onMessage(int type, String message, int port, DeviceInterface.ConnType connType) {
        // Runs on the receiving thread. Shared state is updated here, and listeners are called
        // later on the main thread.
        final DeviceTcpMsg msg = new DeviceTcpMsg(type, message, port);
        switch (type) {
            // Heartbeat and power frames both carry the power JSON; an empty body keeps the last
            // values.
            case MSG_HEARTBEAT:
            case MSG_POWER:
                if (message != null && message.length() > 0) {
                    devicePower.init(message);
                }
                break;
            case MSG_DEVICE_INFO:
                // The info is saved before onConnected is posted, so listeners that read
                // getDeviceSn or isConnected(mac) see the new probe.
                initDeviceInfo(message);
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        for (DeviceInterface deviceInterface : deviceInterfaces) {
                            deviceInterface.onConnected(DeviceInterface.ConnType.TCP);
                        }
                    }
                });
                break;
            default:
                break;
        }
        // remove takes the waiting callback out, so its timeout later finds no match and stays
        // silent. A frame whose id has no pending command simply passes on.
        final DeviceResultInterface.DeviceCommonInterface commandInterface = commandInterfaces.remove(type);
        if (commandInterface != null) {
            // For example, a body {"value":"45"} gives "45". Success is judged separately by
            // msg.isSuccess.
            final String value = getValue(message);
            getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    commandInterface.result(value, msg.isSuccess());
                }
            });
        }
        // Every frame, answered commands and device info included, also reaches onTcpMessage. It
        // is posted after onConnected, so listeners see the connection first.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (DeviceInterface deviceInterface : deviceInterfaces) {
                    deviceInterface.onTcpMessage(msg);
                }
            }
        });
    }

    /**
     * The link ended: code 1 the probe is unreachable, 3 the connection broke.
     */
    public void onStopped(final int code, final String message, final DeviceInterface.ConnType connType) {
        // A link replaced by a newer connect no longer speaks for the device.
        if (!isCurrentService()) {
            return;
        }
        // Captured before clearing, so only a link that had connected is reopened; an unreachable
        // probe (code 1) on a first attempt does not start CoreService.
        boolean wasConnected = isConnected;
        isConnected = false;
        isConnecting = false;
        // The UDP socket and the pending commands belong to the lost link, so they are closed and
        // failed here.
        stopUdp();
        failPendingCommands();
        LogUtil.i("==device stopped " + code + " " + message);
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (DeviceInterface deviceInterface : deviceInterfaces) {
                    deviceInterface.onDisconnected(code, message, connType);
                }
            }
        });
        // A link that broke on its own (e.g. a reboot) is reopened by CoreService.
        if (wasConnected && !isUserStop) {
            Context context = getContext();
            if (context != null) {
                try {
                    context.startService(new Intent(context, CoreService.class));
                } catch (RuntimeException e) {
                    LogUtil.e("start CoreService failed: " + e.getMessage());
                }
            }
        }
    }

    /** DeviceTcpCoreService reports from its own thread. */
    private boolean isCurrentService() {
        // Callbacks from other threads always pass. A callback running on a DeviceTcpCoreService
        // thread passes only if that thread is still coreService.
        return !(Thread.currentThread() instanceof DeviceTcpCoreService) || Thread.currentThread() == coreService;
    }

    public void onError(Exception e) {
        // Errors are only logged here.
        LogUtil.e("device link error: " + e);
    }

    private void initDeviceInfo(String json) {
        // An empty reply keeps the previous device info.
        if (json == null || json.length() == 0) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // optString and optBoolean fall back to the current value, so keys missing from the
            // reply keep what was already known.
            deviceSn = jsonObject.optString("sn", deviceSn);
            deviceMac = jsonObject.optString("mac", deviceMac);
            deviceMode = jsonObject.optString("mode", deviceMode);
            deviceIdentification = jsonObject.optString("identification", deviceIdentification);
            isApMode = jsonObject.optBoolean("ap", isApMode);
            saveDeviceInfo();
            // the probe's firmware description is what BravolorFirmwareManager compares the online one with
            String firmwareDesc = jsonObject.optString("firmware", null);
            if (firmwareDesc != null) {
                BravolorFirmwareManager.getInstance().saveDeviceFirmwareDesc(firmwareDesc);
            }
        } catch (JSONException e) {
            // A body that is not JSON changes nothing, because the parse fails before any field is
            // set.
            e.printStackTrace();
        }
    }

    private void saveDeviceInfo() {
        SharedPreferences preferences = getPreferences();
        if (preferences != null) {
            // apply writes to disk asynchronously; the in-memory fields are already current.
            preferences.edit()
                    .putString("mac", deviceMac)
                    .putString("sn", deviceSn)
                    .putString("mode", deviceMode)
                    .putString("identification", deviceIdentification)
                    .putBoolean("ap", isApMode)
                    .apply();
        }
    }

    private static String getValue(String json) {
        if (json == null || json.length() == 0) {
            // A missing body gives an empty value rather than null.
            return "";
        }
        try {
            return new JSONObject(json).optString("value", "");
        } catch (JSONException e) {
            // A body that is not JSON is returned as it stands, so plain-text answers still reach
            // the caller.
            return json;
        }
    }

    // ------------------------------------------------------------------ 控制命令

    private void sendTcpMsg(DeviceTcpMsg msg) {
        // The field is read once, so the check and the send use the same service even if a connect
        // replaces it meanwhile.
        DeviceTcpCoreService service = coreService;
        if (service != null) {
            service.sendMsg(msg);
        }
    }

    /**
     * Sends a command on the control channel; the probe's answer (same id) or a timeout completes
     * the callback. Without a link the callback fails at once.
     */
    private void sendCommand(final int msgId, String content, final DeviceResultInterface.DeviceCommonInterface commandInterface) {
        // Without a link the callback gets "" and false, while a timeout or lost link gives null
        // and false.
        if (!isConnected) {
            postResult(commandInterface, "", false);
            return;
        }
        if (commandInterface != null) {
            // put returns any callback already waiting on this id, and that one is failed at once
            // with null. For example, two brightness changes in a row leave only the second
            // waiting for the answer.
            postResult(commandInterfaces.put(msgId, commandInterface), null, false);
            getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Identity check: if the answer already came, or a newer command took the id,
                    // this timeout does nothing.
                    DeviceResultInterface.DeviceCommonInterface pending = commandInterfaces.get(msgId);
                    if (pending == commandInterface) {
                        commandInterfaces.remove(msgId);
                        commandInterface.result(null, false);
                    }
                }
            }, COMMAND_TIMEOUT);
        }
        // The frame is sent after the callback is registered, so a fast answer cannot arrive
        // before its callback is in the map.
        sendTcpMsg(new DeviceTcpMsg(msgId, content));
    }

    private void postResult(final DeviceResultInterface.DeviceCommonInterface commandInterface, final String result, final boolean isSuccess) {
        // A null callback means nobody is listening, as with setAlgoLeve or a slot already emptied
        // before failPendingCommands reached it.
        if (commandInterface == null) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                commandInterface.result(result, isSuccess);
            }
        });
    }

    private void failPendingCommands() {
        // ConcurrentHashMap allows removing keys while iterating over them. remove may return null
        // if onMessage took the callback meanwhile, and postResult ignores that.
        for (Integer msgId : commandInterfaces.keySet()) {
            DeviceResultInterface.DeviceCommonInterface commandInterface = commandInterfaces.remove(msgId);
            postResult(commandInterface, null, false);
        }
    }

    private static String json(String key, Object value) {
        try {
            // Builds a one-key object such as {"value":3}; if put rejects the value, the body
            // becomes {}.
            return new JSONObject().put(key, value).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * Created on first use with the current address; synchronized so concurrent first calls share
     * one control.
     */
    public synchronized BravolorUltrasoundControl getUltrasoundContrl() {
        if (ultrasoundControl == null) {
            ultrasoundControl = new BravolorUltrasoundControl(deviceIp);
            ultrasoundControl.setHostAndPort(deviceIp, getUltraPort());
        }
        return ultrasoundControl;
    }

    public void setUltraBrightness(int value, DeviceResultInterface.DeviceCommonInterface commonInterface) {
        sendCommand(MSG_SET_BRIGHTNESS, json("value", value), commonInterface);
    }

    public void setUltraContrast(int value, DeviceResultInterface.DeviceCommonInterface commonInterface) {
        sendCommand(MSG_SET_CONTRAST, json("value", value), commonInterface);
    }

    public void setUltraSleepMode(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        sendCommand(MSG_SLEEP, null, commonInterface);
    }

    public void setUltraExitSleepMode(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        sendCommand(MSG_EXIT_SLEEP, null, commonInterface);
    }

    /** The result is the VOI boundary points JSON, as in the 28844..28849 messages. */
    public void getUltraVoiValue(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        sendCommand(MSG_GET_VOI, null, commonInterface);
    }

    public void setAlgoLeve(int level) {
        // Passes no callback, so nothing is registered and no timeout runs; the answer reaches
        // only the onTcpMessage listeners.
        sendCommand(MSG_ALGO_LEVEL, json("level", level), null);
    }

    public void setDeviceSwitchChannel(String channel, DeviceResultInterface.DeviceCommonInterface commonInterface) {
        sendCommand(MSG_SWITCH_CHANNEL, json("channel", channel), commonInterface);
    }

    public void rebootDevice(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        sendCommand(MSG_REBOOT, null, commonInterface);
    }

    public void setUltraDehpMode(int depth, DeviceResultInterface.DeviceCommonInterface commonInterface) {
        // Imaging commands go over the text channel of BravolorUltrasoundControl rather than
        // through sendCommand, so its id matching and timeout do not apply to them.
        getUltrasoundContrl().setDepth(depth, commonInterface);
    }

    public void setUltraVolume3D(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        getUltrasoundContrl().volume3D(commonInterface);
    }

    public void setUltraVolume4D(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        getUltrasoundContrl().volume4D(commonInterface);
    }

    public void setUltraSwitch3DMode(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        getUltrasoundContrl().imageMode(commonInterface);
    }

    public void setUltraSwitch4DMode(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        getUltrasoundContrl().vedioMode(commonInterface);
    }

    public void setUltraToBModeMode(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        getUltrasoundContrl().toBModeReady(commonInterface);
    }

    public void setUltraVoiUpMode(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        getUltrasoundContrl().VoiUp(commonInterface);
    }

    public void setUltraVoiDownMode(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        getUltrasoundContrl().VoiDown(commonInterface);
    }

    public void setUltraVoiLeftMode(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        getUltrasoundContrl().VoiLeft(commonInterface);
    }

    public void setUltraVoiRightMode(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        getUltrasoundContrl().VoiRight(commonInterface);
    }

    public void setUltraVoiZoomInMode(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        getUltrasoundContrl().VoiZoomIn(commonInterface);
    }

    public void setUltraVoiZoomOutMode(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        getUltrasoundContrl().VoiZoomOut(commonInterface);
    }

    // ------------------------------------------------------------------ 固件升级

    /** Asks the probe to empty its upload directory before a firmware upload. */
    public void cleanFtpDir(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        sendCommand(MSG_CLEAN_FTP, null, commonInterface);
    }

    /**
     * Uploads the firmware file to the probe over FTP; progress and the outcome carry the SN.
     */
    public void startDeviceUpgrade(final File firmwareFile, final DeviceResultInterface.DeviceUpgradeInterface upgradeInterface) {
        // The SN is captured now, so every progress and result call for this upload carries the
        // same SN even if another probe connects meanwhile.
        final String sn = deviceSn;
        // With no link, or a missing file, the upload fails at once with a posted false result.
        if (!isConnected || firmwareFile == null || !firmwareFile.exists()) {
            postUpgradeResult(upgradeInterface, sn, false);
            return;
        }
        // Remembered for startUpgrade, which names this file to the probe.
        upgradeFileName = firmwareFile.getName();
        final String host = deviceIp;
        // The FTP transfer blocks, so it runs on a new thread and posts its results to the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FtpUtil ftpUtil = new FtpUtil(host);
                try {
                    ftpUtil.uploadSingleFile(firmwareFile, "/", new FtpUtil.UploadProgressListener() {
                        // Guards against both onSuccess and onError firing, so the listener yields
                        // at most one result.
                        private boolean isFinished = false;

                        @Override
                        public void onUploadProgress(String currentStep, long uploadSize, File file) {
                            // Zero sizes and missing files are skipped. The total is the local
                            // file's length: for example, 1048576 of 4194304 bytes means a quarter
                            // has been sent.
                            if (file != null && uploadSize > 0) {
                                final long upLoaded = uploadSize;
                                final long totalRequired = file.length();
                                getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        upgradeInterface.onUploadProgress(sn, upLoaded, totalRequired);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSuccess(File file) {
                            if (!isFinished) {
                                isFinished = true;
                                postUpgradeResult(upgradeInterface, sn, true);
                            }
                        }

                        @Override
                        public void onError(int code) {
                            if (!isFinished) {
                                isFinished = true;
                                postUpgradeResult(upgradeInterface, sn, false);
                            }
                        }
                    });
                } catch (IOException e) {
                    // An I/O failure during the transfer is reported as a failed upgrade.
                    e.printStackTrace();
                    postUpgradeResult(upgradeInterface, sn, false);
                }
            }
        }).start();
    }

    private void postUpgradeResult(final DeviceResultInterface.DeviceUpgradeInterface upgradeInterface, final String sn, final boolean isSuccess) {
        // Posted to the main thread, so the outcome arrives on the same thread as the progress
        // calls.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                upgradeInterface.result(sn, isSuccess);
            }
        });
    }

    /**
     * Tells the probe to install the uploaded firmware; the end is reported by message 24741.
     */
    public void startUpgrade(DeviceResultInterface.DeviceCommonInterface commonInterface) {
        // The probe's answer to this id completes commonInterface. The install's end comes later
        // as MSG_UPGRADE_RESULT through onTcpMessage, where "result" 0 means success.
        sendCommand(MSG_START_UPGRADE, json("file", upgradeFileName), commonInterface);
    }

    // ------------------------------------------------------------------ UDP 状态消息

    private synchronized void startUdp() {
        // Any earlier receiver is closed first, so only one socket listens at a time.
        stopUdp();
        DatagramSocket socket = null;
        try {
            // The socket binds a free local port. The register datagram sent from it tells the
            // probe where to send status, and the same socket then receives that status.
            socket = new DatagramSocket();
            // Registers with the probe's status port, so the probe knows where to send.
            byte[] register = json("cmd", UDP_CMD_REGISTER).getBytes("UTF-8");
            socket.send(new DatagramPacket(register, register.length, InetAddress.getByName(deviceIp), getUdpPort()));
            udpThread = new UdpReceiveThread(socket);
            udpThread.start();
        } catch (IOException e) {
            LogUtil.e("udp open failed: " + e.getMessage());
            // On failure the socket is closed and no UDP thread runs, while the control link stays
            // up.
            if (socket != null) {
                socket.close();
            }
        }
    }

    private synchronized void stopUdp() {
        if (udpThread != null) {
            // Closing the socket also wakes the thread from its blocking receive.
            udpThread.close();
            udpThread = null;
        }
    }

    /**
     * Runs on the UDP thread. The cached mode and type are set before the post, so the getters
     * already agree with what listeners are told.
     */
    private void onUdpMessage(String text, String ip) {
        final DeviceUdpMsg msg = new DeviceUdpMsg();
        msg.init(text);
        msg.setIp(ip);
        if (UDP_CMD_PARAM_STATUS.equalsIgnoreCase(msg.getCmd())) {
            imagemode = toImageMode(msg.getValue());
        } else if (UDP_CMD_SHOOTING_MODE.equalsIgnoreCase(msg.getCmd())) {
            imagetype = "1".equals(msg.getValue()) ? IMAGETYPE.VIDEO : IMAGETYPE.IMAGE;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (DeviceInterface deviceInterface : deviceInterfaces) {
                    deviceInterface.onUdpMessage(msg);
                }
            }
        });
    }

    /**
     * ParaStatus value: 0/1 B mode (live/frozen), 2/3 4D, 4/5 3D.
     */
    private static IMAGEMODE toImageMode(String value) {
        int status;
        try {
            // A null or non-numeric value throws here, and the result falls back to B_REAL.
            status = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return IMAGEMODE.B_REAL;
        }
        // For example, "3" gives FOUR_REAL, "4" gives THR_REAL, and "0" or "9" gives B_REAL.
        if (status == 2 || status == 3) {
            return IMAGEMODE.FOUR_REAL;
        }
        if (status == 4 || status == 5) {
            return IMAGEMODE.THR_REAL;
        }
        return IMAGEMODE.B_REAL;
    }

    /**
     * Receives the probe's status datagrams until closed.
     */
    private class UdpReceiveThread extends Thread {
        private final DatagramSocket socket;
        private volatile boolean isRunning = true;

        UdpReceiveThread(DatagramSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                // A 500 ms receive timeout lets the loop recheck isRunning twice a second even
                // when no datagrams arrive.
                socket.setSoTimeout(500);
                // Each datagram is read into 2048 bytes; the socket cuts longer ones to that size.
                byte[] buffer = new byte[2048];
                while (isRunning) {
                    // The buffer is reused, which is fine because its text is copied into a String
                    // before the next receive.
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    // Only packet.getLength() bytes are decoded, so leftovers from a longer
                    // earlier datagram are not read.
                    onUdpMessage(new String(packet.getData(), 0, packet.getLength(), "UTF-8"),
                            packet.getAddress().getHostAddress());
                }
            } catch (IOException e) {
                // close() clears isRunning before closing the socket, so the exception that
                // follows is not logged.
                if (isRunning) {
                    LogUtil.e("udp receive stopped: " + e.getMessage());
                }
            } finally {
                // Closed here as well, so the socket is released however the loop ends.
                socket.close();
            }
        }

        void close() {
            isRunning = false;
            socket.close();
        }
    }

    // ------------------------------------------------------------------ 图像数据

    /** A rendered frame (e.g. the 4D result image) for the live screens, on the main thread. */
    public void receiveImageData(final Bitmap bitmap) {
        // Posted to the main thread so the listeners can update views with the frame.
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                for (ReceivingImageDataInterface imageDataInterface : imageDataInterfaces) {
                    imageDataInterface.receiveImageBitmat(bitmap);
                }
            }
        });
    }

    /** Raw volume data; kept for saving with a photo and handed to the live screens. */
    public void receiveImageData(byte[] bytes) {
        // Stored before dispatch, so getBitmapData returns this data while listeners handle it.
        // Dispatch is not posted, so listeners run on the calling thread.
        bitmapData = bytes;
        for (ReceivingImageDataInterface imageDataInterface : imageDataInterfaces) {
            imageDataInterface.receiveByteBitmat(bytes);
        }
    }

    public byte[] getBitmapData() {
        return bitmapData;
    }

    public IMAGEMODE getImagemode() {
        return imagemode;
    }

    public IMAGETYPE getImagetype() {
        return imagetype;
    }

    // ------------------------------------------------------------------ 监听注册

    public void registerDeviceInterface(DeviceInterface deviceInterface) {
        // Null and duplicate registrations are ignored, so each listener is called once per event.
        if (deviceInterface != null && !deviceInterfaces.contains(deviceInterface)) {
            deviceInterfaces.add(deviceInterface);
        }
    }

    public void unregisterDeviceInterface(DeviceInterface deviceInterface) {
        deviceInterfaces.remove(deviceInterface);
    }

    public void registerReceivingImageDataInterface(ReceivingImageDataInterface imageDataInterface) {
        if (imageDataInterface != null && !imageDataInterfaces.contains(imageDataInterface)) {
            imageDataInterfaces.add(imageDataInterface);
        }
    }

    public void unregisterReceivingImageDataInterface(ReceivingImageDataInterface imageDataInterface) {
        imageDataInterfaces.remove(imageDataInterface);
    }

    // ------------------------------------------------------------------ 设备信息

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        // Takes effect on the next connect, when the service and the text channel are given this
        // address.
        this.deviceIp = deviceIp;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public String getDeviceMode() {
        return deviceMode;
    }

    public String getDeviceIdentification() {
        return deviceIdentification;
    }

    /**
     * Is true when nothing is known, as set by the constructor's default and by clearDeviceInfo.
     */
    public boolean isApMode() {
        return isApMode;
    }

    public DevicePower getDevicePower() {
        return devicePower;
    }
}
