/*
 * Pager adapter over a list of ImageViews owned by the caller, one page per view. Each view is
 * added to the pager when its page is created and removed when the page is destroyed.
 */
package zalribex.com.zk.kids.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class GuangGaoPagerAdapter extends PagerAdapter {

    List<ImageView> imageviewList;

    public GuangGaoPagerAdapter(ArrayList<ImageView> imageviewList) {
        this.imageviewList = imageviewList;
    }

    @Override
    public int getCount() {
        return imageviewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Any exception thrown while adding the view is printed, and null is returned as the page
        // object.
        try {
            int p = position % imageviewList.size();
            imageviewList.get(p);
            container.addView(imageviewList.get(position % imageviewList.size()));
            return imageviewList.get(position % imageviewList.size());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page object, so an identity check is
        // enough to match a page to its view.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
