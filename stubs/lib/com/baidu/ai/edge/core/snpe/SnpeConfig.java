/*
 * Stand-in for Baidu EasyEdge (on-device AI detection engine, not served by any registry).
 * Only the members the app calls; see SnpeManager.java.
 */
package com.baidu.ai.edge.core.snpe;

import android.content.res.AssetManager;

import com.baidu.ai.edge.core.base.BaseException;

import java.io.IOException;

/**
 * The model's configuration, a JSON file in the app's assets. A missing or unreadable file is a
 * BaseException, as the app expects when the model is not shipped.
 */
public class SnpeConfig {

    public SnpeConfig(AssetManager assetManager, String configPath) throws BaseException {
        try {
            assetManager.open(configPath).close();
        } catch (IOException e) {
            throw new BaseException("config not readable: " + configPath, e);
        }
    }
}
