/*
 * Rebuilds an update zip on a worker thread so that it keeps only selected files and JSON keys.
 * start unpacks the archive at path into a cache folder, rewrites each top-level JSON file, and
 * deletes other top-level files the map does not name. It then zips the cache folder into the zip
 * folder under name and reports the outcome through RegroupFileCallBack. clearFile removes both
 * working folders, and clearAllFile also removes the source archive.
 */
package zalribex.com.zk.kids.zip;

import android.os.Environment;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.IOUtil;

public class RegroupFile {
    /**
     * Map keys act as prefixes of the JSON keys to keep, and map values are the file names to keep
     * in the cache folder.
     */
    private Map<String, String> map;
    /**
     * Keys in this list are copied from every JSON file whatever the map holds.
     */
    private List<String> immobilization=Arrays.asList("protocol",
            "protocol-version","pkg-build-time","product","hardware-version","software-main-version",
            "model","hash-string");//json不动的值
    private String path;//本地zip路径
    private String name;//文件名
    private String cPath="";//缓存路径
    private String rPath="";//zip文件夹路径
    private RegroupFileCallBack callBack;

    public RegroupFile(String path, String name, Map<String, String> map,RegroupFileCallBack callBack) {
        this.path = path;
        this.name = name;
        this.map=map;
        this.callBack=callBack;
        // Both working folders sit under the external storage root and are created here. The unzip
        // and zip steps also create missing parent folders, so start still works after clearFile.
        cPath=getSDPath()+"/Bravolor/MyCache";
        rPath=getSDPath()+"/Bravolor/MyZip";
        File file=new File(cPath);
        if(!file.exists()){
            file.mkdirs();
        }
        File f=new File(rPath);
        if(!f.exists()){
            f.mkdirs();
        }
    }

    /**
     清楚本地缓存
     */
    public void clearFile(){
        File f=new File(cPath);
        if(f.exists()){
            deleteDir(f);
        }

        File fz=new File(rPath);
        if(fz.exists()){
            deleteDir(fz);
        }
    }

    /**
     清楚全部
     */
    public void clearAllFile(){
        File f=new File(path);
        if(f.exists()){
            f.delete();
        }
        clearFile();
    }

    /**
     * 递归删除文件
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            // Children are removed first because File.delete only removes empty folders. The walk
            // stops at the first failure and returns false, leaving the rest in place.
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * 获取SD path
     */
    private   String getSDPath() {
        File sdDir = null;
        // When storage is mounted, the external storage root is returned as a string.
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        return sdDir.toString();
    }

    /**
     * 开启重新组合
     */
    public void start() {
        // All the work, including the callback, runs on this new thread, so a callback that
        // updates views has to switch to the main thread itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean b=false;
                File file=new File(path);
                if(file.exists()){

                    //解zip缓存到本地
                    b=CopyOfMyzipDecompressing.decompression(path,cPath);
                    // Files left in the cache folder by an earlier run are not removed first, so
                    // they are filtered and zipped along with the new ones.
                    if(b){
                        File f=new File(cPath);
                        File[] flist=f.listFiles();
                        // Only top-level entries are examined. A subfolder the map does not name
                        // is passed to delete, which leaves it in place unless it is empty.
                        for(File t:flist){
                            //如果是json
                            if(t.getName().endsWith(".json")){
                                FileReader fr=null;
                                FileWriter fw=null;
                                try {
                                    StringBuffer sb=new StringBuffer();
                                    int i;
                                    fr=new FileReader(t);
                                    while ((i=fr.read())!=-1){
                                        sb.append((char)i);
                                    }
                                    fr.close();

                                    // The JSON text is parsed as one object, and only the entries
                                    // that are kept go into cacheMap. The file is then overwritten
                                    // with just those entries.
                                    Map<String, String> maps = (Map<String, String>) JSON.parse(sb.toString());
                                    Map<String, String> cacheMap=new HashMap<>();
                                    for (Map.Entry<String, String> entry : maps.entrySet()) {
                                        if(immobilization.contains(entry.getKey())){
                                            cacheMap.put(entry.getKey(), entry.getValue());
                                            continue;
                                        }
                                        label:for(Map.Entry<String, String> entry1 : map.entrySet()){
                                            // Any other key survives if it starts with any map
                                            // key. For example, map key "dsp" keeps "dsp-version".
                                            if(entry.getKey().startsWith(entry1.getKey())){
                                                cacheMap.put(entry.getKey(), entry.getValue());
                                                Log.i("DeviceUpdate","key:"+entry.getKey()+" value:"+entry.getValue());
                                                break label;
                                            }
                                        }
                                    }

                                    fw=new FileWriter(t,false);
                                    fw.write(JSON.toJSONString(cacheMap));
                                    fw.close();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // One unreadable JSON file stops the scan and the folder is
                                    // not zipped afterwards.
                                    b=false;
                                    break;
                                } finally {
                                    IOUtil.closeQuietly(fr);
                                    IOUtil.closeQuietly(fw);
                                }
                            }else{
                                // A non-JSON file survives only if its exact name equals one of
                                // the map's values; a value "dsp.bin" keeps a file named dsp.bin.
                                if(!map.containsValue(t.getName())){
                                    t.delete();
                                }
                            }
                        }
                        //压缩成zip文件放到指定磁盘
                        b=b&&MyZipCompressing.zip(rPath+"/"+name,new File(cPath));
                    }
                }
                // Always called; b is false when the source is missing or unpacking, filtering or
                // zipping failed.
                callBack.regroupState(b,rPath+"/"+name);
            }
        }).start();
    }

    public interface RegroupFileCallBack{
        void regroupState(boolean b,String path);
    }
}
