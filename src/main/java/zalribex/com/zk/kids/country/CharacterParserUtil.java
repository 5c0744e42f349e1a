package zalribex.com.zk.kids.country;

import android.os.Build;

/**
 * Chinese characters to pinyin: ASCII stays as it is, other characters are spelled by the
 * system's ICU transliterator without tones (Android 10 and later; earlier systems keep them).
 */
public class CharacterParserUtil {

    private Object transliterator;

    /**
     * The spelling of a string, e.g. "\u4e2d\u56fd" gives "zhongguo" and "China" stays "China".
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < chs.length(); i++) {
            char c = chs.charAt(i);
            if (c < 128) {
                buffer.append(c);
            } else {
                buffer.append(spell(String.valueOf(c)));
            }
        }
        return buffer.toString();
    }

    private String spell(String ch) {
        if (Build.VERSION.SDK_INT < 29) {
            return ch;
        }
        if (transliterator == null) {
            transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Lower");
        }
        return ((android.icu.text.Transliterator) transliterator).transliterate(ch).replace(" ", "");
    }
}
