/*
 * Registers a phone account on the older server in two requests. The send-code request texts a
 * four-digit code and starts a 60-second resend countdown. The register request checks the form
 * locally and, on success, stores the new user and opens the home screen. Both requests go through
 * getData, which tells the answers apart by the URL it was given. The number sent with the code is
 * kept in phonenum and reused for registration, so a code must be requested first, and edits to
 * the number field made afterwards do not change what is registered.
 */
package zalribex.com.zk.kids.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.entity.User;

import java.security.SecureRandom;
import java.util.HashMap;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.ToastView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener
{
	private Context context = this;
	private TextView register, have_account, country_num, agreement, btn_code;
	private CheckBox check;
	private EditText email, password, password2, code;
	/**
	 * Holds the last code sent; each press on btn_code replaces it, and registration compares the
	 * typed code with it as text.
	 */
	private int code_num = -75321;
	private SharedPreferences.Editor edit;
	/**
	 * Set only when a code is requested, already carrying the dial code for non-+86 numbers.
	 */
	private String phonenum;
	/**
	 * A new timer is made on each code request but is started only when the server accepts the
	 * send.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		edit = getSharedPreferences("mt", MODE_PRIVATE).edit();
		InitView();

	}

	private void InitView()
	{
		ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
		back_icon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RegisterActivity.this.finish();

			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.Register));

		check = (CheckBox) findViewById(R.id.check);
		agreement = (TextView) findViewById(R.id.agreement);
		country_num = (TextView) findViewById(R.id.country_num);
		country_num.setOnClickListener(this);
		check.setText(getResources().getString(R.string.Read_and_Agree));
		// The agreement text is underlined so it reads as a link to PServiceActivity.
		agreement.setText(Html.fromHtml("<u>" + getResources().getString(R.string.Agreement) + "</u>"));
		register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(this);
		have_account = (TextView) findViewById(R.id.haved_account);
		email = (EditText) findViewById(R.id.email);
		code = (EditText) findViewById(R.id.code);
		password = (EditText) findViewById(R.id.password);
		password2 = (EditText) findViewById(R.id.password2);
		btn_code = (TextView) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		agreement.setOnClickListener(this);
		have_account.setOnClickListener(this);
		// The hint switches to the password rule while the field has focus and back to the plain
		// prompt when it loses focus.
		password.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					Log.d("---","--获取了焦点密码--");
					password.setHint(getResources().getString(R.string.set_pass));
				} else
				{
					Log.d("---","--失去了焦点密码--");
					password.setHint(getResources().getString(R.string.prompt_password));
				}
			}
		});
		password2.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					password2.setHint(getResources().getString(R.string.set_pass));
				} else
				{
					password2.setHint(getResources().getString(R.string.prompt_password_again));
				}
			}
		});

	}

	@Override
	public void onClick(View view)
	{
		// A fresh map per click; each case fills only the keys its request needs.
		HashMap<String, String> map = new HashMap<>();
		switch (view.getId())
		{
			case R.id.register:
				// The checks stop at the first failure, in this order: agreement ticked, code
				// requested, length, both entries equal, character set, not letters only, code
				// match.
				if (check.isChecked() == false)
				{
					Toast.makeText(context, getString(R.string.tat_qingyuedu), Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(phonenum))
				{
					Toast.makeText(context, getString(R.string.tat_huoquyanzheng), Toast.LENGTH_SHORT).show();
				} else if (password.getText().toString().length() < 6)
				{
					Toast.makeText(context, getString(R.string.tat_mimaset), Toast.LENGTH_SHORT).show();
				} else if (!password.getText().toString().equals(password2.getText().toString()))
				{
					Toast.makeText(context, getString(R.string.tat_mimafail), Toast.LENGTH_SHORT).show();
				} else if (!password.getText().toString().matches("^[0-9a-zA-Z]{6,12}$"))
				{
					Toast.makeText(context, "密码设置错误，请重新输入", Toast.LENGTH_SHORT).show();
				} else if (password.getText().toString().matches("[a-zA-Z]+"))
				{
					Toast.makeText(context, "密码设置错误，不能为纯字母", Toast.LENGTH_SHORT).show();
				}
				// 验证码
				else if (!code.getText().toString().equals("" + code_num))
				{
					Toast.makeText(context, "验证码输入错误", Toast.LENGTH_SHORT).show();
				}  else
				{
					map.put("user_name", phonenum);
					map.put("pass_word", password.getText().toString());
					// The register request always sends "1" as the registration id.
					map.put("registration_id", "1");
					getData(Constant.Register_Url, map);
				}
				break;
			case R.id.haved_account:
				if (getSharedPreferences("mt", MODE_PRIVATE).getString("rember_mobile", "")!= null)
				{
					Log.d("--","-mt--"+getSharedPreferences("mt", MODE_PRIVATE).getString("rember_mobile", ""));
					EventBus.getDefault().post(getSharedPreferences("user", MODE_PRIVATE).getString("rember_mobile", ""));
					finish();
				}
				break;
			case R.id.btn_code:
				// The number is captured here, at send time, and the register case reuses this
				// captured value.
				phonenum = email.getText().toString();
				if (!TextUtils.isEmpty(phonenum))
				{
					String country = country_num.getText().toString();
					String tp = "register";
					if (!"+86".equals(country))
					{
						// Non-Chinese numbers use a different send type and carry their dial code,
						// the same form phone login sends.
						tp = "register-foreign";
						phonenum = country + phonenum;
					}
					time = new TimeCount(60000, 1000);
					// 四位验证码：1000 到 9999
					code_num = 1000 + new SecureRandom().nextInt(9000);
					map.put("mobile", phonenum);
					map.put("content", code_num + "");
					map.put("type", tp);
					getData(Constant.sendCode_Url, map);
				} else
				{
					ToastView.makeTexts(this, getString(R.string.toast_shouji), Toast.LENGTH_SHORT).show();
					email.requestFocus();
				}
				break;
			case R.id.country_num:
				Intent intent = new Intent(this, CountryPhoneListActivity.class);
				startActivityForResult(intent, 99);
				break;
			case R.id.agreement:
				startActivity(new Intent(this,PServiceActivity.class));
				break;
		}
	}

	/**
	 * Shared by both requests: it opens the wait dialog, posts the map and branches on url when
	 * the answer comes back.
	 */
	private void getData(final String url, HashMap<String, String> map)
	{
		MyWindowsManage.showDialog(context);
		XUtilsRequest xUtilsRequest = new XUtilsRequest(this);
		xUtilsRequest.PostRequest(url, map, new XUtilsRequest.RequestResult()
		{
			@Override
			public void onSuccess(String request, JSONObject object) throws JSONException
			{
				if (object != null)
				{
					// getString throws JSONException when "code" is absent; only "1" counts as
					// success.
					String code = object.getString("code");
					if (code.equals("1"))
					{
						if (url.equals(Constant.sendCode_Url))
						{
							// The countdown starts only after the server accepts the send, so a
							// rejected send leaves the button usable.
							time.start();
						} else if (url.equals(Constant.Register_Url))
						{
							ToastView.makeTexts(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							SharedPreferences.Editor editor_setting = getSharedPreferences("mt",
									Context.MODE_PRIVATE).edit();
							SharedPreferences.Editor editor = getSharedPreferences("user",
									Context.MODE_PRIVATE).edit();
							// The user object sits under data.user; each getString below throws if
							// its key is missing, which stops the writes before commit.
							JSONObject data = object.getJSONObject("data");
							JSONObject userInfo = data.getJSONObject("user");
							String phone = userInfo.getString("user_name");
							MyApplication.getInstance().userID = phone;
							editor.putString("user_id", userInfo.getString("user_id"));
							editor.putString("user_name", userInfo.getString("user_name"));
							editor.putString("nick_name", userInfo.getString("nick_name"));
							editor.putString("registration_id", userInfo.getString("registration_id"));
							editor.putString("born_time", userInfo.getString("born_time"));
							editor.putString("head_image", userInfo.getString("head_image"));
							editor.putString("birthday", userInfo.getString("birthday"));
							editor.putString("weight", userInfo.getString("weight"));
							editor.putString("height", userInfo.getString("height"));
							// Marks the user as logged in for screens that read Preferences, the
							// same value phone and e-mail login save.
							Preferences.saveValue("1");
							// keepUser runs before commit, so the "user_personal_info" copy is
							// saved even though the "user" editor has not been written yet.
							keepUser(RegisterActivity.this, userInfo);
							editor.commit();
							editor_setting.putString("last_phone", userInfo.getString("user_name"));
							editor_setting.commit();

							startActivity(new Intent(RegisterActivity.this, MainActivity.class));
							RegisterActivity.this.finish();
						}
						MyWindowsManage.closeDialog();
					} else
					{
						ToastView.makeTexts(RegisterActivity.this, object.getString("message"),
								Toast.LENGTH_SHORT).show();
						MyWindowsManage.closeDialog();
					}
				}
			}

			@Override
			public void onFailure(String request, String ex)
			{
				MyWindowsManage.closeDialog();
				// onFinish is called directly to restore the resend label and make the button
				// clickable again.
				time.onFinish();
			}
		});
	}

	/**
	 * Counts down the resend wait, keeping btn_code unclickable and showing the seconds left.
	 */
	class TimeCount extends CountDownTimer
	{
		public TimeCount(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			btn_code.setText(getString(R.string.tat_chongxinfasong));
			btn_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			btn_code.setClickable(false);
			// Integer division drops the fraction: 59400 ms left shows "59秒".
			btn_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 99)
		// 从区号选择界面返回的国家区号，设置当前view显示该区号
		{
			if (data != null)
			{
				country_num.setText(data.getStringExtra("countryNumber"));
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling stops ticks from updating btn_code after the screen is gone; time is null
		// when no code was ever requested.
		if (time != null)
		{
			time.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Keeps a user signed in on the older server also as the "user_personal_info" User that the
	 * home screen and its menus read.
	 */
	static void keepUser(Context context, JSONObject userInfo) throws JSONException
	{
		// user_id and user_name are required and throw if missing, while nick_name and born_time
		// use optString and become "" when absent.
		User user = new User();
		user.setUserId(userInfo.getString("user_id"));
		user.setPhone(userInfo.getString("user_name"));
		user.setNickName(userInfo.optString("nick_name"));
		user.setBornTime(userInfo.optString("born_time"));
		SPUtil.savaObject(context, "user_personal_info", user);
	}
}
