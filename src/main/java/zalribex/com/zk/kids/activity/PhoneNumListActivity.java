/*
 * Shows the sample country and region list from CityData in a fast-scrolling list and toasts the
 * display info of a tapped entry. Taps read from filterList while inSearchMode is set and from
 * contactList otherwise, matching the list the current adapter was built from. SearchListTask
 * rebuilds filterList from a keyword in the background and then swaps in either a search adapter
 * or the full-list adapter.
 */
package zalribex.com.zk.kids.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.adapter.CityAdapter;
import zalribex.com.zk.kids.entity.CityData;
import zalribex.com.zk.kids.entity.CityItem;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.view.city.ContactItemInterface;
import zalribex.com.zk.kids.view.city.ContactListViewImpl;

public class PhoneNumListActivity extends BaseActivity {
	private static final String TAG = "PhoneNumListActivity";
	private ContactListViewImpl listview;
	/**
	 * Holds the activity so listeners and the task can build toasts and adapters.
	 */
	private Context context_ = this; 
	
	List<ContactItemInterface> contactList;
	List<ContactItemInterface> filterList;
	private String searchString; 
	/**
	 * Guards the adapter swap in onPostExecute.
	 */
	private Object searchLock = new Object(); 
	
	/**
	 * Set by SearchListTask; the item click handler uses it to choose which list a position refers
	 * to.
	 */
	boolean inSearchMode = false;
	private SearchListTask curSearchTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonelist);
		ImageView back_icon=(ImageView) findViewById(R.id.back_icon);
		back_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.activity_enter_left, R.anim.activity_exit_right);
			}
		});
		TextView title=(TextView)findViewById(R.id.title);
		title.setText("选择国家和地区");
		filterList = new ArrayList<ContactItemInterface>();
		contactList = CityData.getSampleContactList();
		
		CityAdapter adapter1 = new CityAdapter(this, R.layout.city_item, contactList); 
		listview = (ContactListViewImpl)findViewById(R.id.listview);
		listview.setFastScrollEnabled(true);
		listview.setAdapter(adapter1);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				List<ContactItemInterface> list = inSearchMode?filterList:contactList;
				Toast.makeText(context_, list.get(position).getDisplayInfo(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	private class SearchListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			filterList.clear();
			String keyword = params[0];

			// An empty keyword ends search mode and leaves filterList empty, so onPostExecute
			// restores the full list.
			inSearchMode = (keyword.length() > 0);

			if (inSearchMode) {

				for (ContactItemInterface item : contactList) {
					CityItem contact = (CityItem)item;
					// The full name is upper-cased while the keyword is used as given, e.g.
					// keyword "BEI" matches full name "beijing" but "bei" does not; the nick name
					// is a plain substring test.
					boolean isPinyin = (contact.getFullName().toUpperCase().indexOf(keyword) > -1);
					boolean isName = (contact.getNickName().indexOf(keyword) > -1);
					if (isPinyin || isName) 
						filterList.add(item);
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			
			// The adapter built depends only on inSearchMode as set by doInBackground.
			synchronized (searchLock) {
				if (inSearchMode ) {
					CityAdapter adapter = new CityAdapter(context_, R.layout.city_item, filterList);
					adapter.setInSearchMode(true);
					listview.setInSearchMode(true);
					listview.setAdapter(adapter);
					
				} else {
					CityAdapter adapter = new CityAdapter(context_, R.layout.city_item, contactList);
					adapter.setInSearchMode(false);
					listview.setInSearchMode(false);
					listview.setAdapter(adapter);
				}		
					
			}


		}
	}
	
}
