package com.bravolor.sdk.entity;

import com.bravolor.sdk.SdkManager;

import java.io.File;

/**
 * <P>describe:在线固件信息</P>
 * firmwareDesc is the JSON description of the firmware's components; hashCode is the SHA-1 of
 * the file at url. The local file is worked out from the url, so it is not a stored field.
 */
public class FirmwareInfo {

    private String firmwareMode;
    private String firmwareName;
    private String versionName;
    private String firmwareDesc;
    private String url;
    private String hashCode;
    private String log;
    private String createTime;
    // 本地是否已下载 (客户端字段)
    private boolean downLoad;

    public String getFirmwareMode() {
        return firmwareMode;
    }

    public void setFirmwareMode(String firmwareMode) {
        this.firmwareMode = firmwareMode;
    }

    public String getFirmwareName() {
        return firmwareName;
    }

    public void setFirmwareName(String firmwareName) {
        this.firmwareName = firmwareName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getFirmwareDesc() {
        return firmwareDesc;
    }

    public void setFirmwareDesc(String firmwareDesc) {
        this.firmwareDesc = firmwareDesc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHashCode() {
        return hashCode;
    }

    public void setHashCode(String hashCode) {
        this.hashCode = hashCode;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public boolean isDownLoad() {
        return downLoad;
    }

    public void setDownLoad(boolean downLoad) {
        this.downLoad = downLoad;
    }

    /**
     * 本地固件文件: the last path segment of url, in the firmware directory.
     */
    public File getLocalFirmwareFile() {
        String name = url == null ? "firmware" : url.replaceAll("[?#].*$", "");
        name = name.substring(name.lastIndexOf('/') + 1);
        return new File(SdkManager.firmwareDirectoryBasePath, name);
    }
}
