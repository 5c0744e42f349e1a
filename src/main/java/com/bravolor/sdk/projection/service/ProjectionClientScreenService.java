/*
 * Runs the client end of a projection connection on its own thread. It connects to the main screen
 * and sends message 23 carrying the model name. It then reads a stream of 8-byte headers, each
 * followed by its body: message 24 bodies are skipped, and message 22 bodies are collected and
 * passed to ProjectionManager.onCallBackBytes. The first image reports success through
 * projectionResult(true), and every exit goes through close, which reports false.
 */
package com.bravolor.sdk.projection.service;

import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.projection.manager.ProjectionManager;
import com.bravolor.sdk.util.ByteUtil;
import com.bravolor.sdk.util.SystemParamUtil;
import org.xutils.common.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * 客户端TCP服务 接收主投影的数据
 */

public class ProjectionClientScreenService extends Thread {

    private int port;
    private String ip;
    public Socket socket;
    private boolean isRunning = true;
    private ProjectionManager projectionManager;
    private DataInputStream is = null;
    private DataOutputStream out = null;

    public boolean isRunning() {
        return isRunning;
    }

    public ProjectionClientScreenService(String ip, int port, ProjectionManager projectionManager) {
        this.port = port;
        this.ip = ip;
        this.projectionManager = projectionManager;
    }


    /**
     * Time of the last header read, starting at construction; isMainServiceConnecte treats the
     * link as live within 3000 ms of it.
     */
    private long curRunTime = System.currentTimeMillis();

    public long getCurRunTime() {
        return curRunTime;
    }

    @Override
    public void run() {
        try {
            socket = new Socket(ip, port);
            is = new DataInputStream(socket.getInputStream());
            out = new DataOutputStream(socket.getOutputStream());

            DeviceTcpMsg deviceTcpMsg = new DeviceTcpMsg();
            deviceTcpMsg.setMsgId(23);
            deviceTcpMsg.setContent(SystemParamUtil.getModelName());
            out.write(deviceTcpMsg.getTcpProtocolBytes());

            // 头部: 2字节标识, 2字节消息ID, 4字节内容长度
            byte[] repBytes = new byte[8];
            int count = 0;
            boolean param = true;
            LogUtil.i("=========ProjectionClientScreenService=start=");
            byte[] body = null;


            // close sets the flag and closes the socket, which makes the blocking read throw, so
            // the loop ends through the catch and finally blocks.
            while (isRunning) {
                is.readFully(repBytes, 0, 8);
                count = 8;
                int head = ByteUtil.getIntByShort(repBytes, 0);
                curRunTime = System.currentTimeMillis();
                // Headers without the expected mark are dropped, and the next 8 bytes are read as
                // a new header.
                if (head == DeviceTcpMsg.MAGIC) {

                    int msg_id = ByteUtil.getIntByShort(repBytes, 2);
                    int msgLength = ByteUtil.getInt(repBytes, 4);

                    LogUtil.i("=========ProjectionClientScreenService=msgLength=" + msgLength + " msgID:" + msg_id + " len=" + count);

                    if (msg_id == 24) {//图片的MD5消息
                        if (msgLength > 0) {
                            // The MD5 body is read and discarded so the stream stays aligned on
                            // the next header.
                            is.readFully(new byte[msgLength]);
                        }
                        repBytes = new byte[8];
                        continue;
                    }
                    if (msg_id == 22) {//图片数据
                        // param makes the success report happen once per connection.
                        if (param) {
                            param = false;
                            projectionManager.projectionResult(true);
                        }

                        if (msgLength > 0) {

                            ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
                            repBytes = new byte[4096];
                            int len = 0;
                            // Reading at most the remaining length keeps the next header out of
                            // this buffer; for example, a 10000-byte body is read as 4096, 4096
                            // and 1808 bytes. A -1 in mid-body leaves the loop without a callback,
                            // and the next header read then fails.
                            while ((len = is.read(repBytes, 0, Math.min(repBytes.length, msgLength))) != -1) {
                                bodyStream.write(repBytes, 0, len);
                                msgLength = msgLength - len;
                                if (msgLength <= 0) {
                                    // The header buffer is restored to 8 bytes before the next
                                    // pass.
                                    repBytes = new byte[8];
                                    body = bodyStream.toByteArray();
                                    projectionManager.onCallBackBytes(body);
                                    break;
                                }
                            }
                        }

                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            LogUtil.i("=========ProjectionClientScreenService=close=");
            close();
        }
    }

    public void close() {
        isRunning = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reports failure to the manager whether the connection ended by error or by request.
        projectionManager.projectionResult(false);
        interrupt();
    }

}
