/*
 * Lets the user pick a country dialing code and returns it to the calling screen as the
 * "countryNumber" extra with RESULT_OK. onCreate creates the lists and helpers, parses two
 * string-array resources of "name*code" entries into CountrySortModel objects, adds the hot
 * countries as a single list header, wires the side bar and row clicks, then sorts the full list
 * and binds it to CountrySortAdapter. The header is added before setAdapter is called; on older
 * Android versions a ListView only accepts header views added before its adapter is set.
 */
package zalribex.com.zk.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.country.CharacterParserUtil;
import zalribex.com.zk.kids.country.CountryComparator;
import zalribex.com.zk.kids.country.CountrySortAdapter;
import zalribex.com.zk.kids.country.CountrySortModel;
import zalribex.com.zk.kids.country.GetCountryNameSort;
import zalribex.com.zk.kids.country.SideBar;

/*
 * 国家区号选择
 */
public class CountryPhoneListActivity extends BaseActivity {

    private ListView country_lv_countryList;
    private ImageView country_iv_clearText;
    private TextView dialog;
    private SideBar sideBar;
    private EditText country_edt_search;// 搜索框

    private CharacterParserUtil characterParserUtil;
    private GetCountryNameSort countryChangeUtil;

    private CountryComparator pinyinComparator;      // 根据拼音进行排序

    /**
     * The same list object is given to the adapter and read by the row click listener, so adapter
     * positions and indexes into this list match.
     */
    private List<CountrySortModel> mAllCountryList;  //所有国家列表
    private List<CountrySortModel> hotCountry;       //热门国家   名称  区号
    /**
     * Filled in onCreate with the same sorted entries as mAllCountryList, as a separate list.
     */
    private List<CountrySortModel> allCountry;       // 国家

    private CountrySortAdapter adapter;             // 国家adapter


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_phone_list);
        MyApplication.addActivity(this);

        ((ImageView) findViewById(R.id.back_icon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.country_title));
        ((TextView) findViewById(R.id.title_right)).setVisibility(View.GONE);

        // Must run first: getHot and getCountryList add to the lists and use the parser and sort
        // helpers created here.
        initView();
        getHot();
        getCountryList();
        addHeadView();
        setListener();

        Collections.sort(mAllCountryList, pinyinComparator);

        allCountry.addAll(mAllCountryList);

        // The adapter gets mAllCountryList itself, not a copy, after it has been sorted.
        adapter = new CountrySortAdapter(this, mAllCountryList);

        country_lv_countryList.setAdapter(adapter);
    }

    /**
     * 添加热门国家
     */
    private void addHeadView() {
        final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        LinearLayout linLayoutContainer = (LinearLayout)View.inflate(this,R.layout.comm_list,null);
        // Each hot country gets its own inflated row showing name and code; the rows keep the
        // resource order because this list is never sorted.
        for (int i = 0, len = hotCountry.size(); i < len; i++) {
            CountrySortModel sortModel = hotCountry.get(i);
            View view = View.inflate(this, R.layout.country_head_list, null);
            TextView c_name = (TextView) view.findViewById(R.id.c_name);
            TextView c_code = (TextView) view.findViewById(R.id.c_code);
            c_name.setText(sortModel.getCountryName());
            c_code.setText(sortModel.getCountryNumber());
            // The code is kept in the row's tag so the click listener reads it from the clicked
            // view rather than from the loop variable.
            view.setTag(sortModel.getCountryNumber());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.putExtra("countryNumber", (String) view.getTag());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            linLayoutContainer.addView(view);
        }

        linLayoutContainer.setLayoutParams(layoutParams);
        // All hot rows sit inside one container, so the list has exactly one header view; the row
        // click handler and the side bar both rely on that offset.
        country_lv_countryList.addHeaderView(linLayoutContainer);
    }

    private void setListener() {
        // 右边拼音栏设置
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Asks the adapter for the first position whose section matches the touched
                // letter; -1 means no country is listed under it, and the list is not moved.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    // Adapter positions do not count the header, so the header count is added; a
                    // letter found at adapter index 5 scrolls to list position 6.
                    country_lv_countryList.setSelection(position + country_lv_countryList.getHeaderViewsCount());
                }
            }
        });
        // ListView的点击事件
        country_lv_countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions include the single header row, so the first country below the
                // header arrives as position 1 and maps to index 0.
                String countryNumber = mAllCountryList.get(position - 1).countryNumber;
                Intent intent = new Intent();
                intent.putExtra("countryNumber", countryNumber);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initView() {

        country_lv_countryList = (ListView) findViewById(R.id.country_lv_list);
        dialog = (TextView) findViewById(R.id.country_dialog);
        sideBar = (SideBar) findViewById(R.id.country_sidebar);
        // Hands the overlay TextView to the side bar so it can display the letter being touched.
        sideBar.setTextView(dialog);

        mAllCountryList = new ArrayList<>();
        hotCountry = new ArrayList<>();
        allCountry = new ArrayList<>();
        pinyinComparator = new CountryComparator();
        countryChangeUtil = new GetCountryNameSort();
        characterParserUtil = new CharacterParserUtil();
    }

    private void getCountryList() {
        // Each entry holds a country name and its code separated by an asterisk; an entry without
        // an asterisk makes countryArray[1] throw ArrayIndexOutOfBoundsException.
        String[] countryPhones = getResources().getStringArray(R.array.country_code_list);

        String[] countryArray;
        for (String item : countryPhones) {
            // The asterisk is escaped because split takes a regular expression.
            countryArray = item.split("\\*");
            String countryName = countryArray[0];
            String countryNum = countryArray[1];

            String countryPinyin = characterParserUtil.getSelling(countryName);
            CountrySortModel sortModel = new CountrySortModel(countryName, countryNum, countryPinyin);

            // The sort letter is taken from the converted sort key; if that yields null, the raw
            // country name is tried instead.
            String sortLetter = countryChangeUtil.getSortLetterBySortKey(countryPinyin);
            if (sortLetter == null) {
                sortLetter = countryChangeUtil.getSortLetterBySortKey(countryName);
            }
            sortModel.sortLetters = sortLetter;
            mAllCountryList.add(sortModel);
        }

        Collections.sort(mAllCountryList, pinyinComparator);
    }

    /**
     * Parses the hot-country resource the same way as the full list, but keeps the entries
     * unsorted for the header.
     */
    private void getHot() {
        String[] hotCountries = getResources().getStringArray(R.array.hot_country);

        String[] countryArray;
        for (String anOtherCountry : hotCountries) {
            countryArray = anOtherCountry.split("\\*");
            String countryName = countryArray[0];
            String countryNum = countryArray[1];

            String countryPinyin = characterParserUtil.getSelling(countryName);
            CountrySortModel CountrySortModel = new CountrySortModel(countryName, countryNum, countryPinyin);

            String sortLetter = countryChangeUtil.getSortLetterBySortKey(countryPinyin);
            if (sortLetter == null) {
                sortLetter = countryChangeUtil.getSortLetterBySortKey(countryName);
            }
            CountrySortModel.sortLetters = sortLetter;
            hotCountry.add(CountrySortModel);
        }
    }
}
