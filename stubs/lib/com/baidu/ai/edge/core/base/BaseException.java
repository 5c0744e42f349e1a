/*
 * Stand-in for Baidu EasyEdge (on-device AI detection engine, not served by any registry).
 * Only the members the app calls; see snpe/SnpeManager.java.
 */
package com.baidu.ai.edge.core.base;

/**
 * Checked error of the detection engine: config or model not loadable, detection failed.
 */
public class BaseException extends Exception {
    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
