/*
 * Supplies pages to a pager: each page inflates one layout and fills its image and text by
 * position, and the page view itself is the key object that is added, matched and later removed.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import zalribex.com.zk.kids.R;

public class CourseAdapt extends PagerAdapter {
    private Context mContext;
    private List<String> mData;

    public CourseAdapt(Context context, List<String> data) {
        this.mContext = context;
        this.mData = data;
    }

    @Override
    public int getCount() {
        // Page count comes from the list size alone; entries past index 2 show the layout with no
        // image or text set.
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0 == arg1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(mContext, R.layout.adapt_camera_new_course, null);
        TextView mTv = (TextView) view.findViewById(R.id.tv);
        ImageView mIv = (ImageView) view.findViewById(R.id.iv);
        if (position == 0) {
            mIv.setBackgroundResource(R.drawable.app_camera_new_course_one);
            mTv.setText(R.string.app_camera_new_course1);
        } else if (position == 1) {
            mIv.setBackgroundResource(R.drawable.app_camera_new_course_two);
            // Positions 1 and 2 render their strings as HTML; position 0 sets plain text.
            mTv.setText(Html.fromHtml(mContext.getString(R.string.app_camera_new_course2)));
        } else if (position == 2) {
            mIv.setBackgroundResource(R.drawable.app_camera_new_course_three);
            mTv.setText(Html.fromHtml(mContext.getString(R.string.app_camera_new_course3)));
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast holds because instantiateItem returns the added view as the key.
        container.removeView((View) object);
    }
}
