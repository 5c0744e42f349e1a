/*
 * Shows a single wheel picker at the bottom of the screen for a weight, a height or a depth, and
 * returns the confirmed text and its index through an OnChooseListener. Units follow the default
 * locale: metric when the language is zh, imperial otherwise. The views are bound in onCreate, so
 * setOnBirthdayListener must run after the dialog is shown. Both buttons dismiss the dialog, but
 * only confirm calls the listener.
 */
package zalribex.com.zk.kids.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

import zalribex.com.zk.kids.interfaces.OnChooseListener;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.device.ui.ImageDepthActivity;
import zalribex.com.zk.kids.view.NumberPickerView;

public class HeightWeightDialog extends Dialog implements NumberPickerView.OnValueChangeListener,View.OnClickListener{
    private static final String TAG = "HeightWeightDialog";
    private NumberPickerView npv_choose;
    private TextView tv_cancle,tv_title,tv_sure;

    //使用的地方  3代表 体重  其他代表 身高
    private int method ;

    private Context context;

    //回调
    private OnChooseListener listener;

    /**
     * Fills the wheel for the given method, then preselects from choose; for weight and height the
     * entries carry their unit, so a preset such as 170cm must include it to match.
     */
    public void setOnBirthdayListener(String title, int method, OnChooseListener listener,String choose) {

        this.listener = listener;
        this.method = method;
        tv_title.setText(title);

        // Callers show kilograms and centimetres under a Chinese locale, pounds and inches otherwise,
        // and read the unit back from the chosen text.
        boolean metric = "zh".equals(Locale.getDefault().getLanguage());
        String []month_data;
        // range(30, 271, "kg") yields 30kg to 300kg, and range(66, 596, "lbs") yields 66lbs to
        // 661lbs.
        if(method == 3){
            // 30 to 300 kg, or the same span in pounds
            month_data = metric ? range(30, 288 - 17, "kg") : range(66, 596, "lbs");
        }else if(method == 10){
            // depth: choose holds the current index into the depth tables
            String[] depths = metric ? ImageDepthActivity.heights : ImageDepthActivity.heightIns;
            // Each value from the depth table picked by the same locale test gets a cm or in
            // suffix.
            month_data = new String[depths.length];
            for(int i=0;i<month_data.length;i++) {
                month_data[i] = depths[i] + (metric ? "cm" : "in");
            }
            npv_choose.refreshByNewDisplayedValues(month_data);
            // isDigitsOnly returns true for an empty string, so the isEmpty check keeps parseInt
            // from seeing one; any non-numeric text falls back to index 0. The early return skips
            // the text matching below.
            int index = TextUtils.isDigitsOnly(choose) && !TextUtils.isEmpty(choose) ? Integer.parseInt(choose) : 0;
            npv_choose.setValue(index);
            return;
        }else {
            // 50 to 200 cm, or the same span in inches
            month_data = metric ? range(50, 200 - 49, "cm") : range(20, 60, "in");
        }
        // For height, range(50, 151, "cm") runs 50cm to 200cm and range(20, 60, "in") runs 20in to
        // 79in.
        npv_choose.refreshByNewDisplayedValues(month_data);

        //初始化默认选择
        if(!TextUtils.isEmpty(choose)) {
            // Stops at the first exact match; with no match the wheel keeps its previous index,
            // and only an empty preset resets it to 0.
            for(int i=0;i<month_data.length;i++) {
                if(choose.equals(month_data[i])) {
                    npv_choose.setValue(i);
                    return;
                }
            }
            return;
        }
        npv_choose.setValue(0);

    }


    /**
     * Builds count labels from first to first + count - 1, each with unit appended, e.g. range(20,
     * 3, "in") gives 20in, 21in, 22in.
     */
    private static String[] range(int first, int count, String unit) {
        String[] data = new String[count];
        for (int i = 0; i < count; i++) {
            data[i] = (i + first) + unit;
        }
        return data;
    }

    public HeightWeightDialog(Context context) {
        super(context);
        this.context = context;
    }

    public HeightWeightDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected HeightWeightDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_height_weight_view);

        initView();
        initListener();
    }

    private void initView() {

        npv_choose = ((NumberPickerView) findViewById(R.id.npv_choose));
        tv_cancle = ((TextView) findViewById(R.id.tv_cancle));
        tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_sure = ((TextView) findViewById(R.id.tv_sure));
        // Placeholder title that setOnBirthdayListener replaces.
        tv_title.setText("生日");

        // Requires an Activity context for the cast below; the display width read from it becomes
        // the dialog width.
        DisplayMetrics dm = new DisplayMetrics();

        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);


        Window wm = this.getWindow();
        WindowManager.LayoutParams lp = wm.getAttributes();
        lp.width = dm.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        wm.setAttributes(lp);
    }

    private void initListener() {
        npv_choose.setOnValueChangedListener(this);

        tv_cancle.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Cancel only leaves the switch and reaches the shared dismiss below.
            case R.id.tv_cancle:

                break;
            case R.id.tv_sure:

                String date = npv_choose.getContentByCurrValue();
                // The listener gets the displayed label with its unit, e.g. 172cm, and the wheel
                // index, which for depth is the index into the depth table.
                if (listener != null)
                    listener.getChooseData(method, date, npv_choose.getValue());

                break;
        }
        // Runs for every click, so the dialog closes whether or not a listener is set.
        dismiss();
    }


}
