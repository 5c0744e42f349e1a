/*
 * Lets the user pick an expected due date on a year/month/day wheel popup, sends it to the server
 * with profile fields read from the "user" preferences, and stores it locally once the server
 * accepts it. onCreateView inflates the screen and the popup layouts and routes clicks to onClick.
 * Tapping the due field opens the popup with showPop, then fills its wheels with
 * Initdate_select(2). The popup's confirm button runs showSelectedResult, which checks the date,
 * enables submit and calls getData. Submit starts disabled; once enabled, it broadcasts
 * "EnterPrepare" and closes the host activity.
 */
package zalribex.com.zk.kids.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.HashMap;

import zalribex.com.zk.kids.activity.Add_DeviceActivity;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.TimeUtil;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.com.zk.kids.view.widget.OnWheelChangedListener;
import zalribex.com.zk.kids.view.widget.WheelView;
import zalribex.com.zk.kids.view.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class Add_Step3Fragment extends Fragment implements View.OnClickListener {
    private View view,weight_view,height_view,Date_view;
    private TextView submit,due;
    private PopupWindow window;
    private ProgressDialog pg;
    private TextView mBtnConfirm;
    private TextView mBtnCancle;
    private WheelView pop_year,pop_month,pop_day,weight_picker,height_picker;
    private Add_DeviceActivity activity;
    private SharedPreferences.Editor edit;
    /**
     * arry_year holds the year labels shown on the year wheel and is rebuilt by initYear each time
     * the date popup is set up; weights and heights hold the labels for the weight and height
     * wheels.
     */
    private String[] arry_year,weights,heights;
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
            }
        }
    };

    /**
     * Decides which branch showSelectedResult takes; onClick sets it to false before the popup
     * opens, which selects due-date validation.
     */
    private Boolean isBirth;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_step3,null);
        // Editor for the same "user" file that getData reads; born_time is written through it only
        // after the server accepts the date.
        edit = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).edit();
        //控件find
        submit=(TextView)view.findViewById(R.id.submit);
        // Stays disabled until showSelectedResult accepts a date, so the flow cannot finish
        // without one.
        submit.setEnabled(false);
        due=(TextView)view.findViewById(R.id.add_due);
          //选择日期布局加载
        Date_view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_date_picker, null);
        // Date_view above is inflated once and reused by every showPop and Initdate_select call,
        // so its wheels keep their adapters between openings.
        weight_view=LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_weight_picker, null);;
        height_view=LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_height_picker, null);;
        weight_picker=(WheelView)weight_view.findViewById(R.id.Order_timeSelect_pop_weight);
        height_picker=(WheelView)height_view.findViewById(R.id.Order_timeSelect_pop_height);

        TextView cancle=(TextView)weight_view.findViewById(R.id.Order_weightSelect_pop_cancle);
        TextView cancle2=(TextView)height_view.findViewById(R.id.Order_heightSelect_pop_cancle);
        TextView oKbtn=(TextView)weight_view.findViewById(R.id.Order_weightSelect_pop_ok);
        TextView oKbtn2=(TextView)height_view.findViewById(R.id.Order_heightSelect_pop_ok);
        cancle.setOnClickListener(this);
        cancle2.setOnClickListener(this);
        oKbtn.setOnClickListener(this);
        oKbtn2.setOnClickListener(this);
        // Weight labels run from "30" at index 0 to "299" at index 269; height labels run from
        // "100" at index 0 to "249" at index 149.
        weights=new String[300];
        heights=new String[150];
        for (int i=0;i<270;i++){
            weights[i]=(i+30)+"";
        }
        for (int i=0;i<150;i++){
            heights[i]=(i+100)+"";
        }
        submit.setOnClickListener(this);
        due.setOnClickListener(this);
        return view;
    }

    /**
     * 与popupwin有关的设置方法
     *
     * @param v
     */
    @SuppressWarnings("deprecation")
    private void showPop(View v) {
        TextView title=(TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_title);
        title.setText(getResources().getString(R.string.Expected_date_of_childbirth));
        // A new PopupWindow is built around the shared Date_view on every call; MATCH_PARENT in
        // both directions makes it cover the screen.
        window = new PopupWindow(Date_view,
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
        ColorDrawable cd = new ColorDrawable(0);
        window.setBackgroundDrawable(cd);
        // Dims the activity window to 40% opacity while the popup is up; the dismiss listener set
        // below restores it to 1.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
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

        // Returning false lets every touch reach the popup's own views as usual.
        window.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        // setOnDismissListener keeps only one listener, so this one, which restores full opacity,
        // replaces the empty one set above.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.submit:
                // Reachable only after a due date was accepted, because submit stays disabled
                // until then.
                getActivity().sendBroadcast(new Intent("EnterPrepare"));
                getActivity().finish();
                break;
            case R.id.add_due://预产期
                isBirth=false;
                // The popup is shown first and the wheels are filled right after; type 2 builds
                // the due-date year range.
                showPop(v);
                Initdate_select(2);
                break;
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (pg != null && pg.isShowing()) {
            pg.dismiss();
        }
    }


    /**
     * 日期选择器初始化（type==1形成的数据格式从1900年至今返回，我们用作出生日期，type==2形成的数据为今年及294天后所在的年份，我们用作预产期）
     * @param type
     */
    private void Initdate_select(int type){
        // Views are looked up from the shared Date_view on each call, so they always match the
        // popup that showPop just opened.
        pop_year=(WheelView)Date_view.findViewById(R.id.Order_timeSelect_pop_year);
        pop_month=(WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_month);
        pop_day=(WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_day);
        mBtnConfirm = (TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_ok);
        mBtnCancle=(TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_cancle);
        // 添加时间选择改变listener
        initYear(type);
        // Changing the year rebuilds the month labels and then the day list, so the day count fits
        // the new year.
        pop_year.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updatemonth();
            }
        });

        // Changing the month recomputes the number of days, e.g. 28 or 29 for February depending
        // on the selected year.
        pop_month.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updatedays();
            }
        });
        pop_day.addChangingListener(new OnWheelChangedListener() {
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });
        // 添加listener
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectedResult();
            }
        });
        mBtnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.isShowing()){
                    window.dismiss();
                };
            }
        });
        // Must come after initYear, which fills arry_year with the years for this type.
        pop_year.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), arry_year));
        pop_year.setVisibleItems(7);
        pop_month.setVisibleItems(7);
        pop_day.setVisibleItems(7);
        Calendar nowCalendar = Calendar.getInstance();
        // Index 31 is 1931 because type 1 years start at 1900; for type 2, index 0 is the current
        // year.
        if (type==1){
            pop_year.setCurrentItem(31);//基于1900年，表示为1931
        }else{
            pop_year.setCurrentItem(0);
        }
        // Builds the month and day adapters before selecting today's month and day; Calendar.MONTH
        // is zero-based, which matches the wheel index.
        updatemonth();
        updatedays();
        pop_month.setCurrentItem(nowCalendar.get(Calendar.MONTH));
        pop_day.setCurrentItem(nowCalendar.get(Calendar.DAY_OF_MONTH)-1);
    }

    /**
     * 更新日
     */

    private void updatedays() {
        int pCurrent = pop_month.getCurrentItem();
        Calendar cal = Calendar.getInstance();
        // Day 1 is set before the month so that, for example, on the 31st, setting February does
        // not roll the date over into March before getActualMaximum runs.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // The year comes from the label text, e.g. "2025", not from the wheel index.
        cal.set(Calendar.YEAR, Integer.parseInt(arry_year[pop_year.getCurrentItem()]));
        cal.set(Calendar.MONTH, pCurrent);
        int daysNum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        String[] days= new String[daysNum];
        for(int i=0;i<days.length;i++){
            days[i]=(i+1)+"";
        }
        pop_day.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),days));
    }

    /**
     * 更新月
     */
    private void updatemonth() {
        pop_year.getCurrentItem();
        // Index i shows month i+1, so the wheel index can be passed straight to Calendar.MONTH.
        String[] months={"1","2","3","4","5","6","7","8","9","10","11","12"};
        pop_month.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),months));
        updatedays();
    }

    /**
     * Builds the date as year/month/day without zero padding, e.g. year label "2025", month index
     * 2 and day index 4 give "2025/3/5".
     */
    private void showSelectedResult() {
        String due_time;
        if (!isBirth){
            if (!TimeUtil.IsTimeRight(arry_year[pop_year.getCurrentItem()]
                    + "/" + (pop_month.getCurrentItem() + 1)
                    + "/" + (pop_day.getCurrentItem() + 1))) {
                // The message says the due date cannot be outside 42 weeks; returning here leaves
                // the popup open so the user can pick again.
                Toast.makeText(getActivity(), "预产期无法选择42周以外的日期", Toast.LENGTH_SHORT).show();
                return;
            } else {
                due_time=arry_year[pop_year.getCurrentItem()]
                        + "/" + (pop_month.getCurrentItem() + 1)
                        + "/" + (pop_day.getCurrentItem() + 1);
                due.setText(due_time);
                // Submit is enabled before the server replies; the success callback in getData
                // enables it again.
                submit.setBackgroundResource(R.drawable.yuanjiao_btn);
                submit.setEnabled(true);
                // The chosen due date is saved to the account at once; submit only moves on.
                getData(Constant.updateUserInfo);
            }
        }
        // Closes the popup for any date that passes the check, after the request has been started.
        if (window.isShowing()){
            window.dismiss();
        }
    }
    /**
     * 初始化年数据
     */
    private void initYear(int type) {
        // Type 1 makes nowYear-1899 labels from 1900 up to this year, e.g. 125 labels when the
        // year is 2024. Type 2 adds 294 days (42 weeks) to today and adds the following year only
        // when that date falls in it. Any other type leaves arry_year as it was.
        Calendar nowCalendar = Calendar.getInstance();
        int nowYear=nowCalendar.get(Calendar.YEAR);
        if (type==1){//出生日期
            arry_year=new String[nowYear-1899];
            for (int i=0;i<nowYear-1899;i++){
                int year=i+1900;
                arry_year[i]=year+"";
            }
        }else if (type==2){//预产期
            nowCalendar.add(nowCalendar.DATE,294);
            int endYear = nowCalendar.get(Calendar.YEAR);
            if (endYear==nowYear){
                arry_year=new String[1];
                arry_year[0]=nowYear+"";
            }else{
                arry_year=new String[2];
                arry_year[0]=nowYear+"";
                arry_year[1]=endYear+"";
            }
        }

    }
    /**
     * Sends the stored profile fields with the due date taken from the due field; keys missing
     * from "user" are sent as empty strings.
     */
    private void getData(String Url){
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id",getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id",""));
        map.put("nick_name",getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("nick_name",""));
        map.put("birthday",getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("birthday",""));
        map.put("height",getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("height",""));
        map.put("weight",getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("weight",""));
        map.put("born_time",due.getText().toString());
        // The shared dialog shown here is closed in both the success and failure callbacks.
        MyWindowsManage.showDialog(getActivity());
        XUtilsRequest request=new XUtilsRequest(getActivity());
        request.PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                if (result!=null){
                    // Code "1" means the server accepted the update; the date is then saved
                    // locally with commit, which writes at once. Any other code shows the server's
                    // "message" text.
                    if (result.getString("code").equals("1")){
                        edit.putString("born_time",due.getText().toString());
                        edit.commit();
                        submit.setBackgroundResource(R.drawable.yuanjiao_btn);
                        submit.setEnabled(true);
                        MyWindowsManage.closeDialog();
                    }else{
                        ToastView.makeTexts(getActivity(),result.getString("message"), Toast.LENGTH_SHORT).show();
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
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Add_DeviceActivity; any other host makes this cast throw
        // ClassCastException.
        activity = (Add_DeviceActivity)context;
    }

}
