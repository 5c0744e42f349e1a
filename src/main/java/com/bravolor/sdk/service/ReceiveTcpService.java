package com.bravolor.sdk.service;

import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.util.ByteUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Reads text messages from the socket owned by DeviceTcpCoreService and forwards them to the
 * device manager.
 */
public class ReceiveTcpService extends Thread {
    private Socket                  socket;
    private boolean                 isRunning      = true;
    private DataInputStream         inputStream    = null;
    private BufferedReader          mBufferedReader      = null;
    private BravolorDeviceManager    deviceManager;
    private DeviceTcpCoreService    deviceTcpCoreService;

    public ReceiveTcpService(DeviceTcpCoreService deviceTcpCoreService,
            BravolorDeviceManager deviceManager) {
        this.deviceTcpCoreService = deviceTcpCoreService;
        this.deviceManager = deviceManager;
        this.socket = deviceTcpCoreService.socket;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        try {
            inputStream = new DataInputStream(socket.getInputStream());
            byte[] readBuffer = new byte[2048];// header: magic(2) type(2) length(4)
            int readLen = 0;
            if (socket.isConnected()) {
                // Each read is treated as exactly one whole message starting at offset 0; a split
                // or merged message is misparsed.
                while (isRunning) {
                    readLen = inputStream.read(readBuffer);
                    // At end of stream, read keeps returning -1, so this loop polls every 100 ms
                    // until isRunning is cleared by close.
                    if (readLen == -1) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    int intByShort = ByteUtil.getIntByShort(readBuffer, 0);
                    if(intByShort == 0x23E4){
                        int type = ByteUtil.getIntByShort(readBuffer, 2);
                        int msgLength = ByteUtil.getInt(readBuffer, 4);
                        // Rejects lengths that would run past the 2048-byte buffer, e.g. anything
                        // over 2040.
                        if (msgLength < 0 || msgLength > readBuffer.length - 8) {
                            continue;
                        }
                        String message = new String(readBuffer, 8, msgLength, "UTF-8");

                        deviceManager.onMessage(type, message,socket.getPort(),BravolorDeviceManager.DeviceInterface.ConnType.TCP);

                        // intByShort is already 0x23E4 here, so this condition is never true.
                        if(intByShort == 0x4444){
                            //0x4444关闭tcp的长连接
                            break;
                        }
                    }else{
                        continue;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    /**
     * Closing this reader also closes the owning DeviceTcpCoreService if it is still running.
     */
    public void close() {
        isRunning = false;
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if(deviceTcpCoreService.isRunning())
            deviceTcpCoreService.close();
    }

}
