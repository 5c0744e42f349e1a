/*
 * Announces the main screen on the multicast group. It sends the model name once a second for as
 * long as the network is up, the thread is running and BravolorDeviceManager reports a connection.
 * The constructor starts the thread, so creating one begins announcing.
 */
package com.bravolor.sdk.projection.service;

import android.content.Context;
import android.util.Log;

import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.projection.manager.ProjectionManager;
import com.bravolor.sdk.screenimage.utils.NetWorkUtils;
import com.bravolor.sdk.util.SystemParamUtil;
import org.xutils.common.util.LogUtil;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * 主投影搜索客户端发送广播
 */
public class UDPBoardcastThread extends Thread {

    private InetAddress inetAddress;
    private int broadcastPort;
    private String ip;
    private MulticastSocket multicastSocket;
    private Context context;
    private volatile boolean isRunning = true;

    private ProjectionManager.ProjectionMainScreenInterface projectionMainScreenInterface;

    public UDPBoardcastThread(Context context, String ip, InetAddress inetAddress, MulticastSocket multicastSocket, int broadcastPort, ProjectionManager.ProjectionMainScreenInterface projectionMainScreenInterface) {
        Log.e("123", "UDPBoardcastThread: zzz");
        this.context = context;
        this.ip = ip;
        this.inetAddress = inetAddress;
        this.broadcastPort = broadcastPort;
        this.multicastSocket = multicastSocket;
        this.projectionMainScreenInterface = projectionMainScreenInterface;
        this.start();
    }

    @Override
    public void run() {
        String msg = SystemParamUtil.getModelName();
        byte data[] = msg.getBytes();
        DatagramPacket p = new DatagramPacket(data, data.length, inetAddress, broadcastPort);
        // udpSuccess is sent once before the loop, and only if the network is up and an interface
        // was given.
        if (NetWorkUtils.isNetWorkConnected(context) && isRunning && projectionMainScreenInterface != null) {
            projectionMainScreenInterface.udpSuccess();
        }
        while (NetWorkUtils.isNetWorkConnected(context) && isRunning && BravolorDeviceManager.getInstance().isConnected()) {
            try {
                // Any failure ends the loop; after close, either the send or the interrupted sleep
                // throws, so the thread stops within one pass.
                multicastSocket.send(p);
                Thread.sleep(1000);
                LogUtil.i("=====再次发送ip地址广播");
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * Clearing the flag, closing the socket and interrupting together stop the thread whether it
     * is sending, sleeping or between passes.
     */
    public void close() {
        isRunning = false;
        if (multicastSocket != null) {
            multicastSocket.close();
        }
        this.interrupt();
    }
}
