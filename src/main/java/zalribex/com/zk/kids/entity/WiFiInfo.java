/*
 * Data holder for one Wi-Fi entry: name, password, MAC, level, connection flag, capabilities,
 * serial number and mode. It implements Serializable, so whole objects can be passed in a Bundle
 * or Intent.
 */
package zalribex.com.zk.kids.entity;

import java.io.Serializable;

/**
 * A probe's Wi-Fi: scanned hotspot or saved device (list "AllDevice" in preferences).
 */
public class WiFiInfo implements Serializable {

    private String name;
    private String password;
    private String mac;
    /**
     * Stored exactly as given; the class does not convert or range-check it.
     */
    private int level;
    /** 1 当前连接，0 没有连接 */
    private int type;
    /**
     * Copied as a raw string; nothing here parses it.
     */
    private String capabilities;
    private String sn;
    private String mode;

    /**
     * The no-argument constructor leaves every string null and both ints 0, so type reads as "not
     * connected".
     */
    public WiFiInfo() {
    }

    /**
     * This constructor does not set sn or mode; they remain null until setSn or setMode is called.
     */
    public WiFiInfo(String name, String password, String mac, int level, int type, String capabilities) {
        this.name = name;
        this.password = password;
        this.mac = mac;
        this.level = level;
        this.type = type;
        this.capabilities = capabilities;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Only 1 marks the current connection; 0 and any other number do not.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setCapabilities(String capabilities) {
        this.capabilities = capabilities;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
