/*
 * Shows a bottom-anchored, full-width dialog with three wheel pickers for year, month and day, and
 * hands the confirmed date to an OnChooseListener as the three parts joined by slashes. The layout
 * is inflated and the views are looked up in onCreate, so setOnBirthdayListener can only fill the
 * wheels after the dialog has been shown; before that the view fields are null. The method value
 * picks the year range. When it is -1, confirming also refuses any date after today.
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
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import zalribex.com.zk.kids.interfaces.OnChooseListener;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.view.NumberPickerView;

public class BirthdayDialog extends Dialog implements NumberPickerView.OnValueChangeListener,View.OnClickListener{
    private static final String TAG = "BirthdayDialog";
    private NumberPickerView picker_year,picker_month,picker_day;
    private TextView tv_cancle,tv_title,tv_sure;

    //使用的地方  -1 时年份从1980开始，且不能选择今天之后的日期
    private int method ;

    /**
     * Used for the toast and for the cast to Activity in initView.
     */
    private Context context;

    //回调
    private OnChooseListener listener;

    /**
     * Rebuilds all three wheels on every call, then preselects from choose, which is split on
     * slashes into year, month and day, each compared as text against the wheel entries.
     */
    public void setOnBirthdayListener(String title, int method, OnChooseListener listener,String choose) {

        this.listener = listener;
        this.method = method;
        tv_title.setText(title);

        String []year_data;
        if(method==-1) {
            // With current year Y this makes Y + 1 - 1980 entries, so index 0 shows 1980 and the
            // last entry is Y itself.
            year_data = new String[Calendar.getInstance().get(Calendar.YEAR) + 1 - 1980];
            for(int i=0;i<year_data.length;i++) {
                year_data[i] = (i + 1980) + "";
            }
        }else{
            // from 1900 through next year, so a due date can be picked
            year_data = new String[Calendar.getInstance().get(Calendar.YEAR) + 2 - 1900];
           
            // Y + 2 - 1900 entries run from 1900 at index 0 up to Y + 1 at the end.
            for (int i = 0; i < year_data.length; i++) {
                year_data[i] = (i + 1900) + "";
            }
        }
        picker_year.refreshByNewDisplayedValues(year_data);
        String []month_data = new String[12];
        // Months are zero-padded to two digits, so index i shows month i + 1 and a preset month
        // has to be written 01 to 12 to match.
        for(int i=0;i<month_data.length;i++) {
            if(i+1<10)
                month_data[i] = "0" + (i+1);
            else
                month_data[i] = (i+1) + "";
        }
        picker_month.refreshByNewDisplayedValues(month_data);
        String []day_data = new String[31];
       
        // The day wheel always lists 01 to 31, independent of the selected month.
        for(int i=0;i<day_data.length;i++) {
            if(i+1<10)
                day_data[i] = "0" + (i+1);
            else
                day_data[i] = (i+1) + "";
        }
        picker_day.refreshByNewDisplayedValues(day_data);

        //初始化默认选择
        if(!TextUtils.isEmpty(choose)) {
            String year = choose.split("/")[0];
            if(!TextUtils.isEmpty(choose) && !TextUtils.isEmpty(year)) {
                // A part with no matching entry leaves the wheel on the index it already showed,
                // since setValue is skipped.
                for(int i=0;i<year_data.length;i++) {
                    if(year.equals(year_data[i])) {
                        picker_year.setValue(i);
                        break;
                    }
                }
            }else {
                picker_year.setValue(0);
            }

            String month = choose.split("/")[1];
            if(!TextUtils.isEmpty(choose) && !TextUtils.isEmpty(year)) {
                for(int i=0;i<month_data.length;i++) {
                    if(month.equals(month_data[i])) {
                        picker_month.setValue(i);
                        break;
                    }
                }
            }else {
                picker_month.setValue(0);
            }

            String day = choose.split("/")[2];
            if(!TextUtils.isEmpty(choose) && !TextUtils.isEmpty(year)) {
                for(int i=0;i<day_data.length;i++) {
                    if(day.equals(day_data[i])) {
                        picker_day.setValue(i);
                        break;
                    }
                }
            }else {
                picker_day.setValue(0);
            }
        }else {
            // With no preset every wheel starts at its first entry: 1980 or 1900, month 01 and day
            // 01.
            picker_year.setValue(0);
            picker_month.setValue(0);
            picker_day.setValue(0);
        }



    }


    public BirthdayDialog(Context context) {
        super(context);
        this.context = context;
    }

    public BirthdayDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    protected BirthdayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_birthday_view);

        initView();
        initListener();
    }

    private void initView() {

        picker_year = ((NumberPickerView) findViewById(R.id.picker_year));
        picker_month = ((NumberPickerView) findViewById(R.id.picker_month));
        picker_day = ((NumberPickerView) findViewById(R.id.picker_day));
        tv_cancle = ((TextView) findViewById(R.id.tv_cancle));
        tv_title = ((TextView) findViewById(R.id.tv_title));
        tv_sure = ((TextView) findViewById(R.id.tv_sure));
        tv_title.setText("生日");

        // The context must be an Activity or the cast below throws ClassCastException; the display
        // width read from it sizes the dialog.
        DisplayMetrics dm = new DisplayMetrics();

        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Stretches the window to the full display width, lets its height follow the content and
        // pins it to the bottom edge.
        Window wm = this.getWindow();
        WindowManager.LayoutParams lp = wm.getAttributes();
        lp.width = dm.widthPixels;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        wm.setAttributes(lp);
    }

    private void initListener() {
        picker_year.setOnValueChangedListener(this);
        picker_month.setOnValueChangedListener(this);
        picker_day.setOnValueChangedListener(this);

        tv_cancle.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
    }

    @Override
    public void onValueChange(NumberPickerView picker, int oldVal, int newVal) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_cancle:
                dismiss();
                break;
            case R.id.tv_sure:
                // getContentByCurrValue returns the displayed text, so the joined result keeps the
                // zero padding, e.g. a year with month 03 and day 09 becomes year/03/09.
                String year_sel = picker_year.getContentByCurrValue();
                String month_sel = picker_month.getContentByCurrValue();
                String day_sel = picker_day.getContentByCurrValue();
                String showDate = year_sel+"/"+month_sel+"/"+day_sel;
                // A parse failure is caught and printed, which skips both the callback and
                // dismiss, so the dialog stays open.
                try {
                    if(method == -1) {
                        // Appending 00:00:00 makes the parsed time the start of the chosen day in
                        // the default time zone, so today passes while any later day is rejected
                        // with a toast and the dialog stays open.
                        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
                        Date dt = df.parse(showDate + " 00:00:00");
                        if (System.currentTimeMillis() < dt.getTime()) {
                            Toast.makeText(context,"您选择的时间只能在今天或今天之前",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    // The third argument is always 0 here; HeightWeightDialog passes the picker
                    // index in that place.
                    if (listener != null)
                        listener.getChooseData(method, showDate, 0);
                    dismiss();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


}
