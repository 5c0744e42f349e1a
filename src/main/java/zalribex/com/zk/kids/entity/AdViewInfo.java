/*
 * Plain data holder for one advertisement. It records whether the ad is shown, the image it
 * displays, where a tap leads and how it opens, and how long to wait before showing it again after
 * it is closed. All state lives in fields with getters and setters, and nothing is derived.
 */
package zalribex.com.zk.kids.entity;

/**
 * 广告信息
 */
public class AdViewInfo {

    /** 关闭后再次显示的间隔（秒） */
    private long cycleTime;
    /** 1 显示，其他不显示 */
    private int status;
    /** 广告图片地址 */
    private String httpMediaUrl;
    /** 2 在应用内网页打开，其他交给浏览器 */
    private int mediaType;
    /** 点击后打开的地址 */
    private String contentUrl;

    /**
     * The value is in seconds, e.g. 3600 means one hour; multiply by 1000 before comparing it with
     * a millisecond clock.
     */
    public long getCycleTime() {
        return cycleTime;
    }

    public void setCycleTime(long cycleTime) {
        this.cycleTime = cycleTime;
    }

    /**
     * Only the value 1 means the ad is shown; any other number, including the default 0, hides it.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHttpMediaUrl() {
        return httpMediaUrl;
    }

    public void setHttpMediaUrl(String httpMediaUrl) {
        this.httpMediaUrl = httpMediaUrl;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public String toString() {
        // Lists all five fields for logging; the URLs appear in quotes, so a null shows as 'null'.
        return "AdViewInfo{cycleTime=" + cycleTime + ", status=" + status + ", httpMediaUrl='" + httpMediaUrl
                + "', mediaType=" + mediaType + ", contentUrl='" + contentUrl + "'}";
    }
}
