/*
 * Mutable record of one scanner device's identity, versions, network settings and status, filled
 * either through its setters or by Gson from JSON, as DeviceList does. Gson maps JSON keys to
 * these field names exactly, so renaming a field silently drops that key on parse. Getters drop
 * the usual "get" prefix and some differ from their field, so ProjectName() reads the field
 * Project and RecordTime() reads rTime.
 */
package zalribex.ultrasoundscanner.device;

import java.io.Serializable;
import java.sql.Time;

public class DeviceInfo implements Serializable {

    /**
     * These defaults stay in place for any key missing from parsed JSON, because Gson builds the
     * object through the no-argument constructor before filling fields; for example, JSON without
     * "Model" yields Model "M1E2".
     */
    private String Project = "M1";
    private String Model = "M1E2";
    private String ID = "xxxxxx";
    private String ProductName = "Fetal Camera M1";
    private String SoftwareVersion;
    private String SystemVersion;
    private String KeyLightFirmwareVersion;
    private String FPGAVersion;
    private String HardwareVersion = "2";
    private String SerialNumber;
    private String Batch;
    private String MTime;
    private String DeviceMacAddress;
    private String DeviceIP;
    private String SSID;
    private String SSIDKey;
    private String CameraName;
    private Time rTime;
    /**
     * Boxed Booleans default to false, but their setters accept null and the getters then return
     * null, so callers unboxing them need a null check.
     */
    private Boolean isOnline = false;
    private Boolean isAP = false;


    public DeviceInfo() {
    }

    /**
     * Writes the field Project, so JSON carrying this value must use the key "Project", not
     * "ProjectName".
     */
    public void setProjectName(String s) {
        this.Project = s;
    }

    public void setModel(String s) {
        this.Model = s;
    }

    public void setID(String s) {
        this.ID = s;
    }

    public void setProductName(String s) {
        this.ProductName = s;
    }

    public void setSoftwareVersion(String sv) {
        this.SoftwareVersion = sv;
    }

    public void setSystemVersion(String s) {
        this.SystemVersion = s;
    }

    public void setKeyLightFirmwareVersion(String s) {
        this.KeyLightFirmwareVersion = s;
    }

    public void setFPGAVersion(String s) {
        this.FPGAVersion = s;
    }

    public void setHardwareVersion(String s) {
        this.HardwareVersion = s;
    }

    public void setSerialNumber(String s) {
        this.SerialNumber = s;
    }

    public void setBatch(String b) {
        this.Batch = b;
    }

    public void setMTime(String t) {
        this.MTime = t;
    }

    public void setDeviceMacAddress(String m) {
        this.DeviceMacAddress = m;
    }

    /**
     * Also set to true by DeviceList.UpdateDeviceIP whenever a stored device with the same MAC
     * reports a new IP.
     */
    public void setOnlineStatus(Boolean flag) {
        this.isOnline = flag;
    }

    public void setDeviceIP(String ip) {
        this.DeviceIP = ip;
    }

    public void setSSID(String ssid) {
        this.SSID = ssid;
    }

    public void setSSIDKey(String key) {
        this.SSIDKey = key;
    }

    public void setAPMode(Boolean flag) {
        this.isAP = flag;
    }

    public void setCameraName(String name) {
        this.CameraName = name;
    }

    /**
     * Stores into rTime, which RecordTime() returns.
     */
    public void setRecordTme(Time t) {
        this.rTime = t;
    }

    public String ProjectName() {
        return this.Project;
    }

    public String Model() {
        return this.Model;
    }

    public String ID() {
        return this.ID;
    }

    public String ProductName() {
        return this.ProductName;
    }

    public String SoftwareVersion() {
        return this.SoftwareVersion;
    }

    public String SystemVersion() {
        return this.SystemVersion;
    }

    public String KeyLightFirmwareVersion() {
        return this.KeyLightFirmwareVersion;
    }

    public String FPGAVersion() {
        return this.FPGAVersion;
    }

    public String HardwareVersion() {
        return this.HardwareVersion;
    }

    public String SerialNumber() {
        return this.SerialNumber;
    }

    public String Batch() {
        return this.Batch;
    }

    public String MTime() {
        return this.MTime;
    }

    public String DeviceMacAddress() {
        return this.DeviceMacAddress;
    }

    public Boolean OnlineStatus() {
        return this.isOnline;
    }

    public String DeviceIP() {
        return this.DeviceIP;
    }

    public String SSID() {
        return this.SSID;
    }

    public String SSIDKey() {
        return this.SSIDKey;
    }

    public Boolean isAP() {
        return this.isAP;
    }

    public String CameraName() {
        return this.CameraName;
    }

    public Time RecordTime() {
        return this.rTime;
    }
}
