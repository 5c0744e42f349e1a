/*
 * Regex checks for account input. Both patterns are compiled once, and a null argument gives false
 * instead of throwing.
 */
package zalribex.com.zk.kids.utils;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class DataValidatorUtil {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** 6-16 位，字母和数字 */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    public static boolean isEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    public static boolean isPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
