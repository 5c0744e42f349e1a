/*
 * Holds one login statistics record as plain data: appType, userId, packageName, appVersion, imei,
 * deviceMode and loginLocation. All seven fields are strings, read and written directly, so
 * nothing is validated or converted here and an unset field reads null.
 */
package com.bravolor.sdk.entity;

/**
 * <P>describe:登录统计信息</P>
 */
public class StatisticsInfo {

    private String appType;
    private String userId;
    private String packageName;
    private String appVersion;
    private String imei;
    private String deviceMode;
    /**
     * Free text; no particular location format is parsed or checked.
     */
    private String loginLocation;

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getDeviceMode() {
        return deviceMode;
    }

    public void setDeviceMode(String deviceMode) {
        this.deviceMode = deviceMode;
    }

    public String getLoginLocation() {
        return loginLocation;
    }

    public void setLoginLocation(String loginLocation) {
        this.loginLocation = loginLocation;
    }
}
