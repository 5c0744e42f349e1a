/*
 * Stand-in for CityPickerActivity of the CityPicker library (com.zaaach.citypicker, not served by
 * any registry): a search box over a list of cities; tapping a city, or confirming the typed name,
 * finishes with RESULT_OK and the city in the "picked_city" extra.
 */
package com.zaaach.citypicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class CityPickerActivity extends Activity {

    public static final String KEY_PICKED_CITY = "picked_city";

    private static final String[] CITIES = {
            "北京", "上海", "天津", "重庆", "广州", "深圳", "杭州", "南京", "武汉", "成都",
            "西安", "长沙", "郑州", "济南", "青岛", "沈阳", "大连", "长春", "哈尔滨", "石家庄",
            "太原", "呼和浩特", "合肥", "福州", "厦门", "南昌", "南宁", "海口", "贵阳", "昆明",
            "拉萨", "兰州", "西宁", "银川", "乌鲁木齐", "苏州", "无锡", "宁波", "东莞", "佛山",
            "香港", "澳门", "台北"
    };

    private EditText search;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout bar = new LinearLayout(this);
        search = new EditText(this);
        search.setHint("城市");
        search.setSingleLine(true);
        search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        bar.addView(search, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        Button ok = new Button(this);
        ok.setText("确定");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typed = search.getText().toString().trim();
                if (!TextUtils.isEmpty(typed)) {
                    pick(typed);
                }
            }
        });
        bar.addView(ok);
        root.addView(bar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pick(adapter.getItem(position));
            }
        });
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString().trim());
            }
        });
        filter("");
    }

    private void filter(String text) {
        List<String> shown = new ArrayList<>();
        for (String city : CITIES) {
            if (text.isEmpty() || city.contains(text)) {
                shown.add(city);
            }
        }
        adapter.clear();
        adapter.addAll(shown);
        adapter.notifyDataSetChanged();
    }

    private void pick(String city) {
        Intent data = new Intent();
        data.putExtra(KEY_PICKED_CITY, city);
        setResult(RESULT_OK, data);
        finish();
    }
}
