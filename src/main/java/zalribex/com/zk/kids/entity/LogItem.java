package zalribex.com.zk.kids.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One diary entry of the old home list: its time (ms) and its pictures or video, which all carry
 * the entry's text, weather and log_id.
 */
public class LogItem implements Serializable {
    private long time;
    private List<UserLog> photo;

    public LogItem(long time, List<UserLog> photo) {
        this.time = time;
        this.photo = photo;
    }

    public long getTime() {
        return time;
    }

    public List<UserLog> getPhoto() {
        return photo;
    }
}
