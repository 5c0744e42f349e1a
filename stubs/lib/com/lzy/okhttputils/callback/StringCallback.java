/*
 * Stand-in for StringCallback of the lzy okhttputils library (com.lzy.okhttputils.callback, not
 * served by any registry): receives the response body as a string on the main thread.
 */
package com.lzy.okhttputils.callback;

import android.util.Log;

import okhttp3.Call;
import okhttp3.Response;

public abstract class StringCallback {

    /** A 2xx answer; s is its body. */
    public abstract void onSuccess(String s, Call call, Response response);

    /** Network failure (response null) or a non-2xx answer. */
    public void onError(Call call, Response response, Exception e) {
        Log.w("OkHttpUtils", "request failed: " + (call != null ? call.request().url() : "") , e);
    }
}
