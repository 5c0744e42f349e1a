package zalribex.com.zk.kids.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import zalribex.com.zk.kids.R;

/**
 * Shared part of the percent layouts: a child may give app:layout_widthPercent and
 * app:layout_heightPercent (fractions such as 50%); before measuring, such a child's width or
 * height is set to that share of the parent's inner size.
 */
class PercentLayoutHelper {

    interface PercentParams {
        float getWidthPercent();

        float getHeightPercent();
    }

    /** Reads {widthPercent, heightPercent}; -1 where not given. */
    static float[] readPercents(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PercentLayout_Layout);
        float width = a.getFraction(R.styleable.PercentLayout_Layout_layout_widthPercent, 1, 1, -1f);
        float height = a.getFraction(R.styleable.PercentLayout_Layout_layout_heightPercent, 1, 1, -1f);
        a.recycle();
        return new float[]{width, height};
    }

    static void adjustChildren(ViewGroup parent, int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - parent.getPaddingLeft() - parent.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - parent.getPaddingTop() - parent.getPaddingBottom();
        for (int i = 0; i < parent.getChildCount(); i++) {
            ViewGroup.LayoutParams params = parent.getChildAt(i).getLayoutParams();
            if (!(params instanceof PercentParams)) {
                continue;
            }
            PercentParams percent = (PercentParams) params;
            if (percent.getWidthPercent() >= 0 && width > 0) {
                params.width = Math.round(width * percent.getWidthPercent());
            }
            if (percent.getHeightPercent() >= 0 && height > 0) {
                params.height = Math.round(height * percent.getHeightPercent());
            }
        }
    }
}
