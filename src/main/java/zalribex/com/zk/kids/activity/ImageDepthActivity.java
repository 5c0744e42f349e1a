/*
 * Lets the user pick one of three depth modes and, for each, a depth from a fixed table, saving
 * both per device name and broadcasting the chosen value. onCreate builds the views, then initData
 * opens the "DeviceList" preferences, loads the saved mode and depth, and checks the matching
 * radio button. Changing the mode re-reads that mode's saved depth; the wheel popup's OK button
 * saves a new depth for the current mode. Both paths show heights[index] + "cm" and send a
 * "SetDepthModel" broadcast carrying setheigh[index]. Preference keys are built from the "MyName"
 * intent extra, so every launch must supply it.
 */
package zalribex.com.zk.kids.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.view.widget.WheelView;
import zalribex.com.zk.kids.view.widget.adapters.ArrayWheelAdapter;

/**
 * 美图景深选择界面
 */
public class ImageDepthActivity extends BaseActivity{
    /**
     * Its checked-change listener, registered in initData, is the single place where a mode change
     * is saved, reloaded and broadcast.
     */
    private RadioGroup group;
    private RadioButton radioButton1;
    private RadioButton radioButton2;
    private RadioButton radioButton3;
    /**
     * select holds the mode (1 to 3); depth holds an index into heights and setheigh, so it must
     * stay within 0..12.
     */
    private int select,depth;
    private RelativeLayout layout;
    private TextView pop_title;
    private TextView text;
    /**
     * Wheel popup content, inflated once in initView and reused by every showPop call, so the
     * picker keeps its adapter between openings.
     */
    private View time_view;
    private WheelView depth_picker;
    private SharedPreferences sharedPreferences;
    /**
     * Shared by all three popup builders; the cancel, OK and close buttons always dismiss
     * whichever popup was created last.
     */
    private PopupWindow window;

    /**
     * Labels shown in the wheel and the depth text; an index into this array selects the same
     * position in setheigh.
     */
    public static String[] heights ={"10.1","11.6","12.3","13.9","14.6","16.2","16.9","18.5","20.0","21.6","23.1","23.9","24.6"};
    /**
     * Values broadcast as the "depth" extra, paired by index with heights, so both arrays must
     * keep the same length (13).
     */
    public static int[] setheigh ={5,6,7,8,9,10,11,12,13,14,15,16,17};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_depth);
        // initView must run first because initData's listener and setNow write to the views it
        // looks up.
        initView();
        initData();
    }

    /**
     * Wires the title bar, the radio buttons and the wheel popup; it does not read preferences,
     * since sharedPreferences is still null at this point.
     */
    private void initView(){
        ImageView back_icon = findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title =findViewById(R.id.title);
        title.setText(getResources().getString(R.string.DepthSelectActivity_Title));
        TextView title_right =findViewById(R.id.title_right);
        title_right.setBackgroundResource(R.mipmap.info_white);
        // Sizes are in pixels, so the help icon's on-screen size changes with screen density.
        title_right.setWidth(60);
        title_right.setHeight(60);
        title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击右上角的(帮助按钮)问号
                showpop_help(v);
            }
        });
        group=findViewById(R.id.img_dph_group);
        radioButton1=findViewById(R.id.img_dph_1);
        radioButton2=findViewById(R.id.img_dph_2);
        radioButton3=findViewById(R.id.img_dph_3);
        layout=findViewById(R.id.img_dph_select);
        text=findViewById(R.id.img_dph_num);

        time_view = LayoutInflater.from(this).inflate(
                R.layout.popwindow_height_picker, null);
        depth_picker = (WheelView) time_view.findViewById(R.id.Order_timeSelect_pop_height);
        TextView cancle2 = (TextView) time_view.findViewById(R.id.Order_heightSelect_pop_cancle);
        TextView oKbtn2 = (TextView) time_view.findViewById(R.id.Order_heightSelect_pop_ok);
        pop_title = (TextView) time_view.findViewById(R.id.Order_timeSelect_pop_title);
        // Opens the wheel with the title for the current mode, starting at the index held in
        // depth.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPop(v,select,depth);
            }
        });
        cancle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        oKbtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the wheel index under "<MyName>_depth_<select>", so each mode keeps its
                // own depth. It reads sharedPreferences at click time, which is safe because
                // initData has already run.
                sharedPreferences.edit().putInt(getIntent().getStringExtra("MyName") + "_depth_"+select,depth_picker.getCurrentItem()).commit();
                depth = depth_picker.getCurrentItem();
                text.setText(heights[depth_picker.getCurrentItem()]+"cm");
                // Example: wheel index 3 gives the text "13.9cm" and broadcasts depth 8.
                sendBroadcast(new Intent("SetDepthModel").putExtra("depth", setheigh[depth_picker.getCurrentItem()]));
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        // The adapter is built from heights, so wheel positions map straight onto heights and
        // setheigh indices.
        depth_picker.setViewAdapter(new ArrayWheelAdapter<String>(this, heights));

    }

    /**
     * Builds a centered help popup and dims the activity while it is open.
     */
    private void showpop_help(View v) {
        View exit_view = LayoutInflater.from(this).inflate(R.layout.popwindow_beautify_help, null);
        ImageView pop_cancle = exit_view.findViewById(R.id.pop_cancle);
        pop_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        TextView title = exit_view.findViewById(R.id.pop_titles);
        title.setText(getString(R.string.Depth_Notic_title));
        TextView content = exit_view.findViewById(R.id.pop_contents);
        content.setText(getString(R.string.Depth_Notic_content));
        // The final true makes the popup focusable, so it takes key input away from the activity.
        window = new PopupWindow(exit_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);

        // Dims the whole activity to 40% opacity; the last dismiss listener below restores it to
        // 1.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        window.setFocusable(true);

        window.setOutsideTouchable(false);

        // This replaces the ColorDrawable set just above; only the last background stays on the
        // popup.
        window.setBackgroundDrawable(new BitmapDrawable());

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER,0,0);

        // setOnDismissListener keeps just one listener, so this empty one is replaced by the
        // alpha-restoring listener set further down.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Returning false consumes no touches, so they reach the popup's normal handling.
        window.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Loads the saved mode and that mode's saved depth index. The defaults are 7, 6 and 5 for
     * modes 1, 2 and 3; for mode 2 this gives "16.9cm" and a broadcast value of 11.
     */
    private void getData(){
        // When no mode has been saved, mode 1 is the default.
        select = sharedPreferences.getInt(getIntent().getStringExtra("MyName") + "_select", 1);
        switch (select){
            case 1:
                depth = sharedPreferences.getInt(getIntent().getStringExtra("MyName") + "_depth_"+select, 7);
                break;
            case 2:
                depth = sharedPreferences.getInt(getIntent().getStringExtra("MyName") + "_depth_"+select, 6);
                break;
            case 3:
                depth = sharedPreferences.getInt(getIntent().getStringExtra("MyName") + "_depth_"+select, 5);
                break;
            // A mode outside 1..3 leaves depth unchanged.
            default:
                break;
        }
    }

    /**
     * Opens the preferences before getData reads them, then registers the mode listener before
     * setNow, so checking the saved button can notify it.
     */
    private void initData(){
        sharedPreferences = getSharedPreferences("DeviceList", MODE_PRIVATE);
        getData();
        // Highlights the checked button, greys out the other two and records its mode.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId){
                    case R.id.img_dph_1:
                        radioButton1.setBackgroundResource(R.mipmap.yes_select_depth);
                        radioButton1.setTextColor(getResources().getColor(R.color.colorWhite));
                        radioButton2.setBackgroundResource(R.mipmap.no_select_depth);
                        radioButton2.setTextColor(getResources().getColor(R.color.__picker_black_40));
                        radioButton3.setBackgroundResource(R.mipmap.no_select_depth);
                        radioButton3.setTextColor(getResources().getColor(R.color.__picker_black_40));
                        select=1;
                        break;
                    case R.id.img_dph_2:
                        radioButton2.setBackgroundResource(R.mipmap.yes_select_depth);
                        radioButton2.setTextColor(getResources().getColor(R.color.colorWhite));
                        radioButton1.setBackgroundResource(R.mipmap.no_select_depth);
                        radioButton1.setTextColor(getResources().getColor(R.color.__picker_black_40));
                        radioButton3.setBackgroundResource(R.mipmap.no_select_depth);
                        radioButton3.setTextColor(getResources().getColor(R.color.__picker_black_40));
                        select=2;
                        break;
                    case R.id.img_dph_3:
                        radioButton3.setBackgroundResource(R.mipmap.yes_select_depth);
                        radioButton3.setTextColor(getResources().getColor(R.color.colorWhite));
                        radioButton2.setBackgroundResource(R.mipmap.no_select_depth);
                        radioButton2.setTextColor(getResources().getColor(R.color.__picker_black_40));
                        radioButton1.setBackgroundResource(R.mipmap.no_select_depth);
                        radioButton1.setTextColor(getResources().getColor(R.color.__picker_black_40));
                        select=3;
                        break;
                    default:
                        break;
                }
                // The new mode is written before getData runs so that getData reads it back and
                // loads the depth stored for that mode.
                sharedPreferences.edit().putInt(getIntent().getStringExtra("MyName") + "_select",select).commit();
                // Changing the mode replaces depth with that mode's saved depth, or its default,
                // and drops the depth shown before.
                getData();
                // Example: switching to mode 3 with nothing saved loads index 5, so the text shows
                // "16.2cm" and the broadcast carries 10.
                text.setText(heights[depth]+"cm");
                sendBroadcast(new Intent("SetDepthModel").putExtra("depth", setheigh[depth]));
            }
        });
        setNow();
    }

    /**
     * Builds a notice popup with a single dismiss button; it dims and restores the activity the
     * same way the help popup does.
     */
    private void showpop(View v){
        View exit_view = LayoutInflater.from(this).inflate(R.layout.popwindow_step1, null);
        TextView stay = exit_view.findViewById(R.id.stay);
        stay.setText(getString(R.string.know_a));
        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                window.dismiss();
            }
        });
        window = new PopupWindow(exit_view,WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,true);
        TextView content = (TextView) exit_view.findViewById(R.id.content);
        content.setText(getResources().getString(R.string.Depth_Notic_content));
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        window.setFocusable(true);

        window.setOutsideTouchable(false);

        window.setBackgroundDrawable(new BitmapDrawable());

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        window.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Restores the saved mode on screen. If the check state changes, setChecked fires the
     * listener, which saves the mode and sends a broadcast again.
     */
    private void  setNow(){
        switch (select){
            case 1:
                radioButton1.setChecked(true);
                break;
            case 2:
                radioButton2.setChecked(true);
                break;
            case 3:
                radioButton3.setChecked(true);
                break;
            default:
                break;
        }
        // Sets the text directly, so the loaded depth is shown even when checking the button fires
        // no listener.
        text.setText(heights[depth]+"cm");
    }

    private String getResourceString(int id) {
        return getResources().getString(id);
    }

    /**
     * poo picks the popup title by mode, and positon is the wheel index to start from.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showPop(View v, int poo,int positon) {
        TextView Order_timeSelect_pop_title = (TextView) time_view.findViewById(R.id.Order_timeSelect_pop_title);
        switch (poo){
            case 1:
                Order_timeSelect_pop_title.setText(getResources().getString(R.string.first_trimester));
                break;
            case 2:
                Order_timeSelect_pop_title.setText(getResources().getString(R.string.Second_trimester));
                break;
            case 3:
                Order_timeSelect_pop_title.setText(getResources().getString(R.string.third_trimester));
                break;
            default:
                break;
        }
        // Moves the wheel to the given index before the popup is shown, so the user starts from
        // that value.
        depth_picker.setCurrentItem(positon);
        // A new full-screen popup wraps the same time_view each time, replacing the window
        // reference.
        window = new PopupWindow(time_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        window.setFocusable(true);

        window.setOutsideTouchable(false);

        window.setBackgroundDrawable(new BitmapDrawable());

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        window.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });
        // Restores full opacity however the wheel popup closes, whether by OK, cancel or the
        // system.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }
}
