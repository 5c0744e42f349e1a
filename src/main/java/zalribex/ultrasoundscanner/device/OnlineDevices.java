/*
 * Mutable holder for one device seen online, with its MAC, IP and serial strings and a timestamp,
 * plus a readable toString.
 */
package zalribex.ultrasoundscanner.device;

import java.util.Date;

public class OnlineDevices {

  public String mac;
  public String ip;
  public String sn;
  public Date time;

  @Override
  public String toString() {
    return "OnlineDevices{" +
        "mac='" + mac + '\'' +
        ", ip='" + ip + '\'' +
        ", sn='" + sn + '\'' +
        ", time=" + time +
        '}';
  }
}
