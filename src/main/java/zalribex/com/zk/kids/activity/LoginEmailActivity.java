/*
 * Signs a user in with e-mail and password and holds the outcome handling that the phone login
 * screen reuses. onClick checks the input locally, opens a wait dialog and hands a LoginResult to
 * the cloud manager. LoginResult closes that dialog on each answer path, stores the returned user
 * in several preference stores on the main thread, announces the login on the event bus and picks
 * the next screen. Any new answer path added to LoginResult must also call
 * MyWindowsManage.closeDialog, or the dialog stays open.
 */
package zalribex.com.zk.kids.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorCloudManager;
import com.bravolor.sdk.manager.BravolorOssManager;

import org.greenrobot.eventbus.EventBus;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.constant.OtherFinals;
import zalribex.com.zk.kids.entity.LoginFinish;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.module.login.ui.RegisterEmailActivity;
import zalribex.com.zk.kids.module.person.ui.PerfectPersonInfoActivity;
import zalribex.com.zk.kids.utils.DataValidatorUtil;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.NetUtils;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.utils.SoftInputUtil;
import zalribex.com.zk.kids.view.ToastView;

/**
 * 邮箱登录
 */
public class LoginEmailActivity extends BaseActivity implements View.OnClickListener {

    private EditText mEdtEmail, mEdtPassword;
    private Button mBtnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
        ((TextView) findViewById(R.id.title)).setText(R.string.login_by_email);
        mEdtEmail = (EditText) findViewById(R.id.edt_email);
        mEdtPassword = (EditText) findViewById(R.id.edt_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_switch).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Checks run in a fixed order and stop at the first failure: e-mail format, then a
            // non-empty password, then network. Only when all pass is the dialog opened and the
            // request sent.
            case R.id.btn_login:
                SoftInputUtil.hideSoftInput(mContext);
                String email = mEdtEmail.getText().toString().trim();
                // The password is not trimmed, unlike the e-mail, so leading or trailing spaces
                // are sent as part of it.
                String password = mEdtPassword.getText().toString();
                if (!DataValidatorUtil.isEmail(email)) {
                    ToastView.makeTexts(mContext, getString(R.string.login_email_error), 1).show();
                } else if (TextUtils.isEmpty(password)) {
                    ToastView.makeTexts(mContext, getString(R.string.login_password_empty), 1).show();
                } else if (!NetUtils.isNetwork(mContext)) {
                    Toast.makeText(mContext, getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                } else {
                    // This dialog is closed only by LoginResult, on success, on an error code or
                    // on failure.
                    MyWindowsManage.showDialog(mContext);
                    BravolorCloudManager.getInstance().loginByEmail(email, password, new LoginResult(this, false));
                }
                break;
            case R.id.tv_register:
                startActivity(new Intent(mContext, RegisterEmailActivity.class));
                break;
            // Finishing here keeps the two login screens from piling up on the back stack when the
            // user switches between them.
            case R.id.tv_switch:
                startActivity(new Intent(mContext, LoginPhoneActivity.class));
                finish();
                break;
            case R.id.back_icon:
                finish();
                break;
        }
    }

    /**
     * Answer of loginByEmail/loginByPhone: 0 logs in, -1 is a parameter error, -2 a wrong password
     * and -3 an unknown account. On success the user is kept under "user_personal_info" (with the
     * head image object turned into a link, as the profile screen keeps it), the way of logging in
     * under "is_phone_login", and the next screen is the profile form while no due date is set,
     * else the home screen.
     */
    static class LoginResult implements RequestResultInterface {
        /**
         * Used for toasts, for hopping back to the UI thread and for moving to the next screen.
         */
        private final BaseActivity activity;
        /**
         * Stored under IS_PHONE_LOGIN so later screens know which way the user signed in.
         */
        private final boolean byPhone;

        LoginResult(BaseActivity activity, boolean byPhone) {
            this.activity = activity;
            this.byPhone = byPhone;
        }

        @Override
        public void onSuccess(RespMsg respMsg) {
            int errorcode = respMsg.getErrorcode();
            if (errorcode == 0) {
                // The data field is parsed into the SDK's User; the head image field holds an
                // object name until the worker thread replaces it with a link.
                final User user = JSONObject.parseObject(respMsg.getData(), User.class);
                // signing the head image link may fetch credentials, so it runs off the main thread
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a non-empty object name is converted; otherwise the field is kept
                        // as returned.
                        if (!TextUtils.isEmpty(user.getHeadImageUrl())) {
                            user.setHeadImageUrl(BravolorOssManager.getInstance().getUrlByObjectName(user.getHeadImageUrl()));
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyWindowsManage.closeDialog();
                                // This runs after the link is signed, so the stored user already
                                // holds the usable image link.
                                SPUtil.savaObject(activity, OtherFinals.USER_PERSONAL_INFO, user);
                                // the older screens read the user from "user"/"user_id" and Preferences' value "1"
                                activity.getSharedPreferences("user", Context.MODE_PRIVATE).edit().putString("user_id", user.getUserId()).commit();
                                Preferences.saveValue("1");
                                // Settings and the binding screens read the account's e-mail and phone from Preferences
                                if (!TextUtils.isEmpty(user.getEmail())) {
                                    Preferences.savaemail(user.getEmail());
                                }
                                if (!TextUtils.isEmpty(user.getPhone())) {
                                    Preferences.savemobile(user.getPhone());
                                }
                                SPUtil.saveBoolean(activity, OtherFinals.IS_PHONE_LOGIN, byPhone);
                                SPUtil.saveBoolean(activity, OtherFinals.IS_PERSONAL_DATA, true);
                                // The event is posted before navigating, so subscribers hear of
                                // the login while the current screens are still alive.
                                EventBus.getDefault().post(new LoginFinish());
                                // An empty born time, for example a freshly made account, sends
                                // the user to the profile form first; any set value goes straight
                                // to the home screen.
                                if (TextUtils.isEmpty(user.getBornTime())) {
                                    activity.readyGoThenKillAllActivity(PerfectPersonInfoActivity.class);
                                } else {
                                    activity.readyGoThenKillAllActivity(MainActivity.class);
                                }
                            }
                        });
                    }
                }).start();
                // The early return skips the closeDialog below; on success the dialog is closed
                // later, on the UI thread.
                return;
            }
            // An error code outside -1 to -3, for example -4, only closes the dialog and shows no
            // message.
            MyWindowsManage.closeDialog();
            if (errorcode == -1) {
                Toast.makeText(activity, activity.getString(R.string.parameter_error), Toast.LENGTH_SHORT).show();
            } else if (errorcode == -2) {
                Toast.makeText(activity, activity.getString(R.string.login_password_wrong), Toast.LENGTH_SHORT).show();
            } else if (errorcode == -3) {
                Toast.makeText(activity, activity.getString(R.string.login_account_not_exist), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(String err) {
            // Any transport failure is reported as a network error, whatever the text in err.
            MyWindowsManage.closeDialog();
            Toast.makeText(activity, activity.getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
        }
    }
}
