/*
 * On its own thread, reads raw text from a given socket and passes each read to the ultrasound
 * control's onMessage with type 0. The loop ends when the peer closes the stream, when an
 * IOException occurs or when close clears isRunning. close then shuts the stream and socket.
 */
package com.bravolor.sdk.service;

import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.BravolorUltrasoundControl;
import org.xutils.common.util.LogUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class ReceiveUltraSoundService extends Thread {
    private Socket socket;
    /**
     * volatile so that a false written by close on another thread is seen at the loop's next
     * check.
     */
    private volatile boolean                isRunning = true;
    private DataInputStream                 inputStream = null;
    private BufferedReader                  mBufferedReader = null;
    private BravolorUltrasoundControl deviceManager = null;

    public ReceiveUltraSoundService(Socket socket, BravolorUltrasoundControl deviceManager) {
        this.socket = socket;
        this.deviceManager = deviceManager;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        try {
            inputStream = new DataInputStream(socket.getInputStream());
            byte[] readBuffer = new byte[2048];
            int readLen = 0;
            if (socket.isConnected()) {
                while (isRunning) {
                    // There is no framing: each read of up to 2048 bytes becomes one message, so a
                    // sent message may be split across calls or joined with the next one. A
                    // multi-byte character cut at a chunk edge decodes to replacement characters.
                    readLen = inputStream.read(readBuffer);
                    // peer closed the connection
                    if (readLen == -1) {
                        break;
                    }
                    String message = new String(readBuffer, 0, readLen, "UTF-8");
                    // Every message is reported with type 0, since no header is parsed.
                    int type = 0;
                    LogUtil.i("==re"+new String(readBuffer, 0, readLen, "UTF-8"));
                    deviceManager.onMessage(type, message, BravolorDeviceManager.DeviceInterface.ConnType.TCP);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close();
        }
    }

    public void close() {
        isRunning = false;
        // The socket is closed only if the stream was opened, so it is left alone if
        // getInputStream threw.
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
    }

}
