package zalribex.com.zk.kids.country;

/**
 * A country: its name and dial code (such as "+86").
 */
public class CountryModel {
    /** Country name */
    public String countryName;
    /** Dial code with its "+" */
    public String countryNumber;

    public CountryModel(String countryName, String countryNumber) {
        this.countryName = countryName;
        this.countryNumber = countryNumber;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryNumber() {
        return countryNumber;
    }
}
