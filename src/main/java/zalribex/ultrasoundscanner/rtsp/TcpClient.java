/*
 * Sends text commands that control an ultrasound scanner over TCP and turns its replies into
 * Handler messages. Each public command method starts a new thread, which opens a fresh socket to
 * the host taken from the constructor's URL. That thread writes one framed command and reads one
 * reply line. parseResponse updates the static isFreeze and currentModel fields from that line and
 * posts status strings to mainHandler. Connection or I/O failures post an "ACCIDENT" message
 * instead.
 */
package zalribex.ultrasoundscanner.rtsp;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.xutils.common.util.IOUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.locks.ReentrantLock;

public class TcpClient {

    private static final String tag = "TcpClient";
    /**
     * Holds the host parsed once in the constructor and the fixed port; every socket opened by
     * sendCmd and sendCmd2 connects to these values.
     */
    private Parameters mParams;
    /**
     * Must be set through setMainHandler before any command runs, because both the reply path and
     * the error path call obtainMessage on it from a background thread.
     */
    private Handler mainHandler;

    /**
     * Static, so it is shared by every instance; parseResponse sets it to 2 for B mode, 3 for 3D
     * and 4 for 4D, and 1 is only its starting value.
     */
    public static int currentModel = 1;
    /**
     * Static freeze flag shared across instances, written only from parseResponse on the command
     * threads.
     */
    public static boolean isFreeze = true;

    /**
     * Taken only by sendCmd, so setDepth, imageMode and vedioMode run one at a time per instance,
     * while sendCmd2 callers can overlap with them and with each other.
     */
    private ReentrantLock queueLock = new ReentrantLock();

    public TcpClient(String url) {
        url = url.substring(url.indexOf("//") + 2);
        int pathStart = url.indexOf("/");
        if (pathStart >= 0) {
            url = url.substring(0, pathStart);
        }
        // Element 0 is the host; for "scanner:554" that is "scanner", and a URL without a port
        // still yields the whole remaining text as the host.
        String[] tmp = url.split(":");
        mParams = new Parameters();
        mParams.host = tmp[0];
        // The control port is fixed; the port from the URL is ignored
        mParams.port = 2000;
    }

    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    /**
     * Selects how parseResponse reads the reply; values that have no case there, such as Freeze or
     * DepthInc, only get their reply logged.
     */
    private enum CMD{
        Freeze,
        Volume,
        Volume3D,
        Volume4D,
        DepthInc,
        DepthDec,
        QueryFreezeStatus,
        Query3DMode,
        Query4DMode,
        AllState,
    }

    private class Parameters {
        public String host;
        public int port;
    }

    /**
     * Returns at once; the command and its reply are handled on a new thread through sendCmd2, so
     * two rapid calls may reach the scanner in either order.
     */
    public void freeze(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String cmd = "viewcontrol Freeze_Key Trigger";
                sendCmd2(CMD.Freeze, cmd);
            }
        });
        thread.start();
    }

    /**
     * Sends the same command and tag as freeze.
     */
    public void freezeOnly(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String cmd = "viewcontrol Freeze_Key Trigger";
                sendCmd2(CMD.Freeze, cmd);
            }
        });
        thread.start();
    }


    /**
     * Its reply is the only one among these methods that parseResponse maps to freeze and mode
     * messages, through the AllState case.
     */
    public void queryAllStatus(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String cmd = "preproccontrol GEN ParaStatus query";
                sendCmd2(CMD.AllState, cmd);}
        });
        thread.start();
    }

    public void volume3D(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String cmd = "viewcontrol BStatic3D_FourImage Trigger";
                sendCmd2(CMD.Volume3D, cmd);
            }
        });
        thread.start();
    }

    public void volume4D(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String cmd = "viewcontrol B4D_FourImage Trigger";
                sendCmd2(CMD.Volume4D, cmd);
            }
        });
        thread.start();
    }

    /**
     * Sets an absolute depth level, e.g. i = 5 sends "preproccontrol FUN Depth level 5"; it uses
     * the locked sendCmd and a tag whose reply is only logged.
     */
    public void setDepth(final int i){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String cmd = "preproccontrol FUN Depth level " + i;
                sendCmd(CMD.DepthInc, cmd);
            }
        });
        thread.start();
    }

    public void depthInc(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String cmd = "preproccontrol FUN Depth inc 1";
                sendCmd2(CMD.DepthInc, cmd);
            }
        });
        thread.start();
    }

    public void depthDec(){
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String cmd = "preproccontrol FUN Depth dec 1";
                sendCmd2(CMD.DepthDec, cmd);
            }
        });
        thread.start();
    }

    /**
     * The command string is captured by the Runnable, which is allowed because it is effectively
     * final.
     */
    public void imageMode(){
        String cmd = "viewcontrol ImageMode Trigger";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd(CMD.DepthInc, cmd);
            }
        });
        thread.start();
    }

    public void vedioMode(){
        String cmd = "viewcontrol VedioMode Trigger";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd(CMD.DepthDec, cmd);
            }
        });
        thread.start();
    }

    /**
     * The DepthInc tag only controls reply handling here, and that tag falls to the default
     * branch, so the reply is just logged.
     */
    public void tintInc(){
        String cmd = "postproccontrol Volume Tint inc 1";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.DepthInc, cmd);
            }
        });
        thread.start();
    }

    public void tintDec() {
        String cmd = "postproccontrol Volume Tint dec 1";
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                sendCmd2(CMD.DepthDec, cmd);
            }
        });
        thread.start();
    }

    /**
     * Opens a socket, writes one frame, reads one reply line and closes, all while holding
     * queueLock so that other sendCmd calls wait.
     */
    private void sendCmd(CMD cmd, String cmdStr) {
        queueLock.lock();
        Socket mSocket = null;
        OutputStream mOutputStream;
        try {
            mSocket = new Socket(mParams.host, mParams.port);
            mOutputStream = mSocket.getOutputStream();
            BufferedReader mBufferreader = new BufferedReader(
                    new InputStreamReader(mSocket.getInputStream()));

            byte[] head = new byte[8];
            // Counts chars, and the later copy uses that many bytes from getBytes(), so the
            // command must be single-byte text such as the ASCII strings used here.
            int cmd_len = cmdStr.length();
            byte[] buffer = new byte[cmd_len + 8]; //4字节标识 + 4字节长度 + 命令数据
            // Frame layout: marker 0xFF 0xFE, then 0x01 and 0x00, then a little-endian length,
            // then the text; "preproccontrol FUN Depth inc 1" has length 30, giving length bytes
            // 1E 00 00 00 and a 38-byte buffer.
            head[0] = (byte) 0xFF;
            head[1] = (byte) 0xFE;
            head[2] = (byte) (1);
            head[3] = (byte)0;
            System.arraycopy(head, 0, buffer, 0, 4);
            System.arraycopy(intToBytes(cmd_len), 0, buffer, 4, 4);
            System.arraycopy(cmdStr.getBytes(), 0, buffer, 8, cmd_len);
            if (mOutputStream != null) {
                Log.d(tag, cmdStr);
                mOutputStream.write(buffer);
            }

            // Blocks until the scanner sends a line or closes the connection, so the lock stays
            // held for the whole round trip.
            parseResponse(cmd, mBufferreader);

            // Closing here ends a successful exchange; the finally block repeats the close quietly
            // so that the exception path also releases the socket.
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
            // The failure kind is taken from the exception text: a message naming port 80 gives
            // what = 80, port 2000 gives 82, and any other text leaves what at its default of 0.
            Message toMain = mainHandler.obtainMessage();
            toMain.obj = "ACCIDENT";
            if (e.getMessage().contains("(port 80)")) {
                toMain.what = 80;
            } else if (e.getMessage().contains("(port 2000)")) {
                toMain.what = 82;
            }
            mainHandler.sendMessage(toMain);
        } finally {
            IOUtil.closeQuietly(mSocket);
            // Unlocking in finally releases the lock even when the connection or the read fails,
            // so later sendCmd calls are not left blocked.
            queueLock.unlock();
        }
    }

    /**
     * Same exchange and error reporting as sendCmd, but without queueLock, so several of these
     * threads can hold sockets open at once.
     */
    private void sendCmd2(CMD cmd, String cmdStr) {
        Socket mSocket = null;
        OutputStream mOutputStream;
        try {
            mSocket = new Socket(mParams.host, mParams.port);
            mOutputStream = mSocket.getOutputStream();
            BufferedReader mBufferreader = new BufferedReader(
                    new InputStreamReader(mSocket.getInputStream()));

            byte[] head = new byte[8];
            int cmd_len = cmdStr.length();
            byte[] buffer = new byte[cmd_len + 8]; //4字节标识 + 4字节长度 + 命令数据
            head[0] = (byte) 0xFF;
            head[1] = (byte) 0xFE;
            head[2] = (byte) (1);
            head[3] = (byte)0;
            System.arraycopy(head, 0, buffer, 0, 4);
            System.arraycopy(intToBytes(cmd_len), 0, buffer, 4, 4);
            System.arraycopy(cmdStr.getBytes(), 0, buffer, 8, cmd_len);
            if (mOutputStream != null) {
                Log.d(tag, cmdStr);
                mOutputStream.write(buffer);
            }

            parseResponse(cmd, mBufferreader);

            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
            Message toMain = mainHandler.obtainMessage();
            toMain.obj = "ACCIDENT";
            if (e.getMessage().contains("(port 80)")) {
                toMain.what = 80;
            } else if (e.getMessage().contains("(port 2000)")) {
                toMain.what = 82;
            }
            mainHandler.sendMessage(toMain);
        } finally {
            IOUtil.closeQuietly(mSocket);
        }
    }

    /**
     * Little-endian, lowest byte first: 30 gives {0x1E, 0, 0, 0}, and 300 (0x12C) gives {0x2C,
     * 0x01, 0, 0}.
     */
    private static byte[] intToBytes(int value)
    {
        byte[] src = new byte[4];
        src[3] =  (byte) ((value>>24) & 0xFF);
        src[2] =  (byte) ((value>>16) & 0xFF);
        src[1] =  (byte) ((value>>8)  & 0xFF);
        src[0] =  (byte) (value & 0xFF);
        return src;
    }
    /**
     * Reads exactly one line; if the peer closes before sending one, readLine returns null and no
     * message is posted and no state changes.
     */
    private void parseResponse(CMD cmd, BufferedReader mBufferreader) throws IOException {
        String response = mBufferreader.readLine();
        if (response!= null) {
            Log.e(tag, response);
            Message toMain = mainHandler.obtainMessage();
            switch (cmd){
                // If neither value is present, a message with a null obj is still posted and
                // isFreeze is left unchanged.
                case QueryFreezeStatus:
                    if(response.contains("Value=On")) {
                        toMain.obj = "StatusToFreeze";
                        isFreeze = true;
                    }else if (response.contains("Value=Off")) {
                        toMain.obj = "StatusToUnfreeze";
                        isFreeze = false;
                    }
                    mainHandler.sendMessage(toMain);
                    break;
                case Query3DMode:
                    if(response.contains("Value=true")) {
                        toMain.obj = "ModelTo3D";
                        currentModel = 3;
                    } else {
                        toMain.obj = "ModelToB";
                        if(currentModel == 3) {
                            isFreeze = false;
                            currentModel = 2;
                        }
                    }
                    mainHandler.sendMessage(toMain);
                    break;
                case Query4DMode:
                    if(response.contains("Value=true")) {
                        toMain.obj = "ModelTo4D";
                        currentModel = 4;
                    } else {
                        toMain.obj = "ModelToB";
                        if(currentModel == 4) {
                            isFreeze = false;
                        }
                        currentModel = 2;
                    }
                    mainHandler.sendMessage(toMain);
                    break;
                // Each value posts two messages, the freeze status first and the mode second: even
                // values mean unfrozen and odd values mean frozen, with 0 and 1 giving B mode, 2
                // and 3 giving 4D, and 4 and 5 giving 3D. For example, "Value=3" posts
                // StatusToFreeze and then ModelTo4D, leaving isFreeze true and currentModel 4.
                case AllState:
                    if(response.contains("Value=0")) {
                        toMain.obj = "StatusToUnfreeze";
                        isFreeze = false;
                        mainHandler.sendMessage(toMain);
                        Message msg = mainHandler.obtainMessage();
                        msg.obj = "ModelToB";
                        currentModel = 2;
                        mainHandler.sendMessage(msg);
                    }else if(response.contains("Value=1")) {
                        toMain.obj = "StatusToFreeze";
                        isFreeze = true;
                        mainHandler.sendMessage(toMain);
                        Message msg = mainHandler.obtainMessage();
                        msg.obj = "ModelToB";
                        currentModel = 2;
                        mainHandler.sendMessage(msg);
                    }
                    else if(response.contains("Value=2")) {
                        toMain.obj = "StatusToUnfreeze";
                        isFreeze = false;
                        mainHandler.sendMessage(toMain);
                        Message msg = mainHandler.obtainMessage();
                        msg.obj = "ModelTo4D";
                        currentModel = 4;
                        mainHandler.sendMessage(msg);
                    }
                    else if(response.contains("Value=3")) {
                        toMain.obj = "StatusToFreeze";
                        isFreeze = true;
                        mainHandler.sendMessage(toMain);
                        Message msg = mainHandler.obtainMessage();
                        msg.obj = "ModelTo4D";
                        currentModel = 4;
                        mainHandler.sendMessage(msg);
                    }
                    else if(response.contains("Value=4")) {
                        toMain.obj = "StatusToUnfreeze";
                        isFreeze = false;
                        mainHandler.sendMessage(toMain);
                        Message msg = mainHandler.obtainMessage();
                        msg.obj = "ModelTo3D";
                        currentModel = 3;
                        mainHandler.sendMessage(msg);
                    }
                    else if(response.contains("Value=5")) {
                        toMain.obj = "StatusToFreeze";
                        isFreeze = true;
                        mainHandler.sendMessage(toMain);
                        Message msg = mainHandler.obtainMessage();
                        msg.obj = "ModelTo3D";
                        currentModel = 3;
                        mainHandler.sendMessage(msg);
                    }
                    // A reply with none of Value=0 to Value=5 posts nothing and leaves both static
                    // fields unchanged.
                    break;
                default:
                    break;
            }

        }
    }
}
