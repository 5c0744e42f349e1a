/*
 * Bottom-anchored dialog with a seek bar and a percent label that show download progress. It
 * starts at 0% with a maximum of 100, and the caller pushes each new value through
 * setDownloadProgress.
 */
package zalribex.com.zk.kids.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.view.ViewUtil;

import org.xutils.common.util.DensityUtil;

public class DownLoadDialog extends Dialog {

    private Context mContext;

    private SeekBar mSeekBar;
    private TextView mTvProgress;
    private View layout;

    public DownLoadDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        initView();
    }

    private void initView() {
        layout = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.app_dialog_download, null);
        this.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        // The window is 20 dp narrower than the screen.
        lp.width = ViewUtil.getScreenWidth(mContext) - DensityUtil.dip2px(20f);
        // With BOTTOM gravity, y shifts the window up from the bottom edge by 10 dp.
        lp.y = DensityUtil.dip2px(10f);
        this.getWindow().setAttributes(lp);

        // The dialog's findViewById can find these views only because addContentView has already
        // attached the layout.
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);

        mSeekBar.setMax(100);
        mTvProgress.setText("0%");
    }


    /**
     * The value is not clamped here. The seek bar limits itself to 0..100, but the label shows the
     * raw number: 120 gives a full bar and "120%".
     */
    public void setDownloadProgress(int progress) {
        mSeekBar.setProgress(progress);
        mTvProgress.setText(progress + "%");
    }

}
