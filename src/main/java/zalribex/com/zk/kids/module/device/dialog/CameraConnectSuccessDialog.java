/*
 * Shows a connection-success popup with an info text the caller can set and a confirm button that
 * dismisses it. The layout is inflated and added as content in the constructor, so setmTvInfo can
 * be called as soon as the dialog exists, before or after show().
 */
package zalribex.com.zk.kids.module.device.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import zalribex.com.zk.kids.R;

public class CameraConnectSuccessDialog extends Dialog {

    private Context mContext;
    private View layout;
    private TextView mTvInfo;
    private Button mBtnEnsure;

    public CameraConnectSuccessDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.app_dialog_camera_connect_success, null);
        // The content takes the full width of the window and wraps its height.
        this.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mTvInfo = (TextView) layout.findViewById(R.id.tv_info);
        mBtnEnsure = (Button) layout.findViewById(R.id.btn_ensure);
        mBtnEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    /**
     * 设置
     */
    public void setmTvInfo(String value) {
        // The text is only set when the layout provided a tv_info view.
        if (mTvInfo != null)
            mTvInfo.setText(value);
    }
}
