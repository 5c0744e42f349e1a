package zalribex.com.zk.kids.entity;

/**
 * A saved camera of the old device list, read from the same "AllDevice" JSON as WiFiInfo; ip is
 * the camera's address in STA mode and null in AP mode.
 */
public class WiFi_Info extends WiFiInfo {
    public String ip;
}
