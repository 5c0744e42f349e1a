/*
 * Lets the user choose a depth setting for the connected device and shows it as centimetres or
 * inches. On start, getData works out a pregnancy stage from the stored user's birth time. It then
 * loads the saved depth index for the device named by the "MyName" extra and shows it. Tapping the
 * depth row opens HeightWeightDialog, whose picked index goes to setDepthValue. That method sends
 * the matching DeviceUtil.setheigh entry through BravolorDeviceManager and, only on success, stores
 * the index, updates depth and the label, and sets CameraPhotoActivity.isDepthSettings. The
 * title-bar help icon opens a localized asset page in WebActivity.
 */
package zalribex.com.zk.kids.module.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import org.xutils.common.util.LogUtil;

import java.io.IOException;
import java.util.Locale;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.BaseActivity;
import zalribex.com.zk.kids.activity.WebActivity;
import zalribex.com.zk.kids.dialog.HeightWeightDialog;
import zalribex.com.zk.kids.interfaces.OnChooseListener;
import zalribex.com.zk.kids.module.home.ui.CameraPhotoActivity;
import zalribex.com.zk.kids.utils.DeviceUtil;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.utils.TimeUtil;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.com.zk.kids.view.widget.WheelView;
import zalribex.com.zk.kids.view.widget.adapters.ArrayWheelAdapter;

public class ImageDepthActivity extends BaseActivity {
    private WheelView depth_picker;
    private TextView pop_title;
    /**
     * Labels for each depth index under a Chinese locale, paired by position with heightIns; index
     * 3 shows "14" here and "5.5" there. Every index used must stay within these 13 entries.
     */
    public static String[] heights={"10","11.5","12.5","14","14.5","16","17","18.5","20","21.6","23","24","24.5"};
    /**
     * Inch labels used for every language other than "zh"; this table must keep the same length
     * and order as heights so one index means one depth in both.
     */
    public static String[] heightIns={"3.9","4.5","4.9","5.5","5.7","6.3","6.7","7.3","7.8","8.5","9.0","9.4","9.6"};
    PopupWindow window;
    private View time_view;
    private RelativeLayout layout;
    private TextView text;
    /**
     * Current index into heights, heightIns and DeviceUtil.setheigh. getData loads it with a
     * default of 3, and setDepthValue changes it only after the device reports success.
     */
    private int depth;
    private User users;
    private TextView mTvPregnant;
    /**
     * Pregnancy stage 1, 2 or 3, set by getData; the save switches store nothing for any other
     * value.
     */
    private int select;
    /**
     * Device identifier that prefixes the preference key, so each device keeps its own saved
     * depth.
     */
    private String deviceSsid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_activity_image_depth);

        MyApplication.addActivity(this);

        // initView must run first: it binds text and mTvPregnant and reads deviceSsid, and getData
        // needs all three.
        initView();
        initData();
    }

    private void initView() {
        ((ImageView) findViewById(R.id.back_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.DepthSelectActivity_Title));
        ImageView titleMr = findViewById(R.id.title_mr);
        titleMr.setVisibility(View.VISIBLE);
        titleMr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showpop_help(v);
            }
        });
        layout = (RelativeLayout) findViewById(R.id.img_dph_select);
        text = (TextView) findViewById(R.id.img_dph_num);
        mTvPregnant = findViewById(R.id.tv_pregnant);

        time_view = LayoutInflater.from(ImageDepthActivity.this).inflate(R.layout.popwindow_height_picker, null);
        depth_picker = (WheelView) time_view.findViewById(R.id.Order_timeSelect_pop_height);
        TextView cancel = (TextView) time_view.findViewById(R.id.Order_heightSelect_pop_cancle);
        TextView ok = (TextView) time_view.findViewById(R.id.Order_heightSelect_pop_ok);
        pop_title = (TextView) time_view.findViewById(R.id.Order_timeSelect_pop_title);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the current stage label, the constant 10, a listener and the
                // current depth as a string; the index the user picks comes back through
                // getChooseData.
                HeightWeightDialog heightWeightDialog = new HeightWeightDialog(mContext, R.style.dialog_style);
                heightWeightDialog.show();
                heightWeightDialog.setOnBirthdayListener(mTvPregnant.getText().toString(), 10, new OnChooseListener() {
                    @Override
                    public void getChooseData(int chooseMode, String chooseData, int chooseIndex) {
                        setDepthValue(chooseIndex);
                    }
                }, depth + "");
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        });

        // Read here, before initData calls getData, because getData builds the preference key from
        // this value.
        deviceSsid = getIntent().getStringExtra("MyName");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BravolorDeviceManager.getInstance().isConnected()) {
                    ToastView.makeTexts(mContext, getString(R.string.curcon_wei), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends the device value at the wheel's position; the saved index and label change
                // only inside the success callback, never on failure.
                BravolorDeviceManager.getInstance().setUltraDehpMode(DeviceUtil.setheigh[depth_picker.getCurrentItem()], new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
                    @Override
                    public void result(String result, boolean isSuccess) {
                        if (isSuccess) {
                            CameraPhotoActivity.isDepthSettings= true;
                            switch (select) {
                                case 1:
                                    // Stores the wheel position, the same index whose setheigh
                                    // entry was just sent to the device.
                                    SPUtil.saveInt(ImageDepthActivity.this, deviceSsid + "_depth_1_select", depth_picker.getCurrentItem());
                                    break;
                                case 2:
                                    SPUtil.saveInt(ImageDepthActivity.this, deviceSsid + "_depth_1_select", depth_picker.getCurrentItem());
                                    break;
                                case 3:
                                    SPUtil.saveInt(ImageDepthActivity.this, deviceSsid + "_depth_1_select", depth_picker.getCurrentItem());
                                    break;
                                default:
                                    break;
                            }

                            if ("zh".equals(getLanguage())) {
                                text.setText(heights[depth_picker.getCurrentItem()] + "cm");
                            } else {
                                text.setText(heightIns[depth_picker.getCurrentItem()] + "in");
                            }
                        }
                        Toast.makeText(ImageDepthActivity.this,
                                isSuccess ? R.string.setting_ok : R.string.setting_fail, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });
        // The wheel is filled from the same table the labels use, so each wheel position lines up
        // with heights or heightIns by index.
        if ("zh".equals(getLanguage())) {
            depth_picker.setViewAdapter(new ArrayWheelAdapter<>(this, heights));
        } else {
            depth_picker.setViewAdapter(new ArrayWheelAdapter<>(this, heightIns));
        }

    }

    /**
     * 设置成像深度
     *
     * @param chooseIndex index into the depth tables
     */
    private void setDepthValue(final int chooseIndex) {
        // Without a connection nothing is sent and depth stays unchanged; the user only sees a
        // toast.
        if (!BravolorDeviceManager.getInstance().isConnected()) {
            ToastView.makeTexts(mContext, getString(R.string.curcon_wei), Toast.LENGTH_SHORT).show();
            return;
        }
        // The index becomes a device value through DeviceUtil.setheigh. For chooseIndex 3, a
        // success stores 3 and sets the label to "14cm" under zh or "5.5in" otherwise.
        BravolorDeviceManager.getInstance().setUltraDehpMode(DeviceUtil.setheigh[chooseIndex], new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String result, boolean isSuccess) {
                if (isSuccess) {
                    // Updated only on success, so the depth later passed to the dialog is the one
                    // the device accepted.
                    depth = chooseIndex;
                    CameraPhotoActivity.isDepthSettings= true;

                    // All three stages use the same key, deviceSsid plus "_depth_1_select", so the
                    // stages share one saved depth per device.
                    switch (select) {
                        case 1:
                            SPUtil.saveInt(ImageDepthActivity.this, deviceSsid + "_depth_1_select", chooseIndex);
                            break;
                        case 2:
                            SPUtil.saveInt(ImageDepthActivity.this, deviceSsid + "_depth_1_select", chooseIndex);
                            break;
                        case 3:
                            SPUtil.saveInt(ImageDepthActivity.this, deviceSsid + "_depth_1_select", chooseIndex);
                            break;
                        default:
                            break;
                    }

                    if ("zh".equals(getLanguage())) {
                        text.setText(heights[chooseIndex] + "cm");
                    } else {
                        text.setText(heightIns[chooseIndex] + "in");
                    }

                }
                // Shown for both outcomes, picking the success or failure text from isSuccess.
                Toast.makeText(ImageDepthActivity.this,
                        isSuccess ? R.string.setting_ok : R.string.setting_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The asset folder comes from the default locale; for example, language "de" with country "DE"
     * gives "html/de_DE". When that folder lists no files, the en_US page is used instead.
     */
    private void showpop_help(View v) {
        // Open the local help page from assets, falling back to en_US when no localized folder exists
        Intent intent = new Intent(this, WebActivity.class);
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        String html_address = "html/" + language + "_" + country;
        try {
            String[] strings = getAssets().list(html_address);
            if (strings.length == 0) {
                html_address = "html/en_US/imge_deph.html";
            } else {
                html_address += "/imge_deph.html";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        LogUtil.i("=========country=" + country + " language=" + language);

        intent.putExtra("web_url", "file:///android_asset/" + html_address);
        intent.putExtra("web_title", getString(R.string.image_dehp_about));
        startActivity(intent);
    }

    /**
     * The stage comes from TimeUtil.getPregnantWeek: below 12 weeks gives 1, 12 to 26 gives 2, and
     * 27 or more gives 3. For example, week 20 gives stage 2 with the yun_zhong label. An empty
     * birth time gives stage 1 with the yun_zao label.
     */
    private void getData() {
        users = SPUtil.getObject(ImageDepthActivity.this, "user_personal_info", User.class);
        LogUtil.i("getData: " + select + ",deph:" + depth);
        if (TextUtils.isEmpty(users.getBornTime())) {
            select = 1;
            mTvPregnant.setText(R.string.yun_zao);
        } else {
            int week = TimeUtil.getPregnantWeek(users.getBornTime());
            if (week < 12) {
                select = 1;
                mTvPregnant.setText(R.string.yun_zao);
            } else if (week >= 12 && week < 27) {
                select = 2;
                mTvPregnant.setText(R.string.yun_zhong);
            } else if (week >= 27) {
                select = 3;
                mTvPregnant.setText(R.string.yun_wan);
            } else {
                select = 1;
                mTvPregnant.setText(R.string.yun_zao);
            }

        }
        Log.i("zhej", "checkDepth: " + deviceSsid);
        // When nothing has been saved for this device, the depth falls back to index 3.
        switch (select) {
            case 1:
                depth = SPUtil.getInt(ImageDepthActivity.this, deviceSsid + "_depth_1_select", 3);
                break;
            case 2:
                depth = SPUtil.getInt(ImageDepthActivity.this, deviceSsid + "_depth_1_select", 3);
                break;
            case 3:
                depth = SPUtil.getInt(ImageDepthActivity.this, deviceSsid + "_depth_1_select", 3);
                break;
            default:
                break;
        }
        Log.i("zhej", "checkDepth: " + depth);
        // The saved index must lie between 0 and 12, or the table lookup throws
        // ArrayIndexOutOfBoundsException.
        if ("zh".equals(getLanguage())) {
            text.setText(heights[depth] + "cm");
        } else {
            text.setText(heightIns[depth] + "in");
        }
    }

    private void initData() {

        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (window != null) {
            if (window.isShowing()) {
                window.dismiss();
            }
        }
    }

    /**
     * @return the language code of the default locale
     */
    public String getLanguage() {
        // Callers compare this with "zh" to choose centimetres over inches; it is read again on
        // every call, so a locale change affects the labels set afterwards.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return language;
    }

}
