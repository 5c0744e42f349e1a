package zalribex.com.zk.kids.entity;

import java.io.Serializable;

/**
 * One picture or video of a diary entry on the old server (findUserLog.do); the field names are
 * the server's JSON keys. An entry with several pictures comes as several UserLog sharing log_id.
 * type is 1 for a picture and 2 for a video kept on the phone until it is uploaded; imgPath and
 * videoPath are then the local files.
 */
public class UserLog implements Serializable {
    private String log_id;
    private String user_id;
    private String log_time;
    private String log_weather;
    private String log_content;
    private String img_url;
    private String breviary_url;
    private String video_url;
    private String video_img_url;

    public int type;
    public String imgPath;
    public String videoPath;

    public String getLog_id() {
        return log_id;
    }

    public void setLog_id(String log_id) {
        this.log_id = log_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLog_time() {
        return log_time;
    }

    public void setLog_time(String log_time) {
        this.log_time = log_time;
    }

    public String getLog_weather() {
        return log_weather;
    }

    public void setLog_weather(String log_weather) {
        this.log_weather = log_weather;
    }

    public String getLog_content() {
        return log_content;
    }

    public void setLog_content(String log_content) {
        this.log_content = log_content;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getBreviary_url() {
        return breviary_url;
    }

    public void setBreviary_url(String breviary_url) {
        this.breviary_url = breviary_url;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getVideo_img_url() {
        return video_img_url;
    }

    public void setVideo_img_url(String video_img_url) {
        this.video_img_url = video_img_url;
    }
}
