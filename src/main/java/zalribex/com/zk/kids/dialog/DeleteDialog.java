/*
 * Confirmation dialog that sits at the bottom of the screen, full width, with a height set by the
 * screen width. Tapping the button area closes it and then notifies an optional listener. The view
 * is built in the constructor, so setMessage and setOnDeleteDialogListerner can be called at any
 * time afterwards.
 */
package zalribex.com.zk.kids.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mob.tools.utils.ResHelper;

import zalribex.com.zk.kids.R;

public class DeleteDialog extends Dialog {

    private Context mContext;
    private View layout;

    private onDeleteDialogListerner mListenter;

    public void setOnDeleteDialogListerner(onDeleteDialogListerner listenter) {
        this.mListenter = listenter;
    }

    public DeleteDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        initView();
    }

    private String message;

    public void setMessage(String message){
        this.message = message;
        // the view is already built in the constructor, so apply the text directly
        TextView mTvMessage = (TextView) layout.findViewById(R.id.tv_message);
        // A null or empty message leaves the text already shown in place, though the field still
        // stores it.
        if(!TextUtils.isEmpty(message)){
            mTvMessage.setText(message);
        }
    }

    private void initView() {
        layout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_dialog_delete, null);
        this.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is 13.8% of the screen width. On a screen 1080 pixels wide, (int)(1080 *
        // 0.138) = (int)149.04 = 149 pixels.
        lp.height = (int) (ResHelper.getScreenWidth(mContext)*0.138f);
        // Clearing the decor view's padding lets the content reach the window's edges.
        this.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        this.getWindow().setAttributes(lp);

        RelativeLayout mRlButton = (RelativeLayout) layout.findViewById(R.id.rl_btn);
        TextView mTvMessage = (TextView) layout.findViewById(R.id.tv_message);

        // This runs from the constructor, while message is still null, so the branch is skipped.
        // The layout's own text shows until setMessage is called.
        if(!TextUtils.isEmpty(message)){
            mTvMessage.setText(message);
        }

        mRlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the callback runs. With no listener set, a tap only
                // closes it.
                DeleteDialog.this.dismiss();
                if (mListenter != null) {
                    mListenter.onClick();
                }
            }
        });
    }

    public interface onDeleteDialogListerner {

        void onClick();
    }
}
