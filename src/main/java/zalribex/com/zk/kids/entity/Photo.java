package zalribex.com.zk.kids.entity;

/**
 * One photo of the baby album: a local file path or a cloud image (findPicture.do). The selection
 * mark is kept as the string "true"/"false", as the adapters compare it.
 */
public class Photo {
    private String img_url;
    private String create_time;
    private String isSelected = "false";
    private String breviary_url;
    /** Set only on a date header row of the cloud album: the day as yyyy-MM-dd. */
    private String time;

    public Photo() {
    }

    public Photo(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public String getBreviary_url() {
        return breviary_url;
    }

    public void setBreviary_url(String breviary_url) {
        this.breviary_url = breviary_url;
    }

    public Photo(String img_url, String isSelected) {
        this.img_url = img_url;
        this.isSelected = isSelected;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String isSelected() {
        return isSelected;
    }

    public void setIsSelected(String isSelected) {
        this.isSelected = isSelected;
    }
}
