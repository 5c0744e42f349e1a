/*
 * Backs a device list in which each row shows one WiFiInfo's mode and SSID, then its SN, its MAC,
 * or no identifier line at all, plus a connection badge and a connect button. setData replaces the
 * list and rewrites each entry's type: entries whose MAC equals the connected device's MAC become
 * type 1 and all others become type 0. getView first resets a reused row to the disconnected look,
 * then applies the connected styling and the single adapter-wide battery level to type-1 rows.
 * Button clicks reach the registered OnButtonListerner with the row position, and setElectric
 * redraws only when the level changes.
 */
package zalribex.com.zk.kids.module.device.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.rtspclient.device.DeviceState;

import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.entity.WiFiInfo;

/***
 * devices adapter
 */
public class DeviceAdapter extends BaseAdapter {

    private static final String TAG = "DeviceAdapter";
    private Context context;
    private List<WiFiInfo> list;

    /**
     * Receives connect-button clicks; while it is null, clicks are ignored.
     */
    private OnButtonListerner mListerner;
    public void setListerner(OnButtonListerner mListerner) {
        this.mListerner = mListerner;
    }

    public interface OnButtonListerner{
        /***
         * button click listener
         * @param index   position
         */
        void onButton(int index);
    }

    public DeviceState deviceState; //设备当前状态

    /**
     * The list is kept by reference, so changes the caller makes to it appear after the next
     * notifyDataSetChanged.
     */
    public DeviceAdapter(Context context, List<WiFiInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }


    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list is replaced.
        return position;
    }
    /**
     * @param position The position of the item within the adapter's data set of the item whose view we want.
     * @param convertView
     * @param parent
     * @return View
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when the ListView has no view to reuse; otherwise the holder
        // stored in the tag is taken back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = holder.initView(parent);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }

        if(list==null){
            return convertView;
        }

        // Reused rows keep the previous row's state, so every value the SN branch or the type-1
        // branch may change is set back first; without this, a disconnected row could show a
        // leftover battery level or a hidden SN line.
        resetDefaultView(holder);
        // The mode value is substituted into the zhineng format string.
        holder.mTvName.setText(context.getString(R.string.zhineng, list.get(position).getMode()));
        holder.mTvSSID.setText("SSID " + list.get(position).getName());

        // The identifier line prefers the SN, falls back to the MAC, and hides the line when both
        // are null or empty; for example, an empty SN with a present MAC gives "MAC " followed by
        // that MAC.
        String sn = list.get(position).getSn();
        if (!TextUtils.isEmpty(sn)) {
            holder.mTvSN.setText("SN " + sn);
        } else {
            String mac = list.get(position).getMac();
            if (!TextUtils.isEmpty(mac)) {
                holder.mTvSN.setText("MAC " + mac);
            } else {
                holder.mTvSN.setVisibility(View.GONE);
            }
        }
        //判断按钮状态
        if (list.get(position).getType() == 1) {
            Log.i(TAG, "getView: 1");
                holder.mTvConnectFlag.setText(R.string.Connected);
                holder.mTvConnectFlag.setBackgroundResource(R.drawable.app_device_list_connect_flag_shape);
                //电量
                showElectric(holder, electric);
                holder.mTvBatter.setVisibility(View.VISIBLE);
                //更新按钮
                holder.mBtnConnect.setText(R.string.app_device_list_connect_no);
                ColorStateList colorbtnConnect = context.getResources().getColorStateList(R.color.app_device_list_btn_connect_selector);
                holder.mBtnConnect.setTextColor(colorbtnConnect);
                holder.mBtnConnect.setBackgroundResource(R.drawable.app_device_list_btn_connect_selector);
        }


        // A new listener is attached on every bind so that the captured position belongs to the
        // row now shown, not to the row this reused view held before.
        holder.mBtnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mListerner != null){
                    mListerner.onButton(position);
                }
            }
        });

        return convertView;
    }

    /**
     * ViewHolder
     */
    private class ViewHolder {
        //name
        private TextView mTvName;
        //SN
        private TextView mTvSN;
        //SSID
        private TextView mTvSSID;
        //connect operation
        private TextView mTvConnectFlag;
        //batter
        private TextView mTvBatter;
        //batter
        private ImageView mIvBatter;
        //connect button
        private Button mBtnConnect;

        /**
         * Initialize
         */
        public View initView(ViewGroup parent) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params,
            // and the ListView adds the row itself.
            View view = LayoutInflater.from(context).inflate(R.layout.app_adapt_device, parent, false);
            mTvName = (TextView) view.findViewById(R.id.tv_name);
            mTvSN = (TextView) view.findViewById(R.id.tv_sn);
            mTvSSID = (TextView) view.findViewById(R.id.tv_ssid);
            mTvConnectFlag = (TextView) view.findViewById(R.id.tv_connect_flag);
            mTvBatter = (TextView) view.findViewById(R.id.tv_batter);
            mIvBatter = (ImageView) view.findViewById(R.id.iv_batter);
            mBtnConnect = (Button) view.findViewById(R.id.btn_connect);
            return view;
        }
    }

    /**
     * set default view
     *
     * @param holder
     */
    private void resetDefaultView(ViewHolder holder) {
        // Each value set here undoes one that getView's SN branch or type-1 branch may change.
        holder.mTvConnectFlag.setText(R.string.Disconnected);
        holder.mTvConnectFlag.setBackgroundResource(R.drawable.app_device_list_connect_flag_no_shape);
        holder.mIvBatter.setBackgroundResource(R.drawable.app_device_list_batter_no);
        holder.mTvBatter.setVisibility(View.GONE);
        holder.mTvSN.setVisibility(View.VISIBLE);
        //更新按钮
        holder.mBtnConnect.setText(R.string.app_device_list_connect);
        ColorStateList colorStateList = context.getResources().getColorStateList(R.color.app_device_list_btn_connect_no_selector);
        holder.mBtnConnect.setTextColor(colorStateList);
        holder.mBtnConnect.setBackgroundResource(R.drawable.app_device_list_btn_connect_no_selector);
    }

    /**
     * show electric
     * @param holder
     * @param electric  电量
     */
    private void showElectric(ViewHolder holder, int electric) {
        // The icon is chosen by range: below 15 gives the 5 icon, 15 to 39 gives 25, 40 to 65
        // gives 50, 66 to 90 gives 75, and above 90 gives 100. For example, 40 shows the 50 icon
        // and 66 shows the 75 icon, while negative values fall into the lowest band.
        holder.mTvBatter.setText(electric + "%");
        if (electric < 15) {
            holder.mIvBatter.setBackgroundResource(R.drawable.app_device_list_batter_5);
        } else if (electric >= 15 && electric < 40) {
            holder.mIvBatter.setBackgroundResource(R.drawable.app_device_list_batter_25);
        } else if (electric >= 40 && electric <= 65) {
            holder.mIvBatter.setBackgroundResource(R.drawable.app_device_list_batter_50);
        } else if (electric > 65 && electric <= 90) {
            holder.mIvBatter.setBackgroundResource(R.drawable.app_device_list_batter_75);
        } else if (electric > 90) {
            holder.mIvBatter.setBackgroundResource(R.drawable.app_device_list_batter_100);
        }

    }

    /**
     * 电量值
     */
    private int electric;

    /**
     * set electric value
     *
     * @param electric value
     */
    public void setElectric(int electric) {
        // An unchanged value skips the redraw; because the field starts at 0, calling
        // setElectric(0) first does nothing.
        if(this.electric == electric)
            return;
        this.electric = electric;
        notifyDataSetChanged();
    }

    /**
     * get the device info at the given position
     * @return device info
     */
    public WiFiInfo getData(int i) {
        // There is no bounds check, so an index outside the list throws IndexOutOfBoundsException.
        return list.get(i);
    }

    /**
     * setData for modify
     * @param datas
     */
    public void setData(List<WiFiInfo> datas) {
        // The reference is replaced and each entry's type is then rewritten in place, so the
        // caller's WiFiInfo objects are modified too.
        this.list = datas;
        // When connected, the power of a matching entry is copied into electric; if no entry
        // matches, electric keeps its earlier value.
        if (BravolorDeviceManager.getInstance().isConnected()) {
            for (WiFiInfo info : list) {
                if (info.getMac() != null && info.getMac().equals(BravolorDeviceManager.getInstance().getDeviceMac())) {
                    info.setType(1);//当前链接
                    //获取电量
                    electric = BravolorDeviceManager.getInstance().getDevicePower().getElectric();
                } else {
                    info.setType(0);//没有链接
                }
            }
        }else{
            // When not connected, every entry becomes type 0, so no row shows electric even though
            // it keeps its old value.
            for (WiFiInfo info : list) {
                info.setType(0);//没有链接
            }
        }
        // The redraw runs even when nothing changed, unlike setElectric.
        notifyDataSetChanged();
    }
}
