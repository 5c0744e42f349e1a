/*
 * Binds one city row by writing the item's display text into its name view. Everything else comes
 * from ContactListAdapter, which calls populateDataForRow for each row.
 */
package zalribex.com.zk.kids.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.view.city.ContactItemInterface;
import zalribex.com.zk.kids.view.city.ContactListAdapter;

public class CityAdapter extends ContactListAdapter {

    public CityAdapter(Context context, int layoutResourceId, List<ContactItemInterface> items) {
        super(context,layoutResourceId,items);
    }

    @Override
    public void populateDataForRow(View parentView, ContactItemInterface item, int position) {

        // The name view is looked up inside the infoRowContainer child, not directly on the row.
        View resultView=parentView.findViewById(R.id.infoRowContainer);
        TextView contactItemView = (TextView)resultView.findViewById(R.id.cityName);
        String displayText = item.getDisplayInfo();
        contactItemView.setText(displayText);

    }

}
