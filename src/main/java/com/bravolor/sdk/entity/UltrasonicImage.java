/*
 * Holds one usage record as plain data: operationTime, sn, videoSize, videoType, videoTime and
 * userId, each read and written directly.
 */
package com.bravolor.sdk.entity;

/**
 * <P>describe:超声影像统计信息</P>
 */
public class UltrasonicImage {

    /**
     * Kept as a string; no time format is enforced here.
     */
    private String operationTime;
    private String sn;
    /**
     * Primitive longs, so videoSize and videoTime read 0 when never set and can hold values beyond
     * the int range.
     */
    private long videoSize;
    private String videoType;
    private long videoTime;
    private String userId;

    public String getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(String operationTime) {
        this.operationTime = operationTime;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public long getVideoTime() {
        return videoTime;
    }

    public void setVideoTime(long videoTime) {
        this.videoTime = videoTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
