/*
 * Stand-in for PlatformActionListener of ShareSDK (cn.sharesdk.framework, not served by any
 * registry): the outcome of Platform.share, reported on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
