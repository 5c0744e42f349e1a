/*
 * Shows the device name passed in the intent and offers a button that opens AddCameraActivity in a
 * given page mode, only while BravolorDeviceManager reports a connected device.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.manager.BravolorDeviceManager;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.ultrasoundscanner.FetusCameraApp;

public class WifiWorkActivity extends BaseActivity {

	private FetusCameraApp fetusCameraApp;

	private Button button;
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_work);
		MyApplication.addActivity(this);
		initView();
		initData();
	}

	private void initView() {

		((ImageView)findViewById(R.id.back_icon)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		((TextView)findViewById(R.id.title)).setText(getResourceString(R.string.wfwk_model));

		text = (TextView) findViewById(R.id.my_ssid);
		button = (Button) findViewById(R.id.config_sta);
	}

	private void initData() {
		fetusCameraApp = (FetusCameraApp) getApplication();
		// Label text comes from the "MyName" extra and is null when the caller did not supply it.
		text.setText(getIntent().getStringExtra("MyName"));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connection is checked again on click because the button state is decided only
				// once in initData and the connection can drop afterwards.
				if (BravolorDeviceManager.getInstance().isConnected()) {
					Intent intent = new Intent(WifiWorkActivity.this, AddCameraActivity.class);
					intent.putExtra("show_model_page", 3);
					startActivity(intent);
					// Finishing means back from AddCameraActivity does not return to this screen.
					finish();
				} else {
					Toast.makeText(WifiWorkActivity.this,"请先连接该设备",0).show();
				}

			}
		});

		// Enabled state and grey or normal background are chosen once at creation and are not
		// refreshed when the connection changes.
		if (BravolorDeviceManager.getInstance().isConnected()) {
			button.setEnabled(true);
			button.setBackgroundResource(R.drawable.yuanjiao_btn);
		} else {
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.yuanjiao_btn_grey);
		}
	}

	private String getResourceString(int rid) {
		return getResources().getString(rid);
	}

}
