/*
 * Shows a two-choice setting for the device named by the "MyName" extra and stores it through
 * SPUtil as 1 for radio1 or 0 for radio2. The stored value picks the button checked at start, and
 * any change saves the new value and closes the screen at once. The help popup behind title_right
 * dims the window while open and restores it on dismiss, though that button is hidden here.
 */
package zalribex.com.zk.kids.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.SPUtil;

public class WorkMethodActivity extends Activity implements View.OnClickListener{
	private TextView title_right;
	private Context context=this;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioGroup radiogroup;
	private PopupWindow	window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView to remove the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_method);
		ImageView back_icon=(ImageView)findViewById(R.id.back_icon);
		back_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title=(TextView)findViewById(R.id.title);
		title.setText(getResources().getString(R.string.Setting_3D_or_4D));
		TextView title_ritht=(TextView)findViewById(R.id.title_right);
		title_ritht.setBackgroundResource(R.mipmap.info_white);
		title_ritht.setOnClickListener(this);
		//当前设置无说明，隐藏
		title_ritht.setVisibility(View.GONE);
		radio1=(RadioButton)findViewById(R.id.radio1);
		radio2=(RadioButton)findViewById(R.id.radio2);
		radiogroup=(RadioGroup)findViewById(R.id.radiogroup);
		// Stored per device as "<MyName>_device_work", where the device screens read it; a missing
		// key defaults to 1, which selects radio1. If the extra is missing, the key begins with "null".
		int m=SPUtil.getInt(this, getIntent().getStringExtra("MyName")+"_device_work",1);
		// Any stored value other than 1, such as 0, checks radio2.
		if (m==1) {
			radio1.setChecked(true);
		}else {
			radio2.setChecked(true);
		}
		// Registered after the initial setChecked, so restoring the saved choice does not save
		// again or close the screen.
		radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId==R.id.radio1) {
					SPUtil.saveInt(WorkMethodActivity.this, getIntent().getStringExtra("MyName")+"_device_work",1);
				}else if (checkedId==R.id.radio2){
					SPUtil.saveInt(WorkMethodActivity.this, getIntent().getStringExtra("MyName")+"_device_work",0);
				}
				// Closes on every change, even for an id that matches neither button, in which
				// case nothing is saved.
				finish();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_right:
			showpop_help(view);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示帮助说明
	 */
	private void showpop_help(View v) {
		View exit_view = LayoutInflater.from(context).inflate(
				R.layout.popwindow_freeze_help, null);
		TextView pop_cancle = (TextView) exit_view
				.findViewById(R.id.pop_cancle);
		// The listener reads the window field at click time, which comes after the field is
		// assigned below.
		pop_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		// 显示pop
		window = new PopupWindow(exit_view,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		ColorDrawable cd = new ColorDrawable(0x000000);
		window.setBackgroundDrawable(cd);
		// 设置背景透明度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window to 40% opacity while the popup is up; the last dismiss listener
		// sets it back to 1.0.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		window.setFocusable(true);
		window.setOutsideTouchable(false);
		// This second background replaces the ColorDrawable set above.
		window.setBackgroundDrawable(new BitmapDrawable());
		// 设置输入法模式
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.showAtLocation(v, Gravity.CENTER, 0, 0);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		// Returning false lets every touch go on to the popup's normal handling.
		window.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		// Replaces the empty dismiss listener set earlier, so this is the one that runs.
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 恢复背景透明度
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
	}
}
