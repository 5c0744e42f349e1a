/*
 * Receives length-prefixed frames over one TCP connection on its own thread, and sends each frame
 * either to a registered listener or to USL's ImgDspDataWrite. run opens the socket and loops over
 * 8-byte headers. A header must start with magic 0x23E4 and carries the body length in its last
 * four bytes. run then reads that many body bytes in chunks sized to what remains. With a listener
 * set, each body is streamed through receivStart, onReceivData and receivComplete; without one, it
 * is gathered into temp, written out and counted into curFps. Leaving run for any reason calls
 * close.
 */
package com.bravolor.sdk.service;

import com.bravolor.sdk.manager.BravolorMedicalAlgoManager;
import com.bravolor.sdk.util.ByteUtil;
import org.xutils.common.util.LogUtil;
import com.bravolor.sproutcameramedical.USL;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Must be started with start(); the connection is opened on the new thread, not in the
 * constructor.
 */
public class Q1DeviceImageDataTcpService extends Thread {
    public Socket socket;
    /**
     * Starts true and is set false only by close; the read loop never checks it, so it reports
     * whether close has run rather than stopping the reader.
     */
    private boolean isRunning = true;
    private DataInputStream is = null;
    private BravolorMedicalAlgoManager deviceManager;
    private String ip;
    private int port;
    private DataReceivListener mDataReceivListener;
    private DataReceivListener mRealRfDataReceivListener;
    /**
     * Number of frames completed in the last window of at least one second; updated only on the
     * path without a listener.
     */
    private int curFps;
    /**
     * Start of the current frame-rate window in milliseconds, reset when run begins and whenever
     * curFps is updated.
     */
    private long curReceivTime;

    public Q1DeviceImageDataTcpService(String ip, int port, BravolorMedicalAlgoManager deviceManager) {
        this.ip = ip;
        this.port = port;
        this.deviceManager = deviceManager;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public int getCurFps() {
        return curFps;
    }

    public void setDataReceivListener(DataReceivListener dataReceivListener) {
        this.mDataReceivListener = dataReceivListener;
    }

    public void setRealRfDataReceivListener(DataReceivListener mRealRfDataReceivListener) {
        this.mRealRfDataReceivListener = mRealRfDataReceivListener;
    }

    /**
     * Gather buffer of 131072 bytes for frames with no listener; each body fills it from index 0
     * because tempLen is reset after every frame.
     */
    byte[] temp = new byte[128 * 1024];

    @Override
    public void run() {

        try {
            // A failed connect throws IOException here on the reader thread, which goes to the
            // catch and then close.
            socket = new Socket(ip, port);
            is = new DataInputStream(socket.getInputStream());
            // Swapped for a 4096-byte body buffer at the start of each body and set back to 8
            // bytes when the body ends.
            byte[] readBuffer = new byte[8];// header: magic(2) type(2) length(4)
            int readLen = 0;
            if (socket.isConnected()) {
                LogUtil.i("=========Q1DeviceImageDataTcpService=start=");
                // Body bytes received so far for the current frame, counted even for chunks that
                // are not copied into temp.
                int tempLen = 0;
                int frameCount = 0;
                curReceivTime = System.currentTimeMillis();
                // A single read may return fewer than 8 bytes, so the rest of the header is read
                // before it is parsed; an unmatched magic just reads the next chunk.
                while ((readLen = is.read(readBuffer)) != -1) {
                    if (readLen < readBuffer.length) {
                        // readFully throws EOFException if the stream ends before the header is
                        // complete, which ends run.
                        is.readFully(readBuffer, readLen, readBuffer.length - readLen);
                    }
                    int intByShort = ByteUtil.getIntByShort(readBuffer, 0);
                    if (intByShort == 0x23E4) {
                        // The type field is read but not acted on, so every frame with the right
                        // magic is handled the same way.
                        ByteUtil.getIntByShort(readBuffer, 2);
                        int msgLength = ByteUtil.getInt(readBuffer, 4);
                        // A zero or negative length reads no body, and the next 8 bytes are taken
                        // as a header.
                        if (msgLength > 0) {
                            int count = msgLength;
                            boolean isLive = BravolorMedicalAlgoManager.getInstance().isUnFreeze();
                            // Routing is fixed here for the whole frame, so a listener set or
                            // cleared mid-frame only takes effect from the next header.
                            boolean isRecive = mDataReceivListener != null;
                            LogUtil.i("=========Q1DeviceImageDataTcpService=msgLength=" + msgLength + " isfree=" + isLive);
                            if (isRecive) {
                                mDataReceivListener.receivStart(count);
                            }
                            readBuffer = new byte[1024 * 4];
                            // Example with msgLength 10000 and full reads: the first read leaves
                            // 5904, the second leaves 1808, the buffer shrinks to 1808 bytes, and
                            // the third read brings count to 0.
                            while ((readLen = is.read(readBuffer)) != -1) {
                                if (isRecive) {
                                    // The same array is refilled by later reads until it is
                                    // shrunk, so a listener that keeps data must copy it before
                                    // returning.
                                    mDataReceivListener.onReceivData(readBuffer, readLen);
                                } else {
                                    // A chunk that would run past the end of temp is dropped, but
                                    // tempLen and count still advance.
                                    if (tempLen <= temp.length - readLen) {
                                        System.arraycopy(readBuffer, 0, temp, tempLen, readLen);
                                    }
                                }
                                tempLen += readLen;
                                count -= readLen;
                                // count can drop below zero if the last read returned more than
                                // remained; the frame is still treated as complete.
                                if (count <= 0) {
                                    // Restores the header size so the outer loop next reads an
                                    // 8-byte header.
                                    readBuffer = new byte[8];
                                    if (!isRecive) {
                                        long cuutentTime = System.currentTimeMillis();
                                        // Example: if 30 frames completed since curReceivTime and
                                        // this one ends 1005 ms later, curFps becomes 30, the
                                        // window restarts now, and this frame counts as the first
                                        // of the new window.
                                        if (cuutentTime - curReceivTime >= 1000) {
                                            curFps = frameCount;
                                            curReceivTime = cuutentTime;
                                            frameCount = 0;
                                        }
                                        frameCount += 1;
                                        // Frames longer than temp are counted but not written,
                                        // because their overflowing chunks were never copied.
                                        if (msgLength <= temp.length) {
                                            USL.getUslInstance().ImgDspDataWrite(temp, msgLength);
                                        }
                                    }
                                    if (isRecive) {
                                        mDataReceivListener.receivComplete();
                                    }
                                    tempLen = 0;
                                    break;
                                }
                                // Shrinking to the remaining count keeps the next read from asking
                                // for more than is left of this body.
                                if (count < readBuffer.length) {
                                    readBuffer = new byte[(count)];
                                }
                            }
                        }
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
     * May be called from another thread; closing the socket makes a blocked read throw, which ends
     * run, and run's finally then calls close again.
     */
    public void close() {
        LogUtil.i("=========DeviceImageDataTcpServic=end close=");
        isRunning = false;
        // Both closes depend on is, which is assigned only after the socket exists, so socket is
        // never null when it is closed here.
        if (is != null) {
            try {
                is.close();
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

    /**
     * Gets one body in order: receivStart with the total body length, onReceivData for each chunk,
     * then receivComplete, all on the reader thread.
     */
    public interface DataReceivListener {
        void receivStart(int count);

        /**
         * Only the first length bytes of data are valid; the array may be longer.
         */
        void onReceivData(byte[] data, int length);

        void receivComplete();
    }

}
