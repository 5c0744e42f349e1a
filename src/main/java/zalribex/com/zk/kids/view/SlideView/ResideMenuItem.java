package zalribex.com.zk.kids.view.SlideView;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import zalribex.com.zk.kids.R;

/**
 * One row of the side menu: an icon and a title; the caller sets its click listener.
 */
public class ResideMenuItem extends LinearLayout {

    private final ImageView mIvIcon;
    private final TextView mTvTitle;

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.residemenu_item, this);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvIcon.setImageResource(icon);
        mTvTitle.setText(title);
    }
}
