/*
 * Holds one app release record as plain data: package name, a numeric version code, a display
 * version string, a download location and upgrade notes. Every accessor reads or writes its field
 * directly with no checks, so an unset string reads null.
 */
package com.bravolor.sdk.entity;

/**
 * <P>describe:应用版本信息; downAppUrl 是 OSS 对象名</P>
 */
public class AppInfo {

    private String packageName;
    /**
     * A primitive int, so a record that never had it set reads 0 rather than null.
     */
    private int versionCode;
    private String appVersion;
    private String downAppUrl;
    private String upgradeLog;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDownAppUrl() {
        return downAppUrl;
    }

    public void setDownAppUrl(String downAppUrl) {
        this.downAppUrl = downAppUrl;
    }

    public String getUpgradeLog() {
        return upgradeLog;
    }

    public void setUpgradeLog(String upgradeLog) {
        this.upgradeLog = upgradeLog;
    }
}
