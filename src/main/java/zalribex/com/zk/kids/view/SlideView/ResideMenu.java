package zalribex.com.zk.kids.view.SlideView;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravolor.sdk.entity.User;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.constant.OtherFinals;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.view.GlideCircleTransform;

/**
 * Side menu behind the activity: attachToActivity moves the activity's view into this layout,
 * above a background image and the menus. Opening shrinks the activity's view and slides it
 * aside so the menu items show; a touch on the shrunk view, or closeMenu, puts it back.
 * The left menu starts with a header showing the signed-in user's head image and nickname and
 * a line of device state.
 */
public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    /** Whether a swipe from the screen edge may open the menu; screens set it when they show. */
    public static boolean isSlide = true;

    private static final int ANIMATION_DURATION = 250;

    private final ImageView mIvBackground;
    private final View mSvLeftMenu;
    private final View mSvRightMenu;
    private final LinearLayout mLayoutLeftItems;
    private final LinearLayout mLayoutRightMenu;
    private final ImageView mIvHead;
    private final TextView mTvName;
    private final TextView mTvRemind;

    private Activity mActivity;
    private ViewGroup mViewDecor;
    private View mViewActivity;

    private boolean isOpened;
    private float mScaleValue = 0.5f;
    private final List<Integer> mDisabledSwipeDirection = new ArrayList<>();
    private final List<ResideMenuItem> mLeftMenuItems = new ArrayList<>();
    private final List<ResideMenuItem> mRightMenuItems = new ArrayList<>();

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    /** Whether the current gesture is the swipe that opened the menu. */
    private boolean mOpenGesture;

    public ResideMenu(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.residemenu, this);
        mIvBackground = (ImageView) findViewById(R.id.iv_background);
        mSvLeftMenu = findViewById(R.id.sv_left_menu);
        mSvRightMenu = findViewById(R.id.sv_right_menu);
        mLayoutLeftItems = (LinearLayout) findViewById(R.id.layout_left_menu);
        mLayoutRightMenu = (LinearLayout) findViewById(R.id.layout_right_menu);
        mIvHead = (ImageView) findViewById(R.id.iv_menu_head);
        mTvName = (TextView) findViewById(R.id.tv_menu_name);
        mTvRemind = (TextView) findViewById(R.id.tv_menu_remind);
    }

    /** Puts this menu under the activity's view; the activity's content must already be set. */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        mViewDecor = (ViewGroup) activity.getWindow().getDecorView();
        mViewActivity = mViewDecor.getChildAt(0);
        mViewDecor.removeViewAt(0);
        addView(mViewActivity, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mViewDecor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        updateData();
    }

    public void setBackground(int imageResource) {
        mIvBackground.setImageResource(imageResource);
    }

    /** The size of the activity's view while the menu is open, 1 being full size. */
    public void setScaleValue(float scaleValue) {
        mScaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem menuItem, int direction) {
        if (direction == DIRECTION_LEFT) {
            mLeftMenuItems.add(menuItem);
            mLayoutLeftItems.addView(menuItem);
        } else {
            mRightMenuItems.add(menuItem);
            mLayoutRightMenu.addView(menuItem);
        }
    }

    /** A swipe towards this side no longer opens its menu; openMenu still does. */
    public void setSwipeDirectionDisable(int direction) {
        if (!mDisabledSwipeDirection.contains(direction)) {
            mDisabledSwipeDirection.add(direction);
        }
    }

    public boolean isOpened() {
        return isOpened;
    }

    /** Shows the saved user's head image and nickname in the menu header. */
    public void updateData() {
        User user = SPUtil.getObject(getContext(), OtherFinals.USER_PERSONAL_INFO, User.class);
        if (user == null) {
            return;
        }
        mTvName.setText(TextUtils.isEmpty(user.getNickName()) ? "" : user.getNickName());
        if (!TextUtils.isEmpty(user.getHeadImageUrl())) {
            Glide.with(getContext()).load(user.getHeadImageUrl()).placeholder(R.drawable.views_menu_head)
                    .error(R.drawable.views_menu_head).transform(new GlideCircleTransform(getContext()))
                    .dontAnimate().into(mIvHead);
        }
    }

    /** Shows a line of state (such as the device connection) under the header. */
    public void remindinfo(String info) {
        mTvRemind.setText(info);
        mTvRemind.setVisibility(TextUtils.isEmpty(info) ? GONE : VISIBLE);
    }

    public void openMenu(int direction) {
        if (mViewActivity == null) {
            return;
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        // the pivot outside the screen moves the shrinking view towards the other side
        mViewActivity.setPivotX(direction == DIRECTION_LEFT ? width * 1.5f : width * -0.5f);
        mViewActivity.setPivotY(height * 0.5f);
        mSvLeftMenu.setVisibility(direction == DIRECTION_LEFT ? VISIBLE : GONE);
        mSvRightMenu.setVisibility(direction == DIRECTION_LEFT ? GONE : VISIBLE);
        isOpened = true;
        mViewActivity.animate().cancel();
        mViewActivity.animate().scaleX(mScaleValue).scaleY(mScaleValue)
                .setDuration(ANIMATION_DURATION).start();
    }

    public void closeMenu() {
        if (mViewActivity == null) {
            return;
        }
        isOpened = false;
        mViewActivity.animate().cancel();
        mViewActivity.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (!isOpened) {
                            mSvLeftMenu.setVisibility(GONE);
                            mSvRightMenu.setVisibility(GONE);
                        }
                    }
                }).start();
    }

    /** Whether x falls on the shrunk activity view. */
    private boolean isOnActivityView(float x) {
        float scale = mViewActivity.getScaleX();
        float pivot = mViewActivity.getPivotX();
        float left = pivot - pivot * scale;
        float right = pivot + (mViewActivity.getWidth() - pivot) * scale;
        return x >= left && x <= right;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mViewActivity == null) {
            return super.dispatchTouchEvent(ev);
        }
        if (isOpened) {
            // while open, the activity's view does not take touches; a tap on it closes the menu
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mOpenGesture = false;
            } else if (mOpenGesture) {
                // the rest of the swipe that opened the menu is not a tap
                return true;
            }
            if (isOnActivityView(ev.getX())) {
                if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    closeMenu();
                }
                return true;
            }
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // only a swipe starting near a screen edge can open a menu
                mSwiping = isSlide && (mDownX < getWidth() / 8f || mDownX > getWidth() * 7 / 8f);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwiping) {
                    float dx = ev.getX() - mDownX;
                    float dy = ev.getY() - mDownY;
                    if (Math.abs(dx) > getWidth() / 4f && Math.abs(dx) > Math.abs(dy) * 2) {
                        int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                        mSwiping = false;
                        if (!mDisabledSwipeDirection.contains(direction)) {
                            openMenu(direction);
                            mOpenGesture = true;
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.dispatchTouchEvent(cancel);
                            cancel.recycle();
                            return true;
                        }
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
