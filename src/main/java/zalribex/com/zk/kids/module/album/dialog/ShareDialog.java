/*
 * Bottom-sheet dialog that shares one ShareData item to a chosen social app. Only the themed
 * constructor builds the view, wiring one click handler per target. Each handler checks the
 * network, then checks that the target app is installed, then for three targets checks that the
 * item is not a video. Only then does it dismiss the dialog, stamp the target type on the shared
 * ShareData and hand it to ShareUtil. Twitter instead calls back into OnShareDialogListerner, and
 * setShareData must run before a click so the handlers see the right item.
 */
package zalribex.com.zk.kids.module.album.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import me.iwf.photopicker.ShareData;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.NetUtils;
import zalribex.com.zk.kids.utils.ShareUtil;
import zalribex.com.zk.kids.view.ToastView;

/**
 * 分享
 */

public class ShareDialog extends Dialog {

    /**
     * Used for inflation, toasts, network checks and package lookups from every handler.
     */
    private Context mContext;
    private View layout;
    private TextView mTvWeibo;
    private TextView mTvFaceBook;
    private TextView mTvTwitter;
    private TextView mTvWhatsApp;
    private TextView mTvInstagram;
    private TextView mTvWechatMoment;
    private TextView mTvQQ;
    private TextView mTvWechat;
    private TextView mTvCancle;
    /**
     * Starts as an empty ShareData created in initView; handlers read this field at click time, so
     * setShareData replaces what is sent.
     */
    private ShareData shareData;


    public void setOnShareDialogListerner(OnShareDialogListerner mListerner) {
        this.mListerner = mListerner;
    }

    /**
     * Only the Twitter handler uses it; when it is null, that click just dismisses the dialog.
     */
    private OnShareDialogListerner mListerner;


    /**
     * Stores the context but does not call initView, so no layout or handlers are set up.
     */
    public ShareDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    /**
     * Applies the theme through super, then builds the content and handlers via initView.
     */
    public ShareDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();

    }

    /**
     * Passes cancelable and the cancel listener to Dialog but, like the plain constructor, builds
     * no content.
     */
    protected ShareDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;

    }

    /**
     * Inflates the share layout as content, pins the window to the bottom at full width, creates a
     * default ShareData, and binds a handler to each target and to the cancel button.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.app_dialog_share, null);
        addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Bottom gravity, full width and zero decor padding together make the sheet span the
        // screen edge to edge at the bottom.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);

        shareData = new ShareData();
        mTvWechat = (TextView) findViewById(R.id.share_wechat);
        mTvWechatMoment = (TextView) findViewById(R.id.share_wechat_friend);
        mTvQQ = (TextView) findViewById(R.id.share_qq);
        mTvWeibo = (TextView) findViewById(R.id.share_weibo);
        mTvFaceBook = (TextView) findViewById(R.id.share_facebook);
        mTvTwitter = (TextView) findViewById(R.id.share_twitter);
        mTvWhatsApp = (TextView) findViewById(R.id.share_whatsapp);
        mTvInstagram = (TextView) findViewById(R.id.share_instagram);
        mTvCancle = (TextView) findViewById(R.id.exit);

        // Check order matters: a missing network wins over a missing app, which wins over the
        // video refusal, and nothing is sent until all checks pass.
        mTvWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Network state comes from NetUtils; with no network a short toast is shown and
                // the dialog stays open.
                if (!NetUtils.isNetwork(mContext)) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Uses checkApkExist below; a false result shows a long toast and keeps the dialog
                // open.
                if (!checkApkExist(mContext, "com.tencent.mm")) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.app_common_no_install), Toast.LENGTH_LONG).show();
                    return;
                }
                // Video items are refused for this target with a long toast, and the dialog stays
                // open.
                if (shareData.ShareType == ShareData.SHARETYPE.video) {
                    Toast.makeText(mContext, mContext.getString(R.string.app_photo_page_wechat_cannot_share_video), Toast.LENGTH_LONG).show();
                    return;
                }
                // Dismissing before sending means the dialog is gone whether or not ShareUtil
                // succeeds.
                dismiss();
                // Sets the type on the field's object, which is the caller's instance after
                // setShareData, so the caller sees the change.
                shareData.type = ShareData.TYPE.weixin;
                ShareUtil.share(shareData, mContext);
            }
        });

        // Same checks as the first handler against the same package, with its own video message.
        mTvWechatMoment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtils.isNetwork(mContext)) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkApkExist(mContext, "com.tencent.mm")) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.app_common_no_install), Toast.LENGTH_LONG).show();
                    return;
                }
                if (shareData.ShareType == ShareData.SHARETYPE.video) {
                    Toast.makeText(mContext, mContext.getString(R.string.app_photo_page_wechat_moments_cannot_share_video), Toast.LENGTH_LONG).show();
                    return;
                }
                dismiss();
                shareData.type = ShareData.TYPE.pengyouquan;
                ShareUtil.share(shareData, mContext);
            }
        });

        // Same three checks as the first handler, using a different package and video message.
        mTvQQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtils.isNetwork(mContext)) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkApkExist(mContext, "com.tencent.mobileqq")) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.app_common_no_install), Toast.LENGTH_LONG).show();
                    return;
                }
                if (shareData.ShareType == ShareData.SHARETYPE.video) {
                    Toast.makeText(mContext, mContext.getString(R.string.app_photo_page_qq_cannot_share_video), Toast.LENGTH_LONG).show();
                    return;
                }
                dismiss();
                shareData.type = ShareData.TYPE.qq;
                ShareUtil.share(shareData, mContext);
            }
        });

        // From here on no handler checks for video, so any ShareType is passed on.
        mTvWeibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtils.isNetwork(mContext)) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkApkExist(mContext, "com.sina.weibo")) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.app_common_no_install), Toast.LENGTH_LONG).show();
                    return;
                }
                dismiss();
                shareData.type = ShareData.TYPE.weibo;
                ShareUtil.share(shareData, mContext);

            }
        });

        mTvFaceBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtils.isNetwork(mContext)) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkApkExist(mContext, "com.facebook.katana")) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.app_common_no_install), Toast.LENGTH_LONG).show();
                    return;
                }
                dismiss();
                shareData.type = ShareData.TYPE.facebook;
                ShareUtil.share(shareData, mContext);

            }
        });

        mTvTwitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetUtils.isNetwork(mContext)) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkApkExist(mContext, "com.twitter.android")) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.app_common_no_install), Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog is dismissed and the type stamped even when no listener is set.
                dismiss();
                shareData.type = ShareData.TYPE.twitter;

                // Twitter sharing is delegated to the listener
                if (mListerner != null){
                    mListerner.onTwitter();
                }
            }
        });

        // Same network and install checks against its own package, then sends through ShareUtil.
        mTvWhatsApp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetUtils.isNetwork(mContext)) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkApkExist(mContext, "com.whatsapp")) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.app_common_no_install), Toast.LENGTH_LONG).show();
                    return;
                }
                dismiss();
                shareData.type = ShareData.TYPE.whatsapp;
                ShareUtil.share(shareData, mContext);

            }
        });

        mTvInstagram.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetUtils.isNetwork(mContext)) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkApkExist(mContext, "com.instagram.android")) {
                    ToastView.makeTexts(mContext, mContext.getString(R.string.app_common_no_install), Toast.LENGTH_LONG).show();
                    return;
                }
                dismiss();
                shareData.type = ShareData.TYPE.instagram;
                ShareUtil.share(shareData, mContext);

            }
        });

        // Cancel only dismisses; shareData and its type are left as they were.
        mTvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


    }

    /**
     * Stores the reference without copying it; call this before the user taps a target.
     */
    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }

    /**
     * 检测该包名所对应的应用是否存在
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean checkApkExist(Context context, String packageName) {
        // Null or empty names return false without asking the package manager.
        if (packageName == null || "".equals(packageName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also matches apps that were removed but kept their data, so
            // those count as installed; a lookup miss throws NameNotFoundException, which is
            // mapped to false.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Lets the owner handle the Twitter target, the one target that does not go through ShareUtil.
     */
    public interface OnShareDialogListerner {
        /**
         * 分享Twitter
         */
        public void onTwitter();
    }

}
