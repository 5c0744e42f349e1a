package zalribex.com.zk.kids.module.welcome.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravolor.sdk.entity.User;

import zalribex.com.zk.kids.activity.SelectLoginActivity;
import zalribex.com.zk.kids.constant.OtherFinals;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.utils.SPUtil;

/**
 * Launcher: the first start opens the welcome pages (they clear IS_FIRST), a start without a
 * stored user opens the entry screen, any other start opens the home screen.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<?> next;
        if (SPUtil.getBoolean(this, OtherFinals.IS_FIRST, true)) {
            next = WelcomeActivity.class;
        } else if (SPUtil.getObject(this, OtherFinals.USER_PERSONAL_INFO, User.class) == null) {
            next = SelectLoginActivity.class;
        } else {
            next = MainActivity.class;
        }
        startActivity(new Intent(this, next));
        finish();
    }
}
