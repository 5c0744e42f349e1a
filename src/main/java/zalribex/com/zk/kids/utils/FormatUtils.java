/*
 * Detects whether text contains any character from a fixed set of ASCII and full-width
 * punctuation.
 */
package zalribex.com.zk.kids.utils;

import java.util.regex.Pattern;

public class FormatUtils {

    private static final Pattern SPECIAL = Pattern.compile("[`~!@#$%^&*()+=|{}':;,\\[\\].<>/?！￥…（）—【】‘；：”“’。，、？\\\\\"]");

    /**
     * 是否含有特殊字符
     */
    public static boolean isSpecialStr(String str) {
        // One such character anywhere is enough.
        return str != null && SPECIAL.matcher(str).find();
    }
}
