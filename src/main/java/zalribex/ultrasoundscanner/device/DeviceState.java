/*
 * Snapshot of a device's reported state, stamped with the local time at construction and
 * serialized to JSON with Gson through toGson.
 */
package zalribex.ultrasoundscanner.device;

import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DeviceState implements Serializable {
    public String cmd;
    public String mac;
    public String date;
    public float temp1;
    public float temp2;
    public String battery;
    public String adapter;

    public DeviceState(String cm, String m, String t1, String t2, String b, String a) {
        cmd = cm;
        mac = m;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = sdf.format(new Date());

        // Null or empty temperature text becomes 0; any other non-numeric text makes parseFloat
        // throw NumberFormatException.
        temp1 = Float.parseFloat((t1 == null || t1.equals("")) ? "0" : t1);
        temp2 = Float.parseFloat((t2 == null || t2.equals("")) ? "0" : t2);

        battery = b;
        adapter = a;
    }

    /**
     * Leaves strings null, temperatures 0 and no timestamp.
     */
    public DeviceState() {

    }

    public String toGson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
