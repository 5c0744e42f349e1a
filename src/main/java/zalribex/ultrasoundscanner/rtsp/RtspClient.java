package zalribex.ultrasoundscanner.rtsp;

import android.os.Handler;
import android.os.Message;

import com.bravolor.sdk.manager.BravolorDeviceManager;

/**
 * The camera's image stream for the old screens. The session is the SDK's RtspClient (one per
 * app), pointed at the host of the given URL; when it comes up or goes down the main handler gets
 * a message with obj "CONNECT" or "DISCONNECT".
 */
public class RtspClient {

    private final String host;
    private Handler mainHandler;

    public RtspClient(String url) {
        // rtsp://10.0.0.1/test.mgt -> 10.0.0.1
        String address = url.substring(url.indexOf("//") + 2);
        int pathStart = address.indexOf("/");
        if (pathStart >= 0) {
            address = address.substring(0, pathStart);
        }
        host = address.split(":")[0];
    }

    public void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    public void start() {
        BravolorDeviceManager.getInstance().setDeviceIp(host);
        com.bravolor.sdk.rtspclient.rtsp.RtspClient client = com.bravolor.sdk.rtspclient.rtsp.RtspClient.getInstance();
        client.setRtspClientInterface(new com.bravolor.sdk.rtspclient.rtsp.RtspClient.RtspClientInterface() {
            @Override
            public void onConnect() {
                post("CONNECT");
            }

            @Override
            public void disConnect() {
                post("DISCONNECT");
            }
        });
        client.start();
    }

    public void shutdown() {
        com.bravolor.sdk.rtspclient.rtsp.RtspClient.getInstance().shutdown();
    }

    private void post(String state) {
        Handler handler = mainHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.obj = state;
            handler.sendMessage(msg);
        }
    }
}
