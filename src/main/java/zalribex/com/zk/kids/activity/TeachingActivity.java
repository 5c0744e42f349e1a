/*
 * Shows one forum post, fetched by id from the cloud manager: its title, date, page views, a
 * section heading picked from its tag, a like count, and its first content block rendered as HTML
 * in a WebView. onCreate wires the views, configures the WebView, then calls queryBbsById. The
 * success callback fills the views and loads the HTML, and that load drives the WebChromeClient
 * progress callbacks, which show and dismiss mProgressDialog through loadingDialog. Tapping the
 * thumbs-up posts a type-2 comment for the cached user and replaces the count with the number the
 * server returns.
 */
package zalribex.com.zk.kids.activity;

import android.app.ProgressDialog;
import android.os.Build;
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
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.Bbs;
import com.bravolor.sdk.entity.BbsComment;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorCloudManager;
import com.bravolor.sdk.util.DateUtil;
import org.xutils.common.util.LogUtil;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.utils.SoftInputUtil;

public class TeachingActivity extends BaseActivity {

    /**
     * Intent extra key for the post id. A missing extra gives 0, which is still sent to the
     * server.
     */
    public static final String ACTION_WEB_ID = "web_id";
    private TextView mTvGeneralTitle, mTvTitle, mTvRead, mTvTime, mTvThumbsUp;
    private ImageView mIvThumbsUp;
    final String mimeType = "text/html";
    final String encoding = "utf-8";
    /**
     * Progress dialog shared by the progress callback and loadingDialog. It is null when no dialog
     * exists and is set back to null once loading reaches 100.
     */
    public ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teaching_activity);

        ((ImageView) findViewById(R.id.back_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard before finishing so it does not stay on screen over the
                // previous activity.
                SoftInputUtil.hideSoftInput(mContext);
                finish();
            }
        });
        mTvGeneralTitle = findViewById(R.id.title);
        mTvTitle = findViewById(R.id.tv_title);
        mTvRead = findViewById(R.id.tv_read);
        mTvTime = findViewById(R.id.tv_time);
        mTvThumbsUp = findViewById(R.id.tv_thumbs_up);
        mIvThumbsUp = findViewById(R.id.iv_thumbs_up);

        // Final so that the query callback can load the post HTML into it later.
        final WebView webView = findViewById(R.id.web);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDisplayZoomControls(false);
        // File access is turned off because the page arrives as a data string and never needs
        // local files.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSupportZoom(false);
        // With LOAD_NO_CACHE, every resource the HTML references is fetched from the network
        // again.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setUseWideViewPort(true);
        // Lets embedded media in the post start without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, this lets a secure page still load some plain-HTTP subresources
            // such as images or media.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }
        final Integer id = getIntent().getIntExtra(ACTION_WEB_ID, 0);

        BravolorCloudManager.getInstance().queryBbsById(id, new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg respMsg) {
                // Only error code 0 fills the views. Any other code, or onFailure, leaves the
                // layout defaults in place.
                if (respMsg.getErrorcode() == 0) {
                    Bbs bbs = JSONObject.parseObject(respMsg.getData(), Bbs.class);
                    mTvTitle.setText(bbs.getTitle());
                    mTvTime.setText(DateUtil.date2Str(bbs.getCreateTime(), "yyyy/MM/dd"));
                    mTvRead.setText(mContext.getString(R.string.app_teaching_read) + bbs.getPageview());
                    // Tags other than these three leave the general title as the layout set it.
                    if ("video".equals(bbs.getTag())) {
                        mTvGeneralTitle.setText(R.string.app_teaching_video_tutorial);
                    } else if ("classroom".equals(bbs.getTag())) {
                        mTvGeneralTitle.setText(R.string.app_teaching_image_recognition);
                    } else if ("advance".equals(bbs.getTag())) {
                        mTvGeneralTitle.setText(R.string.app_teaching_advance);
                    }

                    // Reads the logged-in user cached in SharedPreferences. The same lookup is
                    // repeated in the thumbs-up handler.
                    User user = SPUtil.getObject(mContext, "user_personal_info", User.class);
                    // comments of type 2 are likes; count them and mark the current user's own like
                    int praises = 0;
                    for (BbsComment comment : bbs.getComments()) {
                        if (comment.getType() == 2) {
                            praises++;
                        }
                        if (comment.getType() == 2 && comment.getUserId().equals(user.getUserId())) {
                            mIvThumbsUp.setBackgroundResource(R.drawable.app_teaching_thumbs_ups);
                        }
                    }

                    // The int is turned into a String first, because setText(int) would treat the
                    // number as a resource id.
                    mTvThumbsUp.setText(praises + "");

                    // Only the first content entry is rendered, with an empty history URL.
                    webView.loadDataWithBaseURL("about：blank", bbs.getContents().get(0).getContent(), mimeType, encoding, "");

                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });


        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress callbacks can still arrive while the activity is closing, so they are
                // ignored then to avoid showing a dialog on a dying window.
                if (((TeachingActivity) mContext).isFinishing()) {
                    return;
                }
                LogUtil.i("onProgressChanged: " + newProgress);
                // At 100 the dialog is dismissed and the reference cleared, so the next load
                // starts with a fresh dialog.
                if (newProgress == 100) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                } else {
                    // The first check creates a dialog on the first progress value below 100. The
                    // second brings it back if the user cancelled it with back, since it is
                    // cancelable. Example: progress 10 creates the dialog, 40 leaves it alone, the
                    // user cancels, and 70 creates a new one.
                    if (mProgressDialog == null) {
                        loadingDialog(getString(R.string.toast_shuju));
                    }
                    if (!mProgressDialog.isShowing()) {
                        loadingDialog(getString(R.string.toast_shuju));
                    }
                }
            }
        });

        mIvThumbsUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap builds and sends a new like; nothing here checks whether the user
                // already liked the post.
                User user = SPUtil.getObject(mContext, "user_personal_info", User.class);
                final BbsComment bbsComment = new BbsComment();
                bbsComment.setBbsId(id);
                bbsComment.setType(2);
                bbsComment.setUserId(user.getUserId());
                BravolorCloudManager.getInstance().addBbsComment(bbsComment, new RequestResultInterface() {
                    @Override
                    public void onSuccess(RespMsg respMsg) {
                        if (respMsg.getErrorcode() == 0) {
                            mIvThumbsUp.setBackgroundResource(R.drawable.app_teaching_thumbs_ups);

                            Toast.makeText(mContext, "点赞成功", Toast.LENGTH_SHORT).show();

                            // The server's data string becomes the new count, replacing the count
                            // computed locally when the post loaded.
                            mTvThumbsUp.setText(respMsg.getData());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {

                    }
                });
            }
        });


    }

    /**
     * Any dialog still showing is dismissed before the reference is replaced, so at most one is on
     * screen. The new one is cancelable with back but not by touching outside, and it is not shown
     * if the activity is finishing.
     */
    public void loadingDialog(String msg) {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(msg);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(true);
        if (!isFinishing()) {
            mProgressDialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        WebView webView = (WebView) findViewById(R.id.web);
        webView.setWebChromeClient(null);
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            SoftInputUtil.hideSoftInput(mContext);
        }
        return super.onKeyDown(keyCode, event);
    }


}
