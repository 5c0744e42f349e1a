/*
 * Shows the name passed in the Intent's "my_name" extra, with a button that opens
 * AddCameraActivity on mode page 3 when the application's FetusCameraApp reports a connected
 * device. The button's enabled state and background are set once in initData, from the connection
 * state at creation. The click handler checks the connection again before navigating.
 */
package zalribex.com.zk.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import zalribex.com.zk.kids.R;
import zalribex.ultrasoundscanner.FetusCameraApp;

public class WifiWorkActivity extends BaseActivity {
	private FetusCameraApp fetusCameraApp;
	private TextView text;
	private Button button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_work);
		initView();
		initData();
	}

	private void initView() {
		ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
		back_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(gs(R.string.wfwk_model));
		text = (TextView) findViewById(R.id.my_ssid);
		button = (Button) findViewById(R.id.config_sta);
	}

	private void initData() {
		fetusCameraApp = (FetusCameraApp) getApplication();
		text.setText(getIntent().getStringExtra("my_name"));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked again at click time, since the state read at creation may have changed;
				// otherwise a toast asks the user to connect the device first.
				if (fetusCameraApp.DeviceIsConnected()) {
					Intent intent = new Intent(WifiWorkActivity.this,
							AddCameraActivity.class);
					intent.putExtra("show_model_page", 3);
					startActivity(intent);
					// Finishing after the launch removes this screen from the back stack.
					finish();
				} else {
					Toast.makeText(WifiWorkActivity.this, "请先连接该设备", Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (fetusCameraApp.DeviceIsConnected()) {
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.yuanjiao_btn);
		} else {
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.yuanjiao_btn_grey);
		}
	}

	private String gs(int id) {
		return getResources().getString(id);
	}

}
