package com.bravolor.sdk.rtspclient.device;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Snapshot of a probe status report (temperatures, battery, adapter), timestamped when it is
 * built; passed between screens as the "DeviceState" intent extra.
 */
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
        date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        temp1 = Float.parseFloat((t1 == null || t1.equals("")) ? "0" : t1);
        temp2 = Float.parseFloat((t2 == null || t2.equals("")) ? "0" : t2);
        battery = b;
        adapter = a;
    }

    public DeviceState() {
    }
}
