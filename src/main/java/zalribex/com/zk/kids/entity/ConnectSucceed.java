package zalribex.com.zk.kids.entity;

/**
 * EventBus message: the camera connection was made (isConnect true) or failed / dropped.
 */
public class ConnectSucceed {
    public boolean isConnect;

    public ConnectSucceed(boolean isConnect) {
        this.isConnect = isConnect;
    }
}
