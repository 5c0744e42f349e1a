/*
 * Background thread that owns one TCP connection to the device. It picks a reachable address,
 * opens the socket, starts a ReceiveTcpService reader, then drains a message queue every 300 ms
 * and adds heartbeats to it. Other threads enqueue commands through sendMsg. Connection and loss
 * are reported to BravolorDeviceManager, and the loop ends once the manager reports it is no
 * longer connected.
 */
package com.bravolor.sdk.service;

import com.google.gson.Gson;
import com.bravolor.sdk.SdkManager;
import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.util.ByteUtil;
import org.xutils.common.util.LogUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/***
 *
 * tcp核心服务线程，负责发送给设备D的命令，并进行心跳维护
 *
 */
public class DeviceTcpCoreService extends Thread {
    //是否正在运行
    private volatile boolean isRunning = true;
    public Socket socket;
    private int port;//连接的tcp端口
    private String ip;//tcp连接的设备D的IP
    private DataOutputStream outputStream = null;
    private ReceiveTcpService receiveService = null;
    private Queue<DeviceTcpMsg> msgsQueue = new ConcurrentLinkedQueue<>();
    private Gson gson = new Gson();
    private BravolorDeviceManager deviceManager;
    /**
     * Number of 300 ms loop passes between heartbeats: 12 gives one every 3.6 s, and the
     * medical-mode value 6 gives one every 1.8 s.
     */
    private int hearbearFps = 12;//心跳包发送频率
    private boolean isSpportHeartbeat = true;

    public DeviceTcpCoreService(String ip, int port, BravolorDeviceManager manager, boolean isSpportHeartbeat) {
        this.ip = ip;
        this.port = port;
        this.deviceManager = manager;
        this.isSpportHeartbeat = isSpportHeartbeat;
        if (SdkManager.isSupportMedical) {
            hearbearFps = 6;
        }
    }

    public boolean isSpportHeartbeat() {
        return isSpportHeartbeat;
    }

    @Override
    public void run() {
        // The probe's address on its own access point; kids.probe.host points runs elsewhere.
        String apIp = System.getProperty("kids.probe.host", "10.0.0.1");
        // If the access-point address answers, it replaces both the target IP and the manager's
        // stored IP. Otherwise the stored IP must answer, or the failure is reported with code 1
        // and the thread returns before the try, so no socket is opened and the finally block does
        // not run.
        if (ByteUtil.pingIpAddress(apIp)) {
            deviceManager.setDeviceIp(apIp);
            ip = apIp;
        } else {
            if (!ByteUtil.pingIpAddress(deviceManager.getDeviceIp())) {
                deviceManager.onStopped(1, "Network is invalid", BravolorDeviceManager.DeviceInterface.ConnType.TCP);
                return;
            }
        }
        try {
            socket = new Socket(ip, port);
            outputStream = new DataOutputStream(socket.getOutputStream());
            receiveService = new ReceiveTcpService(this, deviceManager);
            receiveService.start();
            int counter = 0;
            if (isRunning) {
                setRunning(true);
            }
            // Port 6767 starts the counter at -5, so its first heartbeat comes after 17 passes
            // (5.1 s) instead of 12 (3.6 s).
            if (port == 6767) {
                counter = -5;
            } else {
                counter = 0;
            }
            while (isRunning) {
                // One queued message is written per pass, so a backlog of n messages takes about n
                // × 300 ms to drain.
                if (!msgsQueue.isEmpty()) {
                    DeviceTcpMsg msg = msgsQueue.poll();
                    byte[] msgByte = msg.getTcpProtocolBytes();
                    outputStream.write(msgByte);
                    outputStream.flush();
                    LogUtil.i("==tcp 发送到的设备信息ID为:" + msg.getMsgId() + " port=" + port + " msg number=" + msgsQueue.size());
                }
                counter++;
                Thread.sleep(300L);
                if (counter >= hearbearFps && isSpportHeartbeat) {
                    if (port == 6767) {
                        // Heartbeats are added directly, bypassing the duplicate-ID check in
                        // sendMsg.
                        msgsQueue.add(new DeviceTcpMsg(BravolorDeviceManager.MSG_HEARTBEAT, null));//6767端口的心跳维护
                    } else {
                        msgsQueue.add(new DeviceTcpMsg(BravolorDeviceManager.MSG_HEARTBEAT, null));//其他端口的心跳维护
                    }
                    counter = 0;
                }
                //设备连接已断开时退出循环
                if (!deviceManager.isConnected()) {
                    LogUtil.i("连接已经断开，请重试");
                    break;
                }
            }

        } catch (IOException e) {
            // An IOException is only logged, while other exceptions go to onError. Either way the
            // finally block reports the stop with code 3 and releases the socket.
            e.printStackTrace();
        } catch (Exception e) {
            deviceManager.onError(e);
        } finally {
            LogUtil.i("isRunning =============" + isRunning);
            setRunning(false);
            close();
        }


    }

    /***
     * 发送命令给设备D，这里只是提交到列队中
     * @param msg
     */
    public void sendMsg(DeviceTcpMsg msg) {
        // Commands are dropped while not running. Otherwise the queue is scanned, and a command
        // whose ID is already queued is discarded, keeping the earlier one.
        if (isRunning) {
            Iterator<DeviceTcpMsg> itemMsg = msgsQueue.iterator();
            boolean isContain = false;
            while (itemMsg.hasNext()) {
                DeviceTcpMsg msg1 = itemMsg.next();
                if (msg1.getMsgId() == msg.getMsgId()) {
                    isContain = true;
                    break;
                }
            }
            if (isContain) {
                LogUtil.i("==tcp 发送到的设备信息ID为:" + msg.getMsgId() + " port=" + port + " 已存在该命令，新的命令不被发送出去，msg number=" + msgsQueue.size());
            } else {
                msgsQueue.add(msg);
            }
        }
    }

    public boolean isRunning() {
        // Also requires the reader thread to be alive, so a dead receiver makes the connection
        // count as down.
        return isRunning && receiveService != null && receiveService.isRunning();
    }

    private void setRunning(boolean running) {
        LogUtil.i("连接状态为：" + running);
        isRunning = running;
        if (!running) {
            //有连接中断事件发生
            try {
                // The caller waits 500 ms here before the break is reported with code 3.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            deviceManager.onStopped(3, "tcp Connection break", BravolorDeviceManager.DeviceInterface.ConnType.TCP);

        } else {
            //连接上设备了
            deviceManager.onTcpConnected(port);
        }
    }

    public void close() {
        LogUtil.i("==tcp 回收资源 port=" + port);
        // Clearing the flag first stops the send loop and makes sendMsg ignore new commands. The
        // stream, socket and reader are then closed, with each failure only logged.
        isRunning = false;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (receiveService != null && receiveService.isRunning()) {
            receiveService.close();
        }
    }

}
