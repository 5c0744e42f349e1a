/*
 * Builds a Dialog around the inflated dialog_manager_view: the constructor fills the title,
 * message and buttons and wires both buttons to the listener. Callers then set the listener and
 * options and call showDialog, which sizes the window width after showing it. The listener is read
 * when a button is clicked, so it may be set any time before then.
 */
package zalribex.com.zk.kids.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.MyWindowsManage;

/**
 * 通用提示框：标题（可为空）、内容和一个或两个按钮。右边（或唯一）的按钮是确认，左边的是取消；
 * 点任一按钮先回调监听，再关闭提示框。
 */
public class DialogManager {

    public interface OnDialogListener {
        /** 右边的按钮，只有一个按钮时就是它 */
        void dialogBtnRightOrSingleListener(View contentView, DialogInterface dialog, int which);

        /** 左边的按钮 */
        void dialogBtnLeftListener(View contentView, DialogInterface dialog, int which);
    }

    private final Context mContext;
    private final Dialog mDialog;
    private final View mContentView;
    private OnDialogListener mListener;
    /**
     * False by default, so the dialog is half the screen wide unless setVerticalScreen(true) is
     * called.
     */
    private boolean mVerticalScreen;

    /**
     * 单按钮
     */
    public DialogManager(Context context, String title, String message, String singleText) {
        // A null left text hides the left button and its divider.
        this(context, title, message, singleText, null);
    }

    /**
     * 双按钮：rightText 为确认，leftText 为取消
     */
    public DialogManager(Context context, String title, String message, String rightText, String leftText) {
        mContext = context;
        mContentView = LayoutInflater.from(context).inflate(R.layout.dialog_manager_view, null);
        TextView tvTitle = (TextView) mContentView.findViewById(R.id.dialog_manager_title);
        TextView tvMessage = (TextView) mContentView.findViewById(R.id.dialog_manager_message);
        TextView btnRight = (TextView) mContentView.findViewById(R.id.dialog_manager_right);
        TextView btnLeft = (TextView) mContentView.findViewById(R.id.dialog_manager_left);
        View divider = mContentView.findViewById(R.id.dialog_manager_divider);

        // A null or empty title hides the title view.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        tvMessage.setText(message);
        btnRight.setText(rightText);
        // Only null hides the left button; an empty string leaves an empty visible button.
        if (leftText == null) {
            btnLeft.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            btnLeft.setText(leftText);
        }

        // Android requires the no-title feature to be requested before setContentView.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mContentView);
        // Touching outside does not close the dialog unless setClickOutIsCancle(true) is called
        // later.
        mDialog.setCanceledOnTouchOutside(false);

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the button only closes the dialog.
                if (mListener != null) {
                    mListener.dialogBtnRightOrSingleListener(mContentView, mDialog, DialogInterface.BUTTON_POSITIVE);
                }
                // Dismissing after the callback lets the listener still read views in mContentView
                // while the dialog is showing.
                dismiss();
            }
        });
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.dialogBtnLeftListener(mContentView, mDialog, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            }
        });
    }

    public void setOnDiaLogListener(OnDialogListener listener) {
        mListener = listener;
    }

    /**
     * 点提示框外面是否关闭
     */
    public void setClickOutIsCancle(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * 竖屏时提示框宽为屏宽的 4/5，横屏时为 1/2
     */
    public void setVerticalScreen(boolean verticalScreen) {
        mVerticalScreen = verticalScreen;
    }

    public void showDialog() {
        // The width is set after show so it overrides the window's default size; a 1080 px wide
        // screen gives 864 px in vertical mode and 540 px otherwise.
        mDialog.show();
        Window window = mDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            int width = MyWindowsManage.getWidth(mContext);
            lp.width = mVerticalScreen ? width * 4 / 5 : width / 2;
            window.setAttributes(lp);
        }
    }

    public void dismiss() {
        // The isShowing check means calling dismiss on an already closed dialog does nothing, for
        // example when the listener closed it first.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}
