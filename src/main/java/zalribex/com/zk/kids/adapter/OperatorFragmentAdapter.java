/*
 * Binds each CustomerInfo to a list row that shows its id, its creation time and its start and end
 * times, and lets the operator start or end a session from the row. getView derives a display
 * state from the row's times and passes it to show through the shared status field, which sets
 * which buttons and status label appear. Clicking the main button updates the row text and the
 * item at once, then posts to the server. A failed post restores the old time and triggers a
 * redraw, so getView recomputes the state from the restored data.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.request.PostRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import zalribex.com.zk.kids.entity.CustomerInfo;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.Preferences;

import okhttp3.Call;
import okhttp3.Response;

public class OperatorFragmentAdapter extends BaseAdapter {

    /**
     * Backing items, read by position; the click handlers write their new times into these same
     * objects.
     */
    private List<CustomerInfo> list;
    private Context context;

    /**
     * Keeps the caller's list reference as given, so later changes to it appear after
     * notifyDataSetChanged.
     */
    public OperatorFragmentAdapter(Context context, List<CustomerInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    /**
     * The position serves as the id, so an item's id changes when items before it are added or
     * removed.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Display state handed to show: 0 when both times are set, 1 when there is no start time, 2
     * when started but not ended, 3 the resume-label variant of 2. One field is shared by all
     * rows, so it must be set immediately before each show call.
     */
    int status = 0;

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder1 holder1;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_operator, null);
            holder1 = new ViewHolder1();
            holder1.client_id = (TextView) view.findViewById(R.id.client_id);
            holder1.time_start = (TextView) view.findViewById(R.id.time_start);
            holder1.time_end = (TextView) view.findViewById(R.id.time_end);
            holder1.time_all = (TextView) view.findViewById(R.id.time_all);
            holder1.status = (TextView) view.findViewById(R.id.status);
            holder1.btn_end = (TextView) view.findViewById(R.id.btn_end);
            holder1.btn_pause = (TextView) view.findViewById(R.id.btn_pause);
            view.setTag(holder1);
        } else {
            holder1 = (ViewHolder1) view.getTag();
        }
        // Times are epoch milliseconds formatted in the device's default time zone; the creation
        // time always goes into time_all as month-day hour:minute.
        Long create_time = list.get(position).getCreate_time();
        Date date = new Date(create_time);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
        String dateTime = sdf.format(date);
        holder1.time_all.setText(dateTime);
        // A zero start time means not started, so only the bare label is shown.
        if (list.get(position).getStart_time() != 0) {
            Long start_time = list.get(position).getStart_time();
            Date date1 = new Date(start_time);
            SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
            holder1.time_start.setText(context.getResources().getString(R.string.operator_list_2) + sdf1.format(date1));
        } else {
            holder1.time_start.setText(context.getResources().getString(R.string.operator_list_2));
        }
        Long end_time = list.get(position).getEnd_time();
        if (end_time != 0) {
            Date date2 = new Date(end_time);
            SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
            holder1.time_end.setText(context.getResources().getString(R.string.operator_list_3) + sdf2.format(date2));
        } else {
            holder1.time_end.setText(context.getResources().getString(R.string.operator_list_3));
        }
        holder1.client_id.setText(list.get(position).getU_id());
        // The state is read back from the text, where a time field equal to its bare label counts
        // as unset. Example: start 0 and end 0 gives status 1, start set with end 0 gives 2, and
        // both set gives 0.
        if (!holder1.time_start.getText().equals(context.getResources().getString(R.string.operator_list_2))) {
            if (!holder1.time_end.getText().equals(context.getResources().getString(R.string.operator_list_3))) {
                status = 0;
            } else {
                status = 2;
            }

        } else {
            status = 1;
        }
        show(holder1);
        // Listeners are replaced on every bind, so a recycled view acts on its current position,
        // not the one it was first made for.
        final ViewHolder1 finalHolder1 = holder1;
        holder1.btn_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button label selects the action; show sets it to the end text in states 2
                // and 3 and to the start text in state 1.
                if (finalHolder1.btn_end.getText().equals(context.getResources().getString(R.string.operator_end))) {
                    status = 0;
                    show(finalHolder1);
                    //结束拍照
                    Date date1 = new Date();
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                    finalHolder1.time_end.setText(context.getResources().getString(R.string.operator_list_3) + sdf2.format(date1));
                    // Keeps the previous end time so the error callback can restore it.
                    final Long endTime = list.get(position).getEnd_time();
                    list.get(position).setEnd_time(System.currentTimeMillis());
                    // The local state changes at once; a failed request puts the old end time
                    // back and redraws, so the row again shows what the server has.
                    PostRequest post = OkHttpUtils.post(Constant.Server + "endPhotograph")
                            .params("uId", finalHolder1.client_id.getText().toString())
                            .params("operationId", Preferences.getOpen_id());
                    // The uId here comes from the displayed client id text, while the start
                    // request below reads it from the item; both send the stored operator id.
                    post.execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            Log.d("---", "--结束拍照-" + s);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            list.get(position).setEnd_time(endTime);
                            notifyDataSetChanged();
                        }
                    });

                } else if (finalHolder1.btn_end.getText().equals(context.getResources().getString(R.string.operator_start))) {
                    // Switching to state 2 shows the end and pause buttons and resets the pause
                    // label.
                    status = 2;
                    show(finalHolder1);
                    //开始拍照
                    Date date1 = new Date();
                    SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
                    finalHolder1.time_start.setText(context.getResources().getString(R.string.operator_list_2) + sdf2.format(date1));
                    // Saved so onError can roll the start time back; onSuccess does nothing
                    // because the item already holds the new time.
                    final Long startTime = list.get(position).getStart_time();
                    list.get(position).setStart_time(System.currentTimeMillis());
                    PostRequest post = OkHttpUtils.post(Constant.Server + "insertCustomer")
                            .params("uId", list.get(position).getU_id())
                            .params("operationId", Preferences.getOpen_id());
                    post.execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // Restoring and then redrawing lets getView recompute status from the
                            // old start time, which brings the start button back.
                            list.get(position).setStart_time(startTime);
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        });
        // The pause button only swaps its own label between the pause and resume texts. It sends
        // no request and changes neither the item nor status, and the next bind in state 2 resets
        // it to the pause label.
        holder1.btn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalHolder1.btn_pause.getText().equals(context.getResources().getString(R.string.operator_re))) {
                    finalHolder1.btn_pause.setText(context.getResources().getString(R.string.operator_pause));
                } else if (finalHolder1.btn_pause.getText().equals(context.getResources().getString(R.string.operator_pause))) {
                    finalHolder1.btn_pause.setText(context.getResources().getString(R.string.operator_re));
                }

            }
        });
        return view;
    }

    /**
     * Applies status to one row: state 0 shows only the status label, state 1 only the start
     * button, and states 2 and 3 show the end button with the pause button labelled pause or
     * resume.
     */
    private void show(ViewHolder1 holder1) {
        switch (status) {
            case 0:
                holder1.status.setVisibility(View.VISIBLE);
                holder1.btn_end.setVisibility(View.GONE);
                holder1.btn_pause.setVisibility(View.GONE);
                break;
            case 1:
                holder1.btn_end.setText(context.getResources().getString(R.string.operator_start));
                holder1.status.setVisibility(View.GONE);
                holder1.btn_end.setVisibility(View.VISIBLE);
                holder1.btn_pause.setVisibility(View.GONE);

                break;
            case 2:
                holder1.btn_end.setText(context.getResources().getString(R.string.operator_end));
                holder1.btn_pause.setText(context.getResources().getString(R.string.operator_pause));
                holder1.status.setVisibility(View.GONE);
                holder1.btn_end.setVisibility(View.VISIBLE);
                holder1.btn_pause.setVisibility(View.VISIBLE);

                break;
            case 3:
                holder1.btn_end.setText(context.getResources().getString(R.string.operator_end));
                holder1.btn_pause.setText(context.getResources().getString(R.string.operator_re));
                holder1.status.setVisibility(View.GONE);
                holder1.btn_end.setVisibility(View.VISIBLE);
                holder1.btn_pause.setVisibility(View.VISIBLE);
                break;

        }
    }


    /**
     * Caches a row's views so findViewById runs only when a row view is first inflated.
     */
    class ViewHolder1 {
        TextView client_id, time_start, time_end, time_all, status, btn_end, btn_pause;
    }
}
