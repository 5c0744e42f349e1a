package com.bravolor.sdk.entity;

/**
 * <P>describe:云服务响应数据</P>
 * errorcode follows RequestErrorCode (0 success, below zero failure); data is a JSON string that
 * callers parse into their own type.
 */
public class RespMsg {

    private int errorcode;
    private String message;
    private String data;

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "RespMsg{errorcode=" + errorcode + ", message='" + message + "', data=" + data + "}";
    }
}
