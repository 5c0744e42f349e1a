package com.bravolor.sdk.rtspclient.rtsp.RtspClinet.Stream;

/**
 * Base of the RTP streams: takes whole RTP packets from the RTSP connection, strips the RTP
 * header and hands the payload with its payload type to recombinePacket, on the caller's
 * thread. After stop() further packets are ignored.
 */
public abstract class RtpStream {

    /**
     * One RTP packet: pt is the payload type, data the payload without the RTP header.
     */
    public static class StreamPacks {
        public int pt;
        public byte[] data;
    }

    private volatile boolean isStoped = false;

    protected abstract void recombinePacket(StreamPacks packs);

    /**
     * Parses the fixed 12-byte RTP header, the CSRC list, an extension header and padding.
     * Packets that are not RTP version 2 or are too short for their header are dropped.
     */
    public void receiveData(byte[] buf, int len) {
        if (isStoped || len < 12 || (buf[0] & 0xc0) != 0x80) {
            return;
        }
        int start = 12 + (buf[0] & 0x0f) * 4;
        if ((buf[0] & 0x10) != 0) {
            if (len < start + 4) {
                return;
            }
            start += 4 + ((buf[start + 2] & 0xff) << 8 | (buf[start + 3] & 0xff)) * 4;
        }
        int end = len;
        if ((buf[0] & 0x20) != 0) {
            end -= buf[len - 1] & 0xff;
        }
        if (start > end) {
            return;
        }
        StreamPacks packs = new StreamPacks();
        packs.pt = buf[1] & 0x7f;
        packs.data = new byte[end - start];
        System.arraycopy(buf, start, packs.data, 0, packs.data.length);
        recombinePacket(packs);
    }

    public void stop() {
        isStoped = true;
    }
}
