/*
 * Lets the user pick one of three depth modes for a named probe and sends the choice to the rest
 * of the app. The probe name comes from the "MyName" intent extra and keys the saved mode in the
 * "DeviceList" preferences. Each mode is a radio button with a text label. Tapping the label of
 * the checked mode opens a wheel popup whose OK button writes the chosen depth into that label.
 * The title-bar OK saves and broadcasts the mode number, but only while that probe's Wi-Fi is
 * connected.
 */
package zalribex.com.zk.kids.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.view.widget.WheelView;
import zalribex.com.zk.kids.view.widget.adapters.ArrayWheelAdapter;
import zalribex.ultrasoundscanner.FetusCameraApp;

public class DepthSelectActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,View.OnClickListener{

    private RadioButton radio1,radio2,radio3;
    private TextView text1,text2,text3;
    private TextView pop_title;
    private View time_view;
    private WheelView depth_picker;
    private PopupWindow window;
    /**
     * Depth values in centimetres shown on the wheel; the popup OK turns the wheel's current index
     * back into one of these strings for the label.
     */
    private String heights[] = new String[]{"10.0", "12.0", "14.0", "16.0", "18.0", "20.0", "22.0", "24.0"};
    private FetusCameraApp fetusCameraApp;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depth_select);
        fetusCameraApp = (FetusCameraApp) getApplication();
        // Holds one int per probe name: the mode number 1, 2 or 3 stored by the title-bar OK.
        sharedPreferences = getSharedPreferences("DeviceList", Context.MODE_PRIVATE);
        InitView();
    }

    /**
     * 初始化控件
     */
    private void InitView(){

        ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.activity_enter_left,R.anim.activity_exit_right);
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.DepthSelectActivity_Title));


        TextView title_right = (TextView) findViewById(R.id.title_right);
        title_right.setText(getResources().getString(R.string.OK));
        title_right.setOnClickListener(this);


        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        radio3 = (RadioButton) findViewById(R.id.radio3);
        radio1.setOnCheckedChangeListener(this);
        radio2.setOnCheckedChangeListener(this);
        radio3.setOnCheckedChangeListener(this);

        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);

        // Inflated once and reused by every popup, so the wheel and its title keep the views
        // created here.
        time_view = LayoutInflater.from(this).inflate(R.layout.popwindow_height_picker, null);
        depth_picker = (WheelView) time_view.findViewById(R.id.Order_timeSelect_pop_height);
        TextView cancle = (TextView) time_view.findViewById(R.id.Order_heightSelect_pop_cancle);
        TextView oKbtn = (TextView) time_view.findViewById(R.id.Order_heightSelect_pop_ok);
        pop_title = (TextView) time_view.findViewById(R.id.Order_timeSelect_pop_title);
        cancle.setOnClickListener(this);
        oKbtn.setOnClickListener(this);

        /**加载深度数据**/
        depth_picker.setViewAdapter(new ArrayWheelAdapter<>(this, heights));

        // Defaults to mode 1 when this probe has no saved value. A stored 0 or any other value
        // matches no case, so no radio starts checked.
        int type = sharedPreferences.getInt(getIntent().getStringExtra("MyName"),1);
        switch (type){
            case 1:
                radio1.setChecked(true);
                // Called by hand because setChecked does not fire the listener when the button is
                // already checked, and the label colours are set only in the listener.
                onCheckedChanged(radio1,true);
                break;

            case 2:
                radio2.setChecked(true);
                onCheckedChanged(radio2,true);
                break;

            case 3:
                radio3.setChecked(true);
                onCheckedChanged(radio3,true);
                break;
        }

    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(compoundButton==radio1 && b){
            text1.setTextColor(getResources().getColor(R.color.dark_pink));
            text2.setTextColor(getResources().getColor(R.color.text_black_color));
            text3.setTextColor(getResources().getColor(R.color.text_black_color));
            radio2.setChecked(false);
            radio3.setChecked(false);
        }else if (compoundButton==radio2 && b){
            text1.setTextColor(getResources().getColor(R.color.text_black_color));
            text2.setTextColor(getResources().getColor(R.color.dark_pink));
            text3.setTextColor(getResources().getColor(R.color.text_black_color));
            radio1.setChecked(false);
            radio3.setChecked(false);
        }else if (compoundButton==radio3 && b){
            text1.setTextColor(getResources().getColor(R.color.text_black_color));
            text2.setTextColor(getResources().getColor(R.color.text_black_color));
            text3.setTextColor(getResources().getColor(R.color.dark_pink));
            radio2.setChecked(false);
            radio1.setChecked(false);
        }

    }

    @Override
    public void onClick(View view) {
        // A label opens the popup only when its own radio is checked, so the popup always edits
        // the checked mode's label. The third argument is the starting wheel index.
        switch (view.getId()){
            case R.id.text1:
                if (radio1.isChecked()){
                    showPop(view,1,10);
                }
                break;
            case R.id.text2:
                if (radio2.isChecked()){
                    showPop(view,2,(9));
                }
                break;
            case R.id.text3:
                if (radio3.isChecked()){
                    showPop(view,3,9);
                }
                break;
            case R.id.title_right:
                // Needs both a live device connection and a Wi-Fi SSID containing this probe's
                // name. For example, the name "AB12" accepts the SSID "Probe-AB12".
                if (fetusCameraApp.DeviceIsConnected() && fetusCameraApp.getWifiSsid().contains(getIntent().getStringExtra("MyName"))){
                    // Stays 0 if no radio is checked; 0 is then saved and broadcast, and on the
                    // next open no radio is checked.
                    int i = 0;
                    if (radio1.isChecked()){
                        i = 1;
                    }else if (radio2.isChecked()){
                        i = 2;
                    }else if (radio3.isChecked()){
                        i = 3;
                    }

                    // commit writes synchronously, so the value is stored before the broadcast
                    // goes out and the activity finishes.
                    sharedPreferences.edit().putInt(getIntent().getStringExtra("MyName"),i).commit();
                    // Receivers of the "SetDepthModel" action read the mode number from the
                    // "depth" extra.
                    sendBroadcast(new Intent("SetDepthModel").putExtra("depth",i));
                    finish();
                }else{
                    Toast.makeText(DepthSelectActivity.this, "您没有连接该设备", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.Order_heightSelect_pop_cancle:
                if (window.isShowing()) {
                    window.dismiss();
                }
                break;
            // Only the checked mode's label is rewritten, for example index 2 gives "14.0cm". The
            // wheel value goes no further than this label: the title-bar OK saves and sends the
            // mode number alone.
            case R.id.Order_heightSelect_pop_ok:
                if (radio1.isChecked()){
                    text1.setText(heights[depth_picker.getCurrentItem()] + "cm");
                }else if (radio2.isChecked()){
                    text2.setText(heights[depth_picker.getCurrentItem()] + "cm");
                }else if (radio3.isChecked()){
                    text3.setText(heights[depth_picker.getCurrentItem()] + "cm");
                }

                if (window.isShowing()) {
                    window.dismiss();
                }
                break;
        }
    }


    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showPop(final View v, int poo, int positon) {
        TextView Order_timeSelect_pop_title = (TextView) time_view.findViewById(R.id.Order_timeSelect_pop_title);
        switch (poo) {
            case 1://第一孕期
                Order_timeSelect_pop_title.setText(getResources().getString(R.string.first_trimester));
                break;
            case 2://第二孕期
                Order_timeSelect_pop_title.setText(getResources().getString(R.string.Second_trimester));
                break;
            case 3://第三孕期
                Order_timeSelect_pop_title.setText(getResources().getString(R.string.third_trimester));
                break;
        }
        depth_picker.setCurrentItem(positon);
        // A new PopupWindow is built on each call around the shared time_view. Button handlers
        // reach it through the window field.
        window = new PopupWindow(time_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        // Dims the activity to 40% opacity while the popup shows; the dismiss listener set below
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // Replaces the ColorDrawable set above, so the popup ends up with this empty
        // BitmapDrawable as its background.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });

        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning false lets every touch go on to the popup's normal handling.
                return false;
            }
        });

        // Replaces the empty listener set above, so every dismissal (cancel, OK or back) brings
        // the activity back to full opacity.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

}
