/*
 * Coordinates both ends of screen projection through one shared instance. On the main screen,
 * dispatchProjectionScreen multicasts its presence and createProjectionMainService accepts TCP
 * clients. Each client's WriteTcpThread handshake calls registerRequest, and startProjectScreen
 * activates a writer. Frames pushed with addBytesToQueue are then pulled by the writers through
 * writeBytes. On the client, scanMainScreenIp listens for those multicasts and records the
 * sender's ip and name, and createProjectionClientService connects to it. Received images come
 * back through onCallBackBytes, where they are throttled, decoded and posted on EventBus so
 * eventByteData can pass them to the client interface on the main thread.
 */
package com.bravolor.sdk.projection.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bravolor.sdk.VolAlg;
import com.bravolor.sdk.projection.inter.OnUdpConnectListener;
import com.bravolor.sdk.projection.service.ProjectionClientScreenService;
import com.bravolor.sdk.projection.service.ProjectionMainScreenService;
import com.bravolor.sdk.projection.service.UDPBoardcastThread;
import com.bravolor.sdk.projection.service.UDPClientThread;
import com.bravolor.sdk.projection.service.WriteTcpThread;
import com.bravolor.sdk.screenimage.utils.NetWorkUtils;
import com.bravolor.sdk.util.ThreadUtils;
import org.xutils.common.util.LogUtil;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 投影仪协议管理
 */

public class ProjectionManager {

    /**
     * Multicast group and port that the main screen announces on; UDPClientThread listens on the
     * same pair.
     */
    private static String BROADCAST_IP = "224.0.0.1";
    private static int BROADCAST_PORT = 15000;
    // the projection TCP port; a setting so that runs on one machine can pick a free one
    private static int CLIENT_PORT = Integer.getInteger("kids.projection.port", 11111);


    /**
     * Address and name of the last main screen found by scanMainScreenIp; both stay null until a
     * datagram arrives.
     */
    private String ip = null;
    private String devieName = null;


    private UDPBoardcastThread udpBoardcastThread = null;
    private UDPClientThread clientThread = null;
    private ProjectionMainScreenService projectionMainScreenService;
    private ProjectionClientScreenService projectionClientScreenService;

    private ProjectionMainScreenInterface projectionMainScreenInterface;
    private ProjectionClientScreenInterface projectionClientScreenInterface;

    /**
     * Writers that have been started; a non-empty queue is what lets frames be queued and what
     * isMainProjectionPort reports.
     */
    private Queue<WriteTcpThread> writeTcpThreadQueue = new LinkedBlockingQueue<>();
    /**
     * Frames shared by all writers; each writeBytes call removes one, so every frame is sent by
     * only one writer.
     */
    private LinkedBlockingDeque<byte[]> bytesQueue = new LinkedBlockingDeque<>();


    private byte[] bitmapBytes = null;


    /**
     * Frames offered while no writer is started are dropped, so the deque cannot grow before
     * anyone reads it.
     */
    public void addBytesToQueue(byte[] bytes) {
        if (writeTcpThreadQueue.size() > 0) {
            bytesQueue.add(bytes);
        }
    }


    public Queue<WriteTcpThread> getWriteTcpThreadQueue() {
        return writeTcpThreadQueue;

    }

    public void removeWriteTcpThreadQueue(WriteTcpThread writeTcpThread) {
        writeTcpThreadQueue.remove(writeTcpThread);
    }


    /**
     * Double-checked locking on the volatile field creates one instance lazily; the public
     * constructor can still make others.
     */
    public static ProjectionManager getInstance() {
        if (projectionManager == null) {
            synchronized (obj) {
                if (projectionManager == null) {
                    projectionManager = new ProjectionManager();
                }
            }
        }
        return projectionManager;
    }

    /**
     * Each instance subscribes itself, so eventByteData receives posted Bitmap events.
     */
    public ProjectionManager() {
        EventBus.getDefault().register(this);
    }

    private static volatile ProjectionManager projectionManager;
    private static Object obj = new Object();


    public void setProjectionMainScreenInterface(ProjectionMainScreenInterface projectionMainScreenInterface) {
        this.projectionMainScreenInterface = projectionMainScreenInterface;
    }

    public void setProjectionClientScreenInterface(ProjectionClientScreenInterface projectionClientScreenInterface) {
        this.projectionClientScreenInterface = projectionClientScreenInterface;
    }

    /**
     * 主投影端主动搜索客户端
     * @param context
     */
    public void dispatchProjectionScreen(Context context) {
        //获取本地IP地址
        String ip = NetWorkUtils.getLocalIpAddress();
        try {
            InetAddress inetAddress = InetAddress.getByName(BROADCAST_IP);
            MulticastSocket multicastSocket = new MulticastSocket(BROADCAST_PORT);
            try {
                // A TTL of 1 keeps announcements on the local subnet. If setup fails, the socket
                // is closed before the error is rethrown; IOExceptions are only printed, while
                // runtime exceptions reach the caller.
                multicastSocket.setTimeToLive(1);
                setMulticastInterface(multicastSocket);
                multicastSocket.joinGroup(inetAddress);
            } catch (IOException | RuntimeException e) {
                multicastSocket.close();
                throw e;
            }

            // The thread starts itself in its constructor, so announcing begins here.
            udpBoardcastThread = new UDPBoardcastThread(context, ip, inetAddress, multicastSocket, BROADCAST_PORT,projectionMainScreenInterface);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The network interface the projection multicast goes through: the setting
     * kids.projection.interface names it (runs on one machine use "lo"); unset, the system picks it.
     */
    public static void setMulticastInterface(MulticastSocket multicastSocket) throws IOException {
        String name = System.getProperty("kids.projection.interface");
        if (name != null) {
            multicastSocket.setNetworkInterface(NetworkInterface.getByName(name));
        }
    }

    /**
     * 关闭主投影搜索UDP的广播
     */
    public void closeMainProjectionScreen() {
        // Closing the broadcaster also stops the TCP accept service if it is running; writers that
        // have already started are not touched here.
        if (udpBoardcastThread != null) {
            udpBoardcastThread.close();
        }
        if (projectionMainScreenService != null && projectionMainScreenService.isRunning()) {
            projectionMainScreenService.close();
        }
    }

    /**
     * 创建投影发送图片TCP连接
     */
    public void createProjectionMainService() {
        // A new service is made only when none is running, so repeated calls reuse the running
        // one.
        if (projectionMainScreenService == null || !projectionMainScreenService.isRunning()) {
            projectionMainScreenService = new ProjectionMainScreenService(CLIENT_PORT, this);
            ThreadUtils.execute(projectionMainScreenService);
        }
    }

    /**
     * 是否请求投影连接
     * @param writeTcpThread
     */
    public void registerRequest(WriteTcpThread writeTcpThread) {
        // Called from the WriteTcpThread constructor after a valid handshake; with no main
        // interface set, the connection is refused by closing the writer.
        if (projectionMainScreenInterface == null) {
            writeTcpThread.close();
            return;
        }
        projectionMainScreenInterface.onRequestDevice(writeTcpThread);
    }


    /**
     *  请求投影连接
     * @param writeTcpThread
     */
    public void startProjectScreen(WriteTcpThread writeTcpThread) {
        // Old shared frames are dropped so the new writer starts from fresh ones. The writer is
        // started before it is listed, so addBytesToQueue accepts frames only once it runs.
        bytesQueue.clear();
        writeTcpThread.start();
        writeTcpThreadQueue.add(writeTcpThread);


        // A freshly created 640x480 bitmap, compressed as JPEG at quality 50, goes into the
        // writer's own queue so it has a first frame to send before any shared frame arrives.
        Bitmap bitmap1 = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_4444);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 参数: 要压缩的图片 格式 压缩比 输出流
        bitmap1.compress(Bitmap.CompressFormat.JPEG, 50, baos);

        writeTcpThread.getBytesQueue().add(baos.toByteArray());
    }

    /**
     * 获取投影的设备名称
     * @return
     */
    public String getDevieName() {
        return devieName;
    }


    /**
     * 获取投影的ip
     * @return
     */
    public String getIp() {
        return ip;
    }


    /**
     * 主投影发送设备图片的数据
     * @return
     */
    public byte[] writeBytes() {
        LogUtil.i("=========WriteTcpThread=bytesQueue.size()=" + bytesQueue.size());
        // take is reached only when the deque is non-empty, so it normally returns at once; null
        // means there is nothing to send, and the caller polls again.
        if (bytesQueue.size() > 0) {
            try {
                return bytesQueue.take();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 是否请求连接
     * @return
     */
    public boolean isMainProjectionPort() {
        return writeTcpThreadQueue.size() > 0;
    }


    long curSynTime = System.currentTimeMillis();

    Bitmap grayBitmap = Bitmap.createBitmap(VolAlg.IMG_WIDTH, VolAlg.IMG_HEIGHT, Bitmap.Config.ARGB_8888);


    /**
     * 主投影是否连接
     * @return
     */
    public boolean isMainServiceConnecte() {
        // Connected while either the client TCP service read a header or the UDP scan received a
        // datagram within the last 3000 ms. For example, a last header at 10000 with now at 12500
        // gives 2500 < 3000, so the result is true. Both objects must exist, so this is false
        // before scanning and connecting.
        if (projectionClientScreenService != null&&clientThread!=null) {
            if (System.currentTimeMillis() - projectionClientScreenService.getCurRunTime() < 3000
                    ) {
                return true;
            }
            if(System.currentTimeMillis()-clientThread.getCurUdpTime()<=3000){
                return true;
            }
        }
        return false;
    }

    /**
     * 扫描投影设备
     * @param context
     * @param listener
     */
    public void scanMainScreenIp(Context context, OnUdpConnectListener listener) {
        if (NetWorkUtils.isNetWorkConnected(context)) {//判断网络状态
            // A scanner is started only when none is running. The listener is set afterwards on
            // every call, replacing the previous caller's.
            if (clientThread == null || !clientThread.isRunning()) {
                clientThread = new UDPClientThread();
                ThreadUtils.execute(clientThread);
            }

            clientThread.setOnUdpListener(new OnUdpConnectListener() {
                @Override
                public void udpConnectSuccess(String message, String deviceName) {
                    // The sender address and payload are stored before the caller is told, so
                    // getIp and getDevieName already hold them inside its callback.
                    ip = message;
                    devieName = deviceName;
                    listener.udpConnectSuccess(ip, devieName);
                }

                @Override
                public void udpDisConnec(String ip) {
                    listener.udpDisConnec(ip);
                }
            });

        }
    }

    /**
     * 关闭扫描投影设备
     */
    public void closeScanUdpService() {
        if (clientThread != null && clientThread.isRunning()) {
            clientThread.close();
        }
    }


    /**
     * 关闭连接投影端
     */
    public void closeClientProjectionService() {
        if (projectionClientScreenService != null && projectionClientScreenService.isRunning()) {
            projectionClientScreenService.close();
        }
    }


    /**
     * 创建连接投影端 TCP连接
     * @param ip
     */
    public void createProjectionClientService(String ip) {
        // Skipped while a client service runs, so only one connection to a main screen is open at
        // a time.
        if (projectionClientScreenService == null || !projectionClientScreenService.isRunning()) {
            projectionClientScreenService = new ProjectionClientScreenService(ip, CLIENT_PORT, this);
            ThreadUtils.execute(projectionClientScreenService);
        }
    }


    /**
     *  是否在主投影连接请求中
     * @return
     */
    public boolean isProjectionScreenning() {
        if (projectionClientScreenService != null && projectionClientScreenService.isRunning()) {
            return true;
        }
        return false;
    }

    /**
     *  回传设备的数据
     * @param bytes
     */
    public void onCallBackBytes(byte[] bytes) {
        LogUtil.i("==========onCallBackBytes=" + bytes.length);
        // Frames arriving within 50 ms of the last accepted one are dropped: if a frame is
        // accepted at 1000, one at 1030 is skipped and one at 1060 is taken. Bytes that fail to
        // decode are ignored.
        if (System.currentTimeMillis() - curSynTime < 50) {
            return;
        }
        curSynTime = System.currentTimeMillis();

        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap != null) {
            EventBus.getDefault().post(bitmap);
        }

    }

    /**
     *  返回连接结果
     * @param isProjectionSuccess
     */
    public void projectionResult(boolean isProjectionSuccess) {
        // Receives true on the first image and false when the client service closes; the client
        // interface must be set before connecting.
        projectionClientScreenInterface.onRequestResult(isProjectionSuccess);
    }


    /**
     * Runs on the Android main thread for every Bitmap posted on the default EventBus, including
     * those from onCallBackBytes.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void eventByteData(Bitmap bitmap) {
        projectionClientScreenInterface.onReceiveBitmap(bitmap);
        LogUtil.i("==========eventByteData=");
    }


    /**
     * Implemented by the main screen app: onRequestDevice gets each client that completed the
     * handshake, and udpSuccess fires when announcing starts.
     */
    public interface ProjectionMainScreenInterface {
        void onRequestDevice(WriteTcpThread writeTcpThread);
        byte[] getWriteBytes();
        void udpSuccess();
    }

    public interface ProjectionClientScreenInterface {
        void onReceiveBitmap(Bitmap bitmap);

        void onRequestResult(boolean result);
    }

}
