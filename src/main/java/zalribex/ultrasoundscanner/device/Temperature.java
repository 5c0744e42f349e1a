/*
 * Pairs a MAC with two temperature readings, stamps the local time as "yyyy-MM-dd HH:mm:ss" on
 * construction, and turns itself into JSON through toGson.
 */
package zalribex.ultrasoundscanner.device;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Temperature {
    public String mac;
    public String date;
    public float temp1;
    public float temp2;

    public Temperature(String m, float t1, float t2) {
        mac = m;
        temp1 = t1;
        temp2 = t2;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = sdf.format(new Date());
    }

    public String toGson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
