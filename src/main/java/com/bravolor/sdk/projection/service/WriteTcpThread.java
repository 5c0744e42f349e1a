/*
 * Serves one projection client on the main screen side. The constructor runs the handshake on the
 * caller's thread: it reads an 8-byte header and, for message 23 with a name that fits the buffer,
 * stores the client's device name and passes itself to ProjectionManager.registerRequest. Once
 * started, run sends each frame as a message 24 carrying the frame's MD5, followed by a message 22
 * header and the frame bytes. This continues until the thread is closed, a write fails or the
 * device manager reports no connection; close then removes it from the manager's writer queue.
 */
package com.bravolor.sdk.projection.service;

import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.projection.manager.ProjectionManager;
import com.bravolor.sdk.util.ByteUtil;
import com.bravolor.sdk.util.MD5Utils;
import org.xutils.common.util.LogUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * 主投影TCP发送图片数据
 */

public class WriteTcpThread extends Thread {


    private Socket socket;
    private ProjectionManager projectionManager;
    private OutputStream outputStream;
    private DataInputStream is = null;

    private boolean isRunning = true;
    private String deviceName = null;

    /**
     * Frames for this client only, used when the shared deque in ProjectionManager is empty.
     */
    private LinkedBlockingDeque<byte[]> bytesQueue = new LinkedBlockingDeque<>();

    public LinkedBlockingDeque<byte[]> getBytesQueue() {
        return bytesQueue;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public WriteTcpThread(ProjectionManager projectionManager, Socket socket) {
        this.projectionManager = projectionManager;
        this.socket = socket;
        try {
            outputStream = this.socket.getOutputStream();
            is = new DataInputStream(this.socket.getInputStream());
            byte[] repBytes = new byte[2048];
            // 头部: 2字节标识, 2字节消息ID, 4字节内容长度
            is.readFully(repBytes, 0, 8);
            int head = ByteUtil.getIntByShort(repBytes, 0);
            if (head == DeviceTcpMsg.MAGIC) {
                int msg_id = ByteUtil.getIntByShort(repBytes, 2);
                int msgLength = ByteUtil.getInt(repBytes, 4);
                // The length must fit after the 8-byte header in the 2048-byte buffer, so names of
                // up to 2040 bytes are accepted; other messages are ignored, and no request is
                // registered.
                if (msg_id == 23 && msgLength >= 0 && msgLength <= repBytes.length - 8) {
                    is.readFully(repBytes, 8, msgLength);
                    String str = new String(repBytes, 8, msgLength, "UTF-8");
                    setDeviceName(str);
                    projectionManager.registerRequest(this);
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void run() {

        byte[] bytes = null;

        try {
            while (isRunning && BravolorDeviceManager.getInstance().isConnected()) {
                // Shared frames come first; a null means none were waiting.
                bytes = projectionManager.writeBytes();

                if (bytes == null) {
                    try {
                        // The 20 ms pause keeps the loop from spinning while both queues are
                        // empty.
                        Thread.sleep(20);
                        if (bytesQueue.size() <= 0) {
                            continue;
                        }
                        bytes = bytesQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // An interrupt, such as the one from close, returns to the loop test,
                        // which then sees the cleared flag.
                        continue;
                    }
                }

                try {
                    String md5 = MD5Utils.getMd5(bytes);
                    DeviceTcpMsg deviceTcpMsg = new DeviceTcpMsg();
                    deviceTcpMsg.setContent(md5);
                    deviceTcpMsg.setMsgId(24);
                    outputStream.write(deviceTcpMsg.getTcpProtocolBytes());
                    LogUtil.i("=========WriteTcpThread=bytes.length=" + bytes.length + " == md5:" + md5);
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }


                // The 16 hex digits give the 8-byte header the client parses: a fixed 2-byte mark,
                // id 22 as 0016 and the length in 8 digits; for example, a 1500-byte frame gives a
                // length of 000005DC.
                String str = "23E4" + String.format("%04x", 22) + String.format("%08x", bytes.length);

                byte[] headBuff = ByteUtil.hexStringToByteArray(str);

                outputStream.write(headBuff);

                outputStream.write(bytes);
                outputStream.flush();


            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    public void close() {
        isRunning = false;
        if (socket != null) {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Removing itself keeps isMainProjectionPort and addBytesToQueue from counting a closed
        // writer.
        projectionManager.removeWriteTcpThreadQueue(this);
        LogUtil.i("=========WriteTcpThread=close");
        this.interrupt();
    }
}
