/*
 * Profile setup screen for nickname, birthday, due date, pre-pregnancy weight, height and avatar.
 * Picker dialogs report back through getChooseData, which sends a User holding only the id and one
 * changed field to updateUser; on success the server's value is written into the User cached under
 * "user_personal_info" and the row label is refreshed. The avatar goes through showPhotoSelect,
 * then gallery or camera, then system crop into Constant.ICON, and updateUserImage uploads it.
 * Labels start at the bind_set placeholder, which checkSetting compares against to show the
 * complete button. Outside the "zh" language, weight and height are shown in lbs and inches but
 * stored in kg and cm.
 */
package zalribex.com.zk.kids.module.person.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorCloudManager;
import com.bravolor.sdk.manager.BravolorOssManager;
import com.bravolor.sdk.util.NumberUtil;

import java.io.File;
import java.util.Locale;

import me.iwf.photopicker.utils.FileUtils;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.activity.EditNickNameActivity;
import zalribex.com.zk.kids.dialog.BirthdayDialog;
import zalribex.com.zk.kids.dialog.HeightWeightDialog;
import zalribex.com.zk.kids.interfaces.OnChooseListener;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.permission.PermissionManager;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MetricInchUnitUtil;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.NetUtils;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.utils.TimeUtil;
import zalribex.com.zk.kids.utils.Utils;
import zalribex.com.zk.kids.view.CircleImageView;
import zalribex.com.zk.kids.view.GlideCircleTransform;

/**
 * 描述：完善个人信息
 */
public class PerfectPersonInfoActivity extends BaseActivity implements
		OnChooseListener {
	// 昵称
	private RelativeLayout mLlNickName;
	// 出生日期
	private RelativeLayout mLlBirth;
	// 预产时间
	private RelativeLayout mLlDueDate;
	// 孕前体重
	private RelativeLayout mLlWeight;
	// 身高
	private RelativeLayout mLlHeight;
	// 头像
	private CircleImageView mIvHead;
	// 昵称
	private TextView mTvNickName;
	// 生日
	private TextView mTvBirth;
	// 预产期
	private TextView mTvDueData;
	// 身高
	private TextView mTvHeight;
	// 体重
	private TextView mTvWeight;
	// 完成
	private TextView mTvComplete;

	// 是否设置生日
	private boolean isBirth;
	// 是否已设置头像
	private boolean isSettingHead;

	/**
	 * Profile loaded from preferences under "user_personal_info"; only its user id and nickname
	 * are read here, to address each update and to prefill the nickname editor. It is reloaded
	 * after a nickname edit returns.
	 */
	private User users;

	/**
	 * Preference key under which the avatar URL is saved, only once Glide has actually loaded that
	 * URL into mIvHead.
	 */
	private static final String sINFO_IMAGE_LOAD= "info_image_load";
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_perfect_person_info);
		// Views must be bound before iniData, because iniData writes their labels and attaches
		// their listeners.
		initView();
		iniData();
	}

	private void initView() {
		mLlNickName = (RelativeLayout) findViewById(R.id.ll_nick_name);
		mLlBirth = (RelativeLayout) findViewById(R.id.ll_birth);
		mLlDueDate = (RelativeLayout) findViewById(R.id.ll_due_data);
		mLlWeight = (RelativeLayout) findViewById(R.id.ll_pregnancy);
		mLlHeight = (RelativeLayout) findViewById(R.id.ll_height);
		mIvHead = (CircleImageView) findViewById(R.id.iv_head);
		mTvNickName = (TextView) findViewById(R.id.tv_nick_name);
		mTvBirth = (TextView) findViewById(R.id.birth);
		mTvDueData = (TextView) findViewById(R.id.childbirth);
		mTvWeight = (TextView) findViewById(R.id.weight);
		mTvHeight = (TextView) findViewById(R.id.height);
		mTvComplete = (TextView) findViewById(R.id.tv_complete);
	}

	private void iniData() {
		// Every later users.getUserId() call depends on this cached profile being present when the
		// screen opens.
		users = SPUtil
				.getObject(mContext, "user_personal_info", User.class);
		// Every label starts at the placeholder even when the cached profile has values, so the
		// checkSetting call below sees five placeholders with isSettingHead false and hides the
		// complete button.
		mTvNickName.setText(getString(R.string.bind_set));
		mTvBirth.setText(getString(R.string.bind_set));
		mTvDueData.setText(getString(R.string.bind_set));
		mTvHeight.setText(getString(R.string.bind_set));
		mTvWeight.setText(getString(R.string.bind_set));
		checkSetting();
		setOnClickListerner();
	}

	private void setOnClickListerner() {
		mIvHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "avatar" tag is what lets the gallery and camera rows start their requests;
				// any other tag only dismisses the dialog.
				PerfectPersonInfoActivity.this
						.showPhotoSelect("avatar");
			}
		});
		// 完成
		mTvComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing leaves for MainActivity through the same call the back key uses.
				readyGoThenKillAllActivity(MainActivity.class);
			}
		});
		// 昵称
		mLlNickName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, EditNickNameActivity.class);
				// Request code 10086 is matched in onActivityResult, which reads the "name" extra
				// back into the nickname label.
				intent.putExtra("userId", users.getUserId());
				intent.putExtra("user_nick_name", users.getNickName());
				startActivityForResult(intent, 10086);
			}
		});
		mLlBirth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BirthdayDialog birthdayDialog = new BirthdayDialog(mContext,
						R.style.dialog_style);
				birthdayDialog.show();
				// A placeholder label means no birthday yet, so the dialog opens at 01/01/1990;
				// otherwise it opens at the shown date. Type 1 makes the chosen date come back as
				// dataType 1 in getChooseData.
				if (getString(R.string.bind_set).equals(
						mTvBirth.getText().toString())) {
					birthdayDialog.setOnBirthdayListener(
							getString(R.string.Date_of_birth), 1,
							PerfectPersonInfoActivity.this, "01/01/1990");
				} else {
					birthdayDialog
							.setOnBirthdayListener(
									getString(R.string.Date_of_birth), 1,
									PerfectPersonInfoActivity.this,
									mTvBirth.getText().toString());

				}

			}
		});
		// 预产期
		mLlDueDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isBirth = false;
				BirthdayDialog birthdayDialog = new BirthdayDialog(mContext,
						R.style.dialog_style);
				birthdayDialog.show();
				// Type 2 routes the result to the due-date case; with no date set yet the dialog
				// starts at TimeUtil.getTime().
				if (getString(R.string.bind_set).equals(
						mTvDueData.getText().toString())) {
					birthdayDialog.setOnBirthdayListener(
							getString(R.string.Expected_date_of_childbirth), 2,
							PerfectPersonInfoActivity.this, TimeUtil.getTime());
				} else {
					birthdayDialog.setOnBirthdayListener(
							getString(R.string.Expected_date_of_childbirth), 2,
							PerfectPersonInfoActivity.this, mTvDueData
									.getText().toString());
				}

			}
		});
		// 孕前体重
		mLlWeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HeightWeightDialog heightWeightDialog = new HeightWeightDialog(
						mContext, R.style.dialog_style);
				heightWeightDialog.show();
				// With no weight set, the default is 50kg, or outside "zh" the same 50 kg
				// converted by kgToLib and rounded to whole pounds with an lbs suffix, the format
				// getChooseData parses for type 3.
				if (getString(R.string.bind_set).equals(
						mTvWeight.getText().toString())) {
					if ("zh".equals(getLanguage())) {
						heightWeightDialog.setOnBirthdayListener(
								getString(R.string.Prepregnancy_weight), 3,
								PerfectPersonInfoActivity.this, "50kg");
					} else {
						heightWeightDialog.setOnBirthdayListener(
								getString(R.string.Prepregnancy_weight), 3,
								PerfectPersonInfoActivity.this,
								Math.round(MetricInchUnitUtil.kgToLib(50)) + "lbs");
					}
				} else {
					heightWeightDialog.setOnBirthdayListener(
							getString(R.string.Prepregnancy_weight), 3,
							PerfectPersonInfoActivity.this, mTvWeight.getText()
									.toString());
				}

			}
		});
		// 身高
		mLlHeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HeightWeightDialog heightWeightDialog = new HeightWeightDialog(
						mContext, R.style.dialog_style);
				heightWeightDialog.show();
				// Height defaults are 160cm for "zh" and 63in elsewhere; the unit suffix must
				// match what getChooseData strips for type 4.
				if (getString(R.string.bind_set).equals(
						mTvHeight.getText().toString())) {
					if ("zh".equals(getLanguage())) {
						heightWeightDialog.setOnBirthdayListener(
								getString(R.string.Pregnancy_height), 4,
								PerfectPersonInfoActivity.this, "160cm");
					} else {
						heightWeightDialog.setOnBirthdayListener(
								getString(R.string.Pregnancy_height), 4,
								PerfectPersonInfoActivity.this, "63in");
					}
				} else {
					heightWeightDialog.setOnBirthdayListener(
							getString(R.string.Pregnancy_height), 4,
							PerfectPersonInfoActivity.this, mTvHeight
									.getText().toString());
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	                                Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		// 如果是直接从相册获取
		case 201:
		case 202:
		case 203:
			// Request codes 201, 202 and 203 all expect the chosen image's Uri in the result; a
			// result without data, as on cancel, is ignored.
			if (intent != null && intent.getData() != null) {
				startPhotoZoom(intent.getData());
			}
			break;
		// 如果是调用相机拍照时
		case 204: {
			// The camera wrote its photo to Constant.ICON through EXTRA_OUTPUT, so the result
			// intent is not read; the file is checked instead, and the camera row deletes any old
			// copy first so a missing file means no new photo.
			if (Utils.hasSdcard()) {
				// 用户头像，Constant.ICON是头像文件路径
				File picture = new File(Constant.ICON);
				if (!picture.exists()) {
					return;
				}
				Uri uri;

				if (Build.VERSION.SDK_INT >= 24) {
					uri = FileProvider.getUriForFile(mContext
									.getApplicationContext(),
							"zalribex.com.zk.kids.fileprovider", picture);
				} else {
					uri = Uri.fromFile(picture);
				}

				startPhotoZoom(uri);

			} else {
				Toast.makeText(mContext, getString(R.string.no_storage),
						Toast.LENGTH_LONG).show();
			}

			break;
		}
		// Nickname result: the label takes the new name, the profile is flagged as having personal
		// data, and users is reloaded from preferences so later updates start from the stored
		// copy.
		case 10086: {
			if (intent != null) {
				String name = intent.getStringExtra("name");
				mTvNickName.setText(name);
				SPUtil.saveBoolean(mContext, "is_personal_data", true);
				users = SPUtil.getObject(mContext,
						"user_personal_info", User.class);
				checkSetting();
			}
			break;
		}
		// 裁剪完成后上传头像
		case 2: {
			// The crop screen wrote its 320x320 JPEG to Constant.ICON, so only RESULT_OK is
			// checked before uploading that file.
			if (resultCode == RESULT_OK) {
				updateUserImage();
			}
			break;
		}

		}
	}

	@Override
	public void getChooseData(int dataType, String data, int setType) {
		// dataType is the type code given to the dialog: 1 birthday, 2 due date, 3 weight, 4
		// height. Each case sends a User holding only the id and that field, and passes the same
		// code to updateUser so its success handler knows which field and label to update.
		switch (dataType) {
		case 1:// 生日
		{
			User user = new User();
			user.setUserId(users.getUserId());
			user.setBirthday(data);
			updateUser(user, 1);
			break;
		}
		// bornTime
		case 2:// 预产期
		{
			User user = new User();
			user.setUserId(users.getUserId());
			user.setBornTime(data);
			updateUser(user, 2);
			break;
		}
		// 孕前体重
		case 3: {
			// Values picked under the "zh" language already carry a kg suffix and are sent as they
			// are.
			if ("zh".equals(getLanguage())) {
				User user = new User();
				user.setUserId(users.getUserId());
				user.setWeight(data);
				updateUser(user, 3);
			} else {
				User user = new User();
				user.setUserId(users.getUserId());
				// The picked text must contain "lbs": for "110lbs", indexOf gives 3, the number
				// 110 is converted with libTokg, formatted by decimalPointStr with 2, and sent
				// with a kg suffix so the server always holds kilograms.
				int lib = data.indexOf("lbs");
				String substring = data.substring(0, lib);

				user.setWeight(NumberUtil.decimalPointStr(
						MetricInchUnitUtil.libTokg(Double.parseDouble(substring)), 2)+"kg");
				updateUser(user, 3);
			}

			break;
		}
		// 身高
		case 4: {
			if ("zh".equals(getLanguage())) {
				User user = new User();
				user.setUserId(users.getUserId());
				user.setHeight(data);
				updateUser(user, 4);
			} else {
				User user = new User();
				user.setUserId(users.getUserId());
				// Height works the same way: "63in" gives index 2 and the number 63, which inToCm
				// converts and the request sends with a cm suffix.
				int index = data.indexOf("in");
				String substring = data.substring(0, index);
				double doubleIn = Double.parseDouble(substring);
				user.setHeight(NumberUtil.decimalPointStr(MetricInchUnitUtil.inToCm(doubleIn), 2)+"cm");
				updateUser(user, 4);
			}
			break;
		}

		}
	}

	/**
	 * Android 系统剪切图片
	 * 
	 * @param uri 如果是调用相机，则为Uri类型的路径；
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		if (Build.VERSION.SDK_INT >= 24) {
			// The source may be a FileProvider content Uri on API 24 and later, so the crop app is
			// granted read access to it.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		intent.setDataAndType(uri, "image/*");
		// crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		// 裁剪框比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		// Besides returning data, the crop is asked to write its output to Constant.ICON, the file
		// updateUserImage uploads after request code 2 returns.
		intent.putExtra("return-data", true);

		File file = new File(Constant.ICON);
		// File.mkdir creates only the last level of the path, and its result is not checked.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdir();
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));

		// outputFormat is passed as the enum's name, "JPEG".
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		// Request code 2 is handled in onActivityResult, which uploads only on RESULT_OK.
		startActivityForResult(intent, 2);
	}

	/***
	 * 图片选择选择方式对话框
	 * 
	 * @param message
	 */
	@SuppressWarnings("deprecation")
	public void showPhotoSelect(final String message) {

		// The sheet is assembled in code: a vertical layout holding camera, gallery and cancel
		// text rows, pinned to the bottom of the screen.
		final AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
				R.style.quick_option_dialog);
		LinearLayout lila = new LinearLayout(mContext);
		lila.setOrientation(LinearLayout.VERTICAL);
		lila.setPadding(5, 5, 5, 5);

		// 从本地SD卡选择照片
		TextView tvSdcard = new TextView(mContext);
		tvSdcard.setPadding(10, 15, 10, 15);
		tvSdcard.setText(getResources().getString(R.string.From_SDcard));
		tvSdcard.setClickable(true);
		tvSdcard.setGravity(Gravity.CENTER);
		tvSdcard.setBackgroundResource(R.drawable.blue_bg);
		tvSdcard.setTextSize(20);
		tvSdcard.setTextColor(getResources().getColor(R.color.pink));

		TextView tvCamera = new TextView(mContext);
		tvCamera.setPadding(10, 15, 10, 15);
		tvCamera.setText(getResources().getString(R.string.From_Camera));
		tvCamera.setClickable(true);
		tvCamera.setGravity(Gravity.CENTER);
		tvCamera.setBackgroundResource(R.drawable.blue_bg);
		tvCamera.setTextSize(20);
		tvCamera.setTextColor(getResources().getColor(R.color.pink));

		TextView tvCancel = new TextView(mContext);
		tvCancel.setPadding(10, 15, 10, 15);
		tvCancel.setText(getResources().getString(R.string.Cancel));
		tvCancel.setClickable(true);
		tvCancel.setGravity(Gravity.CENTER);
		tvCancel.setBackgroundResource(R.drawable.blue_bg);
		tvCancel.setTextSize(20);
		tvCancel.setTextColor(getResources().getColor(R.color.grey));

		lila.addView(tvCamera);
		lila.addView(tvSdcard);
		lila.addView(tvCancel);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layout.weight = 1;
		tvSdcard.setLayoutParams(layout);
		tvCamera.setLayoutParams(layout);

		builder.create();
		// setContentView is called after show() and replaces the dialog's default content with the
		// custom layout.
		final AlertDialog alert = builder.show();
		alert.setContentView(lila);

		// 获取对话框窗口
		Window window = alert.getWindow();
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
		// Width comes from MyWindowsManage.getWidth, so the sheet spans the width that call
		// reports.
		p.width = (MyWindowsManage.getWidth(mContext)); // 宽度设置
		window.setAttributes(p); // 设置生效

		// 从SD卡取
		tvSdcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 创建文件
				FileUtils.makeRootDirectory(Constant.MYPATH);
				FileUtils.makeRootDirectory(Constant.CACH_PHONE_MIDIR);

				// ACTION_PICK on the external images collection opens a gallery picker; its result
				// comes back as request code 201 with the image Uri in getData.
				Intent intent = new Intent(Intent.ACTION_PICK, null);

				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");

				// 更换头像
				if ("avatar".equals(message)) {
					// 从本地相册获取图片 requestCode等于201
					startActivityForResult(intent, 201);
				}
				alert.dismiss();
			}
		});

		// 调用相机拍照
		tvCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without camera permission the request is made and the tap ends here; the user
				// must tap the camera row again after granting.
				if (!PermissionManager
						.hasCameraPermissions(mContext)) {
					PermissionManager
							.requestCameraPermissions(mContext);
					return;
				}
				// 创建文件
				FileUtils.makeRootDirectory(Constant.MYPATH);
				FileUtils.makeRootDirectory(Constant.CACH_PHONE_MIDIR);
				File picture = new File(Constant.ICON);
				// Deleting the old file first makes the existence check for request code 204 mean
				// that a new photo was taken.
				if (picture.exists()) {
					picture.delete();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// 传入头像
				Uri uri;
				// 对目标应用临时授权该Uri所代表的文件
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(
							mContext.getApplicationContext(),
							"zalribex.com.zk.kids.fileprovider", picture);
				} else {
					uri = Uri.fromFile(picture);
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				// 更换头像
				if ("avatar".equals(message)) {
					// 如果要返回图片数据requestCode等于204
					startActivityForResult(intent, 204);
				}
				// The dialog is dismissed whether or not a request was started.
				alert.dismiss();
			}
		});
		// 取消
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
	}

	/**
	 * 上传图片
	 */
	private void updateUserImage() {
		// Upload runs on a new thread and its UI changes go through runOnUiThread; the wait dialog
		// opened here is closed in each outcome handler.
		if (NetUtils.isNetwork(mContext)) {
			// 显示提示
			MyWindowsManage.showDialog(mContext,
					getString(R.string.save_wait));
			new Thread(new Runnable() {
				@Override
				public void run() {
					// addFile uploads Constant.ICON and returns the path stored as the head image;
					// an empty result is treated as failure, and the local file is then left in
					// place.
					String imagePath = BravolorOssManager.getInstance().addFile(
							Constant.ICON);
					if (TextUtils.isEmpty(imagePath)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								MyWindowsManage.closeDialog();
								Toast.makeText(mContext,
										getString(R.string.nick_name_erro),
										Toast.LENGTH_SHORT).show();
							}
						});

					} else {
						User user = new User();
						// The request User carries only the id and the uploaded path.
						user.setUserId(users.getUserId());

						user.setHeadImageUrl(imagePath);
						BravolorCloudManager.getInstance().updateUser(user,
								new RequestResultInterface() {
									@Override
									public void onSuccess(RespMsg resp) {
										MyWindowsManage.closeDialog();
										int errorCode = resp
												.getErrorcode();

										if (errorCode == 0) {
											User object = SPUtil
													.getObject(
															mContext,
															"user_personal_info",
															User.class);
											final User user1 = JSONObject
													.parseObject(resp.getData(),
															User.class);
											// The response's head image value is treated as an
											// object name, which getUrlByObjectName turns into the
											// URL cached in the stored profile and loaded into the
											// avatar.
											final String url = BravolorOssManager
													.getInstance()
													.getUrlByObjectName(
															user1.getHeadImageUrl());
											// Only the head image URL of the cached profile
											// changes; its other fields stay as they were.
											object.setHeadImageUrl(url);
											SPUtil.savaObject(mContext,
													"user_personal_info",
													object);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													Glide.with(mContext).
															load(url).
															placeholder(
																	R.drawable.app_person_head_icon).
															error(R.drawable.app_person_head_icon).
															centerCrop().
															transform(new GlideCircleTransform( mContext )).
                                                                    listener(new RequestListener<String, GlideDrawable>() {
                                                                        // Returning false from both listener methods lets
                                                                        // Glide handle the result itself, so the image or
                                                                        // the error drawable is still set on mIvHead.
                                                                        @Override
                                                                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                                                            return false;
                                                                        }

                                                                        // The URL is saved under sINFO_IMAGE_LOAD only after
                                                                        // a successful load, whether from memory cache or
                                                                        // network.
                                                                        @Override
                                                                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                                                            // 通过 SharedPreferences 保存图片请求地址
                                                                            SPUtil.savaString(mContext, sINFO_IMAGE_LOAD, url);
                                                                            return false;
                                                                        }
                                                                    }).
                                                            dontAnimate().
                                                            into(mIvHead);

													// isSettingHead is the only avatar input to
													// checkSetting, so setting it before the call shows
													// the complete button even when every label is still
													// a placeholder.
													isSettingHead = true;
													checkSetting();
													SPUtil.saveBoolean(
															mContext,
															"is_personal_data",
															true);
												}
											});
										} else if (errorCode == -1) {
											// Error codes -1 and -2 each show a toast; other
											// non-zero codes show nothing.
											Toast.makeText(
													mContext,
													getString(R.string.parameter_error),
													Toast.LENGTH_SHORT).show();
										} else if (errorCode == -2) {
											Toast.makeText(mContext,
													getString(R.string.nick_name_erro),
													Toast.LENGTH_SHORT).show();
										}
										// 不管成功与否，都将照片删除
										File picture = new File(Constant.ICON);
										// Runs for every response code, so retrying after a failed
										// server update needs a new photo.
										if (picture.exists()) {
											picture.delete();
										}
									}

									@Override
									public void onFailure(String errMsg) {
										// 不管成功与否，都将照片删除
										File picture = new File(Constant.ICON);
										// On request failure the photo is also removed before the
										// dialog closes.
										if (picture.exists()) {
											picture.delete();
										}
										MyWindowsManage.closeDialog();
										Toast.makeText(
												mContext,
												getString(R.string.network_erro_hiht),
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				}
			}).start();
		} else {
			// Without a network nothing is uploaded and the cropped file stays at Constant.ICON.
			Toast.makeText(mContext, getString(R.string.network_erro_hiht),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * time is the field code from getChooseData: 1 birthday, 2 due date, 3 weight, 4 height, 5
	 * country. On success the value from the server response goes into the cached profile and the
	 * row label is set, converting units outside "zh".
	 */
	public void updateUser(User user, final int time) {
		if (NetUtils.isNetwork(mContext)) {
			// 显示提示
			MyWindowsManage.showDialog(mContext,
					getString(R.string.nick_uplupdate));
			// 向服务器更新用户信息
			BravolorCloudManager.getInstance().updateUser(user,
					new RequestResultInterface() {
						@Override
						public void onSuccess(RespMsg resp) {
							MyWindowsManage.closeDialog();
							int errorCode = resp.getErrorcode();
							if (errorCode == 0) {
								User user1 = JSONObject.parseObject(
										resp.getData(), User.class);
								// The cached profile is read fresh on each success, so only the
								// field for this code is overwritten and earlier saves are kept.
								User object = SPUtil.getObject(mContext,
										"user_personal_info", User.class);
								if (time == 1) {
									// 生日
									object.setBirthday(user1.getBirthday());
									SPUtil.savaObject(mContext,
											"user_personal_info", object);
									// The date label uses the value sent in the request, not the
									// response; formatDate is given "yyyy/MM/dd" and "MM/dd/yyyy",
									// the latter being the form of the dialog default 01/01/1990.
									mTvBirth.setText(TimeUtil.formatDate(
											user.getBirthday(), "yyyy/MM/dd",
											"MM/dd/yyyy"));
								} else if (time == 2) {
									// bornTime
									// 预产期
									object.setBornTime(user1.getBornTime());
									SPUtil.savaObject(mContext,
											"user_personal_info", object);
									// Within updateUser only the due date sets is_personal_data;
									// the nickname and avatar paths set it elsewhere in this
									// class.
									SPUtil.saveBoolean(mContext,
											"is_personal_data", true);
									mTvDueData.setText(TimeUtil.formatDate(
											user.getBornTime(), "yyyy/MM/dd",
											"MM/dd/yyyy"));
								} else if (time == 3) {
									// 体重单位判断
									object.setWeight(user1.getWeight());
									SPUtil.savaObject(
											PerfectPersonInfoActivity.this,
											"user_personal_info", object);
									if ("zh".equals(getLanguage())) {
										mTvWeight.setText(user1.getWeight());
									} else {
										// The stored weight must end in kg: "55.00kg" gives index
										// 5 and the number 55.0, which kgToLib converts and
										// Math.round turns into whole pounds for an lbs label.
										String weight = user1.getWeight();
										int kg = weight.indexOf("kg");
										String substring = weight
												.substring(0, kg);
										double parseDouble = Double
												.parseDouble(substring);
										long i = Math
												.round(MetricInchUnitUtil
														.kgToLib(parseDouble));
										mTvWeight.setText(i + "lbs");
									}
								} else if (time == 4) {
									// 身高单位判断
									object.setHeight(user1.getHeight());
									SPUtil.savaObject(
											PerfectPersonInfoActivity.this,
											"user_personal_info", object);
									if ("zh".equals(getLanguage())) {
										mTvHeight.setText(user1.getHeight());
									} else {
										// Height reverses the same way: "160.00cm" gives index 6
										// and 160.0, which cmToIn converts and Math.round rounds
										// to whole inches.
										String height = user1.getHeight();
										int index = height.indexOf("cm");
										String substring = height.substring(0,
												index);
										double cm = Double
												.parseDouble(substring);
										long inches = Math.round(MetricInchUnitUtil
												.cmToIn(cm));
										mTvHeight.setText(inches + "in");
									}

								} else if (time == 5) {
									// Country is only cached; no label on this screen shows it.
									object.setCountry(user1.getCountry());
									SPUtil.savaObject(mContext,
											"user_personal_info", object);
								}
								// Runs after any successful code, since a label may have left the
								// placeholder and the complete button may need showing.
								checkSetting();
							} else if (errorCode == -1) {
								Toast.makeText(mContext,
										getString(R.string.parameter_error),
										Toast.LENGTH_SHORT).show();
							} else if (errorCode == -2) {
								Toast.makeText(mContext,
										getString(R.string.nick_name_erro),
										Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onFailure(String errMsg) {
							MyWindowsManage.closeDialog();
							Toast.makeText(mContext,
									getString(R.string.network_erro_hiht),
									Toast.LENGTH_SHORT).show();
						}
					});

		} else {
			Toast.makeText(mContext, getString(R.string.network_erro_hiht),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 用来判断展示完成按钮
	 */
	private void checkSetting() {
		// The complete button is hidden only while all five labels equal the placeholder and no
		// avatar was set; any single filled field, such as just a birthday, shows it. Labels are
		// compared as text, so a value equal to the placeholder string counts as unset.
		if (getString(R.string.bind_set)
				.equals(mTvBirth.getText().toString())
				&& getString(R.string.bind_set).equals(
						mTvNickName.getText().toString())
				&& getString(R.string.bind_set).equals(
						mTvDueData.getText().toString())
				&& getString(R.string.bind_set).equals(
						mTvWeight.getText().toString())
				&& getString(R.string.bind_set).equals(
						mTvHeight.getText().toString()) && !isSettingHead) {
			mTvComplete.setVisibility(View.GONE);
		} else {
			mTvComplete.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is intercepted on key down and sends the user to MainActivity as the complete
		// button does, instead of returning to the previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			readyGoThenKillAllActivity(MainActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public String getLanguage(){
		// Reads the default locale on each call; getLanguage gives a lowercase code such as "zh",
		// which picks the kg and cm branches across this class.
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		return language;
	}

}
