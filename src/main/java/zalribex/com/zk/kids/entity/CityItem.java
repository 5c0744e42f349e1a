package zalribex.com.zk.kids.entity;

import zalribex.com.zk.kids.view.city.ContactItemInterface;

/**
 * A city of the city list: the name it shows, and its full (pinyin) name, which the search also matches.
 */
public class CityItem implements ContactItemInterface {

    private final String nickName;
    private final String fullName;

    public CityItem(String nickName, String fullName) {
        this.nickName = nickName;
        this.fullName = fullName;
    }

    @Override
    public String getDisplayInfo() {
        return nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFullName() {
        return fullName;
    }
}
