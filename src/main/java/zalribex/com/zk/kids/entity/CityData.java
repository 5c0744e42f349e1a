/*
 * Supplies a fixed list of five cities, each with a Chinese display name and a pinyin full name.
 */
package zalribex.com.zk.kids.entity;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.view.city.ContactItemInterface;

/**
 * The cities the city list offers.
 */
public class CityData {

    public static List<ContactItemInterface> getSampleContactList() {
        // A new list is built on every call, so a caller that sorts or filters it does not change
        // what the next caller receives.
        List<ContactItemInterface> list = new ArrayList<ContactItemInterface>();
        list.add(new CityItem("北京", "beijing"));
        list.add(new CityItem("上海", "shanghai"));
        list.add(new CityItem("广州", "guangzhou"));
        list.add(new CityItem("深圳", "shenzhen"));
        list.add(new CityItem("杭州", "hangzhou"));
        return list;
    }
}
