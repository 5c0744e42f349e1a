/*
 * Lets the user change their nickname and returns the saved name to the caller. The field is
 * prefilled from the "user_nick_name" extra; Save checks that the text is not empty, is at most 20
 * characters and passes FormatUtils.isSpecialStr, and shows a toast and stops at the first check
 * that fails. With a network connection it sends a User holding only the id and new nickname to
 * BravolorCloudManager.updateUser behind a progress dialog. On error code 0 it updates the cached
 * profile in SPUtil and finishes with result code 1000 and the name in the "name" extra.
 */
package zalribex.com.zk.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorCloudManager;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.FormatUtils;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.NetUtils;
import zalribex.com.zk.kids.utils.SPUtil;

/*
 * 修改昵称
 */
public class EditNickNameActivity extends BaseActivity {
    private EditText edittext;
    private String userId;// 用户ID
    private String userNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nickname);
        MyApplication.addActivity(this);
        // The id comes from the launching intent and is sent unchanged in the update request.
        userId = getIntent().getStringExtra("userId");
        userNickName = getIntent().getStringExtra("user_nick_name");
        ((ImageView) findViewById(R.id.back_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        edittext = (EditText) findViewById(R.id.edittext);
        if (!TextUtils.isEmpty(userNickName)) {
            edittext.setText(userNickName);
            // Places the cursor after the prefilled name so typing appends to it.
            edittext.setSelection(userNickName.length());
        }
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.Edit_NickName_Title));
        TextView right_text = (TextView) findViewById(R.id.title_right);
        right_text.setText(getResources().getString(R.string.Save));
        right_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(edittext.getText())) {
                    Toast.makeText(EditNickNameActivity.this, getString(R.string.nick_name_hiht1), Toast.LENGTH_SHORT).show();
                    return;
                }
                // length() counts UTF-16 chars, so a 21-character name is rejected while one of
                // exactly 20 is accepted.
                if (edittext.getText().toString().length() > 20) {
                    Toast.makeText(EditNickNameActivity.this, getString(R.string.nick_name_hiht2), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (FormatUtils.isSpecialStr(edittext.getText().toString())) {
                    Toast.makeText(EditNickNameActivity.this, getString(R.string.nick_name_hiht3), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the id and nickname are set, so the request carries just the changed field.
                final User user = new User();
                user.setUserId(userId);
                user.setNickName(edittext.getText().toString());
                if (NetUtils.isNetwork(EditNickNameActivity.this)) {
                    // The dialog is shown just before the request and closed first in both
                    // onSuccess and onFailure, so no outcome leaves it open.
                    MyWindowsManage.showDialog(EditNickNameActivity.this, getString(R.string.nick_uplupdate));
                    BravolorCloudManager.getInstance().updateUser(user, new RequestResultInterface() {
                        @Override
                        public void onSuccess(RespMsg respMsg) {
                            MyWindowsManage.closeDialog();
                            int res = respMsg.getErrorcode();
                            switch (res) {
                                case 0:

                                    // The name saved and returned is the one parsed from the
                                    // server's response data, not the text in the field.
                                    User userinfo = JSONObject.parseObject(respMsg.getData(), User.class);
                                    // Loads the whole cached profile, replaces only the nickname
                                    // and writes it back, so its other fields are kept.
                                    User saveUser = SPUtil.getObject(EditNickNameActivity.this, "user_personal_info", User.class);
                                    saveUser.setNickName(userinfo.getNickName());
                                    SPUtil.savaObject(EditNickNameActivity.this, "user_personal_info", saveUser);
                                    SPUtil.saveBoolean(EditNickNameActivity.this, "is_personal_data", true);
                                    Intent intent = new Intent();
                                    intent.putExtra("name", userinfo.getNickName());
                                    // The caller receives result code 1000 rather than RESULT_OK
                                    // and has to test for that value.
                                    setResult(1000, intent);
                                    finish();
                                    break;
                                // Error codes other than 0, -1 and -2 are ignored: the dialog
                                // closes, no message is shown and the screen stays open.
                                case -1:
                                    Toast.makeText(EditNickNameActivity.this, getString(R.string.parameter_error), Toast.LENGTH_SHORT).show();
                                    break;
                                case -2:
                                    Toast.makeText(EditNickNameActivity.this, getString(R.string.nick_name_erro), Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            MyWindowsManage.closeDialog();
                            Toast.makeText(EditNickNameActivity.this, getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Without a network the request is never sent; only the toast is shown.
                    Toast.makeText(EditNickNameActivity.this, getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }
}
