/*
 * Sends text commands to an ultrasound device over TCP and hands each reply back to the caller's
 * callback on the Android main thread. Each public command method starts its own thread and calls
 * sendCmd2, or sendCmd for two of them. That method stores the callback in interfaceMap under a
 * CMD key, opens a fresh socket to host:port, writes one framed packet, reads one reply line and
 * posts it as an UltrasoundMsg. eventMain, subscribed through EventBus, removes the callback for
 * that key and calls it with the reply turned into a value and a success flag. Separately,
 * initUltrasoundService opens a long-lived socket for ReceiveUltraSoundService, and sendMsg writes
 * queued DeviceTcpMsg entries to it; setHostAndPort must run before either path connects.
 */
package com.bravolor.sdk.manager;

import android.os.Handler;
import android.util.Log;

import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.service.DeviceTcpCoreService;
import com.bravolor.sdk.service.ReceiveUltraSoundService;
import org.xutils.common.util.IOUtil;
import org.xutils.common.util.LogUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Description: TCP控制类
 * <p/>
 * 指令在子线程中通过Socket发送，结果通过EventBus在主线程回调
 */
public class BravolorUltrasoundControl {

    /**
     * Keys that match a reply to its pending callback in interfaceMap; the key is never written to
     * the socket, only the command string is. Several methods share one key, for example DepthInc
     * serves setDepth, depthInc, imageMode, tintInc and setFreezeTime.
     */
    private enum CMD {
        Freeze,
        Volume,
        Volume3D,
        Volume4D,
        DepthInc,
        DepthDec,
        QueryFreezeStatus,
        Query3DMode,
        Query4DMode,
        VoiMove,
        AllState,
        BModeReady,
        Gain,
    }

    private static final String tag = "TcpClient";

    public static int currentModel = 1;

    public static boolean isFreeze = true;

    //超声数据接收
    private ReceiveUltraSoundService receiveService = null;
    /**
     * Concurrent queue so that messages can be offered on one thread and polled by sendMsg on
     * another; each sendMsg call removes at most one entry.
     */
    private Queue<DeviceTcpMsg> msgsQueue = new ConcurrentLinkedQueue<>();
    /**
     * Long-lived connection set up by initUltrasoundService and used by sendMsg; the command
     * methods do not use it and open their own short-lived sockets.
     */
    private Socket mSocket;
    private OutputStream outputStream;
    private Handler mainHandler;
    /**
     * Null until setHostAndPort is called; sendCmd, sendCmd2 and initUltrasoundService all connect
     * to host:port.
     */
    public String host;
    public int port = 2000;
    /**
     * Holds at most one pending callback per CMD and is synchronized because worker threads put
     * into it while eventMain removes from it on the main thread. If two calls with the same key
     * overlap, the second put replaces the first callback; the first reply then goes to the second
     * callback, and the second reply finds no key and is dropped.
     */
    private Map<CMD, BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface> interfaceMap = Collections.synchronizedMap(new HashMap<CMD, BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface>());
    /**
     * Taken only by sendCmd, so only sendCmd calls are serialized; sendCmd2 calls can hold sockets
     * in parallel.
     */
    private ReentrantLock queueLock = new ReentrantLock();

    /**
     * Registers with EventBus so that posted UltrasoundMsg objects reach eventMain; the hostname
     * argument is not stored, so host stays null until setHostAndPort is called.
     */
    public BravolorUltrasoundControl(String hostname) {
        EventBus.getDefault().register(this);
    }

    public void setHostAndPort(String host, int port) {
        this.host = host;
        this.port = port;
    }


    /**
     * Turns the reply line into a callback result and removes the callback, so each callback fires
     * at most once. A reply starting with "Success" gives ("", true), one starting with "Fail"
     * gives ("", false), any other non-empty line is passed through with true, and an empty one
     * gives (null, false).
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void eventMain(UltrasoundMsg msg) {
        if (interfaceMap.containsKey(msg.getCmd())) {
            if (msg.getResult().startsWith("Success")) {
                interfaceMap.remove(msg.cmd).result("", true);
            } else if (msg.getResult().startsWith("Fail")) {
                interfaceMap.remove(msg.cmd).result("", false);
            } else if (msg.getResult().contains("Value=")) {
                // Takes the fourth ';'-separated field and strips its "Value=" prefix; for
                // "a;b;c;Value=5" the callback gets "5". A reply with fewer than four fields would
                // throw here.
                String[] split = msg.getResult().split(";");
                interfaceMap.remove(msg.cmd).result(split[3].replace("Value=", ""), true);
            } else {
                // An empty result is what the sending methods post when the device is not
                // connected, when an IOException occurs, or when no reply line arrives.
                if (!"".equalsIgnoreCase(msg.getResult())) {
                    interfaceMap.remove(msg.cmd).result(msg.getResult(), true);
                } else {
                    interfaceMap.remove(msg.cmd).result(null, false);
                }
            }
        }
    }


    /**
     * 冻结
     */
    public void freeze(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {

        // Each call starts a new thread so the blocking connect, write and read stay off the
        // caller's thread; the result arrives later on the main thread through eventMain, and the
        // same pattern repeats in every command method below.
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.Freeze, "viewcontrol Freeze_Key Trigger", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 冻结（与freeze发送相同指令）
     */
    public void freezeOnly(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.Freeze, "viewcontrol Freeze_Key Trigger", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 查询所有信息
     */
    public void queryAllStatus(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.AllState, "preproccontrol GEN ParaStatus query", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 切换3D模式
     */
    public void volume3D(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {


        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.Volume3D, "viewcontrol BStatic3D_FourImage Trigger", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 切换4D模式
     */
    public void volume4D(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.Volume4D, "viewcontrol B4D_FourImage Trigger", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 设置成像深度
     */
    public void setDepth(final int level, final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The level is appended in decimal, so level 3 sends "preproccontrol FUN Depth
                // level 3"; the reply is keyed under DepthInc, the same key depthInc uses.
                sendCmd2(CMD.DepthInc, "preproccontrol FUN Depth level " + level, deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 增加成像深度
     */
    public void depthInc(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.DepthInc, "preproccontrol FUN Depth inc 1", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 减少成像深度
     */
    public void depthDec(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.DepthDec, "preproccontrol FUN Depth dec 1", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 切换图像模式
     */
    public void imageMode(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Goes through sendCmd, which holds queueLock for the whole exchange, and files
                // its callback under the DepthInc key.
                sendCmd(CMD.DepthInc, "viewcontrol ImageMode Trigger", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 切换视频模式
     */
    public void vedioMode(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Files its callback under the DepthDec key, the same one used by depthDec and
                // tintDec.
                sendCmd2(CMD.DepthDec, "viewcontrol VedioMode Trigger", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 增加色调
     */

    public void tintInc(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.DepthInc, "postproccontrol Volume Tint inc 1", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 减少色调
     */
    public void tintDec(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.DepthDec, "postproccontrol Volume Tint dec 1", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 设置待机等级
     */
    public void setFreezeTime(final int level, final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Also goes through the locked sendCmd; for level 2 the command is "preproccontrol
                // GEN StandByLevel level 2".
                sendCmd(CMD.DepthInc, "preproccontrol GEN StandByLevel level " + level, deviceCommonInterface);
            }
        }).start();
    }

    /**
     * VOI上移
     */
    public void VoiUp(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.VoiMove, "viewcontrol VoiUp Trigger", deviceCommonInterface);
            }
        }).start();

    }

    /**
     * VOI下移
     */
    public void VoiDown(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.VoiMove, "viewcontrol VoiDown Trigger", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * VOI左移
     */
    public void VoiLeft(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.VoiMove, "viewcontrol VoiLeft Trigger", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * VOI放大
     */
    public void VoiZoomIn(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.VoiMove, "viewcontrol VoiZoomIn Trigger", deviceCommonInterface);
            }
        }).start();
    }


    /**
     * VOI缩小
     */
    public void VoiZoomOut(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.VoiMove, "viewcontrol VoiZoomOut Trigger", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * VOI右移
     */
    public void VoiRight(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.VoiMove, "viewcontrol VoiRight Trigger", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 到B模式
     */
    public void toBModeReady(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Shares the VoiMove key with the six Voi methods, so an overlapping VOI call
                // would take this callback.
                sendCmd2(CMD.VoiMove, "viewcontrol Volume_Key Trigger", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 增加增益
     */
    public void toPlusGain(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.Gain, "preproccontrol FUN Gain inc 1", deviceCommonInterface);
            }
        }).start();

    }

    /**
     * 降低增益
     */
    public void toMinusGain(final BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.Gain, "preproccontrol FUN Gain dec 1", deviceCommonInterface);
            }
        }).start();
    }

    /**
     * 超声Tcp发送指令并接受返回值（加锁，串行发送）
     */
    private void sendCmd(CMD cmd, String content, BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {
        // Runs on a worker thread. It registers the callback, sends one framed command on a new
        // socket while holding queueLock, reads one reply line and posts it; on any IOException it
        // posts an empty result instead.
        LogUtil.i("==== tcp send " + content);
        // The callback must be stored before any post, including the not-connected post just
        // below, or eventMain would find no key and the callback would never be called.
        interfaceMap.put(cmd, deviceCommonInterface);
        if (!BravolorDeviceManager.getInstance().isConnected()) {
            BravolorUltrasoundControl.UltrasoundMsg tcpMsg = new BravolorUltrasoundControl.UltrasoundMsg();
            tcpMsg.setCmd(cmd);
            tcpMsg.setResult("");
            EventBus.getDefault().post(tcpMsg);
            return;
        }
        // The lock spans connect, write and the blocking read, so a second sendCmd waits until the
        // first reply or error has been handled.
        final ReentrantLock queueLock = this.queueLock;
        queueLock.lock();
        Socket socket = null;
        try {
            socket = new Socket(BravolorUltrasoundControl.this.host, BravolorUltrasoundControl.this.port);
            final OutputStream outputStream = socket.getOutputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            final byte[] head = new byte[8];
            // Frame is four fixed header bytes, a four-byte little-endian length and the command
            // text; "viewcontrol ImageMode Trigger" has 29 characters, so the buffer is 37 bytes
            // and bytes 4 to 7 are 29, 0, 0, 0. The length counts characters, which equals the
            // byte count for these ASCII commands.
            byte[] buffer = new byte[content.length() + 8];
            final String s = content;
            head[0] = -1;
            head[1] = -2;
            head[2] = 1;
            head[3] = 0;
            System.arraycopy(head, 0, buffer, 0, 4);
            System.arraycopy(intToBytes(s.length()), 0, buffer, 4, 4);
            System.arraycopy(s.getBytes(), 0, buffer, 8, s.length());
            if (outputStream != null) {
                Log.d(tag, content);

                outputStream.write(buffer);
            }

            // Blocks until the device sends one line or closes the connection; the socket is
            // closed only after the reply has been posted.
            BravolorUltrasoundControl.this.parseResponse(cmd, bufferedReader);
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            IOUtil.closeQuietly(socket);

            // Posting an empty result makes eventMain call the callback with (null, false), so the
            // caller still hears about a failed connect or write.
            BravolorUltrasoundControl.UltrasoundMsg tcpMsg = new BravolorUltrasoundControl.UltrasoundMsg();
            tcpMsg.setCmd(cmd);
            tcpMsg.setResult("");
            EventBus.getDefault().post(tcpMsg);
        }
        // Reached after both the normal path and the IOException path, so the next waiting sendCmd
        // can proceed.
        queueLock.unlock();
    }

    /**
     * Opens the persistent socket with the current host and port and hands it, together with this
     * controller, to ReceiveUltraSoundService, which is started right away. If the connect fails,
     * the exception is only printed, mSocket and outputStream stay unset, and sendMsg then writes
     * nothing.
     */
    public void initUltrasoundService(DeviceTcpCoreService service) {
        try {
            mSocket = new Socket(host, port);
            outputStream = mSocket.getOutputStream();
            receiveService = new ReceiveUltraSoundService(mSocket, this);
            receiveService.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends at most one queued message per call, with the same frame layout as the command methods
     * but on the persistent socket, and flushes after writing.
     */
    public void sendMsg() {
        try {
            if (!msgsQueue.isEmpty()) {
                // The message is removed before the null check on outputStream, so it is lost if
                // the persistent socket was never opened.
                DeviceTcpMsg msg = msgsQueue.poll();
                final byte[] head = new byte[8];
                byte[] buffer = new byte[msg.getContent().length() + 8];
                head[0] = -1;
                head[1] = -2;
                head[2] = 1;
                head[3] = 0;
                System.arraycopy(head, 0, buffer, 0, 4);
                System.arraycopy(intToBytes(msg.getContent().length()), 0, buffer, 4, 4);
                System.arraycopy(msg.getContent().getBytes(), 0, buffer, 8, msg.getContent().length());
                if (outputStream != null) {
                    LogUtil.d("==" + msg.getContent());
                    outputStream.write(buffer);
                    outputStream.flush();
                }
                LogUtil.i("==tcp Urlta 发送到的设备信息ID为:" + msg.getMsgId());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 超声Tcp发送指令并接受返回值
     */
    private void sendCmd2(CMD cmd, String content, BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface deviceCommonInterface) {
        // Same flow as sendCmd but without queueLock, so concurrent calls each open their own
        // socket at the same time; keep-alive is set on that socket although it is closed after
        // one reply.
        LogUtil.i("==== tcp send " + content);
        interfaceMap.put(cmd, deviceCommonInterface);
        if (!BravolorDeviceManager.getInstance().isConnected()) {
            BravolorUltrasoundControl.UltrasoundMsg tcpMsg = new BravolorUltrasoundControl.UltrasoundMsg();
            tcpMsg.setCmd(cmd);
            tcpMsg.setResult("");
            EventBus.getDefault().post(tcpMsg);
            return;
        }
        Socket socket = null;
        try {
            socket = new Socket(host, port);
            final OutputStream outputStream = socket.getOutputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            socket.setKeepAlive(true);
            final byte[] head = new byte[8];
            byte[] buffer = new byte[content.length() + 8];
            head[0] = -1;
            head[1] = -2;
            head[2] = 1;
            head[3] = 0;
            System.arraycopy(head, 0, buffer, 0, 4);
            // For "viewcontrol Freeze_Key Trigger" the length is 30, written as 30, 0, 0, 0, and
            // the whole buffer is 38 bytes.
            System.arraycopy(intToBytes(content.length()), 0, buffer, 4, 4);
            System.arraycopy(content.getBytes(), 0, buffer, 8, content.length());
            if (outputStream != null) {
                Log.d(tag, content);

                outputStream.write(buffer);
            }

            BravolorUltrasoundControl.this.parseResponse(cmd, bufferedReader);
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            IOUtil.closeQuietly(socket);
            BravolorUltrasoundControl.UltrasoundMsg tcpMsg = new BravolorUltrasoundControl.UltrasoundMsg();
            tcpMsg.setCmd(cmd);
            tcpMsg.setResult("");
            EventBus.getDefault().post(tcpMsg);
        }
    }


    /**
     * Encodes the int least significant byte first; 30 becomes {30, 0, 0, 0} and 300 becomes
     * {0x2C, 0x01, 0, 0}.
     */
    private static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) (value >> 24);
        src[2] = (byte) (value >> 16);
        src[1] = (byte) (value >> 8);
        src[0] = (byte) (value >> 0);
        return src;
    }


    /**
     * Reads only a single newline-terminated line, so any further lines the device sends on this
     * socket are ignored when the caller closes it; the result is posted for eventMain to deliver
     * on the main thread.
     */
    private void parseResponse(CMD cmd, BufferedReader reader) throws IOException {
        UltrasoundMsg tcpMsg = new UltrasoundMsg();
        String result = reader.readLine();
        LogUtil.i("==cmd=" + cmd + result);
        tcpMsg.setCmd(cmd);
        // readLine returns null when the device closes the connection without a reply
        tcpMsg.setResult(result == null ? "" : result);
        EventBus.getDefault().post(tcpMsg);
    }

    /**
     * Empty body: messages passed here are ignored.
     */
    public void onMessage(int what, String response, BravolorDeviceManager.DeviceInterface.ConnType type) {

    }

    /**
     * Carries the command key and raw reply line from a worker thread to eventMain through
     * EventBus; an empty result stands for no reply or a failed exchange.
     */
    class UltrasoundMsg {
        private CMD cmd;
        private String result;

        public CMD getCmd() {
            return cmd;
        }

        public void setCmd(CMD cmd) {
            this.cmd = cmd;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
}
