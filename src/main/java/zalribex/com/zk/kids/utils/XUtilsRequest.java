/*
 * Builds a POST form from a string map, sends it with xUtils and reports back through
 * RequestResult. Entries whose value names an existing file go as file parts and make the request
 * multipart, and all others go as text. The reply is parsed to a JSONObject before onSuccess is
 * called, while errors and cancellation both reach onFailure with the exception's text.
 */
package zalribex.com.zk.kids.utils;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 老服务器（Constant.Server 下的 .do 接口）的表单请求，经 xUtils 的 x.http() 发出。
 * 值为本机已有文件路径的字段（图片、视频）按文件上传，其余按文本字段提交；
 * 结果在主线程回调。
 */
public class XUtilsRequest {

    private static final String TAG = "XUtilsRequest";

    private final Context context;

    public XUtilsRequest(Context context) {
        this.context = context;
    }

    /**
     * 请求结果：onSuccess 收到服务器返回的 JSON（无法解析时为 null），onFailure 收到网络错误
     */
    public interface RequestResult {
        void onSuccess(String request, JSONObject result) throws JSONException;

        void onFailure(String request, String ex);
    }

    /**
     * POST 表单到 url
     */
    public void PostRequest(final String url, HashMap<String, String> map, final RequestResult result) {
        RequestParams params = new RequestParams(url);
        params.setCharset("UTF-8");
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                String value = entry.getValue();
                // A null or empty value is never treated as a file. A value like "/sdcard/a.jpg"
                // becomes a file part only if isFile() finds a regular file there, so a directory
                // or a missing path is sent as its text.
                File file = value == null || value.isEmpty() ? null : new File(value);
                if (file != null && file.isFile()) {
                    params.setMultipart(true);
                    params.addBodyParameter(entry.getKey(), file);
                } else {
                    // A null value is sent as an empty string, so the field is still present in
                    // the form.
                    params.addBodyParameter(entry.getKey(), value == null ? "" : value);
                }
            }
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                JSONObject json = null;
                try {
                    json = new JSONObject(s);
                } catch (JSONException e) {
                    Log.w(TAG, url + " returned no JSON: " + s);
                }
                try {
                    // A JSONException thrown by the caller's handler is caught here and logged, so
                    // it does not reach xUtils.
                    result.onSuccess(url, json);
                } catch (JSONException e) {
                    Log.w(TAG, url + " reply not as expected", e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.w(TAG, url + " failed", ex);
                result.onFailure(url, String.valueOf(ex));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request is reported through onFailure too, carrying the
                // CancelledException's text.
                result.onFailure(url, String.valueOf(cex));
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
