/*
 * Extends EditText so that lifting a finger over its left or right compound drawable calls a
 * listener instead of the usual text handling. The right drawable is tested first, and a hit on
 * either consumes the event.
 */
package zalribex.com.zk.kids.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

//EditText 左右 drawable点击
public class MyEditView extends EditText {

    public MyEditView(Context context) {
        super(context);
    }

    public MyEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Indices into the array from getCompoundDrawables, which is ordered left, top, right, bottom.
     */
    final int DRAWABLE_LEFT = 0;
    final int DRAWABLE_TOP = 1;
    final int DRAWABLE_RIGHT = 2;
    final int DRAWABLE_BOTTOM = 3;

    private DrawableLeftListener mLeftListener;
    private DrawableRightListener mRightListener;

    // 设置左浮动图标点击监听器
    public void setDrawableLeftListener(DrawableLeftListener listener) {
        this.mLeftListener = listener;
    }

    // 设置右浮动图标点击监听器
    public void setDrawableRightListener(DrawableRightListener listener) {
        this.mRightListener = listener;
    }

    // 处理左右图标点击事件
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mRightListener != null) {
                Drawable drawable = getCompoundDrawables()[DRAWABLE_RIGHT];
                // 判断抬起位置是否落在右侧图标上
                if (drawable != null && event.getX() >= getWidth() - drawable.getBounds().width()) {
                    mRightListener.onDrawableRightClick(this);
                    // Returning true keeps this release from the EditText's own handling.
                    return true;
                }
            }
            if (mLeftListener != null) {
                Drawable drawable = getCompoundDrawables()[DRAWABLE_LEFT];
                // 判断抬起位置是否落在左侧图标上
                if (drawable != null && event.getX() <= drawable.getBounds().width()) {
                    mLeftListener.onDrawableLeftClick(this);
                    return true;
                }
            }
        }
        // Presses, moves and releases that miss an icon keep the normal EditText behaviour.
        return super.onTouchEvent(event);
    }

    // 右浮动按钮
    public interface DrawableRightListener {
        void onDrawableRightClick(View view);
    }

    // 左浮动按钮
    public interface DrawableLeftListener {
        void onDrawableLeftClick(View view);
    }
}
