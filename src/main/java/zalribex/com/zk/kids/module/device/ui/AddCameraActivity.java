/*
 * Hosts the camera-binding steps and shows one step fragment at a time in fragment_container. On
 * create, it registers with MyApplication, starts Wi-Fi scanning on the FetusCameraApp object and
 * picks the first step from the SHOW_MODE_KEY extra, which defaults to 1. For step 3, the
 * WORK_MODE_KEY extra chooses the title. Fragments switch steps through the public ChangeFrg.
 * Permission results, activity results with request code 2, and destruction are all passed on to
 * the step-2 fragment.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.device.fragment.AddCmr1Fragment;
import zalribex.com.zk.kids.module.device.fragment.AddCmr2Fragment;
import zalribex.com.zk.kids.module.device.fragment.AddCmr3Fragment;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.ultrasoundscanner.FetusCameraApp;

/**
 * 摄像头绑定页
 */
public class AddCameraActivity extends FragmentActivity {
    /**
     * Intent extra holding the first step to show; ChangeFrg handles values 1 to 3.
     */
    public static final String SHOW_MODE_KEY = "show_model_page";
    /**
     * Intent extra read only when the step is 3; a value of 1 selects the wfwk_chongzhi title.
     */
    public static final String WORK_MODE_KEY = "work_model_in";
    public int type;
    public int work;
    private FetusCameraApp fetusCameraApp;
    private AddCmr1Fragment mAddCmr1Fragment;
    private AddCmr2Fragment mAddCmr2Fragment;
    private AddCmr3Fragment mAddCmr3Fragment;
    /**
     * Last id passed to ChangeFrg.
     */
    private int step = 0;

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera);
        MyApplication.addActivity(this);
        fetusCameraApp = (FetusCameraApp) getApplication();
        // Scanning starts before any step fragment is shown.
        fetusCameraApp.startScanWifi();
        initView();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 传给Fragment
        if (mAddCmr2Fragment != null) {
            // In this method, only the step-2 fragment receives the permission results.
            mAddCmr2Fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    // 初始化
    private void initView() {
        final ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.Add_Device_title));
    }

    private void initData() {
        // All three steps are created up front, so ChangeFrg creates a fragment only if one of
        // these fields is null.
        mAddCmr1Fragment = new AddCmr1Fragment();
        mAddCmr2Fragment = new AddCmr2Fragment();
        mAddCmr3Fragment = new AddCmr3Fragment();
        type = getIntent().getIntExtra(SHOW_MODE_KEY, 1);
        work = getIntent().getIntExtra(WORK_MODE_KEY, 0);
        // Type 3 uses wfwk_chongzhi as the title when work is 1, and add1_luyou otherwise; types 1
        // and 2 keep the Add_Device_title set in initView.
        if (type == 3) {
            if (work == 1) {
                title.setText(getString(R.string.wfwk_chongzhi));
            } else {
                title.setText(getString(R.string.add1_luyou));
            }

        }
        ChangeFrg(type);

    }

    /**
     * Ids 1, 2 and 3 map to the cached step fragments; any other id leaves fragment null when it
     * reaches replace.
     */
    public void ChangeFrg(int id) {
        step = id;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = null;
        switch (id) {
            case 1:
                if (mAddCmr1Fragment == null) {
                    mAddCmr1Fragment = new AddCmr1Fragment();
                }
                fragment = mAddCmr1Fragment;

                break;
            case 2:
                if (mAddCmr2Fragment == null) {
                    mAddCmr2Fragment = new AddCmr2Fragment();
                }
                fragment = mAddCmr2Fragment;
                break;
            case 3:
                if (mAddCmr3Fragment == null) {
                    mAddCmr3Fragment = new AddCmr3Fragment();
                }
                fragment = mAddCmr3Fragment;
                break;

            default:
                break;
        }

        // commitAllowingStateLoss lets the swap go through even after state has been saved, at the
        // risk that it is not restored.
        transaction.replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }


    /**
     * True only when the stored due date, height and weight are all non-empty.
     */
    private boolean checkInfo() {
        if (TextUtils.isEmpty(Preferences.getDue())||TextUtils.isEmpty(Preferences.getHeight())||TextUtils.isEmpty(Preferences.getWeight())
                ) {
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // Any result for request code 2 reaches setConnectWifi, whatever the result code, but
            // only while the step-2 fragment is attached.
            if (mAddCmr2Fragment != null && mAddCmr2Fragment.isAdded()) {
                mAddCmr2Fragment.setConnectWifi(); // 设置连接wifi
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAddCmr2Fragment != null) {
            // Calls the fragment's own onDestory method, not a framework lifecycle callback.
            mAddCmr2Fragment.onDestory();
        }
    }
}
