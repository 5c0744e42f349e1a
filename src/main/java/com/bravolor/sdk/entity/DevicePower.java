/*
 * Decodes a device power report from JSON through init. It reads two temperature strings and a
 * hex-encoded power block whose first seven bytes give charge, three voltages, adapter and battery
 * presence, and battery status, then the optional mode, frame rate and bravolor keys. Everything
 * else is plain mutable state with getters and setters, and toString prints every field. init
 * overwrites only what it actually reads, so values from an earlier call or the defaults survive
 * when keys or bytes are missing.
 */
package com.bravolor.sdk.entity;

import com.bravolor.sdk.util.ByteUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>describe：存储发送获取设备电量的通道的返回实体</p>
 */
public class DevicePower {
    private int electric;
    private double adapterVoltage;
    private double batteryVoltage;
    private double systemVoltage;
    private boolean isPlugAdapter;
    private boolean isExistBattery;
    private int batteryStatus;
    private String temp1;
    private String temp2;
    /**
     * mode and frameRate are boxed so they can stay null when a report omits them; the primitive
     * fields instead read 0 or false until set.
     */
    private Integer mode;
    private Integer frameRate;
    /**
     * Starts as true, so a payload without a "bravolor" key leaves it true.
     */
    private boolean bravolor = true;

    public Integer getMode() {
        return mode;
    }

    public void setMode(Integer mode) {
        this.mode = mode;
    }

    public boolean isBravolor() {
        return bravolor;
    }

    public void setBravolor(boolean bravolor) {
        this.bravolor = bravolor;
    }

    /**
     * A mode or frameRate that was never set prints as 'null' inside quotes.
     */
    @Override
    public String toString() {
        return "DevicePower{" +
                "electric=" + electric +
                ", adapterVoltage=" + adapterVoltage +
                ", batteryVoltage=" + batteryVoltage +
                ", systemVoltage=" + systemVoltage +
                ", isPlugAdapter=" + isPlugAdapter +
                ", isExistBattery=" + isExistBattery +
                ", batteryStatus=" + batteryStatus +
                ", temp1='" + temp1 + '\'' +
                ", temp2='" + temp2 + '\'' +
                ", mode='" + mode + '\'' +
                ", frameRate='" + frameRate + '\'' +
                ", bravolor='" + bravolor + '\'' +
                '}';
    }

    public void init(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getString throws when "temp1", "temp2" or "power" is missing. That exception skips
            // every later step, including mode, frameRate and bravolor.
            temp1 = jsonObject.getString("temp1");
            temp2 = jsonObject.getString("temp2");
            byte[] data = ByteUtil.hexStringToByteArray(jsonObject.getString("power"));
            // A null result from the hex decoder, or a block shorter than seven bytes, skips all
            // seven byte fields and leaves their earlier values. Bytes after index 6 are ignored.
            if (data != null && data.length >= 7) {
                // Java bytes are signed, so any raw byte above 0x7F arrives negative here; for
                // example, 0xC8 gives -56, not 200.
                setElectric(data[0]);
                // voltages are sent in tenths of a volt
                setAdapterVoltage(data[1] / 10.0);
                setBatteryVoltage(data[2] / 10.0);
                setSystemVoltage(data[3] / 10.0);
                // Only a byte equal to 1 reads as true; 0, 2 or any other value gives false.
                setPlugAdapter(data[4] == 1);
                setExistBattery(data[5] == 1);
                setBatteryStatus(data[6]);
            }
            // isNull is true both for a missing key and for JSON null, so either case keeps the
            // old mode. A value that is present but not a number throws, which skips frameRate and
            // bravolor.
            if (!jsonObject.isNull("mode")) {
                mode = jsonObject.getInt("mode");
            }
            if (!jsonObject.isNull("frameRate")) {
                frameRate = jsonObject.getInt("frameRate");
            }
            if (!jsonObject.isNull("bravolor")) {
                bravolor = jsonObject.getBoolean("bravolor");
            }
        } catch (JSONException e) {
            // Any JSON failure is only printed. init then returns normally, keeping whatever
            // fields it set before the failure.
            e.printStackTrace();
        }
    }

    public int getElectric() {
        return electric;
    }

    public void setElectric(int electric) {
        this.electric = electric;
    }

    public double getAdapterVoltage() {
        return adapterVoltage;
    }

    public void setAdapterVoltage(double adapterVoltage) {
        this.adapterVoltage = adapterVoltage;
    }

    public double getBatteryVoltage() {
        return batteryVoltage;
    }

    public void setBatteryVoltage(double batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }

    public double getSystemVoltage() {
        return systemVoltage;
    }

    public void setSystemVoltage(double systemVoltage) {
        this.systemVoltage = systemVoltage;
    }

    public boolean isPlugAdapter() {
        return isPlugAdapter;
    }

    public void setPlugAdapter(boolean plugAdapter) {
        isPlugAdapter = plugAdapter;
    }

    public boolean isExistBattery() {
        return isExistBattery;
    }

    public void setExistBattery(boolean existBattery) {
        isExistBattery = existBattery;
    }

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    public String getTemp1() {
        return temp1;
    }

    public void setTemp1(String temp1) {
        this.temp1 = temp1;
    }

    public String getTemp2() {
        return temp2;
    }

    public void setTemp2(String temp2) {
        this.temp2 = temp2;
    }

    public Integer getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(Integer frameRate) {
        this.frameRate = frameRate;
    }
}
