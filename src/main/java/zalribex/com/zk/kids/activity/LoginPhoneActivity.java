/*
 * Signs a user in by phone number and password, with a selectable dial code. The phone number is
 * validated, prefixed with the dial code when it is not the Chinese one, and passed to
 * loginByPhone. The result goes to the same LoginResult the e-mail screen uses, marked as a phone
 * login. The dial code comes back from the country list through onActivityResult under request
 * code 99.
 */
package zalribex.com.zk.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.manager.BravolorCloudManager;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.NetUtils;
import zalribex.com.zk.kids.utils.SoftInputUtil;
import zalribex.com.zk.kids.view.ToastView;

/**
 * 手机号登录
 */
public class LoginPhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvCountry;
    private EditText mEdtPhone, mEdtPassword;
    private Button mBtnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        ((TextView) findViewById(R.id.title)).setText(R.string.login_by_phone);
        mTvCountry = (TextView) findViewById(R.id.country_num);
        mEdtPhone = (EditText) findViewById(R.id.edt_phone);
        mEdtPassword = (EditText) findViewById(R.id.edt_password);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        mTvCountry.setOnClickListener(this);
        findViewById(R.id.back_icon).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_switch).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                SoftInputUtil.hideSoftInput(mContext);
                // The phone is trimmed but not checked for format here; only emptiness is tested.
                String phone = mEdtPhone.getText().toString().trim();
                String password = mEdtPassword.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastView.makeTexts(mContext, getString(R.string.login_phone_empty), 1).show();
                } else if (TextUtils.isEmpty(password)) {
                    ToastView.makeTexts(mContext, getString(R.string.login_password_empty), 1).show();
                } else if (!NetUtils.isNetwork(mContext)) {
                    Toast.makeText(mContext, getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                } else {
                    // accounts outside China are kept with their dial code, as phone sign-up stores them
                    String country = mTvCountry.getText().toString();
                    if (!"+86".equals(country)) {
                        // For example "+852" and "12345678" become "+85212345678"; with "+86" the
                        // bare number is sent.
                        phone = country + phone;
                    }
                    MyWindowsManage.showDialog(mContext);
                    // Passing true makes LoginResult record this as a phone login.
                    BravolorCloudManager.getInstance().loginByPhone(phone, password, new LoginEmailActivity.LoginResult(this, true));
                }
                break;
            case R.id.country_num:
                // Request code 99 is the one onActivityResult checks before reading the chosen
                // dial code.
                startActivityForResult(new Intent(mContext, CountryPhoneListActivity.class), 99);
                break;
            case R.id.tv_register:
                // Phone sign-up goes to RegisterActivity, which also registers by phone number.
                startActivity(new Intent(mContext, RegisterActivity.class));
                break;
            case R.id.tv_switch:
                startActivity(new Intent(mContext, LoginEmailActivity.class));
                // Finishing keeps only one login screen on the back stack when switching.
                finish();
                break;
            case R.id.back_icon:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the dial code chosen in the country list
        if (requestCode == 99 && resultCode == RESULT_OK && data != null) {
            // A cancelled pick or a missing intent leaves the current dial code unchanged.
            mTvCountry.setText(data.getStringExtra("countryNumber"));
        }
    }
}
