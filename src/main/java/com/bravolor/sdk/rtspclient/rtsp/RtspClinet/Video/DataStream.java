/*
 * Reassembles frames that arrive split across RTP packets of payload type 36 and hands each
 * finished frame to the RtspClient. recombinePacket filters by payload type, then
 * MgtPacketRecombine reads a 20-byte header from each packet: fragment index, fragment count,
 * offset and length. It tracks the index to catch gaps and copies fragment bytes into imageBuf,
 * which fragment 0 allocates. The last fragment sends the buffer to rtspClient.initBitmap.
 * getBitmap works apart from this path: it blocks on bufferQueue and draws a typed frame into a
 * 640x480 bitmap. stop clears both buffers.
 */
package com.bravolor.sdk.rtspclient.rtsp.RtspClinet.Video;

import android.graphics.Bitmap;
import android.util.Log;

import com.bravolor.sdk.rtspclient.rtsp.RtspClient;
import com.bravolor.sdk.rtspclient.rtsp.RtspClinet.Stream.RtpStream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;

public class DataStream extends RtpStream {
    private static final String tag = "DataStream";
    private RtspClient rtspClient;
    /**
     * Counts frames given up when a gap is recovered at that frame's last fragment.
     */
    private int lostPck;
    private int m_dataType;
    private int num;
    /**
     * Shared by every instance: set to 1 when a small frame goes out as a bare array, and set by
     * getBitmap to the type it drew.
     */
    public static int imageType;
    /**
     * Largest forward jump in fragment index allowed without marking a loss; at 1, any skipped
     * index counts as lost.
     */
    public static int lostNum = 1;
    public DataStream(RtspClient rtspClient) {
        this.rtspClient = rtspClient;
    }

    @Override
    protected void recombinePacket(StreamPacks packs) {
        //data payload type = 36
        if(packs.pt ==36){
            MgtPacketRecombine(packs);
        }
    }

    /**
     * Index of the last accepted fragment; -1 means fragment 0 is expected next.
     */
    private int currentNum = -1;
    private boolean isLost = false;
    private LinkedBlockingDeque<HashMap> bufferQueue = new LinkedBlockingDeque<HashMap>();
    /**
     * Run of consecutive 20-byte packets; setDisablePck lets a caller preset or reset it.
     */
    private long disablePck=0;
    public void setDisablePck(long disablePck) {
        this.disablePck = disablePck;
    }
    public static boolean curpager = true;
    protected byte[] imageBuf = null;
    private  void  MgtPacketRecombine(StreamPacks packs){
        // too many consecutive 20-byte (empty) packets: shut the client down
        if(packs.data.length==20)
            disablePck++;
        else
            disablePck=0;
        // Tested on every packet, so the 801st header-only packet in a row shuts the client down;
        // the rest of the method still runs for that packet.
        if(rtspClient!=null&& disablePck>800){
            stop();
            rtspClient.shutdown();
        }


        if(packs.data.length>=20 && (packs.data[0]&0x0f) == 13){
            // Bytes 1 to 3 form a little-endian 24-bit length; e.g. 0x10, 0x02, 0x00 gives 528, so
            // playload is 524, which must equal the buffer size before any copy.
            int pckLength = packs.data[1]&0xff | 0xff00&(packs.data[2] << 8) | 0xff0000&(packs.data[3] <<16);
            int isTheFirst = packs.data[6]&1;
            int endstart = packs.data[6]>>1&1;
            int playload= pckLength - 4;
            // Bit 0 of byte 6 must be set; bit 1 chooses the layout used below.
            if(isTheFirst != 1)return;
            int dataLength = packs.data[8]&0xff | 0xff00&(packs.data[9] <<8)
                    | 0xff0000&(packs.data[10] <<16 );
            // Index is 12 bits: byte 12 plus the low nibble of byte 13. The count takes the high
            // nibble of byte 13 and all of byte 14. The copy length is byte 16 plus the low 3 bits
            // of byte 17, at most 2047.
            int frameSequenNum = packs.data[12]&0xff | 0xf00&(packs.data[13] <<8);
            int lastFrame = packs.data[13] >>4&0x0f |0xff0&(packs.data[14]<<4);
            int dataLineNum = packs.data[16]&0xff | 0x700&(packs.data[17] <<8);

            if(frameSequenNum == (currentNum+1)){
                currentNum = frameSequenNum;
            }else{
                // A backward or repeated index only resyncs; e.g. currentNum 3 followed by index 6
                // gives 3 > 1 and marks a loss.
                if(( frameSequenNum-currentNum) >lostNum)
                isLost = true ;
                currentNum = frameSequenNum;
            }
            // after a loss, drop packets until the next frame starts
            if(isLost){
                // Recovery waits for a new frame's index 0, or for the broken frame's last
                // fragment, which resets state and then returns at the null check.
                if(frameSequenNum ==0) {
                    currentNum = frameSequenNum;
                    isLost = false ;
                    imageBuf = null;
                }else if(frameSequenNum == lastFrame-1 ){
                    currentNum = -1;
                    isLost =false;
                    imageBuf = null;
                    lostPck++;
                }else {
                    return;
                }
            }
            if(frameSequenNum ==0){
                // Index 0 starts a frame with a fresh buffer sized to the payload, or null when
                // the length field is under 4.
                imageBuf = playload >= 0 ? new byte[playload] : null;
            }
            if(imageBuf == null){
                    return;
            }
            if(endstart ==0){
                // Layout 0 puts fragment bytes at offset 20 and lowers the header offset by 4.
                // Layout 1 reads a type byte at 23, starts at 24 and copies 4 fewer bytes.
                dataLength -=4;
                // Copies only when the header size matches the current buffer and fitsCopy keeps
                // both ranges in bounds, so a mismatched fragment is skipped instead of throwing.
                if(playload == imageBuf.length && fitsCopy(packs.data, 20, imageBuf, dataLength, dataLineNum))
                System.arraycopy(packs.data, 20, imageBuf, dataLength, dataLineNum);
            }else{
                if(packs.data.length < 24){
                    return;
                }
                m_dataType =packs.data[23];
                dataLineNum -=4;
                if(playload == imageBuf.length && fitsCopy(packs.data, 24, imageBuf, dataLength, dataLineNum))
                System.arraycopy(packs.data,24,imageBuf,dataLength,dataLineNum);
            }
            if(frameSequenNum == lastFrame-1){
                // Going back to -1 lets the next frame's index 0 match currentNum+1.
                currentNum = -1;
                if(imageBuf!=null) {
                    try {
                        if(rtspClient!=null) {
                            // Frames over 100000 bytes go out keyed by the type byte from the last
                            // layout-1 fragment seen; smaller ones go out as the bare array.
                            if(imageBuf.length>100000) {
                                HashMap<Integer,byte[]>map = new HashMap<Integer,byte[]>();
                                map.put(m_dataType,imageBuf);
                                rtspClient.initBitmap(map);
                            }else {
                                DataStream.imageType = 1;
                                rtspClient.initBitmap(imageBuf);
                            }
                        }
                    } catch (Exception e) {
                        // A failure in initBitmap is only logged and the frame is dropped.
                        Log.e("DataStream", "The buffer queue is full , wait for the place..");
                    }
                }
            }
        }

    }


    /**
     * Uses subtraction so srcPos + length can't overflow; e.g. with a 100-byte src and srcPos 20,
     * length 80 passes and 81 fails.
     */
    private static boolean fitsCopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        return srcPos >= 0 && destPos >= 0 && length >= 0
                && srcPos <= src.length - length && destPos <= dest.length - length;
    }

    /**
     * Blocks until bufferQueue holds a map, then draws the value under its first key. An interrupt
     * during take reaches the caller as a plain Exception.
     */
    public Bitmap getBitmap() throws Exception{
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        int len = 640 * 480;
        int[] colorArrays = new int[len];
        try {
            HashMap map = null;
            try {
               map  = bufferQueue.take();
            }catch (Exception e){
                throw  new Exception();
            }
               Set<Integer> set=map.keySet();
               Iterator<Integer> iterator =set.iterator();
               Integer typeKey = iterator.next();

            int type= typeKey;
            byte[] frameBytes= (byte[]) map.get(typeKey);
            // Type 1 is one grey byte per pixel, copied into red, green and blue at full alpha; it
            // needs at least 307200 bytes.
            if(type == 1){
                if (frameBytes.length >= len) {
                    for (int j = 0; j < 480; j++) {
                        for (int i = 0; i < 640; i++) {
                            colorArrays[j * 640 + i] = 0xff000000 | (255 & frameBytes[j * 640 + i]) << 16 | (255 & frameBytes[j * 640 + i]) << 8 | (255 & frameBytes[j * 640 + i]);
                        }
                    }
                    bitmap.setPixels(colorArrays, 0, 640, 0, 0, 640, 480);
                    DataStream.imageType = 1;
                }
            }
            else if(type == 2 && frameBytes.length >= 640*480*4){
                for (int j = 0; j < 480; j++) {
                    for (int i = 0; i < 640; i++) {
                        colorArrays[j * 640 + i] = 0xff000000 | (255 & frameBytes[j * 640 * 4 + i * 4 + 2]) << 16
                                | (255 & frameBytes[j * 640 * 4 + i * 4 + 1]) << 8
                                | (255 & frameBytes[j * 640 * 4 + i * 4 + 3]) << 0;
                    }
                }
                bitmap.setPixels(colorArrays, 0, 640, 0, 0, 640, 480);
                DataStream.imageType = 2;
                num++;
            }
            Log.e("jdoe","getBitmap------------->"+num);
            // For any other type, or a too-short array, the bitmap comes back with no pixels set.
            return bitmap;
        }catch (InterruptedException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void stop() {
        // Drops any partial frame and any queued frames before the base class stops.
        imageBuf=null;
        bufferQueue.clear();
        super.stop();
    }
}
