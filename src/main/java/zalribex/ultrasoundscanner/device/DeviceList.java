/*
 * Keeps scanner devices in a concurrent map keyed by MAC address, filled from JSON strings that
 * Gson parses into DeviceInfo. AddDevice must run first for a device, because both update methods
 * only change existing entries and never insert. The add and update methods return false only for
 * null input or a null parse result, as Gson gives for an empty string, or when adding without a
 * MAC; malformed JSON throws instead.
 */
package zalribex.ultrasoundscanner.device;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceList implements Serializable {

    private static final long serialVersionUID = 1L;
    private ConcurrentHashMap<String, DeviceInfo> dMap = new ConcurrentHashMap<String, DeviceInfo>();

    public DeviceList() {
    }

    /**
     * Returns the live map rather than a copy, so a caller's puts and removes change this list
     * directly.
     */
    public ConcurrentHashMap<String, DeviceInfo> List() {
        return dMap;
    }

    public Boolean AddDevice(String info) {
        if (info == null)
            return false;
        DeviceInfo d = new Gson().fromJson(info, DeviceInfo.class);
        if (d == null || d.DeviceMacAddress() == null)
            return false;
        // Net effect is a put keyed by MAC: a known device is replaced by the whole new object,
        // dropping its earlier IP and online flag.
        if (dMap.containsKey(d.DeviceMacAddress())) {
            dMap.replace(d.DeviceMacAddress(), d);
        } else {
            dMap.putIfAbsent(d.DeviceMacAddress(), d);
        }
        return true;
    }

    /**
     * Matched against map keys, which AddDevice sets to MAC addresses, so pass the MAC rather than
     * a camera name.
     */
    public Boolean RemoveDevice(String DeviceName) {
        if (DeviceName == null)
            return false;
        if (dMap.containsKey(DeviceName)) {
            dMap.remove(DeviceName);
            return true;
        } else {
            return false;
        }
    }

    public Boolean UpdateDeviceIP(String info) {
        if (info == null)
            return false;
        DeviceInfo d = new Gson().fromJson(info, DeviceInfo.class);
        if (d == null)
            return false;

        if (!List().isEmpty()) {
            for (Map.Entry<String, DeviceInfo> e : List().entrySet()) {
                // A parsed object without a MAC matches nothing here, and the call still returns
                // true.
                if (e.getValue().DeviceMacAddress().equals(d.DeviceMacAddress())) {
                    e.getValue().setDeviceIP(d.DeviceIP());
                    e.getValue().setOnlineStatus(true);
                }
            }
        }
        return true;
    }

    public Boolean UpdateDeviceInfo(String info) {
        if (info == null)
            return false;
        System.out.println("...........UpdateDeviceInfo." + info);
        DeviceInfo d = new Gson().fromJson(info, DeviceInfo.class);
        if (d == null)
            return false;

        if (!List().isEmpty()) {
            for (Map.Entry<String, DeviceInfo> e : List().entrySet()) {
                // Copies only the twelve identity and version fields; keys absent from the JSON
                // overwrite with DeviceInfo defaults or null, while IP, SSID, camera name, status
                // and record time are kept.
                if (e.getValue().DeviceMacAddress().equals(d.DeviceMacAddress())) {
                    e.getValue().setProjectName(d.ProjectName());
                    e.getValue().setModel(d.Model());
                    e.getValue().setID(d.ID());
                    e.getValue().setProductName(d.ProductName());
                    e.getValue().setSoftwareVersion(d.SoftwareVersion());
                    e.getValue().setSystemVersion(d.SystemVersion());
                    e.getValue().setKeyLightFirmwareVersion(d.KeyLightFirmwareVersion());
                    e.getValue().setFPGAVersion(d.FPGAVersion());
                    e.getValue().setHardwareVersion(d.HardwareVersion());
                    e.getValue().setSerialNumber(d.SerialNumber());
                    e.getValue().setBatch(d.Batch());
                    e.getValue().setMTime(d.MTime());
                }
            }
        }
        return true;
    }
}
