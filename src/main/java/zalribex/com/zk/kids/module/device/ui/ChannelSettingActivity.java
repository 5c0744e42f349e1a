/*
 * Lets the user switch the connected camera's Wi-Fi band between 2.4 GHz and 5 GHz. If the device
 * manager is not connected, both radio buttons are disabled; otherwise the button that matches the
 * phone's current Wi-Fi frequency is checked. Tapping the other band asks for confirmation.
 * Confirming sends "2G" or "5G" to the device, reboots it and closes the screen. Cancelling
 * re-checks the button from the frequency.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.manager.BravolorDeviceManager;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.dialog.DialogManager;

public class ChannelSettingActivity extends Activity implements View.OnClickListener {
    private Context context = this;
    private RadioButton radio1;
    private RadioButton radio2;
    private WifiManager wifiMgr;
    private RadioGroup radiogroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before setContentView, or the title feature request would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.channel_select_freeze);
        findViewById(R.id.title_mr).setVisibility(View.GONE);
        MyApplication.addActivity(this);// 活动管理

        final ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.channel_sel));
        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);

        //RadioButton1使用setOnClickListener进行点击时事件监听
        radio1.setOnClickListener(this);
        radio2.setOnClickListener(this);

        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

        wifiMgr = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        // When disconnected, neither radio is checked and neither can be tapped.
        if (!BravolorDeviceManager.getInstance().isConnected()) {
            radio1.setEnabled(false);
            radio2.setEnabled(false);
        } else {
            checkWifiChannel();
        }

    }

    /**
     * Uses the phone's current Wi-Fi frequency in MHz: for example, 5180 checks radio2, and 2437
     * checks radio1.
     */
    private void checkWifiChannel() {
        int frequency = wifiMgr.getConnectionInfo().getFrequency();
        if (is5GHz(frequency)) {
            radio2.setChecked(true);
        } else {
            radio1.setChecked(true);
        }
    }

    /**
     * value is passed unchanged to the device manager, as "2G" or "5G" from onClick.
     */
    private void channelSet(final String value) {

        DialogManager dialogManager = new DialogManager(this, null, getString(R.string.channel_set_content), getString(R.string.ok), getString(R.string.app_dialog_cancle));
        dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
            @Override
            public void dialogBtnRightOrSingleListener(View view, DialogInterface dialog, int checked) {
                BravolorDeviceManager.getInstance().setDeviceSwitchChannel(value, new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
                    @Override
                    public void result(String message, boolean isSuc) {
                        // The toast reports whether the switch worked, but the reboot is requested
                        // either way.
                        Toast.makeText(ChannelSettingActivity.this, isSuc ? R.string.setting_ok : R.string.setting_fail, Toast.LENGTH_SHORT).show();

                        BravolorDeviceManager.getInstance().rebootDevice(new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
                            @Override
                            public void result(String message, boolean isSuc) {
                                Toast.makeText(ChannelSettingActivity.this, isSuc ? R.string.equipment_restart_success : R.string.setting_fail, Toast.LENGTH_SHORT).show();
                                // The screen closes after the reboot callback, whether it
                                // succeeded or failed.
                                ChannelSettingActivity.this.finish();
                            }
                        });
                    }
                });

            }

            @Override
            public void dialogBtnLeftListener(View view, DialogInterface dialog, int checked) {
                // Cancel puts the checked radio back to the phone's actual band, undoing the tap.
                checkWifiChannel();
            }
        });
        dialogManager.setVerticalScreen(true);
        dialogManager.showDialog();

    }


    public void onClick(View v) {
        // Ask to switch the device channel only when the phone is on the other band
        if (v.getId() == R.id.radio1) {
            // Tapping the radio that already matches the phone's band does nothing.
            int frequency = wifiMgr.getConnectionInfo().getFrequency();
            if (is5GHz(frequency)) {
                channelSet("2G");
            }
        } else if (v.getId() == R.id.radio2) {
            int frequency = wifiMgr.getConnectionInfo().getFrequency();
            if (!is5GHz(frequency)) {
                channelSet("5G");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private boolean is5GHz(int frequency) {
        // Open interval: 5745 counts as 5 GHz, while 2412 and exactly 4900 do not.
        return frequency > 4900 && frequency < 5900;
    }
}
