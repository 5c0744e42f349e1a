package zalribex.com.zk.kids.country;

import java.util.Locale;

/**
 * Finds the group letter of a country name.
 */
public class GetCountryNameSort {

    /**
     * The first character of the sort key upper-cased; null when the key is empty or does not start
     * with a letter A-Z.
     */
    public String getSortLetterBySortKey(String sortKey) {
        if (sortKey == null || sortKey.trim().length() == 0) {
            return null;
        }
        String letter = sortKey.trim().substring(0, 1).toUpperCase(Locale.ENGLISH);
        return letter.matches("[A-Z]") ? letter : null;
    }
}
