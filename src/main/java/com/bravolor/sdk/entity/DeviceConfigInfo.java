/*
 * Turns a JSON config string into one RF-support flag through init. The flag keeps its earlier
 * value when the key is missing or null.
 */
package com.bravolor.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>describe：设备配置信息</p>
 */
public class DeviceConfigInfo {

    private boolean isSupportRf;

    public boolean isSupportRf() {
        return isSupportRf;
    }

    public void setSupportRf(boolean supportRf) {
        isSupportRf = supportRf;
    }

    public void init(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Bad JSON or a non-boolean RF value is caught below, so init never throws.
            if (!jsonObject.isNull("RF")) {
                isSupportRf = jsonObject.getBoolean("RF");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
