/*
 * Email sign-up screen. The register button stays disabled until EditTextWatcher sees a valid
 * email and two non-empty password fields. A click then checks, in order, that the passwords
 * match, that the format is valid and that the agreement box is ticked. After that it calls
 * BravolorCloudManager.registerEmail behind a loading dialog. Server error codes become toasts; on
 * success the returned User is saved and a confirmation dialog leads to email login. The agreement
 * text holds a clickable span that opens a locale-matched HTML file from assets.
 */
package zalribex.com.zk.kids.module.login.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorCloudManager;
import org.xutils.common.util.LogUtil;

import java.io.IOException;
import java.util.Locale;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.activity.LoginEmailActivity;
import zalribex.com.zk.kids.activity.RegisterActivity;
import zalribex.com.zk.kids.activity.WebActivity;
import zalribex.com.zk.kids.dialog.DialogManager;
import zalribex.com.zk.kids.utils.DataValidatorUtil;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.utils.SoftInputUtil;
import zalribex.com.zk.kids.view.ToastView;

import org.greenrobot.eventbus.EventBus;

/**
 * 邮箱注册
 */
public class RegisterEmailActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mIvReturn, mIvPhone;
    private TextView mTvTitle, haved_account;
    private EditText mEdtEmail, mEdtPassword, mEdtPasswordAgain;
    private Button mBtnRegister;
    private CheckBox mCheckBox;
    private TextView mTvAgreement;
    /**
     * Mirrors the agreement checkbox and starts false, so registration is refused until the box is
     * ticked.
     */
    boolean isCheckEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_email);
        initView();
        initData();
    }

    private void initView() {
        mEdtEmail = (EditText) findViewById(R.id.edt_email);
        mEdtPassword = (EditText) findViewById(R.id.edt_password);
        mEdtPasswordAgain = (EditText) findViewById(R.id.edt_password_again);
        mBtnRegister = (Button) findViewById(R.id.btn_register);
        mCheckBox = (CheckBox) findViewById(R.id.check);
        mTvAgreement = (TextView) findViewById(R.id.agreement);
        mIvReturn = (ImageView) findViewById(R.id.back_icon);
        mTvTitle = (TextView) findViewById(R.id.title);
        mIvPhone = (ImageView) findViewById(R.id.iv_phone);
        haved_account = (TextView) findViewById(R.id.haved_account);
        haved_account.setOnClickListener(this);
    }

    private void initData() {
        mTvTitle.setText(R.string.email_register);
        // A highlight color of 0 stops a colored background from flashing when the agreement link
        // is tapped.
        mTvAgreement.setHighlightColor(0);
        // LinkMovementMethod is needed for the ClickableSpan in the agreement text to receive
        // taps.
        mTvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        mTvAgreement.setText(getSpannableStringEmail());
        mBtnRegister.setOnClickListener(this);
        mIvReturn.setOnClickListener(this);
        // Starts disabled; only the text watchers can enable it.
        registerBtnIsClick(false);
        // Each field gets its own watcher holding that field, so afterTextChanged can tell which
        // one changed.
        mEdtEmail.addTextChangedListener(new EditTextWatcher(mEdtEmail));
        mEdtPassword.addTextChangedListener(new EditTextWatcher(mEdtPassword));
        mEdtPasswordAgain.addTextChangedListener(new EditTextWatcher(mEdtPasswordAgain));

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckEmail = isChecked;
            }
        });

        // Swaps the hint on focus; when focus leaves, the confirmation field shows the
        // prompt_password_again hint and the first password field gets back its layout hint.
        mEdtPasswordAgain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    mEdtPasswordAgain.setHint(getResources().getString(R.string.set_pass));//重新设置hint
                } else {
                    mEdtPasswordAgain.setHint(getResources().getString(R.string.prompt_password_again));
                }
            }
        });

        final CharSequence mPasswordHint = mEdtPassword.getHint();
        mEdtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mEdtPassword.setHint(getResources().getString(R.string.set_pass));//重新设置hint
                } else {
                    mEdtPassword.setHint(mPasswordHint);
                }
            }
        });

        mIvPhone.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.haved_account:
                // Posts the plain string "msg" on the default EventBus and then closes this
                // screen.
                EventBus.getDefault().post("msg");
                finish();
                break;
            case R.id.btn_register:
                // Hides the keyboard first so toasts and the loading dialog are not hidden behind
                // it.
                SoftInputUtil.hideSoftInput(mContext);
                String mPassword = mEdtPassword.getText().toString();
                // Only the first failed check shows a toast. For example, "abc123" and "abc124"
                // show the mismatch toast, and isPassword is never called.
                if (!mPassword.equals(mEdtPasswordAgain.getText().toString())) {
                    //密码和密码确认不相同
                    ToastView.makeTexts(mContext, getString(R.string.tat_mimafail), 1).show();
                } else {
                    if (!DataValidatorUtil.isPassword(mPassword)) {
                        //格式不正确
                        ToastView.makeTexts(mContext, getString(R.string.pwd_erro1), 1).show();
                    } else {
                        // Only reached after both password checks pass; the email format is
                        // checked by the watchers that enable the button, not here.
                        if (isCheckEmail) {
                            //同意用户协议
                            MyWindowsManage.showDialog(mContext);

                            // The email is trimmed but the password is sent exactly as typed.
                            BravolorCloudManager.getInstance().registerEmail(mEdtEmail.getText().toString().trim(), mPassword, new RequestResultInterface() {
                                @Override
                                public void onSuccess(RespMsg respMsg) {
                                    // Each branch closes the loading dialog. 0 means success, and
                                    // -1 to -5 each map to their own toast; any other code closes
                                    // the dialog without a message.
                                    int errorcode = respMsg.getErrorcode();
                                    if (errorcode == 0) {
                                        // On success, the response data is parsed into a User and
                                        // saved under "user_personal_info" before the confirmation
                                        // dialog opens.
                                        User user = JSONObject.parseObject(respMsg.getData(), User.class);
                                        SPUtil.savaObject(mContext, "user_personal_info", user);
                                        MyWindowsManage.closeDialog();
                                        showDialog();
                                    } else if (errorcode == -1) {
                                        MyWindowsManage.closeDialog();
                                        Toast.makeText(mContext, getString(R.string.parameter_error), Toast.LENGTH_SHORT).show();
                                    } else if (errorcode == -2) {
                                        MyWindowsManage.closeDialog();
                                        Toast.makeText(mContext, getString(R.string.register_email_registered), Toast.LENGTH_SHORT).show();
                                    } else if (errorcode == -3) {
                                        MyWindowsManage.closeDialog();
                                        Toast.makeText(mContext, getString(R.string.register_email_verficated_sended), Toast.LENGTH_SHORT).show();
                                    } else if (errorcode == -4) {
                                        MyWindowsManage.closeDialog();
                                        Toast.makeText(mContext, getString(R.string.register_fail), Toast.LENGTH_SHORT).show();
                                    } else if (errorcode == -5) {
                                        MyWindowsManage.closeDialog();
                                        Toast.makeText(mContext, getString(R.string.register_account_no_vertifacation), Toast.LENGTH_SHORT).show();
                                    } else {
                                        MyWindowsManage.closeDialog();
                                    }

                                }

                                @Override
                                public void onFailure(String err) {
                                    MyWindowsManage.closeDialog();
                                    Toast.makeText(mContext, getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();

                                }
                            });
                        } else {
                            //未同意用户协议
                            ToastView.makeTexts(mContext, getString(R.string.register_user_agree), 1).show();
                        }

                    }
                }
                break;
            case R.id.iv_phone:
                //跳转到手机号注册
                startActivity(new Intent(mContext, RegisterActivity.class));
                finish();
                break;
            case R.id.back_icon:
                finish();
                break;


        }
    }

    //按钮点击后效果
    private void registerBtnIsClick(boolean isClick) {
        // Enabled state and background always change together so the button's look matches whether
        // it can be tapped.
        if (isClick) {
            mBtnRegister.setEnabled(true);
            mBtnRegister.setBackgroundResource(R.drawable.yuanjiao_btn);
        } else {
            mBtnRegister.setEnabled(false);
            mBtnRegister.setBackgroundResource(R.drawable.app_btn_shape_unclick);
        }
    }

    //协议
    private SpannableString getSpannableStringEmail() {
        String email_head_text = mContext.getString(R.string.Read_and_Agree);
        String email_end_text = mContext.getString(R.string.Agreement);
        // The text is head followed by end. The head range [0, head length) gets the black_80
        // color, and the clickable span covers the rest. For example, a 10-character head and a
        // 5-character end make characters 10 to 15 clickable.
        SpannableString spannableString = new SpannableString(email_head_text + email_end_text);
        spannableString.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.black_80)), 0, email_head_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the clickable part pink and underlined instead of using the default link
                // style.
                ds.setColor(getResources().getColor(R.color.pink));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mContext, WebActivity.class);


                //显示用户协议
                String mCountry = Locale.getDefault().getCountry();
                String mLanguage = Locale.getDefault().getLanguage();
                // The folder name is built from the locale, so language "zh" with country "CN"
                // gives "html/zh_CN".
                String mAgreementText = "html/" + mLanguage + "_" + mCountry;
                try {
                    String[] answers_list = getAssets().list(mAgreementText);
                    // If the locale folder lists no entries, the English US agreement is used
                    // instead.
                    if (answers_list.length == 0) {
                        mAgreementText = "html/en_US/user_agreement.html";
                    } else {
                        mAgreementText = mAgreementText + "/user_agreement.html";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtil.i("=========country=" + mCountry + " language=" + mLanguage);
                intent.putExtra("web_url", "file:///android_asset/"+mAgreementText );
                intent.putExtra("web_title", getString(R.string.Privacy_and_service_agreement));
                startActivity(intent);
            }
        }, email_head_text.length(), email_head_text.length() + email_end_text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Only afterTextChanged does any work, and it re-checks the full form after every edit to any
     * of the three fields.
     */
    class EditTextWatcher implements TextWatcher {
        private EditText mEditText;

        public EditTextWatcher(EditText pEditText) {
            mEditText = pEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                if (R.id.edt_email == mEditText.getId()) {
                    if (DataValidatorUtil.isEmail(s.toString())
                            && mEdtPassword.getText().toString().length() > 0
                            && mEdtPasswordAgain.getText().toString().length() > 0) {
                        registerBtnIsClick(true);
                    } else {
                        registerBtnIsClick(false);

                    }
                } else if (R.id.edt_password == mEditText.getId()) {
                    if (DataValidatorUtil.isEmail(mEdtEmail.getText().toString())
                            && s.toString().length() > 0
                            && mEdtPasswordAgain.getText().toString().length() > 0) {
                        registerBtnIsClick(true);
                    } else {
                        registerBtnIsClick(false);

                    }
                } else if (R.id.edt_password_again == mEditText.getId()) {
                    if (DataValidatorUtil.isEmail(mEdtEmail.getText().toString())
                            && s.toString().length() > 0
                            && mEdtPassword.getText().toString().length() > 0) {

                        registerBtnIsClick(true);
                    } else {
                        registerBtnIsClick(false);

                    }
                }
            } else {
                registerBtnIsClick(false);

            }
        }
    }


    /**
     * Success dialog: the confirm button opens LoginEmailActivity and finishes this screen, and
     * the left-button callback does nothing.
     */
    private void showDialog() {
        final DialogManager dialogManager = new DialogManager(mContext, getString(R.string.register_email_success_title), getString(R.string.register_email_success), getString(R.string.app_device_dialog_ensure));
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View v, DialogInterface dialog, int flags) {
                Intent intent = new Intent(mContext, LoginEmailActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void dialogBtnLeftListener(View v, DialogInterface dialog, int flags) {

            }
        });
        dialogManager.setVerticalScreen(true);
        dialogManager.setClickOutIsCancle(true);
        dialogManager.showDialog();

    }

}
