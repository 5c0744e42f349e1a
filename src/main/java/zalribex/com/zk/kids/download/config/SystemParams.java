/*
 * Keeps download parameters in a private SharedPreferences file named "system_params". Each
 * getInstance builds a new wrapper over the application object, but all wrappers read and write
 * the same file, so a value set through one is visible through any other.
 */
package zalribex.com.zk.kids.download.config;

import android.content.Context;
import android.content.SharedPreferences;

import zalribex.com.zk.kids.MyApplication;

/**
 * 类描述：下载参数（下载 id、已下载的安装包路径），保存在应用的 SharedPreferences 中
 */
public class SystemParams {

    private static final String FILE_NAME = "system_params";
    private final SharedPreferences mPreferences;

    private SystemParams(Context context) {
        mPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Parameters of the running application (its preferences are shared by every caller). */
    public static SystemParams getInstance() {
        // Relies on MyApplication.getInstance() already being set; called earlier, there is no
        // context to open the file with.
        return new SystemParams(MyApplication.getInstance());
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void setLong(String key, long value) {
        // commit writes synchronously, so a download id stored here is already on disk when the
        // completion broadcast reads it back.
        mPreferences.edit().putLong(key, value).commit();
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // Putting null removes the key, so later getString calls return the caller's default
        // value.
        mPreferences.edit().putString(key, value).commit();
    }
}
