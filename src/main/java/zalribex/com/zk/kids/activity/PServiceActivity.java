/*
 * Opens the user agreement bundled in assets for the device's language and country, falling back
 * to the en_US copy.
 */
package zalribex.com.zk.kids.activity;

import android.os.Bundle;

import java.io.IOException;
import java.util.Locale;

import zalribex.com.zk.kids.R;

/**
 * 服务协议：在网页界面中打开 assets 里对应语言的用户协议，没有该语言时用 en_US
 */
public class PServiceActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A zh-CN device, for example, gives "html/zh_CN".
        String path = "html/" + Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        try {
            String[] list = getAssets().list(path);
            // An asset folder that is missing or empty, or a listing error, falls back to en_US.
            path = list == null || list.length == 0 ? "html/en_US/user_agreement.html" : path + "/user_agreement.html";
        } catch (IOException e) {
            path = "html/en_US/user_agreement.html";
        }
        // The extras are set on this activity's own intent before super.onCreate runs, so they are
        // already there when the parent's onCreate starts.
        getIntent().putExtra(ACTION_WEB_URL, "file:///android_asset/" + path);
        getIntent().putExtra(ACTION_WEB_TITLE, getString(R.string.Privacy_and_service_agreement));
        super.onCreate(savedInstanceState);
    }
}
