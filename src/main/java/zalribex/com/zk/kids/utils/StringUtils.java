/*
 * Picks a location name: the detailed address if it contains "县", otherwise the city, dropping the
 * last character, so "北京市" gives "北京".
 */
package zalribex.com.zk.kids.utils;

public class StringUtils {

    /**
     * 提取地址：详细地址含"县"时取详细地址，否则取城市，均去掉最后一个字
     *@param city
     *@param detailsadd
     *@return
     */
    public static String extractLocation(String city, String detailsadd) {
        if (detailsadd.contains("县")) {
            return detailsadd.substring(0, detailsadd.length() - 1);
        }
        else{
            return city.substring(0,city.length() - 1);
        }
    }
}
