/*
 * Listens on the multicast group for main screen announcements. Each datagram's sender address and
 * text are passed to the listener as the ip and device name, and curUdpTime records when it
 * arrived. The loop ends only on an exception, such as the one close causes by closing the socket.
 * The listener then gets udpDisConnec with the exception message, and the socket is released.
 */
package com.bravolor.sdk.projection.service;

import android.util.Log;

import com.bravolor.sdk.projection.inter.OnUdpConnectListener;
import com.bravolor.sdk.projection.manager.ProjectionManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

/**
 * 扫描投影设备的UDP 协议
 */

public class UDPClientThread extends Thread {

    /**
     * Must match the group and port that ProjectionManager announces on.
     */
    static final String BROADCAST_IP = "224.0.0.1";
    static final int BROADCAST_PORT = 15000;
    MulticastSocket multicastSocket = null;
    private InetAddress inetAddress = null;

    /**
     * Static, so the last sender address is shared by every instance.
     */
    private static String ip;
    private OnUdpConnectListener mListener;

    private boolean isRunning = true;

    public boolean isRunning() {
        return isRunning;
    }

    /**
     * 设置监听
     *
     * @param listener
     */
    public void setOnUdpListener(
            OnUdpConnectListener listener) {
        // May be set after the thread starts; datagrams received before then are not reported but
        // still refresh curUdpTime.
        mListener = listener;
    }

    private long curUdpTime = System.currentTimeMillis();

    @Override
    public void run() {
        try {
            multicastSocket = new MulticastSocket(BROADCAST_PORT);
            inetAddress = InetAddress.getByName(BROADCAST_IP);
            Log.e("UdpClientThread", "udp server start");
            ProjectionManager.setMulticastInterface(multicastSocket);
            //加入一个组播
            multicastSocket.joinGroup(inetAddress);


            // Datagrams longer than 1024 bytes are truncated to the buffer; getLength gives the
            // bytes actually received.
            byte data[] = new byte[1024];
            DatagramPacket p = new DatagramPacket(data, data.length);
            while (true) {
                // Reset on each pass, so isRunning stays true while receiving.
                isRunning = true;
                multicastSocket.receive(p);
                Log.e("UdpClientThread", "receive a msg ip" + p.getAddress().getHostAddress());
                ip = String.valueOf(p.getAddress().getHostAddress());
                String msg = new String(data, 0, p.getLength());
                if (mListener != null) {
                    mListener.udpConnectSuccess(ip, msg);
                }
                curUdpTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            isRunning = false;
            if (mListener != null) {
                // The argument is the exception message, not an address, and may be null.
                mListener.udpDisConnec(e.getMessage());
            }
        } finally {
            Log.e("UdpClientThread", "udp server close");
            this.close();
        }
    }

    public long getCurUdpTime() {
        return curUdpTime;
    }

    public void close() {
        isRunning = false;
        if (multicastSocket != null) {
            try {
                multicastSocket.leaveGroup(inetAddress);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                multicastSocket.close();
            }
        }
        this.interrupt();
    }
}
