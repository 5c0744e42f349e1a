/*
 * Shows the account settings screen. It fills labels for email, qq, weibo, wechat and mobile from
 * stored Preferences, sends row taps to other screens, asks the server for the latest version and
 * offers an APK download, and logs out by clearing stored user data. onCreate binds views through
 * InitView, starts checkMeitong, then hides rows based on Preferences.getValue() and the device
 * locale. The server reply fills versionCode and versionInfo, which the lin9 tap and showpop read.
 * Bind screens start with request code 98 and report back through onActivityResult, keyed by their
 * "type" extra.
 */
package zalribex.com.zk.kids.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.PercentLinearLayout;
import zalribex.com.zk.kids.download.DownLoadUtils;
import zalribex.com.zk.kids.download.DownloadApk;
import zalribex.ultrasoundscanner.FetusCameraApp;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private PercentLinearLayout lin1;
    private PercentLinearLayout lin2;
    private PercentLinearLayout lin3;
    private PercentLinearLayout lin4;
    private PercentLinearLayout lin5;
    private PercentLinearLayout lin6;
    private PercentLinearLayout lin7;
    private PercentLinearLayout lin8;
    private PercentLinearLayout lin9;
    /**
     * Handle on the "user" preferences file, opened in onCreate; the logout confirmation clears
     * this same file through its own handle.
     */
    private SharedPreferences shar;
    private TextView email, qq, weibo, wechat, mobile, updata;
    /**
     * Reused for each bind screen launch; only the "type" extra differs between rows.
     */
    private Intent bind;
    private LinearLayout layout;
    /**
     * Version string reported by the server. It stays null until a check finds a version different
     * from the installed one, and the lin9 tap relies on that null to tell whether a check has
     * succeeded.
     */
    private String versionCode;
    /**
     * Raw ";"-separated release notes from the server, split into bullet lines by showpop.
     */
    private String versionInfo;
    /**
     * Whichever popup was built last, the exit prompt or the update prompt. Their button listeners
     * dismiss through this field, so it must point at the popup currently on screen.
     */
    private PopupWindow window;
    private TextView log_out;
    private TextView update_new;
    private FetusCameraApp fetusCameraApp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Preferences are opened before InitView so the logout path and the rest of the screen
        // share the same "user" file.
        shar = getSharedPreferences("user", Context.MODE_PRIVATE);
        fetusCameraApp = (FetusCameraApp)getApplication();
        InitView();
        // The version check starts here, before the row visibility is decided; its result arrives
        // later on the request callback.
        checkMeitong();
        // A stored value of "2" hides the account rows lin1 to lin6, "1" shows them, and null
        // hides them. Any other value leaves the visibility set in the layout.
        if (Preferences.getValue() != null) {
            if (Preferences.getValue().equals("2")){
                lin1.setVisibility(View.GONE);
                lin2.setVisibility(View.GONE);
                lin3.setVisibility(View.GONE);
                lin4.setVisibility(View.GONE);
                lin5.setVisibility(View.GONE);
                lin6.setVisibility(View.GONE);
            }else if (Preferences.getValue().equals("1")){
                lin1.setVisibility(View.VISIBLE);
                lin2.setVisibility(View.VISIBLE);
                lin3.setVisibility(View.VISIBLE);
                lin4.setVisibility(View.VISIBLE);
                lin5.setVisibility(View.VISIBLE);
                lin6.setVisibility(View.VISIBLE);
            }
        }else{
            lin1.setVisibility(View.GONE);
            lin2.setVisibility(View.GONE);
            lin3.setVisibility(View.GONE);
            lin4.setVisibility(View.GONE);
            lin5.setVisibility(View.GONE);
            lin6.setVisibility(View.GONE);
        }
        // This check runs after the one above, so outside zh-CN lin4 to lin6 stay hidden even when
        // the stored value is "1". For example, a zh-TW locale gives localLanguge() 0, which hides
        // those three rows.
        if(localLanguge()!=1){
            lin4.setVisibility(View.GONE);
            lin5.setVisibility(View.GONE);
            lin6.setVisibility(View.GONE);
        }
    }

    private void InitView() {
        ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.Setting_title));
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        updata = (TextView) findViewById(R.id.update_new);
        lin1 = (PercentLinearLayout) findViewById(R.id.lin1);
        lin2 = (PercentLinearLayout) findViewById(R.id.lin2);
        lin3 = (PercentLinearLayout) findViewById(R.id.lin3);
        lin4 = (PercentLinearLayout) findViewById(R.id.lin4);
        lin5 = (PercentLinearLayout) findViewById(R.id.lin5);
        lin6 = (PercentLinearLayout) findViewById(R.id.lin6);
        lin7 = (PercentLinearLayout) findViewById(R.id.lin7);
        lin8 = (PercentLinearLayout) findViewById(R.id.lin8);
        lin9 = (PercentLinearLayout) findViewById(R.id.lin9);
        layout = (LinearLayout) findViewById(R.id.settting_layout);
        email = (TextView) findViewById(R.id.email);
        qq = (TextView) findViewById(R.id.qq);
        weibo = (TextView) findViewById(R.id.weibo);
        wechat = (TextView) findViewById(R.id.wechat);
        mobile = (TextView) findViewById(R.id.mobile);
        log_out = (TextView) findViewById(R.id.log_out);
        lin1.setOnClickListener(this);
        lin2.setOnClickListener(this);
        lin3.setOnClickListener(this);
        lin4.setOnClickListener(this);
        lin5.setOnClickListener(this);
        lin6.setOnClickListener(this);
        lin7.setOnClickListener(this);
        lin8.setOnClickListener(this);
        lin9.setOnClickListener(this);
        log_out.setOnClickListener(this);
        update_new=(TextView)findViewById(R.id.update_new);
        // The download broadcast registered here is removed in onDestroy; the two calls must stay
        // paired.
        DownloadApk.registerBroadcast(this);
        DownloadApk.removeFile(this);
        // A null stored binding shows the bind_null text. mobile has no such fallback and keeps
        // its layout text when nothing is stored.
        if (Preferences.getqq() != null) {
            qq.setText(Preferences.getqq());
        } else
            qq.setText(getResourceString(R.string.bind_null));
        if (Preferences.getwechat() != null) {
            wechat.setText(Preferences.getwechat());
        } else
            wechat.setText(getResourceString(R.string.bind_null));
        if (Preferences.getweibo() != null) {
            weibo.setText(Preferences.getweibo());
        } else
            weibo.setText(getResourceString(R.string.bind_null));
        if (Preferences.getemail() != null) {
            email.setText(Preferences.getemail());
        } else
            email.setText(getResourceString(R.string.bind_null));
        if (Preferences.getmobile() != null) {
            mobile.setText(Preferences.getmobile());
        }
        // Shows the marker cached by the last version check ("New" or empty) right away, before
        // the new server reply arrives.
        if (Preferences.getVersion() != null) {
            updata.setText(Preferences.getVersion());
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lin1: //修改密码
                startActivity(new Intent(this, ChangePwdActivity.class));
                break;
            case R.id.lin2://绑定邮箱
                bind = new Intent(this, BindEmailActivity.class);
                bind.putExtra("type", "0");
                // Request code 98 is shared by all four bind rows; onActivityResult uses the
                // "type" extra ("0" email, "1" qq, "2" weibo, "3" wechat) to pick which label to
                // update.
                startActivityForResult(bind, 98);
                break;
            case R.id.lin3://修改手机号
                startActivity(new Intent(this, PhoneAlterActivity.class));
                break;
            case R.id.lin4://绑定QQ
                bind = new Intent(this, BindEmailActivity.class);
                bind.putExtra("type", "1");
                startActivityForResult(bind, 98);
                break;
            case R.id.lin5://绑定微博
                bind = new Intent(this, BindEmailActivity.class);
                bind.putExtra("type", "2");
                startActivityForResult(bind, 98);
                break;
            case R.id.lin6://绑定微信
                bind = new Intent(this, BindEmailActivity.class);
                bind.putExtra("type", "3");
                startActivityForResult(bind, 98);
                break;
            case R.id.lin7://用户反馈
                startActivity(new Intent(this, FeedBackActivity.class));
                break;
            case R.id.lin9://更新
                // Three outcomes. An empty marker means up to date, so a toast is shown. A marker
                // with versionCode still null means a check has not succeeded in this session (for
                // example "New" cached from an earlier run while this run was offline), so the
                // check runs again. Otherwise the update popup opens.
                if (TextUtils.isEmpty(updata.getText().toString())) {
                    Toast.makeText(this, "当前版本已是最新", Toast.LENGTH_SHORT).show();
                    return;
                } else if (versionCode == null) {
                    checkMeitong();
                    return;
                } else {
                    showpop(layout);
                }
                break;
            case R.id.lin8://关于
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.log_out://退出
                showExit(view);
                break;
        }
    }

    /**
     * 退出时提示是否要退出
     */
    private void showExit(View v) {

        // Confirmation popup for logout: the leave button (labelled cancel1) only closes it, and
        // the stay button (labelled so_sure) performs the logout.
        View exit_view = LayoutInflater.from(this).inflate(R.layout.popwindow_home, null);

        TextView leave = (TextView) exit_view.findViewById(R.id.leave);
        TextView stay = (TextView) exit_view.findViewById(R.id.stay);
        TextView content = (TextView) exit_view.findViewById(R.id.content);
        content.setText(getString(R.string.so_title) + "\n" + getString(R.string.so_exit));
        leave.setText(getString(R.string.cancel1));
        stay.setText(getString(R.string.so_sure));


        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                window.dismiss();
            }
        });
        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logout clears state in this order: the "user" file, Preferences.clearAll(), the
                // user_personal_info key, and the app's server data. It then finishes
                // MainActivity, opens SelectLoginActivity and finishes this screen, so no
                // logged-in screen is left in the back stack.
                SharedPreferences shar = getSharedPreferences("user", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = shar.edit();
                editor.clear();
                editor.commit();
                Preferences.clearAll();
                SPUtil.removeKey(SettingActivity.this, "user_personal_info");
                fetusCameraApp.deleteServerData();
                MainActivity.getInstance().finish();
                startActivity(new Intent(SettingActivity.this, SelectLoginActivity.class));
                SettingActivity.this.finish();
                window.dismiss();
            }
        });


        window = new PopupWindow(exit_view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(0);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        window.setFocusable(true);// 是否具备获取焦点的能力
        window.setOutsideTouchable(false);
        // This second setBackgroundDrawable call replaces the transparent ColorDrawable set just
        // above.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v,
                Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // Returning false lets every touch reach the popup's own handling unchanged.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /*
    *检查最新版本
    * */
    private void checkMeitong() {
        // The check is skipped when connected to the device's hotspot or when there is no network.
        // In those cases versionCode stays null, and a later lin9 tap retries.
        if (fetusCameraApp.isConnectedToDeviceAPMode()) { //在设备的热点上时
            return;
        }
        if (!fetusCameraApp.isNetwork(this)) {//无网时
            return;
        }
        // The progress dialog opened here is closed in both onSuccess and onFailure, so every
        // request outcome dismisses it.
        MyWindowsManage.showDialog(SettingActivity.this);
        // The request is posted with no parameters; the server needs none for this lookup.
        HashMap<String, String> map = new HashMap<>();
        XUtilsRequest request = new XUtilsRequest(SettingActivity.this);
        request.PostRequest(Constant.Server + "findAboutMT.do", map, new XUtilsRequest.RequestResult() {

            @Override
            public void onSuccess(String key, JSONObject json) throws JSONException {
                MyWindowsManage.closeDialog();
                // Only code "1" is handled. The reply is expected to carry data.about.version and
                // data.about.information; a missing key throws JSONException out of this callback.
                if (json != null && json.getString("code").equals("1")) {
                    JSONObject jsonObject = json.getJSONObject("data");
                    JSONObject user = jsonObject.getJSONObject("about");
                    Log.d("----", "-版本号--" + getAppVersionName(SettingActivity.this));
                    // The two versions are compared as exact strings, not numerically. For
                    // example, server "1.2" against installed "1.2.0" counts as different and
                    // shows "New".
                    if (user.getString("version").equals(getAppVersionName(SettingActivity.this))) {
                        // Clearing the marker both on screen and in Preferences makes the next
                        // lin9 tap show the up-to-date toast, including after a restart.
                        updata.setText("");
                        Preferences.saveVersion("");
                    } else {
                        String info = user.getString("information");
                        versionCode = user.getString("version");
                        Log.d("----", "-版本信息--" + info);
                        versionInfo = info;
                        // A non-empty "New" plus the versionCode set above lets the next lin9 tap
                        // open the update popup.
                        updata.setText("New");
                        Preferences.saveVersion("New");
                    }
                }
            }

            @Override
            public void onFailure(String key, String ex) {
                // On failure the marker, versionCode and versionInfo keep their previous values.
                MyWindowsManage.closeDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK copies the returned "message" extra into the matching label and saves it to
        // Preferences for the next launch.
        if (requestCode == 98 && resultCode == RESULT_OK) {
            if (data.getStringExtra("type").equals("0")) {
                email.setText(data.getStringExtra("message"));
                Preferences.savaemail(data.getStringExtra("message"));
            } else if (data.getStringExtra("type").equals("1")) {
                qq.setText(data.getStringExtra("message"));
                Preferences.saveqq(data.getStringExtra("message"));
            } else if (data.getStringExtra("type").equals("2")) {
                weibo.setText(data.getStringExtra("message"));
                Preferences.saveweibo(data.getStringExtra("message"));
            } else if (data.getStringExtra("type").equals("3")) {
                wechat.setText(data.getStringExtra("message"));
                Preferences.savewechat(data.getStringExtra("message"));
            }
        } else if (requestCode == 98 && resultCode == 198) {
            if (data.getStringExtra("type").equals("0")) {
                email.setText(getResourceString(R.string.bind_null));
            } else if (data.getStringExtra("type").equals("1")) {
                qq.setText(getResourceString(R.string.bind_null));
            } else if (data.getStringExtra("type").equals("2")) {
                weibo.setText(getResourceString(R.string.bind_null));
            } else if (data.getStringExtra("type").equals("3")) {
                wechat.setText(getResourceString(R.string.bind_null));
            }
        }
    }

    /**
     * Returns the installed package's versionName. It returns an empty string when the name is
     * null or empty, or when the lookup throws; the exception is logged. Because it is static, it
     * can be called with any Context.
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            int versionCode = pi.versionCode;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    private void showpop(View v) {
        View exit_view = LayoutInflater.from(this).inflate(R.layout.setting_update, null);
        TextView update = (TextView) exit_view.findViewById(R.id.leave);
        TextView stay = (TextView) exit_view.findViewById(R.id.stay);
        TextView title = (TextView) exit_view.findViewById(R.id.title);
        TextView content = (TextView) exit_view.findViewById(R.id.content);
        // The title is built from the server's versionCode, so this popup is only opened after a
        // successful check has set it.
        title.setText("Sonavia V." + versionCode + " 新版本");
        // Empty notes fall back to a fixed message. Otherwise the first ";" segment is never shown
        // when there are two or more segments. For example, "v2;fix A;fix B" gives 3 items, shown
        // as "·fix A" and "·fix B" on separate lines.
        if (TextUtils.isEmpty(versionInfo)) {
            content.setText("新版本有惊喜等着你哦!");
        } else {
            String item[] = versionInfo.split(";");
            // split drops trailing empty strings, so notes like ";;" give zero items and the
            // content keeps its layout text.
            if (item.length > 0) {
                Log.d("---", "-item-" + item.length);
                switch (item.length) {
                    case 2:
                        content.setText("·" + item[1]);
                        break;
                    case 3:
                        content.setText("·" + item[1] + "\n·" + item[2]);
                        break;
                    case 4:
                        content.setText("·" + item[1] + "\n·" + item[2] + "\n·" +
                                item[3]);
                        break;
                    case 5:
                        content.setText("·" + item[1] + "\n·" + item[2] + "\n·" +
                                item[3] + "\n·" + item[4]);
                        break;
                    default:
                        // Covers one item (the loop starts at 0 and shows it) and more than five
                        // items. For example, 7 items give six bullet lines, items 1 to 6, joined
                        // by newlines.
                        StringBuilder sb = new StringBuilder();
                        for (int i = item.length > 1 ? 1 : 0; i < item.length; i++) {
                            if (sb.length() > 0) sb.append("\n");
                            sb.append("·").append(item[i]);
                        }
                        content.setText(sb.toString());
                        break;
                }
            }
        }
        // The button with id leave starts the update here, which is the reverse of the exit popup,
        // where leave cancels.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
                // If downloading is allowed, the download URL is built from Constant.Server and
                // versionCode and handed to DownloadApk. Otherwise the user is sent to the system
                // download manager.
                if (DownLoadUtils.getInstance(getApplicationContext()).canDownload()) {
                    DownloadApk.downloadApk(getApplicationContext(),
                            Constant.Server + "showLogImage.do?fileName=Bravolor" + versionCode + ".apk", "Sonavia更新", "Bravolor");
                    Toast.makeText(SettingActivity.this, "下载开始,你可以进入手机下载管理查看当前进度", Toast.LENGTH_SHORT).show();
                } else {
                    DownLoadUtils.getInstance(getApplicationContext()).skipToDownloadManager();
                }
            }
        });
        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        // The popup setup matches showExit: window dimmed to 0.4, focusable, and the final dismiss
        // listener restores full alpha.
        window = new PopupWindow(exit_view,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(0);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        window.setFocusable(true);// 是否具备获取焦点的能力
        window.setOutsideTouchable(false);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v,
                Gravity.CENTER, 0, 0);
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
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in InitView before the activity is torn down.
        DownloadApk.unregisterBroadcast(this);
        super.onDestroy();
    }

    private String getResourceString(int id) {
        return getResources().getString(id);
    }

    /**
     * Returns 1 only for language "zh" with country "CN" and 0 for everything else. For example,
     * zh-HK and en-CN both give 0.
     */
    private int localLanguge() {
        int result = 0;
        String locale = Locale.getDefault().getLanguage();
        if ("zh".equals(locale)) {
            String country = Locale.getDefault().getCountry();
            if ("CN".equals(country)) {
                result = 1;
            }
        }
        return result;
    }
}
