/*
 * First step of adding a camera: it starts a Wi-Fi scan through the shared FetusCameraApp and
 * offers a next button plus an underlined help link. On API 23 and above it first records whether
 * the GPS provider is enabled. If it is off, once the host activity is created a popup offers
 * either to scan again or to open the system location settings, and returning from those settings
 * triggers another scan. Both popups share the single window field and dim the host window to 40%
 * opacity while shown, restoring full opacity when dismissed. The next button hands control back
 * to the host activity.
 */
package zalribex.com.zk.kids.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import zalribex.com.zk.kids.activity.AddCameraActivity;
import zalribex.com.zk.kids.R;
import zalribex.ultrasoundscanner.FetusCameraApp;

public class AddCmr1Fragment extends Fragment implements View.OnClickListener{
    private TextView submit;
    private TextView error_btn;

    private AddCameraActivity activity;
    private View views;
    /**
     * Starts true so that below API 23, where the GPS check is skipped, the GPS popup is never
     * shown.
     */
    private boolean  isOpen=true;
    /**
     * Holds whichever popup was created last; the button handlers inside each popup dismiss it
     * through this field.
     */
    private PopupWindow window;
    private FetusCameraApp fetusCameraApp;

    public AddCmr1Fragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Kept in a field so onActivityCreated can post the GPS popup onto it later.
        views = inflater.inflate(R.layout.fragment_add_cmr1, container, false);
        initView(views);
        initData();
        return views;
    }

    private void initView(View view){
        submit = (TextView) view.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        error_btn = (TextView) view.findViewById(R.id.error_btn);
        // The help text is wrapped in u tags so Html.fromHtml renders it underlined.
        error_btn.setText(Html.fromHtml("<u>"+getResources().getString(R.string.Step1_notic)+"</u>"));
        error_btn.setOnClickListener(this);
    }

    private void initData(){
        // The cast requires the host to be AddCameraActivity; any other host throws
        // ClassCastException here.
        activity = (AddCameraActivity) getActivity();
        fetusCameraApp= (FetusCameraApp) getActivity().getApplication();
        if(Build.VERSION.SDK_INT>=23){
            LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            isOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
         // The scan starts whether or not GPS is enabled; the GPS popup only offers a rescan
         // afterwards.
         fetusCameraApp.startScanWifi();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(!isOpen){
            // Posting delays the popup until the view is attached to a window, because
            // showAtLocation needs the anchor's window token.
            views.post(new Runnable() {
                @Override
                public void run() {
                    showpop2(views);
                }
            });
        }
    }
    private void showpop2(View v){
        View exit_view= LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_home,null);
        TextView Leave= (TextView) exit_view.findViewById(R.id.leave);
        TextView Stay= (TextView) exit_view.findViewById(R.id.stay);
        TextView content= (TextView) exit_view.findViewById(R.id.content);
        // The message says GPS location is off so the device list cannot be fetched. The left
        // button claims it is already on and just rescans, and the right button opens the
        // settings.
        content.setText("检测到您没有打开gps定位，无法获取设备列表");
        Leave.setText("已经打开");
        Stay.setText("马上去打开");

        Leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetusCameraApp.startScanWifi();
                window.dismiss();
            }
        });
        Stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Request code 1 is not checked: onActivityResult rescans on any return, whatever
                // the result code.
                startActivityForResult(intent,1); // 设置完成后返回到原来的界面
                window.dismiss();
            }
        });
        window=new PopupWindow(exit_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp =getActivity().
                getWindow().getAttributes();
        // Dims the host window to 40% opacity; only the dismiss listener set below restores it to
        // 1.
        lp.alpha =0.4f;
        getActivity().getWindow().setAttributes(lp);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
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
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves every touch to the popup's normal handling.
                return false;
            }
        });
        // PopupWindow keeps one dismiss listener, so this one, which restores opacity, replaces
        // the empty one set above.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp =getActivity().getWindow().getAttributes();
                lp.alpha =1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Called after returning from the location settings, so a new scan picks up a provider the
        // user just enabled.
        fetusCameraApp.startScanWifi();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                if (activity != null) {
                    // Passes 2 to the host's ChangeFrg; nothing happens if the host was not
                    // captured.
                    activity.ChangeFrg(2);
                }
                break;
            case R.id.error_btn:
                showpop(view);
                break;
        }
    }
    /**
     * Help popup with a single dismiss button, built with the same dimming and restore sequence as
     * showpop2.
     */
    private void showpop(View v){
        View exit_view= LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_step1,null);
        TextView Stay= (TextView) exit_view.findViewById(R.id.stay);
        Stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        Stay.setText(getString(R.string.know_a));
        window=new PopupWindow(exit_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp =getActivity().
                getWindow().getAttributes();
        lp.alpha =0.4f;
        getActivity().getWindow().setAttributes(lp);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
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
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp =getActivity().getWindow().getAttributes();
                lp.alpha =1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

}
