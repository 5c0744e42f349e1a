/*
 * Lets the user pick an expected due date on a year/month/day wheel popup and then submit. Once a
 * date is set, submit broadcasts EnterPrepare and closes the host activity. Tapping the due-date
 * field calls showPop and then Initdate_select(2), which builds the year list, links the wheels
 * and seeds month and day from today. Confirming checks the date with TimeUtil.IsTimeRight and
 * shows it. When inqueryWifi is false, it also posts the date with the stored user fields and
 * saves born_time locally if the server returns code 1. Weight and height wheels get value arrays
 * and listeners in initView.
 */
package zalribex.com.zk.kids.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;

import zalribex.com.zk.kids.activity.AddCameraActivity;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.utils.TimeUtil;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.com.zk.kids.view.widget.OnWheelChangedListener;
import zalribex.com.zk.kids.view.widget.WheelView;
import zalribex.com.zk.kids.view.widget.adapters.ArrayWheelAdapter;
import zalribex.ultrasoundscanner.FetusCameraApp;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCmr4Fragment extends Fragment implements View.OnClickListener {

    /**
     * Date picker popup content, inflated once in initView and reused by every showPop and
     * Initdate_select call, so the same wheels get their adapters and listeners set again each
     * time the popup opens.
     */
    private View Date_view;
    private PopupWindow window;
    private WheelView pop_year;
    private WheelView pop_month;
    private WheelView pop_day;
    private TextView mBtnConfirm;
    /**
     * Year labels for pop_year, rebuilt by initYear; updatedays parses the selected entry as an
     * int, so the array must be filled before any day list is built.
     */
    private String[] arry_year;
    private String[] weights;
    private String[] heights;
    private WheelView height_picker;
    private WheelView weight_picker;
    private View weight_view;
    private View height_view;
    private TextView mBtnCancle;
    private ProgressDialog pg;
    private TextView due;
    private Button submit;
    /**
     * Set to false just before the date popup opens; showSelectedResult validates and stores the
     * date only while it is false.
     */
    private Boolean isBirth;
    private FetusCameraApp fetusCameraApp;
    private AddCameraActivity activity;
    /**
     * Editor on the user preferences file, used to save born_time after the server accepts the
     * update.
     */
    private SharedPreferences.Editor edit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_cmr4, container, false);
        initView(view);
        // initData casts the host to AddCameraActivity, so attaching this fragment to any other
        // activity throws ClassCastException.
        initData();
        return view;
    }


    private void initView(View view) {
        edit = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        submit = (Button) view.findViewById(R.id.submit);
        submit.setEnabled(false);
        due = (TextView) view.findViewById(R.id.add_due);

        Date_view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_date_picker, null);
        weight_view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_weight_picker, null);
        height_view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_height_picker, null);
        weight_picker = (WheelView) weight_view.findViewById(R.id.Order_timeSelect_pop_weight);
        height_picker = (WheelView) height_view.findViewById(R.id.Order_timeSelect_pop_height);
        TextView cancle = (TextView) weight_view.findViewById(R.id.Order_weightSelect_pop_cancle);
        TextView cancle2= (TextView) height_view.findViewById(R.id.Order_heightSelect_pop_cancle);
        TextView oKbtn = (TextView) weight_view.findViewById(R.id.Order_weightSelect_pop_ok);
        TextView oKbtn2 = (TextView) height_view.findViewById(R.id.Order_heightSelect_pop_ok);
        cancle.setOnClickListener(this);
        cancle2.setOnClickListener(this);
        oKbtn.setOnClickListener(this);
        oKbtn2.setOnClickListener(this);
        // Weights start at 30 and heights run from 100 to 249; e.g. index 149 gives weight 179 and
        // height 249.
        weights = new String[300];
        heights = new String[150];
        for (int i = 0; i < 270; i++) {
            weights[i] = (i + 30) + "";
        }
        for (int i = 0; i < 150; i++) {
            heights[i] = (i + 100) + "";
        }

        submit.setOnClickListener(this);
        due.setOnClickListener(this);
        // A stored due date counts only if it is non-null, non-empty and not the literal text
        // null. In that case submit is styled and enabled at once; otherwise it stays disabled
        // until a date is confirmed.
        if (Preferences.getDue() != null && Preferences.getDue().length() > 0 && !Preferences.getDue().equals("null")) {
            due.setText(Preferences.getDue());
            submit.setBackgroundResource(R.drawable.yuanjiao_btn);
            submit.setEnabled(true);
        } else {
            due.setText("未设置");
        }
    }

    private void initData() {
        activity = (AddCameraActivity) getActivity();
        fetusCameraApp = (FetusCameraApp) getActivity().getApplication();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                // The broadcast goes out before the activity finishes, so receivers registered
                // elsewhere see EnterPrepare as this screen closes.
                getActivity().sendBroadcast(new Intent("EnterPrepare"));
                getActivity().finish();
                break;
            case R.id.add_due:
                // Type 2 makes initYear offer only the years a due date can fall in; the popup is
                // shown first and filled afterwards, both on the shared Date_view.
                isBirth = false;
                showPop(v);
                Initdate_select(2);

                break;

        }

    }

    private void showPop(View v) {
        TextView title = (TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_title);
        title.setText(getResources().getString(R.string.Expected_date_of_childbirth));
        // Each call builds a new full-screen focusable PopupWindow and replaces the window field,
        // which the confirm and cancel handlers later dismiss.
        window = new PopupWindow(Date_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the activity window to 40% opacity while the popup is up; the second dismiss
        // listener restores it to 1.0.
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // This empty BitmapDrawable replaces the ColorDrawable set a few lines above as the popup
        // background.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        window.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // A PopupWindow keeps only one dismiss listener, so this one replaces the empty listener
        // set above and is the one that restores the dimmed window.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the progress dialog if it is still showing when the fragment stops.
        if (pg != null && pg.isShowing())
            pg.dismiss();
    }


    private void Initdate_select(int type) {

        pop_year = (WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_year);
        pop_month = (WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_month);
        pop_day = (WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_day);
        mBtnConfirm = (TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_ok);
        mBtnCancle = (TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_cancle);

        // arry_year must be filled before the year adapter is built and before updatemonth and
        // updatedays parse the selected year.
        initYear(type);
        // 添加属性改变监听器
        pop_year.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updatemonth();
            }
        });
        pop_month.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updatedays();
            }
        });
        pop_day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectedResult();
            }

        });
        mBtnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        });

        // 设置平之前需要初始化当前年月，根据传进来的年月，把进行设置显示
        pop_year.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), arry_year));
        pop_year.setVisibleItems(7);
        pop_month.setVisibleItems(7);
        pop_day.setVisibleItems(7);
        Calendar nowCalendar = Calendar.getInstance();
        // Type 1 starts the year wheel at index 31, which is 1931 in the 1900-based list; type 2
        // starts at the current year, index 0.
        if (type == 1) {
            pop_year.setCurrentItem(31);
        } else {
            pop_year.setCurrentItem(0);
        }
        // Month and day lists are rebuilt for the chosen year before their positions are set
        // below.
        updatemonth();
        updatedays();
        // Calendar.MONTH is zero-based and maps straight to the month wheel index, while
        // DAY_OF_MONTH is one-based and needs the minus 1, e.g. the 15th selects index 14.
        pop_month.setCurrentItem(nowCalendar.get(Calendar.MONTH));
        pop_day.setCurrentItem(nowCalendar.get(Calendar.DAY_OF_MONTH) - 1);

    }

    /**
     * 更新day
     */
    private void updatedays() {
        // Gets the month length by setting day 1 first, then year and month, then calling
        // getActualMaximum. Setting day 1 first stops a today of the 31st from rolling into the
        // next month when the target month is shorter. E.g. 2024 with month index 1 gives 29
        // entries, 1 to 29.
        int pCurrent = pop_month.getCurrentItem();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        int year = Integer.parseInt(arry_year[pop_year.getCurrentItem()]);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, pCurrent);
        int daysNum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] days = new String[daysNum];
        for (int i = 0; i < days.length; i++) {
            days[i] = (i + 1) + "";
        }
        pop_day.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), days));
    }

    /**
     * 更新月份
     */
    private void updatemonth() {
        int pCurrent = pop_year.getCurrentItem();
        // The month list is the same 1 to 12 for every year, but rebuilding it still triggers
        // updatedays so the days match the newly selected year.
        String[] months = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        pop_month.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), months));
        updatedays();
    }

    private void showSelectedResult() {

        if (!isBirth) {
            // Builds year/month/day without zero padding from the wheel indexes plus one, e.g.
            // 2025/3/7. A date that IsTimeRight rejects shows a toast and leaves the popup open.
            String time = arry_year[pop_year.getCurrentItem()] + "/" + (pop_month.getCurrentItem() + 1) + "/" + (pop_day.getCurrentItem() + 1);
            if (!TimeUtil.IsTimeRight(time)) {
                Toast.makeText(getActivity(), "预产期无法选择42周以外的日期", Toast.LENGTH_SHORT).show();
                return;
            }
            String due_time = arry_year[pop_year.getCurrentItem()] + "/" + (pop_month.getCurrentItem() + 1) + "/" + (pop_day.getCurrentItem() + 1);
            due.setText(due_time);
            // The profile update is posted only when inqueryWifi returns false; either way the
            // date is shown and submit is enabled without waiting for the server.
            if (!fetusCameraApp.inqueryWifi()) {
                getData(Constant.updateUserInfo);
            }
            submit.setBackgroundResource(R.drawable.yuanjiao_btn);
            submit.setEnabled(true);
        }
        // When isBirth is true, confirm does nothing but close the popup.
        if (window.isShowing()) {
            window.dismiss();
        }

    }

    private void initYear(int type) {
        Calendar nowCalendar = Calendar.getInstance();
        int nowYear = nowCalendar.get(Calendar.YEAR);
        if (type == 1) {
            // Type 1 lists every year from 1900 to now, which is nowYear minus 1899 entries, e.g.
            // 126 entries for 2025.
            arry_year = new String[nowYear - 1899];
            for (int i = 0; i < nowYear - 1899; i++) {
                int year_ago = 1900 + i;
                arry_year[i] = year_ago + "";
            }
        } else if (type == 2) {
            // Type 2 adds 294 days (42 weeks) to today and offers both years when the end date
            // crosses into the next year. E.g. from 2025/6/1 the end date falls in 2026, so the
            // list is 2025, 2026. Any other type leaves arry_year as it was.
            nowCalendar.add(Calendar.DATE, 294);
            int endYear = nowCalendar.get(Calendar.YEAR);
            if (endYear == nowYear) {
                arry_year = new String[1];
                arry_year[0] = nowYear + "";
            } else {
                arry_year = new String[2];
                arry_year[0] = nowYear + "";
                arry_year[1] = endYear + "";
            }
        }
    }

    private void getData(String Url) {
        HashMap<String, String> map = new HashMap<>();
        // Each saved user field defaults to empty text when absent, and born_time is read from the
        // due label just set by showSelectedResult.
        map.put("user_id", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", ""));
        map.put("nick_name", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("nick_name", ""));
        map.put("birthday", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("birthday", ""));
        map.put("height", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("height", ""));
        map.put("weight", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("weight", ""));
        map.put("born_time", due.getText().toString());
        // Opens a shared blocking dialog, which the success and failure callbacks close.
        MyWindowsManage.showDialog(getActivity());
        XUtilsRequest xUtilsRequest = new XUtilsRequest(getActivity());
        xUtilsRequest.PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                if (result != null) {
                    // Code 1 means the update was accepted, and born_time is written to the user
                    // preferences with a synchronous commit; any other code shows the server's
                    // message in a toast.
                    if (result.getString("code").equals("1")) {
                        edit.putString("born_time", due.getText().toString());
                        edit.commit();
                        submit.setBackgroundResource(R.drawable.yuanjiao_btn);
                        submit.setEnabled(true);
                        MyWindowsManage.closeDialog();
                    } else {
                        ToastView.makeTexts(getActivity(), result.getString("message"), Toast.LENGTH_SHORT).show();
                        MyWindowsManage.closeDialog();
                    }
                }
            }

            @Override
            public void onFailure(String request, String ex) {
                MyWindowsManage.closeDialog();
            }
        });
    }

}
