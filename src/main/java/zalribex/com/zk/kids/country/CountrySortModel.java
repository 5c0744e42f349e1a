package zalribex.com.zk.kids.country;

/**
 * A country that can be sorted and grouped by the spelling of its name.
 */
public class CountrySortModel extends CountryModel {
    /** Pinyin of the name (an English name is its own spelling) */
    public String countryPinyin;
    /** Group letter A-Z; null when the name does not start with a letter */
    public String sortLetters;

    public CountrySortModel(String countryName, String countryNumber, String countryPinyin) {
        super(countryName, countryNumber);
        this.countryPinyin = countryPinyin;
    }
}
