/*
 * Carries info, description, hash and zip strings; getMapInfo parses the info text with fastjson
 * and returns it as a Map.
 */
package zalribex.ultrasoundscanner.device;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class VerifyInfo {
    public String info;
    public String desc;

    public String hash;
    public final String zipHash="hash-string";

    public String zip;

    public VerifyInfo(){

    }
    public VerifyInfo(String i,String d,String h,String z){
        this.info=i;
        this.desc=d;
        this.hash=h;
        this.zip=z;

    }
    /**
     * A JSON array in info would fail the Map cast with ClassCastException.
     */
    public Map getMapInfo(){
        Map maps= (Map) JSON.parse(this.info);
        return maps;
    }
}
