/*
 * On its own thread, reads framed text messages from the socket of a DeviceTcpCoreService and
 * hands each to the device manager's onMessage. A frame is an 8-byte header (magic 0x23E4, type,
 * body length) followed by a UTF-8 body that must fit in the 2048-byte buffer after the header.
 * When the loop ends, close shuts the stream and the shared socket, then closes the core service
 * if it still reports running.
 */
package com.bravolor.sdk.service;

import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.util.ByteUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class ReceiveTcpService extends Thread {
    private Socket                  socket;
    /**
     * volatile so that a false written by close on another thread is seen at the loop's next
     * check.
     */
    private volatile boolean        isRunning      = true;
    private DataInputStream         inputStream    = null;
    private BufferedReader          mBufferedReader      = null;
    private BravolorDeviceManager    deviceManager;
    private DeviceTcpCoreService    deviceTcpCoreService;

    public ReceiveTcpService(DeviceTcpCoreService deviceTcpCoreService,
            BravolorDeviceManager deviceManager) {
        this.deviceTcpCoreService = deviceTcpCoreService;
        this.deviceManager = deviceManager;
        // The socket is copied at construction, so the core service must already hold it; both
        // objects then use one connection.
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
                // Each message is read as a full 8-byte header followed by exactly msgLength bytes.
                while (isRunning) {
                    // Asking for at most 8 bytes keeps any body bytes from being taken into the
                    // header.
                    readLen = inputStream.read(readBuffer, 0, 8);
                    // At end of stream, read returns -1 and the loop ends.
                    if (readLen == -1) {
                        break;
                    }
                    // Completes a short header and reads nothing when all 8 bytes arrived; at end
                    // of stream it throws EOFException.
                    inputStream.readFully(readBuffer, readLen, 8 - readLen);

                    int intByShort = ByteUtil.getIntByShort(readBuffer, 0);
                    if(intByShort == 0x23E4){
                        int type = ByteUtil.getIntByShort(readBuffer, 2);
                        int msgLength = ByteUtil.getInt(readBuffer, 4);
                        // Bodies occupy bytes 8 to 2047, so at most 2040 bytes fit: msgLength 2040
                        // is delivered, 2041 is skipped, and a negative length skips nothing.
                        if (msgLength < 0 || msgLength > readBuffer.length - 8) {
                            skipFully(msgLength);
                            continue;
                        }
                        inputStream.readFully(readBuffer, 8, msgLength);
                        // Invalid UTF-8 byte sequences decode to replacement characters rather
                        // than throwing.
                        String message = new String(readBuffer, 8, msgLength, "UTF-8");

                        // Passes the header type and the remote port of the shared socket along
                        // with the text.
                        deviceManager.onMessage(type, message,socket.getPort(),BravolorDeviceManager.DeviceInterface.ConnType.TCP);

                        if(intByShort == 0x4444){
                            //0x4444关闭tcp的长连接
                            break;
                        }
                    }else{
                        // With another magic value those 8 bytes are dropped, and the next 8 are
                        // read as a new header.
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
     * Falls back to reading one byte when skipBytes returns 0, and that read throws EOFException
     * at end of stream. Example: for count 5000, skipBytes might return 3000 and then 2000, ending
     * the loop.
     */
    private void skipFully(int count) throws IOException {
        while (count > 0) {
            int skipped = inputStream.skipBytes(count);
            if (skipped <= 0) {
                inputStream.readByte();
                skipped = 1;
            }
            count -= skipped;
        }
    }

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
        // Also stops the core service, which shares this socket.
        if(deviceTcpCoreService.isRunning())
            deviceTcpCoreService.close();
    }

}
