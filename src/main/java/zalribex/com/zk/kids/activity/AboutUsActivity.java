/*
 * Screen showing the app version and links. Four quick taps on the version row flip a stored
 * boolean flag. Another row opens a locale-specific agreement page from assets in WebActivity, and
 * a third opens a website in the browser. A phone-call path checks the CALL_PHONE permission
 * before dialing, and the permission result callback routes request code 1 back into that call.
 */
package zalribex.com.zk.kids.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolor.sdk.util.SharedPreferencesUtil;
import org.xutils.common.util.LogUtil;

import java.io.IOException;
import java.util.Locale;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.view.PercentLinearLayout;

/**
 * @function:关于我们
 */
@SuppressWarnings("deprecation")
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {
    private TextView version;
    private PercentLinearLayout mLlOffcialNetwork;
    /**
     * Request code matched in onRequestPermissionsResult to tell the call-phone request apart from
     * other requests.
     */
    private final static int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        MyApplication.addActivity(this);
        MyApplication.getInstance().currentActivity = this;

        ImageView img_back = (ImageView) this.findViewById(R.id.back_icon);
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AboutUsActivity.this.finish();
            }
        });

        PercentLinearLayout lin1 = (PercentLinearLayout) this.findViewById(R.id.lin1);
        mLlOffcialNetwork = (PercentLinearLayout) findViewById(R.id.ll_offcial_network);
        mLlOffcialNetwork.setOnClickListener(this);
        TextView tv_title = (TextView) this.findViewById(R.id.title);
        tv_title.setText(getResources().getString(R.string.About_Us));
        version = (TextView) this.findViewById(R.id.version);
        version.setOnClickListener(this);
        // In debug builds the text (Debug) is appended right after the version name.
        if(Constant.isDebug) {
            version.setText(getResources().getString(R.string.updata_version) + getVersion()+"(Debug)");
        }else {
            version.setText(getResources().getString(R.string.updata_version) + getVersion());
        }
        lin1.setOnClickListener(this);


    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 1 is handled here; every other code falls through to the base
        // implementation.
        if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {

            // A granted first result dials at once; a denial, or the empty result of a cancelled
            // request, only shows a short toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone();

            } else {

                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void callPhone() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + "+10005550100");
        intent.setData(data);

        // The permission is checked again when the call is made; without it the method returns
        // silently and no call starts.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            return;

        } else {

            startActivity(intent);
        }
    }


    /**
     * Reads versionName for this package from the package manager; if the lookup throws
     * NameNotFoundException, the localized error string is returned instead.
     */
    private String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return this.getResources().getString(R.string.updata_version_erro);
        }
    }
    /**
     * Time of the previous tap on the version row, used with clickNumber to detect rapid taps;
     * starting at 0 makes the first tap always reset the count.
     */
    private long curClickTimeLong=0L;
    private int clickNumber=0;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.version:
                // A tap within 1500 ms of the previous one raises the count, and a slower tap
                // resets it to 0. Example: taps at 0, 1000, 2000 and 3000 ms give counts 0, 1, 2
                // and 3, so the fourth tap toggles the flag.
                if(System.currentTimeMillis()-curClickTimeLong<1500){
                    clickNumber++;
                }else
                    clickNumber=0;
                if(clickNumber>=3){
                    // Inverts the stored SAVE_ORIGINAL_DATA value (default false) and saves it. A
                    // toast reports the new state, and the count is reset so the next toggle needs
                    // another four quick taps.
                    boolean saveOriginal=!SharedPreferencesUtil.getBoolean(this, "SAVE_ORIGINAL_DATA",false);
                    SharedPreferencesUtil.saveBoolean(this,"SAVE_ORIGINAL_DATA",saveOriginal);
                    Toast.makeText(this,saveOriginal?"原始数据存留服务已开启":"原始数据存留服务已关闭",Toast.LENGTH_LONG).show();
                    clickNumber=0;
                }
                // Recorded after the check so each interval is measured from the tap just before
                // it.
                curClickTimeLong=System.currentTimeMillis();
                break;
            case R.id.lin1: //服务条款
                Intent intent = new Intent(mContext, WebActivity.class);
                String country = Locale.getDefault().getCountry(); // 获取国家编码
                String language = Locale.getDefault().getLanguage(); // 获取语言编码
                // Builds the asset folder from the default locale; for example, language zh and
                // country CN give html/zh_CN.
                String path = "html/" + language + "_" + country;
                try {
                    String[] list = getAssets().list(path);
                    // An empty listing means there is no folder for this locale, so the en_US
                    // agreement is used; otherwise the agreement file inside the locale folder is
                    // opened.
                    if (list.length == 0) {
                        path = "html/en_US/user_agreement.html";
                    } else {
                        path = path + "/user_agreement.html";
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                LogUtil.i("=========country=" + country + " language="+ language);
                // WebActivity receives the asset URL and the page title through the web_url and
                // web_title extras.
                intent.putExtra("web_url", "file:///android_asset/" + path);
                intent.putExtra("web_title",getString(R.string.Privacy_and_service_agreement));
                startActivity(intent);
                break;

            case R.id.ll_offcial_network:
                // Opens the official website in whichever app handles ACTION_VIEW for this URI.
                Uri uri = Uri.parse("http://www.vendor.example");
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent1);
                break;
            default:
                break;
        }
    }
}
