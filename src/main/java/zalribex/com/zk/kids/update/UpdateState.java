/*
 * Callbacks through which DeviceUpdate reports connection status and file-send progress.
 */
package zalribex.com.zk.kids.update;

public interface UpdateState {
    void connect(String msg);
    void receive(String ss);
    void progress(int sOffset,int fileSize);
}
