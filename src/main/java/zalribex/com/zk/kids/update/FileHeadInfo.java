/*
 * Packs file metadata into one fixed 200-byte header, stuct. It holds 128 bytes of name, a 4-byte
 * name length, an 8-byte size read from the file on disk, 16 bytes of type, a 4-byte type length
 * and 40 bytes of SHA-1 text. Each part is zero-padded after its data, and the numbers are
 * big-endian.
 */
package zalribex.com.zk.kids.update;

import java.io.File;
import java.nio.ByteBuffer;

public class FileHeadInfo {

    private byte[] fileName = new byte[128];
    private byte[] fileNameSize = new byte[4];
    private byte[] fileSize = new byte[8];
    private byte[] fileType = new byte[16];
    private byte[] fileTypeSize = new byte[4];
    private byte[] fileSha1 = new byte[40];
    public byte[] stuct;
    public String filePath;

    /**
     * If the bytes of name, type or sha1 exceed their field (128, 16 or 40), auto throws
     * ArrayIndexOutOfBoundsException. A path that does not exist gives a size of 0.
     */
    public FileHeadInfo(String fileName, String filePath, String sha1, String type){
        byte[] fn_bb = fileName.getBytes();
        auto(fn_bb,this.fileName);
        auto(intToByteArray(fn_bb.length),this.fileNameSize);
        this.filePath = filePath;
        auto(longToBytes(new File(this.filePath).length()),this.fileSize);
        byte[] type_sb = type.getBytes();
        auto(type_sb,this.fileType);
        auto(intToByteArray(type_sb.length),this.fileTypeSize);
        auto(sha1.getBytes(),this.fileSha1);

        init();
    }

    private void init(){
        // The offsets follow from the field lengths: name 0, name length 128, size 132, type 140,
        // type length 156, SHA-1 160, for a total of 200.
        stuct = new byte[fileName.length+fileNameSize.length+fileSize.length+fileType.length+fileTypeSize.length+fileSha1.length];
        System.arraycopy(fileName,0,stuct,0,fileName.length);
        System.arraycopy(fileNameSize,0,stuct,fileName.length,fileNameSize.length);
        System.arraycopy(fileSize,0,stuct,fileName.length+fileNameSize.length,fileSize.length);
        System.arraycopy(fileType,0,stuct,fileName.length+fileNameSize.length+fileSize.length,fileType.length);
        System.arraycopy(fileTypeSize,0,stuct,fileName.length+fileNameSize.length+fileSize.length+fileType.length,fileTypeSize.length);
        System.arraycopy(fileSha1,0,stuct,fileName.length+fileNameSize.length+fileSize.length+fileType.length+fileTypeSize.length,fileSha1.length);
    }

    // 将源数组复制到目标数组开头
    private void auto(byte[] src, byte[] dest){
        System.arraycopy(src,0,dest,0,src.length);
    }

    // 大端序
    private byte[] intToByteArray(int value){
        // For example, 300 becomes 00 00 01 2C.
        return new byte[]{(byte)(value>>24&0xff),(byte)(value>>16&0xff),(byte)(value>>8&0xff),(byte)(value&0xff)};
    }

    private byte[] longToBytes(long value){
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(0,value);
        return buffer.array();
    }

}
