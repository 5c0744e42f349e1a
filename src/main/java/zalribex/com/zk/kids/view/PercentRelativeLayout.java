/*
 * Relative layout that lets a child ask for a width or height as a share of this layout's inner
 * size. Inflated children get the nested LayoutParams, which read both shares from XML. Each
 * measure pass first lets PercentLayoutHelper rewrite those children's width and height, and then
 * the relative layout measures and places them as usual.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose children may be sized as a share of it (see PercentLayoutHelper).
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This must run before the relative layout measures so that the rewritten sizes are used;
        // e.g. a spec width of 300 with 10 padding on each side leaves 280, and a 0.5 width share
        // sets the child's width to 140.
        PercentLayoutHelper.adjustChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Children inflated into this layout get these percent-aware params; without this override
        // they would carry no shares.
        return new LayoutParams(getContext(), attrs);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams implements PercentLayoutHelper.PercentParams {

        private float widthPercent = -1f;
        private float heightPercent = -1f;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            float[] percents = PercentLayoutHelper.readPercents(c, attrs);
            widthPercent = percents[0];
            heightPercent = percents[1];
        }

        /**
         * Params built in code keep both shares at -1, so the helper leaves their sizes as given.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        @Override
        public float getWidthPercent() {
            return widthPercent;
        }

        @Override
        public float getHeightPercent() {
            return heightPercent;
        }
    }
}
