/*
 * Renders each CountryModel held by the MyAdapter base as a row showing its name and dial code.
 * The base class supplies the items, count and ids, so only the row view is built here.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.country.CountryModel;

public class CommCountryAdpater extends MyAdapter<CountryModel> {

    public CommCountryAdpater(Context mContext) {
        super(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; a reused row keeps its layout
        // and only its texts are replaced below.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.coogame_country_item,
                    null);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.country_name);
        TextView tvCode = (TextView) convertView.findViewById(R.id.country_number);
        TextView catalog = (TextView) convertView.findViewById(R.id.country_catalog);
        // The group-letter heading in the row layout is hidden on every bind, so this list shows
        // no grouping.
        catalog.setVisibility(View.GONE);

        CountryModel model = getItem(position);

        tvName.setText(model.getCountryName());
        tvCode.setText(model.getCountryNumber());

        return convertView;
    }

}
