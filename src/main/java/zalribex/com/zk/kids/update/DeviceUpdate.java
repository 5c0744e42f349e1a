/*
 * Talks to a device over a TCP socket on port 5005. connect opens the socket on a new thread, and
 * the send methods then write text, raw bytes or a whole file, and can block for one line of
 * reply. Connection results and file progress go to the UpdateState given at construction. The
 * stream fields stay null until the background connect succeeds, so sends must wait for the
 * "connect" callback; disConnect closes everything and nulls them again.
 */
package zalribex.com.zk.kids.update;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

public class DeviceUpdate {

    private final static String TAG = "DeviceUpdate";

    /**
     * Each ACCEPT string equals its matching REQUEST string with "ACCEPT " in front.
     */
    public final static String START_RESPONSE = "DEVICE_UPDATING_START";
    public final static String CHECK_RESPONSE = "FILE_CHECKSUM";
    public final static String DISCONNECT_RESPONSE = "DEVICE_WILL_DISCONNECT";
    public final static String SEND_RESPONSE = "ACCEPT REQUEST_FILE_TRANSMISSION";
    public final static String SEND_REQUEST = "REQUEST_FILE_TRANSMISSION";
    public final static String UPDATE_RESPONSE = "ACCEPT REQUEST_START_UPATING";
    public final static String UPDATE_REQUEST = "REQUEST_START_UPATING";


    public final static String COMPLETE_REQUEST = "FILE_TRANSMISSION_COMPLETE";


    private boolean bConnected = false;
    private String ip;
    public final static int PORT = 5005;

    private Socket socket;
    private OutputStream mOutputStream;
    private BufferedReader bufferedReader;
    private InputStream ins;

    private UpdateState updateState;


    /*文件写入缓存*/
    public static int BUFFERSIZE = 8192;


    public DeviceUpdate(String ip, UpdateState updateState) {
        this.ip = ip;
        this.updateState = updateState;
    }




    /**
     * Returns at once. The outcome is reported only through updateState.connect, called on the
     * background thread: "connect" after the streams are ready, or "disconnect" on any exception.
     */
    public void connect(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket(ip, PORT);
                    bufferedReader = new BufferedReader(new InputStreamReader(
                            socket.getInputStream()));
                    mOutputStream = socket.getOutputStream();
                    bConnected = true;
                    Log.i(TAG, "连接成功");
                    updateState.connect("connect");
                } catch (Exception e) {
                    e.printStackTrace();
                    bConnected = false;
                    updateState.connect("disconnect");
                }
            }
        }).start();
    }

    /**
     * Closes the writer, then the reader, then the socket, each in its own try so that one failed
     * close does not skip the rest. It reports "disconnect" even when nothing was open.
     */
    public void disConnect(){
        try {
            if(mOutputStream!=null){
                mOutputStream.close();
                mOutputStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if(bufferedReader!=null){
                bufferedReader.close();
                bufferedReader = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if(socket!=null){
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        updateState.connect("disconnect");
    }

    /**
     * Writes the string's bytes in the platform default charset, adding no terminator. With
     * waitRealy it then blocks until the device sends a newline-ended line. Returns that line, or
     * null if not waiting, on IOException, or at end of stream. Requires a completed connect,
     * because mOutputStream is null before it.
     */
    public String send(final String ss,boolean waitRealy){
        String result = null;
        try {
            mOutputStream.write(ss.getBytes());
            mOutputStream.flush();
            Log.i(TAG, "发送成功"+ss);
            if(waitRealy)result = bufferedReader.readLine();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Does the same write, flush and optional reply read as send, but for an already-built byte
     * array.
     */
    public String sendByte(final byte[] bb,boolean waitRealy){
        String result = null;
        try {
            mOutputStream.write(bb);
            mOutputStream.flush();
            Log.i(TAG, "发送成功byte[]");
            if(waitRealy)result = bufferedReader.readLine();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }



    public String sendFile(final String filePath, boolean waitRealy){
        String result = null;
        try{
            File file = new File(filePath);
            if (file.exists()){
                int fileSize = (int)file.length();
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    Log.i(TAG, "开始发送文件"+filePath);
                    byte[] buffer = new byte[BUFFERSIZE];
                    int read = 0;
                    int sOffset = 0;
                    // Streams the file in BUFFERSIZE chunks, flushing each one and reporting the
                    // running total. For a 20000-byte file whose reads fill the buffer, progress
                    // gets 8192, 16384 and then 20000, each time with a total of 20000.
                    while ((read = fis.read(buffer)) > -1) {
                        mOutputStream.write(buffer, 0, read);
                        mOutputStream.flush();
                        sOffset += read;
                        if(updateState != null){
                            updateState.progress(sOffset,fileSize);
                        }
                    }
                    Log.i(TAG, "文件发送完成"+filePath);
                    // The reply is read only after the whole file is written; an exception leaves
                    // result null, and the file stream is still closed.
                    if(waitRealy)result = bufferedReader.readLine();

                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null)
                        fis.close();
                }
            }else {
                // A missing file sends nothing and returns null.
                Log.i(TAG, "文件不存在"+filePath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
