/*
 * Plays the video of the first UserLog entry passed in the launching Intent's "list" extra, and
 * shows that entry's weather icon and text. It also lets the user edit or delete the entry on the
 * server. InitView wires every view and listener once at creation. The video starts only when the
 * play image is tapped, which hides the cover layout holding a thumbnail loaded on a background
 * thread. The Enter-key edit and the delete option in ShowPhotoSelect both build a map with
 * user_id and log_id and pass it to Requst, which shows a progress dialog and finishes the
 * activity when the server answers code "1".
 */
package zalribex.com.zk.kids.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.List;

import zalribex.com.zk.kids.entity.UserLog;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.BitmapUtils;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 媒体播放页面
 * 
 */
public class VideoPlayerActivity extends BaseActivity{
	private TextView title_center;
	private ImageView back_left;
	private ImageView ic_btn_more;
	private ImageView video_weather;
	private ImageView video_play;
	private RelativeLayout video_bg;

	private EditText video_text;

	/**
	 * Log entries taken from the Intent; only index 0 is ever read, so every use needs a non-empty
	 * list.
	 */
	private List<UserLog> photo;

	private VideoView video_video;

	/**
	 * The activity itself, used as the context for dialogs, toasts and the request helper.
	 */
	private Context context=this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		InitView();
	}

	private void InitView() {
		photo = (List<UserLog>) getIntent().getSerializableExtra("list");
		back_left = (ImageView) findViewById(R.id.back_left);
		ic_btn_more = (ImageView) findViewById(R.id.ic_btn_more);
		video_weather = (ImageView) findViewById(R.id.video_weather);
		video_play = (ImageView) findViewById(R.id.video_play);
		title_center = (TextView) findViewById(R.id.title_center);
		video_text = (EditText) findViewById(R.id.video_text);
		video_text.setEnabled(false);
		video_bg = (RelativeLayout) findViewById(R.id.video_bg);

		video_video = (VideoView) findViewById(R.id.video_video);
		// The playback path is the server base URL joined with the entry's relative video_url, the
		// same string the thumbnail thread uses below.
		video_video.setVideoPath(Constant.Server_URL + photo.get(0).getVideo_url());
		video_video.resume();

		// log_weather holds a numeric string used as an index into Constant.weathers, e.g. "2"
		// selects weathers[2].
		video_weather.setImageResource(Constant.weathers[Integer.parseInt(photo
				.get(0).getLog_weather())]);
		video_text.setText(photo.get(0).getLog_content());
		// 使用MediaController用于,快进,播放控制管理者
		MediaController mediaController = new MediaController(this);
		// 关联VideoView和MediaController
		video_video.setMediaController(mediaController);
		// Playback begins only here; hiding video_bg removes the thumbnail cover so the VideoView
		// underneath is visible.
		video_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				video_video.start();
				video_bg.setVisibility(View.GONE);
			}
		});

		// The thumbnail is built from the same server URL as the playback path, at 600 x 500, and
		// stays as the cover until play is tapped. It is fetched off the main thread.
		final String videoUrl = Constant.Server_URL +photo.get(0).getVideo_url();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap thumbnail = BitmapUtils.createVideoThumbnail(videoUrl, 600, 500);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Posted back to the UI thread because views may only be changed there;
						// the thumbnail is wrapped in a BitmapDrawable to serve as the layout
						// background.
						video_bg.setBackground(new BitmapDrawable(thumbnail));
					}
				});
			}
		}).start();
		
		ic_btn_more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示更多操作
				ShowPhotoSelect();
			}
		});
		back_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		video_text.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter sends the edited text together with the user_id stored in the "user"
				// preferences (an empty string if none is stored) and this entry's log_id. Both
				// branches return false, so the key event still reaches the EditText's own
				// handling.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {// 修改孕期记录
					// 上传修改
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("user_id", getSharedPreferences("user",
							MODE_PRIVATE).getString("user_id", ""));
					map.put("log_id", photo.get(0).getLog_id());
					map.put("log_content", video_text.getText().toString());
					Requst(Constant.updateUserLog, map);
					return false;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Shared by the update and delete actions: it shows the progress dialog and posts map to Url.
	 * A reply with code "1" finishes the activity and returns the user to the previous screen; any
	 * other code shows the server's message.
	 */
	private void Requst(String Url,HashMap<String, String> map) {
		// 显示提示框
		MyWindowsManage.showDialog(context);
		// 数据请求
		new XUtilsRequest(context).PostRequest(Url, map,
				new XUtilsRequest.RequestResult() {

					@Override
					public void onSuccess(String request, JSONObject result)
							throws JSONException {
						if (result != null) {
							if (result.getString("code").equals("1")) {
								finish();
							} else {
								ToastView.makeTexts(context, result.getString("message"),
										0).show();
							}
						}
						// Also reached when result is null, so the progress dialog is closed
						// whether or not a body was parsed.
						MyWindowsManage.closeDialog();
					}

					@Override
					public void onFailure(String request, String ex) {
						// On failure the error is only logged and the dialog closed; the activity
						// stays open with its current content.
						Log.i("Joker", "request" + request + ex);
						MyWindowsManage.closeDialog();
					}
				});
	}

	/**
	 * 提示用户删除记录
	 */
	@SuppressWarnings("deprecation")
	public void ShowPhotoSelect() {
		// Builds a two-row dialog entirely in code, with a delete row above a cancel row stacked
		// vertically.
		AlertDialog.Builder dialog = new AlertDialog.Builder(context,
				R.style.quick_option_dialog);
		// 下方弹出更多对话框
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(5, 5, 5, 5);
		TextView choice01 = new TextView(context);
		choice01.setPadding(10, 15, 10, 15);
		choice01.setText(getResources().getString(R.string.Del_Log));
		choice01.setClickable(true);
		choice01.setGravity(Gravity.CENTER);
		choice01.setBackgroundResource(R.drawable.blue_bg);
		choice01.setTextSize(20);
		choice01.setTextColor(getResources().getColor(R.color.pink));
		TextView choice03 = new TextView(context);
		choice03.setPadding(10, 15, 10, 15);
		choice03.setText(getResources().getString(R.string.Cancel));
		choice03.setClickable(true);
		choice03.setGravity(Gravity.CENTER);
		choice03.setBackgroundResource(R.drawable.blue_bg);
		choice03.setTextSize(24);
		choice03.setTextColor(getResources().getColor(R.color.grey));

		linearLayout.addView(choice01);
		linearLayout.addView(choice03);
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.weight = 1;
		choice01.setLayoutParams(ll);
		dialog.create();

		// The content view and window attributes are applied after show(), replacing the builder's
		// content. The window is then pinned to the bottom of the screen and sized to the width
		// from MyWindowsManage.getWidth.
		final AlertDialog aldialog = dialog.show();
		aldialog.setContentView(linearLayout);
		Window alwindow = aldialog.getWindow();
		alwindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams wmlp = alwindow.getAttributes();
		wmlp.width = MyWindowsManage.getWidth(context);
		alwindow.setAttributes(wmlp);
		// 添加删除功能
		choice01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 上传删除请求
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", getSharedPreferences("user", MODE_PRIVATE)
						.getString("user_id", ""));
				map.put("log_id", photo.get(0).getLog_id());
				Requst(Constant.deleteUserLog, map);
				// The dialog is dismissed as soon as the request is sent; the activity itself
				// closes later, and only if the server returns code "1".
				aldialog.dismiss();
			}
		});
		// 添加取消功能
		choice03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aldialog.dismiss();
			}
		});

	}
}
