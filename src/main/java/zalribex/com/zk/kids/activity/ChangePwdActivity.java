/*
 * Lets a signed-in user change their password. The screen has fields for the old password, the new
 * password and a repeat of the new one. Tapping the title bar's right text checks the new password
 * on the device, then posts the stored user name and id with the old and new passwords to a server
 * endpoint. A modal dialog stays up until the reply arrives. A reply code of "1" closes the
 * screen; any other code shows a toast and leaves it open.
 */
package zalribex.com.zk.kids.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity {

    /**
     * Holds the activity itself, so that the anonymous listeners and callbacks below can pass it
     * to dialogs and toasts, where `this` would be the listener.
     */
    private Context context = this;
    /**
     * All three stay null until InitView looks them up; the explicit null on old_pass does nothing
     * beyond the default.
     */
    private EditText password, password2, old_pass = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);

        // Must run after setContentView, since every findViewById in InitView searches that
        // layout.
        InitView();
    }

    private void InitView() {

        ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.Setting_pwd));

        TextView title_right = (TextView) findViewById(R.id.title_right);
        title_right.setText(getResources().getString(R.string.OK));

        old_pass = (EditText) findViewById(R.id.old_pass);
        password = (EditText) findViewById(R.id.password);
        password2 = (EditText) findViewById(R.id.password2);

        // Each new-password field shows one hint while focused and its own label hint otherwise.
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    password.setHint(getString(R.string.set_pass));
                }else{
                    password.setHint(getString(R.string.New_password));
                }
            }
        });

        password2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    password2.setHint(getString(R.string.set_pass));
                }else{
                    password2.setHint(getString(R.string.New_password_Again));
                }
            }
        });

        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order and stop at the first failure, each with its own
                // message. For example, "abc12" fails this length test, and "abc123" against
                // "abc124" fails the equality test.
                if (password.getText().toString().length()>=6){
                    if (password.getText().toString().equals(password2.getText().toString())){
                        // The test above only enforces the minimum length. This pattern adds the
                        // maximum and the character set, so "abcdef1234567" (13 characters) is
                        // rejected here.
                        if (password.getText().toString().matches("^[0-9a-zA-Z]{6,12}$")) {
                            //仅数字和字母，长度为6-12位，字母区分大小写
                            if (password.getText().toString().matches("[a-zA-Z]+")) {
                                // Reached by a new password that matched the pattern but has no
                                // digit, such as "abcdefg". All-digit passwords such as "123456"
                                // go on to the request.
                                Toast.makeText(context, "密码设置错误，不能为纯字母", Toast.LENGTH_SHORT).show();

                            } else {
                                HashMap<String, String> map = new HashMap<>();
                                // Name and id are read from the "user" preferences; a missing key
                                // is sent as an empty string.
                                map.put("user_name", getSharedPreferences("user", MODE_PRIVATE).getString("user_name", ""));
                                map.put("user_id", getSharedPreferences("user", MODE_PRIVATE).getString("user_id", ""));
                                map.put("pass_word", old_pass.getText().toString());
                                map.put("new_pass_word",password.getText().toString());

                                // The old password is not checked on the device; the server's
                                // reply code decides whether it matched.
                                getData(Constant.updatePassWord,map);
                            }

                        } else {
                            Toast.makeText(context,"密码设置错误，请重新输入", Toast.LENGTH_SHORT).show();
                        }

                    }else{
                        ToastView.makeTexts(ChangePwdActivity.this,getString(R.string.tat_mimafail),Toast.LENGTH_SHORT).show();
                    }

                }else{
                    ToastView.makeTexts(ChangePwdActivity.this,getString(R.string.tat_mimazuishao),Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
    private void getData(String Url, HashMap<String, String> map ) {
        // Every path through both callbacks below calls closeDialog, so the dialog opened here
        // does not stay on screen.
        MyWindowsManage.showDialog(context);
        new XUtilsRequest(this).PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {

                // A null result only closes the dialog.
                if (result!=null){
                    // Only the string "1" counts as success. Any other value, such as "0", shows a
                    // toast and keeps the fields so the user can retry.
                    if (result.getString("code").equals("1")){
                        MyWindowsManage.closeDialog();
                        ToastView.makeTexts(context,getString(R.string.tat_mimasucess),Toast.LENGTH_SHORT).show();
                        // The toast is shown first, and toasts stay visible after the activity
                        // finishes.
                        ChangePwdActivity.this.finish();
                    }else{
                        ToastView.makeTexts(context,getString(R.string.tat_yuanmima),Toast.LENGTH_SHORT).show();
                        MyWindowsManage.closeDialog();
                    }

                }else{
                    MyWindowsManage.closeDialog();
                }
            }

            @Override
            public void onFailure(String request, String ex) {
                // A request failure closes the dialog without any message, and the typed input
                // stays in place.
                MyWindowsManage.closeDialog();
            }
        });
    }

}
