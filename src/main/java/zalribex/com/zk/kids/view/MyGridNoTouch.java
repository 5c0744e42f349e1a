/*
 * GridView that measures itself tall enough for all its rows and never handles touches, so an
 * outer scrolling container does all the scrolling.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class MyGridNoTouch extends GridView {
    public MyGridNoTouch(Context context) {
        super(context);
    }

    public MyGridNoTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridNoTouch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyGridNoTouch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because a MeasureSpec keeps its mode in the top two bits;
        // AT_MOST with this bound lets the grid measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    //     设置不滚动
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves every touch unconsumed, so it goes back up to the parent.
        return false;
    }
}
