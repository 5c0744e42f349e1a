package com.bravolor.sdk.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.SdkManager;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.RespMsg;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * <P>describe:云服务请求工具</P>
 * Every API request names its interface in the query ("action") and carries its JSON body.
 * The reply is {"errorcode":n,"message":"...","data":...}; data reaches the caller as a JSON
 * string, whatever JSON value the server sent.
 */
public class RequestUtil {

    private static final int TIMEOUT = 15 * 1000;

    /**
     * 构建 GET 地址参数：url?action=...&data=...
     * The values are URL-encoded here, because the result is used as a plain URL string.
     */
    public static RequestParams initUrlServerRequestParams(String url, String data, String action) {
        RequestParams params = new RequestParams(url);
        params.addQueryStringParameter("action", encode(action));
        if (data != null) {
            params.addQueryStringParameter("data", encode(data));
        }
        return params;
    }

    /**
     * 构建 STS 临时凭证请求地址
     */
    public static RequestParams initStsServerRequestParams(String data, String action) {
        return initUrlServerRequestParams(SdkManager.getStsServerUrl(), data, action);
    }

    /**
     * 发送 POST 请求, 结果在主线程回调
     *
     * @param json    请求数据
     * @param apiName 接口名, 见 RequestCode
     */
    public static Callback.Cancelable post(String json, String apiName, final RequestResultInterface callback) {
        RequestParams params = new RequestParams(SdkManager.getCloudServerUrl());
        params.addQueryStringParameter("action", apiName);
        params.setAsJsonContent(true);
        params.setBodyContent(json);
        params.setConnectTimeout(TIMEOUT);
        params.setReadTimeout(TIMEOUT);
        params.setMaxRetryCount(0);
        return x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                RespMsg respMsg;
                try {
                    respMsg = parseRespMsg(result);
                } catch (Exception e) {
                    callback.onFailure("bad response: " + e.getMessage());
                    return;
                }
                callback.onSuccess(respMsg);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An exception thrown by the caller's own onSuccess is not a network failure.
                if (isOnCallback) {
                    LogUtil.e("request callback failed", ex);
                    return;
                }
                callback.onFailure(String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                callback.onFailure("cancelled");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    static RespMsg parseRespMsg(String result) {
        JSONObject object = JSON.parseObject(result);
        RespMsg respMsg = new RespMsg();
        respMsg.setErrorcode(object.getIntValue("errorcode"));
        respMsg.setMessage(object.getString("message"));
        Object data = object.get("data");
        if (data != null) {
            respMsg.setData(data instanceof String ? (String) data : JSON.toJSONString(data));
        }
        return respMsg;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
