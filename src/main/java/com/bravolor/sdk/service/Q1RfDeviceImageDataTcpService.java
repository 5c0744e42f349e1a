/*
 * Reads two kinds of framed data from one TCP connection on its own thread: B-mode image frames
 * and real-time RF data. run opens the socket and loops over 8-byte headers. Each header carries
 * magic 0x23E4, a type and a body length. run reads each body in chunks sized to what remains.
 * Type 0xFEFE bodies go to mDataReceivListener only when one is set and the algo manager's
 * isUnFreeze() returns false; otherwise they are gathered into temp, passed to USL's
 * ImgDspDataWrite and counted into curFps. Type 0xFDFD bodies go to mRealRfDataReceivListener if
 * one is set, and are otherwise read and dropped. Leaving run for any reason calls close.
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
 * Must be started with start(); the connection is made on the new thread.
 */
public class Q1RfDeviceImageDataTcpService extends Thread {
    public Socket socket;
    /**
     * Set false only by close; the read loop does not check it.
     */
    private boolean isRunning = true;
    private DataInputStream is = null;
    private BravolorMedicalAlgoManager deviceManager;
    private String ip;
    private int port;
    /**
     * Gets B-mode bodies only for frames whose header arrived while isUnFreeze() returned false.
     */
    private DataReceivListener mDataReceivListener;
    /**
     * Gets RF bodies; when it is null, RF bodies are still read off the stream and discarded.
     */
    private DataReceivListener mRealRfDataReceivListener;
    /**
     * Counts only B-mode frames that took the ImgDspDataWrite path, never RF bodies.
     */
    private int curFps;
    private long curReceivTime;

    public Q1RfDeviceImageDataTcpService(String ip, int port, BravolorMedicalAlgoManager deviceManager) {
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
     * Gather buffer of 131072 bytes, used only by B-mode frames that have no active listener.
     */
    byte[] temp = new byte[128 * 1024];

    @Override
    public void run() {

        try {
            socket = new Socket(ip, port);
            is = new DataInputStream(socket.getInputStream());
            byte[] readBuffer = new byte[8];// header: magic(2) type(2) length(4)
            int readLen = 0;
            if (socket.isConnected()) {
                LogUtil.i("=========Q1DeviceImageDataTcpService=start=");
                // tempLen also advances in the RF branch, where nothing is copied, and is reset
                // after each body there too.
                int tempLen = 0;
                int frameCount = 0;
                curReceivTime = System.currentTimeMillis();
                // A short read of fewer than 8 bytes is completed before the header is parsed;
                // frames with other magic or other types are skipped without their body being
                // consumed.
                while ((readLen = is.read(readBuffer)) != -1) {
                    if (readLen < readBuffer.length) {
                        // readFully throws EOFException if the stream ends before the header is
                        // complete, which ends run.
                        is.readFully(readBuffer, readLen, readBuffer.length - readLen);
                    }
                    int intByShort = ByteUtil.getIntByShort(readBuffer, 0);
                    if (intByShort == 0x23E4) {
                        // Example: type 0xFDFD with msgLength 6000 takes the RF branch; type
                        // 0xFEFE with msgLength 0 enters the first branch but reads no body.
                        int type = ByteUtil.getIntByShort(readBuffer, 2);
                        int msgLength = ByteUtil.getInt(readBuffer, 4);
                        // 0xFEFE: B-mode image frame
                        if (0xFEFE == type) {
                            if (msgLength > 0) {
                                int count = msgLength;
                                boolean isLive = BravolorMedicalAlgoManager.getInstance().isUnFreeze();
                                // Example: with a listener set and isUnFreeze() false the body is
                                // streamed to the listener; with isUnFreeze() true the same frame
                                // goes to ImgDspDataWrite instead. The choice holds for the whole
                                // frame.
                                boolean isbBRecive = mDataReceivListener != null && !isLive;
                                LogUtil.i("=======REAL B==" + "Q1DeviceImageDataTcpService=msgLength=" + msgLength
                                        + " isfree=" + isLive);
                                if (isbBRecive) {
                                    mDataReceivListener.receivStart(count);
                                }
                                // Each body starts with a 4096-byte buffer, which is shrunk below
                                // once fewer bytes remain.
                                readBuffer = new byte[1024 * 4];
                                while ((readLen = is.read(readBuffer)) != -1) {
                                    if (isbBRecive) {
                                        // The same array is refilled by the next read until it is
                                        // shrunk, so the listener must copy any data it keeps.
                                        mDataReceivListener.onReceivData(readBuffer, readLen);
                                    } else {
                                        // A chunk that would run past the end of temp is dropped,
                                        // but tempLen and count still advance.
                                        if (tempLen <= temp.length - readLen) {
                                            System.arraycopy(readBuffer, 0, temp, tempLen, readLen);
                                        }
                                    }
                                    tempLen += readLen;
                                    count -= readLen;
                                    // count may go negative if the last read returned more than
                                    // remained; the body still counts as complete.
                                    if (count <= 0) {
                                        readBuffer = new byte[8];
                                        if (!isbBRecive) {
                                            long cuutentTime = System.currentTimeMillis();
                                            // Example: if 25 frames completed since curReceivTime
                                            // and this one ends 1200 ms later, curFps becomes 25,
                                            // the window restarts now, and this frame counts as 1.
                                            if (cuutentTime - curReceivTime >= 1000) {
                                                curFps = frameCount;
                                                curReceivTime = cuutentTime;
                                                frameCount = 0;
                                            }
                                            frameCount += 1;
                                            // Bodies longer than temp are counted in curFps but
                                            // not written, because their tail was never copied.
                                            if (msgLength <= temp.length) {
                                                USL.getUslInstance().ImgDspDataWrite(temp, msgLength);
                                            }
                                        }
                                        if (isbBRecive) {
                                            mDataReceivListener.receivComplete();
                                        }
                                        tempLen = 0;
                                        break;
                                    }
                                    // Example with msgLength 5000 and full reads: the first read
                                    // leaves 904, so the buffer becomes 904 bytes and the next
                                    // read finishes the body.
                                    if (count < readBuffer.length) {
                                        readBuffer = new byte[(count)];
                                    }
                                }
                            }
                        // 0xFDFD: real-time RF data
                        } else if (0xFDFD == type && msgLength > 0) {
                            // As in the B-mode branch, frames with a zero or negative msgLength
                            // are skipped without reading a body.
                            int count = msgLength;
                            LogUtil.i("=======REAL RF==" + "Q1DeviceImageDataTcpService=msgLength=" + msgLength
                                    + " isfree=");

                            // The RF listener is told the whole body length before any chunk
                            // arrives.
                            if (mRealRfDataReceivListener != null) {
                                mRealRfDataReceivListener.receivStart(count);
                            }
                            readBuffer = new byte[1024 * 4];
                            // Each chunk goes to the RF listener as it is read; with no listener
                            // it is discarded but still counted down.
                            while ((readLen = is.read(readBuffer)) != -1) {
                                if (mRealRfDataReceivListener != null) {
                                    mRealRfDataReceivListener.onReceivData(readBuffer, readLen);
                                }
                                tempLen += readLen;
                                count -= readLen;
                                if (count <= 0) {
                                    // Restores the 8-byte header buffer so the outer loop reads
                                    // the next header.
                                    readBuffer = new byte[8];
                                    if (mRealRfDataReceivListener != null) {
                                        mRealRfDataReceivListener.receivComplete();
                                    }
                                    tempLen = 0;
                                    break;
                                }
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
            // close runs however run ends, including after a failed connect.
            close();
        }
    }

    /**
     * May be called from another thread; closing the socket makes a blocked read throw, and run's
     * finally then calls close again.
     */
    public void close() {
        LogUtil.i("=========DeviceImageDataTcpServic=end close=");
        isRunning = false;
        // Both closes depend on is, which is set only after the socket exists, so socket is never
        // null here.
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
     * The B-mode and RF listeners are separate instances of this interface, each getting
     * receivStart, onReceivData per chunk, then receivComplete for one body.
     */
    public interface DataReceivListener {
        void receivStart(int count);

        void onReceivData(byte[] data, int length);

        void receivComplete();
    }

}
