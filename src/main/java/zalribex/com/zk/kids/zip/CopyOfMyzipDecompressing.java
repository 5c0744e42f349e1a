/*
 * Unpacks every file entry of a zip archive into a target folder and reports success as a boolean.
 * Entries are read one after another from a ZipInputStream and copied through a buffer of
 * DeviceUpdate.BUFFERSIZE bytes. Folder entries are skipped and parent folders are created on
 * demand, so the nesting on disk comes from the entry names.
 */
package zalribex.com.zk.kids.zip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xutils.common.util.IOUtil;

import zalribex.com.zk.kids.update.DeviceUpdate;

public class CopyOfMyzipDecompressing {
      // 对应的zip文件
    public static boolean decompression(String zipfile,String path) {
        long start = System.currentTimeMillis();
        boolean b=false;
        ZipInputStream zis=null;
        FileOutputStream fos=null;
        try {
            // 输入流
            FileInputStream fis=new FileInputStream(zipfile);
            zis=new ZipInputStream(fis);
            BufferedInputStream bis=new BufferedInputStream(zis); // 缓冲
            ZipEntry e=null;
            // The canonical base gets a trailing separator so the prefix test below matches whole
            // folder names: with base /data/x/, an entry that resolves to /data/xy/a is rejected.
            String basePath=new File(path).getCanonicalPath();
            if(!basePath.endsWith(File.separator)){
                basePath=basePath+File.separator;
            }
            // 获得zip文件中的 下一个文件，遇到文件夹时跳过
            while((e=zis.getNextEntry())!=null){
                if(e.isDirectory()){
                    continue;
                }
                // 文件全名
                File file=new File(path,e.getName());
                // An entry such as ../a resolves outside the base, and the IOException thrown here
                // ends the loop. Files already written stay on disk and the method returns false.
                if(!file.getCanonicalPath().startsWith(basePath)){
                    throw new IOException("Zip entry is outside of the target dir: "+e.getName());
                }
                // 如果文件夹不存在
                if(!file.exists()){
                    // 获得文件夹名
                    File parent = new File(file.getParent());
                    // 创建文件夹
                    parent.mkdirs();
                }
                // 包装文件流
                fos=new FileOutputStream(file);
                // 缓冲写
                BufferedOutputStream bos=new BufferedOutputStream(fos);
                byte[] b1=new byte[DeviceUpdate.BUFFERSIZE];
                int len=0;
                // 读取到缓冲区
                while((len=bis.read(b1))>-1){
                    // 写入到文件
                    bos.write(b1,0,len);
                    bos.flush();
                }
                bos.close();
                fos.close();
                System.out.println(file+"解压成功 DeviceUpdate");
            }
            bis.close();
            zis.close();
            // b becomes true only after every entry has been written without an exception.
            b=true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        }catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            // These closes cover the exception path; on success the streams were already closed
            // above.
            IOUtil.closeQuietly(zis);
            IOUtil.closeQuietly(fos);
        }
        // 输出耗时
        long end = System.currentTimeMillis();
        System.out.println("耗费时间： " + (end - start) + " ms DeviceUpdate");
        return b;
    }

}
