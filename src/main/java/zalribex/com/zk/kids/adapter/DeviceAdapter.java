/*
 * Adapter that lists Wi-Fi device entries, one row each, showing name, serial, connection state
 * and battery. The caller passes a list to notifyDataSetChanged(List), which marks the connected
 * entry as type 1, moves it to index 0, and then asks the view to redraw. getView then builds each
 * row from that list and the externally assigned deviceState. The list is held by reference, so
 * swaps and type changes also apply to the caller's list.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import zalribex.com.zk.kids.entity.WiFi_Info;
import zalribex.com.zk.kids.R;
import zalribex.ultrasoundscanner.FetusCameraApp;
import zalribex.ultrasoundscanner.device.DeviceState;

public class DeviceAdapter extends BaseAdapter {
    private Context context;
    private List<WiFi_Info> list;
    private FetusCameraApp fetusCameraApp;
    /**
     * Assigned from outside the adapter; the live battery reading is used only while it is
     * non-null.
     */
    public DeviceState deviceState;
    public DeviceAdapter(Context context,List<WiFi_Info> list,FetusCameraApp fetusCameraApp){
        this.context = context;
        this.list = list;
        this.fetusCameraApp=fetusCameraApp;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        // Always returns null; use getData to get an entry.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, and the recycled view argument is not used.
        View v = LayoutInflater.from(context).inflate(R.layout.device_item,null);
        TextView camera_name = (TextView) v.findViewById(R.id.camera_name);
        TextView camera_sn = (TextView) v.findViewById(R.id.camera_sn);
        TextView connect = (TextView) v.findViewById(R.id.connect);
        TextView power = (TextView) v.findViewById(R.id.power);
        TextView point = (TextView) v.findViewById(R.id.point);
        camera_name.setText(list.get(i).getName());
        if( list.get(i).sn!=null){
            camera_sn.setText("SN："+list.get(i).sn);
        }else{
            camera_sn.setVisibility(View.GONE);
        }
        // Type 0 shows Disconnected and hides the battery, and type 1 shows Connected; any other
        // type keeps the layout's default text.
        if(list.get(i).getType()==0){
            connect.setText(context.getResources().getString(R.string.Disconnected));
            power.setVisibility(View.GONE);
        }else if(list.get(i).getType()==1){
            connect.setText(context.getResources().getString(R.string.Connected));
            connect.setTextColor(context.getResources().getColor(R.color.dark_pink));

            if (deviceState!=null&&fetusCameraApp.DeviceIsConnected()){
                // The row gets the live reading only when the app's MAC equals the state's mac and
                // the row either has the connected device's name or has TGT_IP as its address.
                if (fetusCameraApp.getMyMac().equals(deviceState.mac)
                        && (list.get(i).getName().equals(fetusCameraApp.getConnectDevice())
                        || FetusCameraApp.TGT_IP.equals(list.get(i).ip))){
                    power.setVisibility(View.VISIBLE);
                    if(localLanguge()==1){
                        power.setText("剩余电量 "+deviceState.battery);
                    }else{
                        power.setText("Power "+deviceState.battery);
                    }
                    // Caches the reading on the entry, so the row can still show it later when it
                    // no longer matches the live device.
                    list.get(i).electric = deviceState.battery;
                }else {
                    if(list.get(i).electric!=null){
                        power.setVisibility(View.VISIBLE);
                        if(localLanguge()==1){
                            power.setText("剩余电量 "+list.get(i).electric);
                        }else{
                            power.setText("Power "+list.get(i).electric);
                        }
                    }else{
                        power.setVisibility(View.GONE);
                    }
                }
            }else{
                // With no state or no connection, the cached value is cleared, so stale battery
                // text is not shown.
                list.get(i).electric = null;
                power.setVisibility(View.GONE);
            }
        }
        // Only index 0 can be labelled as the current device, because connected entries are moved
        // to the front; other rows get a 1-based number, so index 2 shows the label followed by 3.
        if(i==0 ){
            if(list.get(0).getType()==1){
                point.setText(gs(R.string.curcon_device));
            }else{
                point.setText(gs(R.string.curcon_num)+(i+1));
            }
        }else{
            point.setText(gs(R.string.curcon_num)+(i+1));
        }
    return v;
    }
    public WiFi_Info getData(int i){
        return list.get(i);
    }

    public void notifyDataSetChanged(List<WiFi_Info> dates) {
        this.list = dates;
        // Each entry that matches the connected device by name, or by TGT_IP while connected, is
        // set to type 1 and swapped to index 0. If two entries match, the later one ends up first.
        // While connected, entries that match neither keep their earlier type.
        for(int i=0;i<dates.size();i++){
            if(dates.get(i).getName().equals(fetusCameraApp.getConnectDevice())){
                dates.get(i).setType(1);
                if(i!=0){
                    Collections.swap(dates, 0, i);
                }
            }else{
                if(fetusCameraApp.DeviceIsConnected()){
                    if(FetusCameraApp.TGT_IP.equals(dates.get(i).ip)){
                        dates.get(i).setType(1);
                        if(i!=0){
                            Collections.swap(dates, 0, i);
                        }
                    }
                }else{
                    dates.get(i).setType(0);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    private String gs(int res_id){
        return context.getResources().getString(res_id);
    }
    /**
     * Returns 1 only when the default locale is language zh with country CN, and 0 otherwise; it
     * picks the Chinese battery label.
     */
    private int localLanguge(){
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        int language_type = 0;
        if ("zh".equals(language)) {
            Locale locale1 = Locale.getDefault();
            String country = locale1.getCountry();
            if ("CN".equals(country)) {
                language_type = 1;
            }
        }
        return language_type;
    }
}
