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

import zalribex.com.zk.kids.interfaces.OnChooseListener;
import zalribex.com.zk.kids.R;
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

    public void setOnBirthdayListener(String title, int method, OnChooseListener listener,String choose) {

        this.listener = listener;
        this.method = method;
        tv_title.setText(title);

        String []month_data;
        if(method == 3){
            month_data = new String[288 - 17];
            for(int i=0;i<=month_data.length -1;i++) {
                month_data[i] = (i + 30) + "kg";
            }
        }else {
            month_data = new String[200 - 49];
            for(int i=0;i<=month_data.length-1;i++) {
                month_data[i] = (i + 50) + "cm";
            }
        }
        npv_choose.refreshByNewDisplayedValues(month_data);

        //初始化默认选择
        if(!TextUtils.isEmpty(choose)) {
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
        tv_title.setText("生日");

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

            case R.id.tv_cancle:

                break;
            case R.id.tv_sure:

                String date = npv_choose.getContentByCurrValue();
                if (listener != null)
                    listener.getChooseData(method, date);

                break;
        }
        dismiss();
    }


}
