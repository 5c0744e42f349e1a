/*
 * Binds a mobile number to the current account in three network steps. The code button checks the
 * typed number, makes a four-digit code locally and posts it to the send-code endpoint; on success
 * the number is recorded and a 60-second countdown locks the button. Submit passes only while the
 * typed number still equals that recorded number and the typed code equals the generated one, and
 * then posts the bind request. A bind reply with the expected message starts a login request whose
 * user data goes into the "user" shared preferences and Preferences before MainActivity opens and
 * this screen finishes. Fields code_num, code_mobile and time carry state between these steps, so
 * a code must be sent before submit can succeed.
 */
package zalribex.com.zk.kids.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.regex.Pattern;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.ToastView;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneAlterActivity extends BaseActivity implements View.OnClickListener {
    AutoCompleteTextView alterNewPhone;
    TextView alterSubmit;
    TextView alterPhone,alterCodeBtn;
    EditText alterCode;
    TextView mobile;
    TextView btn_change;
    /**
     * Last generated code; it stays 0 until a code is requested, and submit cannot reach the code
     * comparison before then because code_mobile is still null.
     */
    private int code_num = 0;
    /**
     * Number the last code was sent to, set only after the send-code reply has code "1"; submit
     * compares the typed number against it, so editing the number after sending forces a new code.
     */
    private String code_mobile;
    /**
     * Countdown for the resend button; replaced on each code request and cancelled in onDestroy.
     */
    private TimeCount time;
    /**
     * Editor on the private "user" preferences; login data is staged here and written by the
     * commit in resquestData.
     */
    private SharedPreferences.Editor editor;
    private LinearLayout line_unbind;
    private LinearLayout line_bind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_alter);
        editor = getSharedPreferences("user", MODE_PRIVATE).edit();
        ImageView back_icon=(ImageView) findViewById(R.id.back_icon);
        TextView title=(TextView)findViewById(R.id.title);
        title.setText(getResources().getString(R.string.alter_title));
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initview();
        Intent intent = getIntent();
        // The title switches to the bind wording only when the launching intent carries the
        // message extra "10086"; any other or missing extra keeps the alter title.
        if(intent.getStringExtra("message")!=null){
            if (intent.getStringExtra("message").equals("10086")){
                title.setText(getResources().getString(R.string.Bind_mobile));
            }
        }
        alterCode.setOnClickListener(this);alterCodeBtn.setOnClickListener(this);
        alterPhone.setOnClickListener(this);alterSubmit.setOnClickListener(this);
        alterNewPhone.setOnClickListener(this);btn_change.setOnClickListener(this);
    }

    private void initview() {
        alterNewPhone = (AutoCompleteTextView) findViewById(R.id.alter_new_phone);
        alterSubmit = (TextView) findViewById(R.id.alter_submit);
        alterPhone = (TextView) findViewById(R.id.alter_phone);
        alterCodeBtn = (TextView) findViewById(R.id.alter_code_btn);
        alterCode = (EditText) findViewById(R.id.alter_code);
        mobile = (TextView) findViewById(R.id.mobile);
        btn_change = (TextView) findViewById(R.id.mobile_change);
        line_unbind = (LinearLayout) findViewById(R.id.bind_mobile_active);
        line_bind = (LinearLayout) findViewById(R.id.bind_mobile);
        // A saved mobile shows the bound panel with that number; with none the binding form is
        // shown directly.
        if (Preferences.getmobile() != null) {
            line_unbind.setVisibility(View.GONE);
            line_bind.setVisibility(View.VISIBLE);
            mobile.setText(Preferences.getmobile());
        } else {
            line_bind.setVisibility(View.GONE);
            line_unbind.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Reveals the binding form in place of the bound panel; the stored number is not
            // cleared here.
            case R.id.mobile_change:
                line_bind.setVisibility(View.GONE);
                line_unbind.setVisibility(View.VISIBLE);
            break;
            case R.id.alter_phone:
                // Request code 100 is matched in onActivityResult, which puts the chosen country
                // code into alterPhone.
                Intent intent = new Intent(PhoneAlterActivity.this,CountryPhoneListActivity.class);
                startActivityForResult(intent,100);
                break;
            case R.id.alter_code_btn:
                String phonenum = alterNewPhone.getText().toString();
                // Accepts exactly eleven digits starting with 1, e.g. 13812345678 passes while
                // 2381234567 or a number with a leading + fails; the selected country code plays
                // no part in the check.
                Pattern p = Pattern.compile("^1\\d{10}$");
                if (p.matcher(phonenum).matches()) {
                    // The timer is only created here; getData starts it once the server confirms
                    // the send, so a failed send leaves the button usable.
                    time = new PhoneAlterActivity.TimeCount(60000, 1000);// 构造CountDownTimer对象
                    // 生成一个四位随机数
                    code_num = 1000 + new SecureRandom().nextInt(9000);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("mobile",phonenum);
                    map.put("content", code_num+"");
                    map.put("type", "bound");
                    getData(map, Constant.sendCode_Url);
                } else {
                    ToastView.makeTexts(this,getString(R.string.toast_shouji),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.alter_submit:
                hideSoftKeyboard();
                // The number is checked before the code, so a number edited after sending gets the
                // re-bind toast instead of a code check.
                if(alterCode.getText()!=null&&alterNewPhone.getText()!=null){
                    if (alterNewPhone.getText().toString().equals(code_mobile)){
                        if (alterCode.getText().toString().equals(String.valueOf(code_num))) {
                            loadDtaa(alterNewPhone.getText().toString());
                        }else {
                            ToastView.makeTexts(this,getString(R.string.toast_yanzheng),Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        ToastView.makeTexts(this,"手机号码已更改，请重新绑定",Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts map to Url behind a progress dialog and picks the success branch by which URL was
     * used, so one helper serves both the send-code and register calls; a reply whose code is not
     * "1" shows the server's message instead.
     */
    private void getData(final HashMap<String, String> map , final String Url) {
        MyWindowsManage.showDialog(this);
        new XUtilsRequest(this).PostRequest(Url,map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                Log.d("--","-red-"+request);
                if(null!=result){
                    if (result.getString("code").equals("1")) {
                        if (Url.equals(Constant.sendCode_Url)){
                            // Recording the number only on success is what lets submit confirm the
                            // code went to the number being bound.
                            code_mobile = map.get("mobile");
                            time.start();
                        }else if (Url.equals(Constant.Register_Url)){
                            ToastView.makeTexts(PhoneAlterActivity.this,"绑定成功",Toast.LENGTH_SHORT).show();
                            Preferences.savemobile(map.get("mobile"));
                        }
                        MyWindowsManage.closeDialog();
                    } else {
                        ToastView.makeTexts(PhoneAlterActivity.this, result.getString("message"), Toast.LENGTH_SHORT).show();
                        MyWindowsManage.closeDialog();
                    }
                }
            }
            @Override
            public void onFailure(String request, String ex) {
                MyWindowsManage.closeDialog();
                Log.d("--","-rex-"+request+ex);
                // Calling onFinish directly restores the resend label and makes the button
                // clickable again.
                time.onFinish();
            }
        });
    }

    /**
     * Posts the stored third-party profile (nickname, avatar, login type, open id) with the
     * verified phone as user_name to boundUserInfo.do. Only a reply whose message is the
     * bind-success text continues to resquestData; other messages end silently, while a null body
     * or a network error shows a failure toast.
     */
    private void loadDtaa(final String phone) {
        Log.d("---","--"+Preferences.getNickName());
        Log.d("---","--"+Preferences.getImgHead());
        Log.d("---","--"+Preferences.getType());
        Log.d("---","--"+Preferences.getOpen_id());
        Log.d("---","--"+phone);
        MyWindowsManage.showDialog(this);
        OkHttpUtils.post(bindServer() + "boundUserInfo.do")
                .params("nick_name",Preferences.getNickName())
                .params("head_image",Preferences.getImgHead())
                .params("login_type",Preferences.getType())
                .params("open_id",Preferences.getOpen_id())
                .params("user_name",phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        Log.d("---","-绑定-"+s);
                        MyWindowsManage.closeDialog();
                        if (s!=null) {
                            try {
                                JSONObject jsonObject = new JSONObject(s);
                                String msg = jsonObject.getString("message");
                                if (msg.equals("绑定成功")) {
                                    resquestData(phone);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else {
                            Toast.makeText(PhoneAlterActivity.this,"绑定失败，请稍后重试",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Log.d("--","-e-"+e);
                        MyWindowsManage.closeDialog();
                        Toast.makeText(PhoneAlterActivity.this,"绑定失败，请稍后重试",Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Repeats the third-party login with the stored login type and open id; when the reply message
     * equals the login-success string, the returned user object is copied into preferences and the
     * app moves on to MainActivity.
     */
    private void resquestData(final String phone) {
        HashMap<String,String> map = new HashMap<>();
        map.put("login_type",Preferences.getType());
        map.put("open_id",Preferences.getOpen_id());
        new XUtilsRequest(this).PostRequest(bindServer() + "theLogin.do", map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                Log.d("---","-三方登录-"+result);
                MyWindowsManage.closeDialog();
                if (result!=null){
                    String message = result.getString("message");
                    if (message.equals(getString(R.string.toast_denglu))) {
                        JSONObject data = result.getJSONObject("data");
                        JSONObject info = data.getJSONObject("user");
                        ToastView.makeTexts(PhoneAlterActivity.this, getString(R.string.toast_denglu), 2000).show();
                        MyApplication.getInstance().userID = info.getString("user_name");
                        editor.putString("user_id", info.getString("user_id"));
                        editor.putString("user_name", info.getString("user_name"));
                        // Optional profile fields are stored only when non-empty, so an empty
                        // server value leaves the earlier one in place; getString throws
                        // JSONException for an absent key, which ends the handler before commit.
                        if (info.getString("nick_name") != null && info.getString("nick_name").length() > 0) {
                            editor.putString("nick_name", info.getString("nick_name"));
                            Preferences.saveNickName(info.getString("nick_name"));
                        }
                        if (info.getString("born_time") != null && info.getString("born_time").length() > 0) {
                            editor.putString("born_time", info.getString("born_time"));
                            Preferences.saveDue(info.getString("born_time"));
                        }
                        if (info.getString("head_image") != null && info.getString("head_image").length() > 0) {
                            editor.putString("head_image", info.getString("head_image"));
                            Preferences.saveImgHead(info.getString("head_image"));
                        }
                        if (info.getString("birthday") != null && info.getString("birthday").length() > 0) {
                            editor.putString("birthday", info.getString("birthday"));
                            Preferences.saveBrith(info.getString("birthday"));
                        }
                        if (info.getString("weight") != null && info.getString("weight").length() > 0) {
                            editor.putString("weight", info.getString("weight"));
                            Preferences.saveWeight(info.getString("weight"));
                        }
                        if (info.getString("height") != null && info.getString("height").length() > 0) {
                            editor.putString("height", info.getString("height"));
                            Preferences.saveHeight(info.getString("height"));
                        }
                        if (info.getString("city_name") != null && info.getString("city_name").length() > 0 ) {
                            Preferences.saveCity(info.getString("city_name"));
                        }
                        // Linked-account values are read only when their is_ flag is 1, e.g. is_qq
                        // 0 leaves the stored qq value untouched.
                        if (info.getInt("is_email") == 1) {
                            editor.putString("email", info.getString("email"));
                            Preferences.savaemail(info.getString("email"));
                        }
                        if (info.getInt("is_weixin") == 1) {
                            Preferences.savewechat(info.getString("weixin"));
                        }
                        if (info.getInt("is_qq") == 1) {
                            Preferences.saveqq(info.getString("qq"));
                        }
                        if (info.getInt("is_weibo") == 1) {
                            Preferences.saveweibo(info.getString("weibo"));
                        }
                        // commit writes the staged editor values synchronously, before the next
                        // screen is started.
                        editor.commit();
                        // The mobile saved here is the server's user_name, not the phone typed on
                        // this screen.
                        Preferences.savemobile(info.getString("user_name"));
                        Preferences.saveValue("1");
                        RegisterActivity.keepUser(PhoneAlterActivity.this, info);
                        // MainActivity receives Type "1"; finish takes this screen off the back
                        // stack.
                        startActivity(new Intent(PhoneAlterActivity.this,MainActivity.class).putExtra("Type","1"));
                        finish();
                    }
                    if (message.equals("绑定页面")){
                        Log.d("----","----错误-");
                    }
                }
            }
            @Override
            public void onFailure(String request, String ex) {
                Log.d("---","--三方fair-"+ex);
                MyWindowsManage.closeDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                // A cancelled pick keeps the previous country code, because data is read only on
                // RESULT_OK.
                if (resultCode == RESULT_OK) {
                    String country = data.getStringExtra("countryNumber");
                    alterPhone.setText(country);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // time stays null until the first code request, hence the check; cancelling stops onTick
        // from updating a destroyed view.
        if (time != null) {
            time.cancel();
        }
        super.onDestroy();
    }

    /**
     * Built with 60000 ms and a 1000 ms interval, so the button counts down from about 59 seconds
     * and stays unclickable until onFinish re-enables it.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            alterCodeBtn.setText(getString(R.string.tat_chongxinfasong));
            alterCodeBtn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            alterCodeBtn.setClickable(false);
            alterCodeBtn.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    /**
     * 绑定手机号和三方登录所用的服务器（设置 kids.server_bind）
     */
    private static String bindServer() {
        // The kids.server_bind system property overrides the default base; endpoint names are
        // appended directly, so the value must end with a slash.
        return System.getProperty("kids.server_bind", "http://203.0.113.1:8081/ssm/mt/");
    }

    void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the submit button's window token, so the keyboard closes for whichever field in
        // that window has focus.
        imm.hideSoftInputFromWindow(alterSubmit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
