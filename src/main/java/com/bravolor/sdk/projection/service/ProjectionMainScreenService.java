package com.bravolor.sdk.projection.service;

import com.bravolor.sdk.projection.manager.ProjectionManager;
import org.xutils.common.util.LogUtil;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 主投影TCP服务: listens on the projection port for viewers. Each connection becomes a
 * WriteTcpThread, which reads the viewer's request (msg 23, its name) and hands it to
 * ProjectionManager.registerRequest; once agreed (startProjectScreen) that thread sends the
 * live frames in the 0x23E4 frame.
 */
public class ProjectionMainScreenService extends Thread {

    private ProjectionManager projectionManager;
    private ServerSocket serverSocket;
    private volatile boolean isRunning = true;

    /**
     * The port is bound here, so viewers can connect as soon as the service is created; when it
     * cannot be bound the service is not running.
     */
    public ProjectionMainScreenService(int port, ProjectionManager projectionManager) {
        this.projectionManager = projectionManager;
        try {
            serverSocket = new ServerSocket(port);
        } catch (IOException e) {
            e.printStackTrace();
            isRunning = false;
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        try {
            while (isRunning) {
                Socket socket = serverSocket.accept();
                new WriteTcpThread(projectionManager, socket);
            }
        } catch (IOException e) {
            if (isRunning) {
                e.printStackTrace();
            }
        } finally {
            LogUtil.i("=========ProjectionMainScreenService=close=");
            close();
        }
    }

    public void close() {
        isRunning = false;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        interrupt();
    }
}
