/*
 * Shows the first device-add step. Submit asks the host Add_DeviceActivity to switch to fragment
 * 2. An underlined help link opens a small centered popup that dims the activity window until the
 * popup's stay button or another dismissal closes it.
 */
package zalribex.com.zk.kids.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import zalribex.com.zk.kids.activity.Add_DeviceActivity;
import zalribex.com.zk.kids.R;

public class Add_Step1Fragment extends Fragment implements View.OnClickListener {
    private TextView submit;
    private Add_DeviceActivity activity;
    private PopupWindow window;
    private TextView error_btn;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_step1, null);
        submit = (TextView) view.findViewById(R.id.submit);
        submit.setOnClickListener(this);
        error_btn = (TextView) view.findViewById(R.id.error_btn);
        // Wrapping the localized notice in u tags through Html.fromHtml renders it underlined,
        // like a link.
        error_btn.setText(Html.fromHtml("<u>"+getResources().getString(R.string.Step1_notic)+"</u>"));
        error_btn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // activity is set in onAttach; the null check skips the switch when the fragment
                // has no attached host.
                if (activity != null)
                    activity.ChangeFrg(2);
                break;
            case R.id.error_btn:
                showpop(view);
                break;

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means only an Add_DeviceActivity can host this fragment; any other host throws
        // ClassCastException here.
        activity = (Add_DeviceActivity) context;
    }
    private void showpop(View v) {
        View exit_view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_step1, null);
        TextView stay = (TextView) exit_view.findViewById(R.id.stay);
        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        // The popup wraps its content and is recreated on each tap, replacing window so the stay
        // button dismisses the newest popup.
        window = new PopupWindow(exit_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the activity to 40% opacity until the later dismiss listener restores it. That
        // listener replaces the empty one because a popup keeps only one.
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
        window.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });


    }
}
