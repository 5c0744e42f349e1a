package com.bravolor.sdk.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * <p>describe：设备D的TCP消息</p>
 * One frame of the probe's binary channel: magic 0x23E4 (u16), message id (u16), body length
 * (u32), then the UTF-8 body, all big-endian.
 */
public class DeviceTcpMsg {
    public static final int MAGIC = 0x23E4;
    public static final int HEAD_LENGTH = 8;

    private int msgId;
    private String content;
    /**
     * Remote port of the connection the message came in on (6767 for the control channel).
     */
    private int port;

    public DeviceTcpMsg() {
    }

    public DeviceTcpMsg(int msgId, String content) {
        this.msgId = msgId;
        this.content = content;
    }

    public DeviceTcpMsg(int msgId, String content, int port) {
        this(msgId, content);
        this.port = port;
    }

    /**
     * The whole frame, header and body, ready to be written to the socket. A null content is an
     * empty body.
     */
    public byte[] getTcpProtocolBytes() {
        byte[] body;
        try {
            body = content == null ? new byte[0] : content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            body = new byte[0];
        }
        ByteBuffer buffer = ByteBuffer.allocate(HEAD_LENGTH + body.length);
        buffer.putShort((short) MAGIC);
        buffer.putShort((short) msgId);
        buffer.putInt(body.length);
        buffer.put(body);
        return buffer.array();
    }

    /**
     * A reply reports its outcome in the body's "result" field: 0 means success.
     */
    public boolean isSuccess() {
        if (content == null || content.length() == 0) {
            return false;
        }
        try {
            JSONObject jsonObject = new JSONObject(content);
            return jsonObject.optInt("result", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    public int getMsgId() {
        return msgId;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public String toString() {
        return "DeviceTcpMsg{" +
                "msgId=" + msgId +
                ", content='" + content + '\'' +
                ", port=" + port +
                '}';
    }
}
