/*
 * Renders each WiFiInfo as a device row with a fixed device name, its MAC shown as SN, its name
 * shown as SSID, and a status dot chosen by its type.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zalribex.com.zk.kids.entity.WiFiInfo;
import zalribex.com.zk.kids.R;

public class AddDeciveAdpater extends MyAdapter<WiFiInfo> {

	public AddDeciveAdpater(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_add_decive, null);
		}
		TextView addDeciveName = ViewHolder.get(convertView,
				R.id.add_decive_name);
		TextView addDeciveSn = ViewHolder.get(convertView, R.id.add_decive_sn);
		TextView addDeciveSsid = ViewHolder.get(convertView,
				R.id.add_decive_ssid);
		ImageView image_btn = ViewHolder.get(convertView, R.id.image_btn);
		WiFiInfo wi = getItem(position);
		addDeciveName.setText(mContext.getString(R.string.zhineng));
		addDeciveSn.setText("SN: " + wi.getMac());
		addDeciveSsid.setText("SSID: " + wi.getName());
		// Type 0 shows the offline dot and type 1 the online dot; any other type leaves the icon
		// unchanged, so a recycled row keeps its previous dot.
		if (wi.getType() == 0) {// 离线
			image_btn.setImageResource(R.drawable.decive_point_nu);
		} else if (wi.getType() == 1) {// 在线
			image_btn.setImageResource(R.mipmap.decive_point);
		}

		return convertView;
	}
}
