package com.bravolor.sdk.rtspclient.rtsp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.RtspManager;
import com.bravolor.sdk.rtspclient.rtsp.RtspClinet.Video.DataStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * RTSP client of the probe's image stream rtsp://<device ip>/test.mgt. It runs OPTIONS, DESCRIBE,
 * SETUP (RTP interleaved over the same TCP connection) and PLAY on its own thread, then hands every
 * RTP packet to a DataStream, which rebuilds the frames and passes them back through initBitmap.
 * Finished bitmaps go to RtspManager.onReceiveBitmap.
 */
public class RtspClient {
    private static final String TAG = "RtspClient";
    private static final String RTSP_PATH = "/test.mgt";
    private static final int RTSP_PORT = 554;
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * A keep-alive OPTIONS is sent when this long has passed since the last request.
     */
    private static final long KEEP_ALIVE_MS = 25000;
    private static final int WIDTH = 640;
    private static final int HEIGHT = 480;

    /**
     * mState values: 0 while starting or playing, otherwise why the last connection ended.
     */
    public static final int STATE_OK = 0;
    public static final int STATE_CONNECT_FAIL = 1;
    public static final int STATE_DISCONNECT = 2;
    public static final int STATE_SHUTDOWN = 3;

    private static RtspClient rtspClient;

    private volatile int mState = STATE_SHUTDOWN;
    private volatile boolean isRunning = false;
    private volatile Socket mSocket;
    private volatile DataStream mDataStream;
    private RtspClientInterface mRtspClientInterface;
    private String mUrl;
    private String mSession;
    private int mCSeq;
    private long lastRequestTime;

    public interface RtspClientInterface {
        void onConnect();

        void disConnect();
    }

    public static synchronized RtspClient getInstance() {
        if (rtspClient == null) {
            rtspClient = new RtspClient();
        }
        return rtspClient;
    }

    public void setRtspClientInterface(RtspClientInterface rtspClientInterface) {
        this.mRtspClientInterface = rtspClientInterface;
    }

    public int getmState() {
        return mState;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public DataStream getmDataStream() {
        return mDataStream;
    }

    /**
     * Opens a new connection on its own thread; does nothing while one is running.
     */
    public synchronized void start() {
        if (isRunning) {
            return;
        }
        isRunning = true;
        mState = STATE_OK;
        final DataStream stream = new DataStream(this);
        final Socket socket = new Socket();
        mDataStream = stream;
        mSocket = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                play(stream, socket);
            }
        }, TAG).start();
    }

    /**
     * Stops the stream and closes the connection; the reading thread then ends.
     */
    public synchronized void shutdown() {
        isRunning = false;
        mState = STATE_SHUTDOWN;
        if (mDataStream != null) {
            mDataStream.stop();
        }
        close(mSocket);
    }

    private static void close(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }

    private void play(DataStream stream, Socket socket) {
        boolean connected = false;
        try {
            String host = BravolorDeviceManager.getInstance().getDeviceIp();
            // the setting kids.probe.rtsp.port points runs and tests at another port
            int port = Integer.getInteger("kids.probe.rtsp.port", RTSP_PORT);
            mUrl = "rtsp://" + host + (port == RTSP_PORT ? "" : ":" + port) + RTSP_PATH;
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            socket.setSoTimeout(CONNECT_TIMEOUT);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            OutputStream out = socket.getOutputStream();
            mCSeq = 0;
            mSession = null;

            request(out, "OPTIONS", mUrl, null);
            readResponse(in, true);
            request(out, "DESCRIBE", mUrl, "Accept: application/sdp\r\n");
            Map<String, String> describe = readResponse(in, true);
            String base = describe.containsKey("content-base") ? describe.get("content-base") : mUrl;
            String trackUrl = controlUrl(base, describe.get(""));
            request(out, "SETUP", trackUrl, "Transport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n");
            Map<String, String> setup = readResponse(in, true);
            String session = setup.get("session");
            if (session != null) {
                mSession = session.split(";")[0].trim();
            }
            int rtpChannel = rtpChannel(setup.get("transport"));
            request(out, "PLAY", mUrl, "Range: npt=0.000-\r\n");
            readResponse(in, true);

            // Frames may pause while the probe changes mode; a dead link is found by the
            // device connection, which then shuts this client down.
            socket.setSoTimeout(0);
            connected = true;
            if (mRtspClientInterface != null) {
                mRtspClientInterface.onConnect();
            }
            byte[] buf = new byte[65536];
            while (isCurrent(stream)) {
                int b = in.read();
                if (b < 0) {
                    throw new EOFException("stream closed");
                }
                if (b == '$') {
                    int channel = in.readUnsignedByte();
                    int len = in.readUnsignedShort();
                    in.readFully(buf, 0, len);
                    if (channel == rtpChannel) {
                        stream.receiveData(buf, len);
                    }
                } else {
                    // a reply to a keep-alive request, interleaved with the packets
                    readResponse(in, false, (char) b);
                }
                if (isCurrent(stream) && System.currentTimeMillis() - lastRequestTime > KEEP_ALIVE_MS) {
                    request(out, "OPTIONS", mUrl, null);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "rtsp: " + e);
        } finally {
            stream.stop();
            close(socket);
            boolean current;
            synchronized (this) {
                current = isCurrent(stream);
                if (current) {
                    isRunning = false;
                    mState = connected ? STATE_DISCONNECT : STATE_CONNECT_FAIL;
                }
            }
            if (current && mRtspClientInterface != null) {
                mRtspClientInterface.disConnect();
            }
        }
    }

    /**
     * True while this stream belongs to the running connection, i.e. not shut down or replaced.
     */
    private boolean isCurrent(DataStream stream) {
        return isRunning && mDataStream == stream;
    }

    private void request(OutputStream out, String method, String url, String headers) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append(method).append(' ').append(url).append(" RTSP/1.0\r\n");
        sb.append("CSeq: ").append(++mCSeq).append("\r\n");
        if (mSession != null) {
            sb.append("Session: ").append(mSession).append("\r\n");
        }
        if (headers != null) {
            sb.append(headers);
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes("US-ASCII"));
        out.flush();
        lastRequestTime = System.currentTimeMillis();
    }

    private Map<String, String> readResponse(DataInputStream in, boolean checkOk) throws IOException {
        return readResponse(in, checkOk, (char) 0);
    }

    /**
     * Reads one reply: header names in lower case, the body under the key "". With checkOk a
     * status other than 200 ends the connection.
     */
    private Map<String, String> readResponse(DataInputStream in, boolean checkOk, char first) throws IOException {
        String status = readLine(in, first);
        if (checkOk && !status.matches("RTSP/1\\.0 200\\b.*")) {
            throw new IOException("rtsp reply: " + status);
        }
        Map<String, String> headers = new HashMap<String, String>();
        String line;
        while ((line = readLine(in, (char) 0)).length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
        byte[] body = new byte[length];
        in.readFully(body);
        headers.put("", new String(body, "UTF-8"));
        return headers;
    }

    private static String readLine(DataInputStream in, char first) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        if (first != 0) {
            line.write(first);
        }
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new EOFException("stream closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("US-ASCII");
    }

    /**
     * The track to SETUP: the media's a=control of the SDP, relative to the base URL.
     */
    private static String controlUrl(String base, String sdp) {
        String control = null;
        boolean inMedia = false;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                inMedia = true;
            } else if (inMedia && line.startsWith("a=control:")) {
                control = line.substring("a=control:".length()).trim();
                break;
            }
        }
        if (control == null || control.equals("*")) {
            return base;
        }
        if (control.startsWith("rtsp://")) {
            return control;
        }
        return base.endsWith("/") ? base + control : base + "/" + control;
    }

    private static int rtpChannel(String transport) {
        if (transport != null) {
            for (String part : transport.split(";")) {
                if (part.startsWith("interleaved=")) {
                    return Integer.parseInt(part.substring("interleaved=".length()).split("-")[0].trim());
                }
            }
        }
        return 0;
    }

    /**
     * A whole raw frame from DataStream, keyed by its data type: type 1 is one grey byte per
     * pixel, type 2 four bytes per pixel (red at +2, green at +1, blue at +3), both 640x480.
     */
    public void initBitmap(HashMap<Integer, byte[]> map) {
        Iterator<Map.Entry<Integer, byte[]>> iterator = map.entrySet().iterator();
        if (!iterator.hasNext()) {
            return;
        }
        Map.Entry<Integer, byte[]> entry = iterator.next();
        int type = entry.getKey();
        byte[] data = entry.getValue();
        int len = WIDTH * HEIGHT;
        int[] colors = new int[len];
        if (type == 1 && data.length >= len) {
            for (int i = 0; i < len; i++) {
                int grey = data[i] & 0xff;
                colors[i] = 0xff000000 | grey << 16 | grey << 8 | grey;
            }
        } else if (type == 2 && data.length >= len * 4) {
            for (int i = 0; i < len; i++) {
                colors[i] = 0xff000000 | (data[i * 4 + 2] & 0xff) << 16 | (data[i * 4 + 1] & 0xff) << 8 | (data[i * 4 + 3] & 0xff);
            }
        } else {
            Log.e(TAG, "frame of type " + type + " and " + data.length + " bytes dropped");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        DataStream.imageType = type;
        RtspManager.getInstance().onReceiveBitmap(bitmap, type);
    }

    /**
     * A small frame is a compressed picture (JPEG or PNG); it is shown as a type 1 image.
     */
    public void initBitmap(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            Log.e(TAG, "undecodable frame of " + data.length + " bytes dropped");
            return;
        }
        RtspManager.getInstance().onReceiveBitmap(bitmap, 1);
    }
}
