/*
 * Lets the user pick an auto-freeze delay of 1, 2, 3 or 5 minutes for the device named in the
 * intent. The stored minutes are turned into a label to pre-check a radio button. A later change
 * saves the new value, returns it to the caller with result code 100 and closes the screen. The
 * title-bar info button opens a help popup that dims this window while it is shown.
 */
package zalribex.com.zk.kids.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.SPUtil;

public class FreezeTimeActivity extends Activity implements View.OnClickListener {

    private RadioButton radio1, radio2, radio3, radio4;
    private RadioGroup radiogroup;
    private Context context = this;
    private PopupWindow window;
    private TextView title_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before setContentView, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_freeze);
        ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FreezeTimeActivity.this.finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.SelectFreeze_Title));

        TextView title_ritht = (TextView) findViewById(R.id.title_right);
        title_ritht.setBackgroundResource(R.mipmap.info_white);
        title_ritht.setOnClickListener(this);

        radio1 = (RadioButton) findViewById(R.id.radio1);
        radio2 = (RadioButton) findViewById(R.id.radio2);
        radio3 = (RadioButton) findViewById(R.id.radio3);
        radio4 = (RadioButton) findViewById(R.id.radio4);
        radiogroup = (RadioGroup) findViewById(R.id.radiogroup);

        // The device screen passes the device name; the choice is kept per device as
        // "<MyName>_auto_freeze" in minutes, 3 when unset.
        final String freezeKey = getIntent().getStringExtra("MyName") + "_auto_freeze";
        // A stored 2 gives "2min", which is looked for inside each label's text. Any value that
        // matches none of the first three buttons, including 5, checks radio4.
        String type = SPUtil.getInt(this, freezeKey, 3) + "min";
        if (radio1.getText().toString().contains(type)) {
            radio1.setChecked(true);
        } else if (radio2.getText().toString().contains(type)) {
            radio2.setChecked(true);
        } else if (radio3.getText().toString().contains(type)) {
            radio3.setChecked(true);
        } else {
            radio4.setChecked(true);
        }
        // The listener is attached after the initial check, so restoring the saved choice neither
        // saves, sets a result nor finishes the screen.
        radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.radio1) {
                    SPUtil.saveInt(FreezeTimeActivity.this, freezeKey, 1);
                    // The caller receives result code 100 with the label in "time". radio4 stores
                    // 5 and returns "5min".
                    FreezeTimeActivity.this.setResult(100, new Intent().putExtra("time", "1min"));
                } else if (checkedId == R.id.radio2) {
                    SPUtil.saveInt(FreezeTimeActivity.this, freezeKey, 2);
                    FreezeTimeActivity.this.setResult(100, new Intent().putExtra("time", "2min"));
                } else if (checkedId == R.id.radio3) {
                    SPUtil.saveInt(FreezeTimeActivity.this, freezeKey, 3);
                    FreezeTimeActivity.this.setResult(100, new Intent().putExtra("time", "3min"));
                } else if (checkedId == R.id.radio4) {
                    SPUtil.saveInt(FreezeTimeActivity.this, freezeKey, 5);
                    FreezeTimeActivity.this.setResult(100, new Intent().putExtra("time", "5min"));
                }
                // Any change of choice closes the screen at once, so the list works as a single
                // tap selection.
                FreezeTimeActivity.this.finish();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right:
                showpop_help2(view);
                break;

        }
    }

    /**
     * Builds a new help popup on every call and keeps it in the window field, which the close icon
     * dismisses. The activity window is dimmed to 0.4 while the popup is shown.
     */
    private void showpop_help2(View v) {
        View exit_view = LayoutInflater.from(this).inflate(R.layout.popwindow_beautify_help, null);
        ImageView pop_cancle = (ImageView) exit_view.findViewById(R.id.pop_cancle);
        pop_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        TextView title = (TextView) exit_view.findViewById(R.id.pop_titles);
        title.setText(getString(R.string.tip_sleep_title));
        TextView content = (TextView) exit_view.findViewById(R.id.pop_contents);
        content.setText(getString(R.string.tip_sleep));
        window = new PopupWindow(exit_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //创建一个背景为透明图片的背景图
         ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;//参数范围是0.0到1.0
        getWindow().setAttributes(lp);//最后将布局参数lp设置到此窗口中

        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // Replaces the ColorDrawable set above. With a background set, the popup can be dismissed
        // by the back key.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The popup is shown before its listeners are set. They still take effect, because
        // dismissal can only happen later.
        window.showAtLocation(v, Gravity.CENTER, 0, 0);

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        // Replaces the empty listener set above. Full opacity is restored whichever way the popup
        // is dismissed.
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
     * Same popup setup as showpop_help2, but with a different layout, a text cancel button, and no
     * title or content text set.
     */
    private void showpop_help(View v) {
        View exit_view = LayoutInflater.from(context).inflate(R.layout.popwindow_freeze_help, null);
        TextView pop_cancle = (TextView) exit_view.findViewById(R.id.pop_cancle);
        pop_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        window = new PopupWindow(exit_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        //创建一个背景为透明图片的背景图
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;//参数范围是0.0到1.0
        getWindow().setAttributes(lp);//最后将布局参数lp设置到此窗口中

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
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        // As in showpop_help2, this later listener replaces the empty one and brings the window
        // alpha back to 1.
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
