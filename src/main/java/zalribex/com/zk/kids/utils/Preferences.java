/*
 * Stores user profile, account binding and login values as strings in one private
 * SharedPreferences file named "meitong", obtained through MyApplication. Each public save/get
 * pair maps to one fixed key and goes through saveString and getString. A save commits before it
 * returns, and a getter returns null for a key that was never saved. clearAll removes every key at
 * once.
 */
package zalribex.com.zk.kids.utils;

import android.content.Context;
import android.content.SharedPreferences;

import zalribex.com.zk.kids.MyApplication;

/**
 * 自定义sp的存储
 */

public class Preferences {


    /**
     * The stored key is "operation_person", which does not match the constant's name.
     */
    private static final String operation_idcard = "operation_person";
    private static final String CITY = "CITY";
    private static final String VERSION = "version";//版本号


    private static final String CREATE_TIME ="create_time";//创建时间
    private static final String FRIST_MEIHUA ="meihua"; //美化




    /**
     * The flag is stored as a string, not a boolean, so callers must agree on its text values.
     */
    private static final String BIND_DECIVE ="is_bind_decive";//是否绑定


    /*绑定Type*/
    private static final String BIND_EMAIL ="email";
    /**
     * Binding keys are bare service names; since all keys share one file, a new key must not reuse
     * any of these strings.
     */
    private static final String BIND_QQ ="qq";
    private static final String BIND_WEIBO ="weibo";
    private static final String BIND_WECHAT ="wechat";
    private static final String BIND_MOBILE ="mobile";
    private static final String OPERATER_POSITION = "position";//取得地址
/*身体指标*/
private static final String USER_BRITH ="brithday";//生日
    /**
     * Generic "value" key used by saveValue and getValue.
     */
    private static final String KEY_DATA_VALUE = "value";//存储数据集
    //用户信息存储Key
    private static final String USER_HEIGHT ="height";//身高
    private static final String USER_WEIGHT = "weight";//体重
    private static final String USER_DUE = "baby";//周期
    private static final String KEY_USER_SEX = "sex";
    private static final String KEY_USER_NAME = "name";
    private static final String KEY_USER_ADDRESS = "address";
    private static final String KEY_USER_IMAGEHEAD = "imgHead";
    private static final String KEY_USER_NICKNAME = "nickname";
    /**
     * The login type and the account id are stored under the keys "type" and "account".
     */
    private static final String LOGIN_TYPE = "type";
    private static final String OPEN_ID = "account";

    private static final String PASSWORD = "password";
    public static void savePerson(String person) {
        saveString(operation_idcard, person);
    }

    public static String  getPerson() {
        return getString(operation_idcard);
    }

    public static void saveCity(String city) {
        saveString(CITY, city);
    }

    public static String  getCity() {
        return getString(CITY);
    }

    public static void saveCreate_time(String time) {
        saveString(CREATE_TIME, time);
    }

    public static String  getCreate_time() {
        return getString(CREATE_TIME);
    }
    /**
     * Stored under the key "meihua".
     */
    public static void saveMiehua(String isbind) {
        saveString(FRIST_MEIHUA,isbind);
    }

    public static String  getMiehua() {
        return getString(FRIST_MEIHUA);
    }

/*绑定设备*/

    public static void saveBindDcive(String isbind) {
        saveString(BIND_DECIVE,isbind);
    }

    public static String  getBindDecive() {
        return getString(BIND_DECIVE);
    }


    /*绑定信息*/

    public static void savaemail(String email) {
        saveString(BIND_EMAIL, email);
    }

    public static String  getemail() {
        return getString(BIND_EMAIL);
    }

    public static void saveqq(String value) {
        saveString(BIND_QQ, value);
    }

    public static String  getqq() {
        return getString(BIND_QQ);
    }

    public static void saveweibo(String value) {
        saveString(BIND_WEIBO, value);
    }

    public static String  getweibo() {
        return getString(BIND_WEIBO);
    }


    public static void savewechat(String value) {
        saveString(BIND_WECHAT, value);
    }

    public static String  getwechat() {
        return getString(BIND_WECHAT);
    }

    public static void savemobile(String mobile) {
        saveString(BIND_MOBILE, mobile);
    }

    public static String  getmobile() {
        return getString(BIND_MOBILE);
    }






    /*身体指标*/

    public static void saveBrith(String birthday) {
        saveString(USER_BRITH, birthday);
    }

    public static String  getBrith() {
        return getString(USER_BRITH);
    }


    public static void saveDue(String due) {
        saveString(USER_DUE, due);
    }

    public static String  getDue() {
        return getString(USER_DUE);
    }




    public static void saveValue(String value) {
        saveString(KEY_DATA_VALUE, value);
    }

    public static String  getValue() {
        return getString(KEY_DATA_VALUE);
    }

    public static void saveHeight(String height) {
        saveString(USER_HEIGHT, height);
    }

    public static String  getHeight() {
        return getString(USER_HEIGHT);
    }

    public static void saveWeight(String weight) {
        saveString(USER_WEIGHT, weight);
    }

    public static String  getWeight() {
        return getString(USER_WEIGHT);
    }

    public static void saveSex(String sex) {
        saveString(KEY_USER_SEX, sex);
    }

    public static String  getSex() {
        return getString(KEY_USER_SEX);
    }

    /**
     * Writes the key that getName reads.
     */
    public static void saveAName(String name) {
        saveString(KEY_USER_NAME, name);
    }

    public static String  getName() {
        return getString(KEY_USER_NAME);
    }

    public static void saveAddress (String address) {
        saveString(KEY_USER_ADDRESS, address);
    }

    public static String  getAddress() {
        return getString(KEY_USER_ADDRESS);
    }

    public static void saveNickName(String nickname) {
        saveString(KEY_USER_NICKNAME, nickname);
    }

    public static String  getNickName() {
        return getString(KEY_USER_NICKNAME);
    }

    public static void savePosition_name(String position_name) {
        saveString(OPERATER_POSITION, position_name);
    }

    public static String  getPosition_name() {
        return getString(OPERATER_POSITION);
    }



    public static void saveVersion(String version) {
        saveString(VERSION, version);
    }

    public static String  getVersion() {
        return getString(VERSION);
    }


    public static void saveImgHead(String imgHead) {
        saveString(KEY_USER_IMAGEHEAD, imgHead);
    }

    public static String  getImgHead() {
        return getString(KEY_USER_IMAGEHEAD);
    }

    public static void saveType(String type) {
        saveString(LOGIN_TYPE, type);
    }

    public static String  getType() {
        return getString(LOGIN_TYPE);
    }

    public static void saveOpen_id(String openId) {
        saveString(OPEN_ID, openId);
    }


    public static String  getOpen_id() {
        return getString(OPEN_ID);
    }

    public static void savePass(String password) {
        saveString(PASSWORD, password);
    }

    public static String  getPass() {
        return getString(PASSWORD);
    }

    /**
     * Passing a null value to putString removes the key, so saving null makes the matching getter
     * return null again. commit writes to disk before it returns and blocks the calling thread.
     */
    private static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(key, value);
        editor.commit();
    }

    private static String getString(String key) {
        // Returns null when the key is missing; every key here is written through putString, so
        // the read never meets another type.
        return getSharedPreferences().getString(key, null);
    }

    /**
     * The same file name is used on every call, so all accessors share one store.
     * MyApplication.getInstance() must be non-null when this is called.
     */
    static SharedPreferences getSharedPreferences() {
        return MyApplication.getInstance().getSharedPreferences("meitong", Context.MODE_PRIVATE);
    }

    /**
     * Removes every key in the file, including the login type, account and password.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.clear();
        editor.commit();
    }
}
