package zalribex.com.zk.kids.view.city;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * List adapter for ContactItemInterface entries: each row is inflated from the given layout and
 * filled by populateDataForRow, which subclasses override for their row layout.
 */
public class ContactListAdapter extends ArrayAdapter<ContactItemInterface> {

    private final int resource;
    private boolean inSearchMode = false;

    public ContactListAdapter(Context context, int resource, List<ContactItemInterface> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    public boolean isInSearchMode() {
        return inSearchMode;
    }

    public void setInSearchMode(boolean inSearchMode) {
        this.inSearchMode = inSearchMode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        populateDataForRow(row, getItem(position), position);
        return row;
    }

    /** Fills one row; the base shows nothing of its own. */
    public void populateDataForRow(View parentView, ContactItemInterface item, int position) {
    }
}
