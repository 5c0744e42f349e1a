/*
 * Maps the default locale to a numeric region code.
 */
package zalribex.com.zk.kids.utils;

import java.util.Locale;

public class LocaleUtils {

    /**
     * 当前地区：1 中国大陆（简体中文），2 其它中文地区，0 其它
     */
    public static int getLocalCountry() {
        Locale locale = Locale.getDefault();
        if ("zh".equalsIgnoreCase(locale.getLanguage())) {
            // Any zh locale outside CN gives 2, including one with no country set.
            return "CN".equalsIgnoreCase(locale.getCountry()) ? 1 : 2;
        }
        return 0;
    }
}
