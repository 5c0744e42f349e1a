/*
 * Opens the page named by the web_url extra in an in-app WebView, with JavaScript and zoom on, and
 * titles the screen from the web_title extra. While a page loads, a progress dialog is shown and
 * kept up. It is dismissed once progress reaches 100.
 */
package zalribex.com.zk.kids.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import org.xutils.common.util.LogUtil;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.SoftInputUtil;

/**
 * Web activity
 */

public class WebActivity extends BaseActivity {

    /**
     * Intent extra keys callers must set; a missing title leaves the title view empty.
     */
    public static final String ACTION_WEB_URL = "web_url";
    public static final String ACTION_WEB_TITLE = "web_title";
    public ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);
        ImageView blackBtn = (ImageView) findViewById(R.id.back_icon);
        blackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoftInputUtil.hideSoftInput(mContext);
                finish();
            }
        });
        TextView tit = (TextView) findViewById(R.id.title);
        tit.setText(getIntent().getStringExtra(ACTION_WEB_TITLE));
        WebView webView = (WebView) findViewById(R.id.web);
        // A plain WebViewClient keeps followed links inside this WebView instead of passing them
        // to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Together with overview mode, pages are laid out at their own viewport width and zoomed
        // out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl(getIntent().getStringExtra(ACTION_WEB_URL));
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // mContext is cast to this activity; progress callbacks arriving after finish are
                // ignored so no dialog is created on a closing window.
                if (((WebActivity) mContext).isFinishing()) return;
                LogUtil.i("onProgressChanged: " + newProgress);
                if (newProgress == 100) {  // 加载完成
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                } else { // 显示进度条
                    // The first check creates the dialog; the second shows it again if the user
                    // cancelled it with back while loading continued.
                    if (mProgressDialog == null) {
                        loadingDialog(getString(R.string.toast_shuju));
                    }
                    if (!mProgressDialog.isShowing()) {
                        loadingDialog(getString(R.string.toast_shuju));
                    }
                }
            }
        });
    }

    /**
     * Dismisses any dialog already showing before replacing it, so at most one is on screen. It is
     * not shown on a finishing activity, where showing a dialog can fail.
     */
    public void loadingDialog(String msg) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        if (!isFinishing()) mProgressDialog.show();
    }

    @Override
    protected void onDestroy() {
        WebView webView = (WebView) findViewById(R.id.web);
        webView.setWebChromeClient(null);
        webView.stopLoading();
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the keyboard; every key, back included, then gets default handling, so back
        // finishes the screen without going through page history.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            SoftInputUtil.hideSoftInput(mContext);
        }
        return super.onKeyDown(keyCode, event);
    }
}
