/*
 * Callbacks from the UDP scan: a sender was found, or the scan ended.
 */
package com.bravolor.sdk.projection.inter;

/**
 * udp服务回调返回连接的客户端ip
 */

public interface OnUdpConnectListener {
    void udpConnectSuccess(String message, String deviceName);

    void udpDisConnec(String ip);
}
