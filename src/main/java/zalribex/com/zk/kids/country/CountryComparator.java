/*
 * Sort order for the country list; it keeps rows with the same group letter next to each other,
 * which the first-row-of-group header check in CountrySortAdapter depends on.
 */
package zalribex.com.zk.kids.country;

import java.util.Comparator;

/**
 * Orders by group letter, then by spelling; entries without a letter (the "#" group) come last.
 */
public class CountryComparator implements Comparator<CountrySortModel> {

    @Override
    public int compare(CountrySortModel o1, CountrySortModel o2) {
        if (o1.sortLetters == null || o2.sortLetters == null) {
            if (o1.sortLetters == o2.sortLetters) {
                // String.valueOf turns a null spelling into "null", so it is compared instead of
                // throwing.
                return String.valueOf(o1.countryPinyin).compareToIgnoreCase(String.valueOf(o2.countryPinyin));
            }
            // Exactly one letter is null here.
            return o1.sortLetters == null ? 1 : -1;
        }
        int byLetter = o1.sortLetters.compareTo(o2.sortLetters);
        if (byLetter != 0) {
            return byLetter;
        }
        return String.valueOf(o1.countryPinyin).compareToIgnoreCase(String.valueOf(o2.countryPinyin));
    }
}
