/*
 * Binds a list of CountrySortModel to country rows and reports sections as the char code of each
 * row's group letter, with '#' when the letter is null. getView decides whether to show the group
 * header by asking getPositionForSection for the first row with the same section, which scans the
 * list from the start. The list is not copied or sorted here, so it must already be ordered, for
 * example with CountryComparator, for each letter to head one contiguous block.
 */
package zalribex.com.zk.kids.country;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import zalribex.com.zk.kids.R;

/**
 * Country rows; the first row of each group shows the group letter above it.
 */
public class CountrySortAdapter extends BaseAdapter implements SectionIndexer {

    private final Context mContext;
    private final List<CountrySortModel> mList;

    public CountrySortAdapter(Context context, List<CountrySortModel> list) {
        mContext = context;
        // Kept by reference; rows of a group must be adjacent or a header appears only above the
        // first one found.
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CountrySortModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.coogame_country_item, null);
        }
        TextView catalog = (TextView) convertView.findViewById(R.id.country_catalog);
        TextView name = (TextView) convertView.findViewById(R.id.country_name);
        TextView number = (TextView) convertView.findViewById(R.id.country_number);
        CountrySortModel model = mList.get(position);
        // the first row of a group shows its letter
        if (position == getPositionForSection(getSectionForPosition(position))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(model.sortLetters == null ? "#" : model.sortLetters);
        } else {
            catalog.setVisibility(View.GONE);
        }
        name.setText(model.getCountryName());
        number.setText(model.getCountryNumber());
        return convertView;
    }

    /**
     * Index of the first row of the group, or -1 when there is none ('#' is the group without a
     * letter).
     */
    @Override
    public int getPositionForSection(int section) {
        // For rows with letters A, A, B, section 'B' returns 2.
        for (int i = 0; i < mList.size(); i++) {
            if (getSectionForPosition(i) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String letters = mList.get(position).sortLetters;
        // The section is the char code of the first letter, so "A" gives 65 and a null letter
        // gives the code of '#'.
        return letters == null ? '#' : letters.charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
