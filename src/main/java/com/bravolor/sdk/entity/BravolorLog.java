/*
 * Holds one journal entry as plain data, keyed by a string id: owner, time, weather, text and the
 * list of DeviceMedia attached to it. Accessors pass values through unchanged, so the list
 * returned is the same object that was set, and a null list stays null.
 */
package com.bravolor.sdk.entity;

import java.util.List;

/**
 * <P>describe:日志 (日记)</P>
 */
public class BravolorLog {

    private String logId;
    private String userId;
    /**
     * Kept as free text; no date format is checked here.
     */
    private String logTime;
    private String logWeather;
    private String logContent;
    private List<DeviceMedia> medias;

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLogTime() {
        return logTime;
    }

    public void setLogTime(String logTime) {
        this.logTime = logTime;
    }

    public String getLogWeather() {
        return logWeather;
    }

    public void setLogWeather(String logWeather) {
        this.logWeather = logWeather;
    }

    public String getLogContent() {
        return logContent;
    }

    public void setLogContent(String logContent) {
        this.logContent = logContent;
    }

    public List<DeviceMedia> getMedias() {
        return medias;
    }

    public void setMedias(List<DeviceMedia> medias) {
        this.medias = medias;
    }
}
