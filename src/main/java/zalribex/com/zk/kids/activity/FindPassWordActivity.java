/*
 * Password recovery screen with two modes, switched by the find_type link. In phone mode, sending
 * builds a four-digit code on the device and posts it to the server with the number. Submitting
 * then compares the typed code with that stored code before posting the new password. In email
 * mode, only the address is posted. The code_num, phonenum and time fields carry state from the
 * send step to the submit step, so a code must be sent before a phone submit can pass. A TimeCount
 * countdown locks the resend button for about a minute once the server accepts a send.
 */
package zalribex.com.zk.kids.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.HashMap;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.ToastView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPassWordActivity extends BaseActivity implements View.OnClickListener {

    private EditText code, phone, email;
    private TextView newPass;
    private TextView find_type, haved_account,country_name;
    private TimeCount time;
    private LinearLayout find_by_phone, find_by_email;
    private TextView btn_code, email_sign_in_button;
    private Context context = this;
    /**
     * True means phone mode and false means email mode. changeMode reads this flag to pick which
     * layout is visible.
     */
    private boolean Mode = true;
    /**
     * Set only when a code is sent. The submit step posts this saved value, not the current text
     * of the phone field, so editing the field after sending does not change the user_name that is
     * posted.
     */
    private String phonenum;
    /**
     * Replaced on every send. It is compared as a string with the typed code, so a code of 4821
     * matches the input "4821".
     */
    int code_num = -75321;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pwd);

        InitView();
    }

    private void InitView() {
        ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPassWordActivity.this.finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.Find_Pwd));
        btn_code = (TextView) findViewById(R.id.btn_code_send);
        btn_code.setOnClickListener(this);
        haved_account = (TextView) findViewById(R.id.haved_account);
        haved_account.setOnClickListener(this);
        code = (EditText) findViewById(R.id.code);
        phone = (EditText) findViewById(R.id.phone);
        email = (EditText) findViewById(R.id.email);
        newPass = (TextView) findViewById(R.id.new_password);
        country_name=(TextView)findViewById(R.id.country_name);

        email_sign_in_button = (TextView) findViewById(R.id.email_sign_in_button);
        email_sign_in_button.setOnClickListener(this);
        find_by_phone = (LinearLayout) findViewById(R.id.find_by_phone);
        find_by_email = (LinearLayout) findViewById(R.id.find_by_email);
        find_type = (TextView) findViewById(R.id.find_type);
        find_type.setText(Html.fromHtml("<u>" + getResources().getString(R.string.ForgetPwd) + "</u>"));
        find_type.setOnClickListener(this);
        country_name.setOnClickListener(this);
        newPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    newPass.setHint(getString(R.string.set_pass));
                } else {
                    newPass.setHint(getString(R.string.new_password));
                }
            }
        });
        changeMode();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.country_name:
                Intent intent = new Intent(this, CountryPhoneListActivity.class);
                startActivityForResult(intent, 99);
                break;
            case R.id.btn_code_send:
                HashMap<String, String> maps = new HashMap<>();
                phonenum = phone.getText().toString();
                if(!TextUtils.isEmpty(phonenum)){
                    // The country text comes from CountryPhoneListActivity through
                    // onActivityResult. A "+86" number is sent unchanged with type "code1". Any
                    // other code is prefixed, for example "+1" and "123456" become "+1123456", and
                    // the type becomes "code1-foreign".
                    String country=country_name.getText().toString();
                    String tp="code1";
                    if(!"+86".equals(country)){
                        phonenum=country+phonenum;
                        tp="code1-foreign";
                    }
                    // Created here but started only in getData when the server answers with code
                    // "1". It runs for 60000 ms with 1000 ms ticks, which is about 60 one-second
                    // updates.
                    time = new TimeCount(60000, 1000);
                    // 4-digit code in 1000..9999
                    code_num = new SecureRandom().nextInt(9000) + 1000;
                    // The generated code itself goes in "content". Checking the user's input later
                    // happens on the device, against code_num.
                    maps.put("mobile", phonenum);
                    maps.put("content", "" + code_num);
                    maps.put("type",tp);
                    getData(Constant.sendCode_Url, maps);
                }else {
                    ToastView.makeTexts(this, getString(R.string.toast_shouji), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.email_sign_in_button:
                HashMap<String, String> map = new HashMap<String, String>();
                if (Mode) {
                    // The checks run in a fixed order: the code must match first, then a number
                    // must have been sent, and then the new password must be at least 6
                    // characters. Each failure shows its own toast.
                    if (code.getText()!=null&&code.getText().toString().equals(String.valueOf(code_num))) {
                        if (!TextUtils.isEmpty(phonenum)) {
                            map.put("user_name", phonenum);
                            // Checks length only: "12345" is rejected and "123456" passes.
                            if (newPass.getText()!=null && newPass.getText().toString().length() >= 6) {
                                map.put("new_password", newPass.getText().toString());
                                Log.d("---", "-\u624b\u673a\u53f7\u7801--" + phonenum);
                                getData_phone(Constant.forgetPassWord, map);
                            } else {
                                ToastView.makeTexts(this, "\u65b0\u5bc6\u7801\u8bbe\u7f6e\u9519\u8bef,\u8bf7\u91cd\u65b0\u8f93\u5165", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ToastView.makeTexts(this, getString(R.string.toast_shouji), Toast.LENGTH_SHORT).show();
                            phone.requestFocus();
                        }
                    } else {
                        ToastView.makeTexts(this, getString(R.string.toast_yanzheng), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Email mode only rejects an empty address. The server's message is then shown
                    // by getData.
                    String Email = email.getText().toString();
                    if (TextUtils.isEmpty(Email)) {
                        ToastView.makeTexts(this, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
                    } else {
                        map.put("email", Email);
                        getData(Constant.sendEmailUpdatePwd, map);
                    }
                }
                break;
            case R.id.find_type:
                // Flips the mode and immediately re-applies the layout and link text.
                Mode = !Mode;
                changeMode();
                break;
            case R.id.haved_account:
                // Posts the plain string "msg" on the default EventBus before closing this screen.
                EventBus.getDefault().post("msg");
                finish();
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 99 matches the request started for the country list. The returned value replaces the
        // country text that the send step compares with "+86".
        if (requestCode == 99 && resultCode == Activity.RESULT_OK) {
            country_name.setText(data.getStringExtra("countryNumber"));
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its callbacks do not update the button after the activity is
        // destroyed.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    /**
     * Shows a progress dialog and posts the map. On success with code "1", a send-code request
     * starts the countdown and any other URL shows the server message. Any other code shows the
     * message. Both paths close the dialog.
     */
    private void getData(final String Url, HashMap<String, String> map) {
        MyWindowsManage.showDialog(context);
        XUtilsRequest fun = new XUtilsRequest(this);
        fun.PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String method, JSONObject data) throws JSONException {
                Log.d("----", "----" + data);
                if (data != null) {
                    if (data.getString("code").equals("1")) {
                        if (Url.equals(Constant.sendCode_Url)) {
                            // time is set in the send branch of onClick before this request is
                            // made, so it exists here.
                            time.start();
                        } else {
                            ToastView.makeTexts(context, data.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                        MyWindowsManage.closeDialog();
                    } else {
                        ToastView.makeTexts(context, data.getString("message"), Toast.LENGTH_SHORT).show();
                        MyWindowsManage.closeDialog();
                    }
                }
            }

            @Override
            public void onFailure(String method, String ex) {
                MyWindowsManage.closeDialog();
                if (time != null) {
                    // onFinish is called directly, without a running countdown, to restore the
                    // resend text and make the button clickable again. The null check covers the
                    // email request, which can run before any code was sent.
                    time.onFinish();
                }
            }
        });
    }

    /**
     * Same request flow as getData, but a successful reset closes the screen after the toast.
     */
    private void getData_phone(String Url, HashMap<String, String> map) {
        MyWindowsManage.showDialog(context);
        XUtilsRequest fun = new XUtilsRequest(this);
        fun.PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String method, JSONObject data) throws JSONException {
                Log.d("----", "----" + data);
                if (data != null) {
                    if (data.getString("code").equals("1")) {
                        ToastView.makeTexts(context, data.getString("message"), Toast.LENGTH_SHORT).show();
                        MyWindowsManage.closeDialog();
                        finish();
                    } else {
                        ToastView.makeTexts(context, data.getString("message"), Toast.LENGTH_SHORT).show();
                        MyWindowsManage.closeDialog();
                    }
                }
            }

            @Override
            public void onFailure(String method, String ex) {
                MyWindowsManage.closeDialog();
                // Restores the resend button the same way getData does after a failure.
                time.onFinish();
            }
        });
    }

    /**
     * The link always names the mode you would switch to: it shows the email label while in phone
     * mode and the phone label while in email mode.
     */
    private void changeMode() {
        String content;
        if (Mode) {
            content = getResources().getString(R.string.Find_by_email);
        } else {
            content = getResources().getString(R.string.Find_by_phone);
        }
        find_type.setText(Html.fromHtml("<u>" + content + "</u>"));
        if (Mode) {
            find_by_phone.setVisibility(View.VISIBLE);
            find_by_email.setVisibility(View.GONE);
        } else {
            find_by_phone.setVisibility(View.GONE);
            find_by_email.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onTick disables the button and shows whole seconds left, so 45999 ms becomes 45, followed by
     * a fixed suffix. onFinish restores the resend label and re-enables clicks.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btn_code.setText(getString(R.string.tat_chongxinfasong));
            btn_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_code.setClickable(false);
            btn_code.setText(millisUntilFinished / 1000 + "\u79d2");
        }
    }
}
