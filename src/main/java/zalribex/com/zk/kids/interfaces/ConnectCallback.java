package zalribex.com.zk.kids.interfaces;

/**
 * 连接热点
 *
 */
public interface ConnectCallback {
    /**
     * 连接成功
     */
    void connected();
}
