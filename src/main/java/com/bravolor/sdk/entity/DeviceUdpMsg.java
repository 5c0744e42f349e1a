package com.bravolor.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>describe：设备D的UDP消息</p>
 * A status datagram from the probe: a JSON object whose "cmd" names the status
 * ("param_status", "shooting_mode", ...) and whose "value" carries it.
 */
public class DeviceUdpMsg {
    private String cmd;
    private String value;
    private String ip;

    public DeviceUdpMsg() {
    }

    public DeviceUdpMsg(String cmd, String value) {
        this.cmd = cmd;
        this.value = value;
    }

    /**
     * Fills cmd and value from the datagram text; a text that is not JSON leaves both unset.
     */
    public void init(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            cmd = jsonObject.optString("cmd", "");
            value = jsonObject.optString("value", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getCmd() {
        return cmd == null ? "" : cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    @Override
    public String toString() {
        return "DeviceUdpMsg{" +
                "cmd='" + cmd + '\'' +
                ", value='" + value + '\'' +
                ", ip='" + ip + '\'' +
                '}';
    }
}
