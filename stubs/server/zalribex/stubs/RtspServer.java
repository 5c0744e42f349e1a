/*
 * Stand-in for the probe's RTSP image stream (rtsp://<probe>/test.mgt, normally 10.0.0.1:554).
 * Listens on 127.0.0.1 (any free port), answers OPTIONS, DESCRIBE, SETUP (RTP interleaved over
 * TCP), PLAY and TEARDOWN, and after PLAY sends frames it draws itself: 640x480 8-bit grey, a
 * diagonal ramp (x + y + 16 * frame number) that moves every frame, cut into payload type 36
 * fragments in the layout the SDK's DataStream reassembles.
 */
package zalribex.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RtspServer {
    public static final String PATH = "/test.mgt";
    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;
    private static final int PAYLOAD_TYPE = 36;
    private static final int ITEM = 1400;
    private static final long FRAME_INTERVAL_MS = 100;

    private final ServerSocket serverSocket;
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean running = true;

    /**
     * On a free port; getPort() tells which.
     */
    public RtspServer() throws IOException {
        this(0);
    }

    public RtspServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    try {
                        final Socket socket = serverSocket.accept();
                        sockets.add(socket);
                        Thread session = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "RtspServer-session");
                        session.setDaemon(true);
                        session.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "RtspServer-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Request lines received so far, e.g. "SETUP rtsp://127.0.0.1:1234/test.mgt/track0 RTSP/1.0".
     */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    /**
     * The probe goes away: the listening socket and every connection are closed.
     */
    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        synchronized (sockets) {
            for (Socket socket : sockets) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void serve(Socket socket) {
        Thread sender = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "US-ASCII"));
            final OutputStream out = socket.getOutputStream();
            String session = null;
            String line;
            while (running && (line = in.readLine()) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                requests.add(line);
                String[] parts = line.split(" ");
                String cseq = "0";
                String transport = null;
                int contentLength = 0;
                String header;
                while ((header = in.readLine()) != null && !header.isEmpty()) {
                    int colon = header.indexOf(':');
                    String name = colon > 0 ? header.substring(0, colon).trim().toLowerCase() : "";
                    String value = colon > 0 ? header.substring(colon + 1).trim() : "";
                    if (name.equals("cseq")) {
                        cseq = value;
                    } else if (name.equals("transport")) {
                        transport = value;
                    } else if (name.equals("content-length")) {
                        contentLength = Integer.parseInt(value);
                    }
                }
                for (int i = 0; i < contentLength; i++) {
                    in.read();
                }
                String method = parts[0];
                String url = parts.length > 1 ? parts[1] : "";
                String base = url.contains(PATH) ? url.substring(0, url.indexOf(PATH) + PATH.length()) : null;
                if (method.equals("OPTIONS")) {
                    reply(out, cseq, "200 OK", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n", null);
                } else if (base == null) {
                    reply(out, cseq, "404 Not Found", "", null);
                } else if (method.equals("DESCRIBE")) {
                    String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=probe\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\n"
                            + "m=application 0 RTP/AVP " + PAYLOAD_TYPE + "\r\n"
                            + "a=rtpmap:" + PAYLOAD_TYPE + " MGT/90000\r\na=control:track0\r\n";
                    reply(out, cseq, "200 OK", "Content-Base: " + base + "/\r\nContent-Type: application/sdp\r\n", sdp);
                } else if (method.equals("SETUP")) {
                    if (transport == null || !transport.contains("RTP/AVP/TCP") || !transport.contains("interleaved=")) {
                        reply(out, cseq, "461 Unsupported Transport", "", null);
                    } else {
                        session = Long.toHexString(System.nanoTime());
                        reply(out, cseq, "200 OK", "Session: " + session + ";timeout=60\r\nTransport: " + transport + "\r\n", null);
                    }
                } else if (method.equals("PLAY")) {
                    // A PLAY is accepted on any connection where a SETUP succeeded; the Session
                    // header the client sends is never read or compared, whereas an RTSP server
                    // following RFC 2326 matches it against its sessions and answers 454 Session
                    // Not Found for an unknown one.
                    if (session == null) {
                        reply(out, cseq, "455 Method Not Valid in This State", "", null);
                    } else {
                        reply(out, cseq, "200 OK", "Session: " + session + "\r\n", null);
                        if (sender == null) {
                            sender = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    sendFrames(out);
                                }
                            }, "RtspServer-frames");
                            sender.setDaemon(true);
                            sender.start();
                        }
                    }
                } else if (method.equals("TEARDOWN")) {
                    // After replying to TEARDOWN the stub leaves the request loop and closes the
                    // whole TCP connection. Under RFC 2326, TEARDOWN ends only the session, and
                    // the connection may stay open for further requests.
                    reply(out, cseq, "200 OK", "", null);
                    break;
                } else {
                    reply(out, cseq, "501 Not Implemented", "", null);
                }
            }
        } catch (IOException ignored) {
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void reply(OutputStream out, String cseq, String status, String headers, String body) throws IOException {
        byte[] content = body == null ? new byte[0] : body.getBytes("UTF-8");
        String head = "RTSP/1.0 " + status + "\r\nCSeq: " + cseq + "\r\n" + headers
                + (body == null ? "" : "Content-Length: " + content.length + "\r\n") + "\r\n";
        synchronized (out) {
            out.write(head.getBytes("US-ASCII"));
            out.write(content);
            out.flush();
        }
    }

    /**
     * One frame every FRAME_INTERVAL_MS until the connection ends.
     */
    private void sendFrames(OutputStream out) {
        int seq = 0;
        try {
            for (int frame = 0; running; frame++) {
                byte[] grey = new byte[WIDTH * HEIGHT];
                for (int y = 0; y < HEIGHT; y++) {
                    for (int x = 0; x < WIDTH; x++) {
                        grey[y * WIDTH + x] = (byte) (x + y + 16 * frame);
                    }
                }
                long timestamp = frame * 9000L;
                for (byte[] payload : fragments(1, grey)) {
                    byte[] rtp = new byte[12 + payload.length];
                    rtp[0] = (byte) 0x80;
                    rtp[1] = (byte) PAYLOAD_TYPE;
                    rtp[2] = (byte) (seq >> 8);
                    rtp[3] = (byte) seq;
                    rtp[4] = (byte) (timestamp >> 24);
                    rtp[5] = (byte) (timestamp >> 16);
                    rtp[6] = (byte) (timestamp >> 8);
                    rtp[7] = (byte) timestamp;
                    rtp[11] = 1;
                    System.arraycopy(payload, 0, rtp, 12, payload.length);
                    seq = (seq + 1) & 0xffff;
                    synchronized (out) {
                        out.write(new byte[]{'$', 0, (byte) (rtp.length >> 8), (byte) rtp.length});
                        out.write(rtp);
                    }
                }
                out.flush();
                Thread.sleep(FRAME_INTERVAL_MS);
            }
        } catch (IOException | InterruptedException ignored) {
        }
    }

    /**
     * Cuts a frame into payloads. The fragments carry, in order, a 4-byte head (data type in its
     * last byte) and the frame; every payload has a 20-byte header:
     * [0] 0x0D, [1..3] LE length of head + frame, [6] bit0 set, bit1 on the first fragment,
     * [8..10] LE offset in head + frame, [12..14] 12-bit index and 12-bit count, [16..17] 11-bit
     * item length.
     */
    private static List<byte[]> fragments(int dataType, byte[] frame) {
        int total = frame.length + 4;
        byte[] stream = new byte[total];
        stream[3] = (byte) dataType;
        System.arraycopy(frame, 0, stream, 4, frame.length);
        int count = (total + ITEM - 1) / ITEM;
        List<byte[]> list = new ArrayList<byte[]>();
        for (int k = 0; k < count; k++) {
            int offset = k * ITEM;
            int n = Math.min(ITEM, total - offset);
            byte[] p = new byte[20 + n];
            p[0] = 0x0D;
            p[1] = (byte) total;
            p[2] = (byte) (total >> 8);
            p[3] = (byte) (total >> 16);
            p[6] = (byte) (1 | (k == 0 ? 2 : 0));
            p[8] = (byte) offset;
            p[9] = (byte) (offset >> 8);
            p[10] = (byte) (offset >> 16);
            p[12] = (byte) k;
            p[13] = (byte) (((k >> 8) & 0x0f) | ((count & 0x0f) << 4));
            p[14] = (byte) (count >> 4);
            p[16] = (byte) n;
            p[17] = (byte) ((n >> 8) & 0x07);
            System.arraycopy(stream, offset, p, 20, n);
            list.add(p);
        }
        return list;
    }

    /**
     * Runs the stand-in by hand on 127.0.0.1, port kids.probe.rtsp.port (the probe's 554 when unset).
     */
    public static void main(String[] args) throws Exception {
        RtspServer server = new RtspServer(Integer.getInteger("kids.probe.rtsp.port", 554));
        System.out.println("probe image stream stand-in: rtsp://127.0.0.1:" + server.getPort() + PATH);
        Thread.currentThread().join();
    }
}
