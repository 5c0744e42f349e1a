package zalribex.com.zk.kids.entity;

import java.util.List;

/**
 * The photos of one day of the baby album; time is that day in ms.
 */
public class BabyPhoto {
    private long time;
    private List<Photo> photo;

    public BabyPhoto(long time, List<Photo> photo) {
        this.time = time;
        this.photo = photo;
    }

    public long getTime() {
        return time;
    }

    public List<Photo> getPhoto() {
        return photo;
    }
}
