/*
 * Packs a file or folder into a new zip archive and returns false on any exception. The public zip
 * opens the archive and hands the recursive overload a ZipOutputStream plus a BufferedOutputStream
 * wrapped around it. The recursion writes entry headers on the zip stream and file bytes through
 * the buffer.
 */
package zalribex.com.zk.kids.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import zalribex.com.zk.kids.update.DeviceUpdate;

public class MyZipCompressing {
    /**
     * Counts finished folder visits across all calls in the process; it appears only in log output
     * and is never reset.
     */
    private static int recursionCount = 1;

    // 对应的zip文件
    public static boolean zip(String zipfilePath, File source) {
        boolean b=false;
        try {
                System.out.println("压缩中... DeviceUpdate");
                File aa=new File(zipfilePath);
                if(!aa.exists()){
                    // 获得文件夹名
                    File parent = new File(aa.getParent());
                    // 创建文件夹
                    parent.mkdirs();
                }
                // 打开zipfile
                FileOutputStream fos=new FileOutputStream(zipfilePath);
                try {
                    ZipOutputStream zos=new ZipOutputStream(fos);
                    BufferedOutputStream bos=new BufferedOutputStream(zos); // 缓冲算法添加到内存
                    // The source starts with path "", so when it is a folder its children become
                    // top-level entries and the folder's own name does not appear in the archive.
                    zip(zos,source,"",bos);
                    bos.close();
                    zos.close();
                } catch (Exception e) {
                    fos.close();
                    // The partly written archive is deleted before the exception goes on to the
                    // outer catch, which turns it into false.
                    aa.delete();
                    throw e;
                }
                System.out.println("压缩完成 DeviceUpdate");
                b=true;
        } catch (Exception e) {
            b=false;
            e.printStackTrace();
        }
        return b;
    }

    // 私有递归压缩
    private static void zip(ZipOutputStream zos,File file,String path, BufferedOutputStream bos) throws Exception{
        // 如果是文件夹
        if(file.isDirectory()){
            // 获得文件夹下的所有文件或文件夹
            File[] files= file.listFiles();
            // 如果是空文件夹
            if(files.length==0){
                // Only empty folders get an entry of their own, such as "d/"; folders with content
                // are implied by the paths of their files.
                zos.putNextEntry(new ZipEntry(path+""));
                System.out.println(path+"");
            }
            // 否则递归压缩
            for(int i=0;i<files.length;i++){
                // Folder paths end with "/", so a child "b" of folder "a" is named "a/b" and nested
                // paths keep their structure.
                zip(zos, files[i], path+files[i].getName()+(files[i].isDirectory()?"/":""),bos);
            }
            System.out.println("第"+recursionCount+"次递归 DeviceUpdate");
            recursionCount++;
        }
        // 如果是文件
        else{
            // 创建对应的Entry
            zos.putNextEntry(new ZipEntry(path));
            System.out.println(path);
            FileInputStream fis=new FileInputStream(file);
            BufferedInputStream bis=new BufferedInputStream(fis);
            try {
                int len=0;
                byte[] bs=new byte[DeviceUpdate.BUFFERSIZE];
                // 读取到缓冲区
                while((len=bis.read(bs))>-1){
                    // 写入到文件
                    bos.write(bs,0,len);
                    // Flushing after each write pushes the buffered bytes into the current entry
                    // before the next putNextEntry, so no file's tail lands in the following
                    // entry.
                    bos.flush();
                }
            } finally {
                bis.close();
                fis.close();
            }
        }
    }
}
