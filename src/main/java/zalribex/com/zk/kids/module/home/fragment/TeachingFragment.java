/*
 * Shows a paged, searchable list of posts from BravolorCloudManager, split across four tabs that
 * each keep their own cached list. Every trigger (first load, tab change, search text change, pull
 * to refresh, load more) goes through queryBbsAllList, which reads the selected tab and the search
 * text, then calls queryBbsList. On success, queryBbsList either replaces (page 1) or extends
 * (later pages) the list for that tab and hands a list to the adapter. mTeachingPage keeps the
 * last parsed page so load more knows whether another page exists. Tapping a row opens
 * TeachingActivity with that post's id.
 */
package zalribex.com.zk.kids.module.home.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.Bbs;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.manager.BravolorCloudManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.TeachingActivity;
import zalribex.com.zk.kids.adapter.TeachingAdapter;
import zalribex.com.zk.kids.entity.TeachingPage;
import zalribex.com.zk.kids.utils.NetUtils;

public class TeachingFragment extends Fragment implements TeachingAdapter.OnItemSelectListener, AdapterView.OnItemClickListener{
    private static final String TAG = "TeachingFragment";
    private ImageView mIvClose;
    private ListView mListView;
    private EditText mEdtSearch;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Tab order matters: index 0 to 3 must match the category cases in queryBbsAllList and the
     * branches of tabList.
     */
    private Integer[] tabTitles = {R.string.app_teaching_all, R.string.app_teaching_image_recognition, R.string.app_teaching_video_tutorial,R.string.app_teaching_advance};
    private List<Integer> tabTitleList;
    private View view;
    /**
     * Set by every successful response, whichever tab asked for it; load more reads its current
     * and total page.
     */
    private TeachingPage mTeachingPage;
    private TeachingAdapter adapter;
    private TextView emptyTv;
    private TabLayout mTableLayout;
    /**
     * Per-tab caches: 0 all, 1 classroom, 2 video, 3 advance. Page 1 swaps in a new list; later
     * pages are appended to the existing one.
     */
    private List<Bbs> mLvAll = new ArrayList<>();
    private List<Bbs> mLvVideo=new ArrayList<>();
    private List<Bbs> mLvAdvance= new ArrayList<>();
    private List<Bbs> mLvClassroom= new ArrayList<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate: ");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_teaching, null);
        initView(view);
        // The adapter starts with no data and is filled by the first successful response.
        adapter = new TeachingAdapter(getContext(), null);
        mListView.setAdapter(adapter);
        adapter.setOnItemSelectListener(this);
        mListView.setOnItemClickListener(this);
        // Initial load: no category, no search key, stored under tab 0, page 1.
        queryBbsList(null, null, 0, 1);
        // The tab listener is registered only after the tabs are added, so building the tabs does
        // not fire a second query.
        initTabLayout();
        return view;
    }

    private void initView(View view) {

        mTableLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        mListView = (ListView) view.findViewById(R.id.list_view);
        emptyTv=(TextView)view.findViewById(R.id.empty);

        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
        mEdtSearch = (EditText) view.findViewById(R.id.edt_search);
        mIvClose = (ImageView) view.findViewById(R.id.iv_close);
        // The clear icon stays hidden until the search box has text.
        mIvClose.setVisibility(View.GONE);

        final ProgressLayout header = new ProgressLayout(getContext());
        header.setColorSchemeResources(R.color.Blue, R.color.Orange, R.color.Yellow, R.color.Green);
        refreshLayout.setHeaderView(header);
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setOverScrollTopShow(false);
        refreshLayout.setOverScrollBottomShow(false);
        refreshLayout.setOverScrollRefreshShow(false);

        //添加刷新事件
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onPullingDown(TwinklingRefreshLayout refreshLayout, float fraction) {
                super.onPullingDown(refreshLayout, fraction);
                Log.i(TAG, "onPullingDown: ");
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                Log.i(TAG, "onRefresh: ");
                // A refresh reloads page 1 of the selected tab, using the current search text.
                queryBbsAllList(1);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                Log.i(TAG, "onLoadMore: ");
                // Asks for the next page only when a page is known and it is not the last. For
                // example, at page 2 of 3 this requests page 3; at page 3 of 3 it only stops the
                // spinners.
                if (mTeachingPage != null && mTeachingPage.getCurrentPage() < mTeachingPage.getTotalPage()) {
                    queryBbsAllList(mTeachingPage.getCurrentPage() + 1);
                } else {
                    refreshLayout.finishRefreshing();
                    refreshLayout.finishLoadmore();
                }

            }


        });

        // Every edit restarts the query from page 1 of the selected tab.
        mEdtSearch.addTextChangedListener(new EditTextWatcher(mEdtSearch));//设置文本改变监听器


        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which queries again and hides this
                // icon.
                mEdtSearch.setText(null);

            }
        });
    }

    /**
     * category is null for all posts; key is the search text; position is the tab index whose list
     * gets updated; currentPage is the 1-based page asked for.
     */
    private void queryBbsList(String category, String key, final int position, int currentPage) {

        // With no network, no request is made, so the refresh spinners are stopped here. The empty
        // view shows the network hint instead of the normal empty text.
        if(!NetUtils.isNetwork(getContext())){
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
            Toast.makeText(getContext(),getString(R.string.network_erro_hiht),Toast.LENGTH_SHORT).show();
            emptyTv.setVisibility(View.VISIBLE);
            emptyTv.setText(R.string.network_erro_hiht);
            return;
        }
        // Restores the normal empty text so the network hint from an earlier failure does not stay
        // on screen.
        emptyTv.setText(R.string.empty);
        BravolorCloudManager.getInstance().queryBbsList(category, key, currentPage, new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg respMsg) {


                // The spinners are stopped whatever the error code is, so a pull or load more
                // never stays stuck.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();

                Log.i(TAG, "onSuccess: ");

                // Only error code 0 parses the data; any other code falls to the else branch,
                // which empties the tab's list.
                if (respMsg.getErrorcode() == 0) {

                    // The response data is JSON text mapped onto TeachingPage, which carries the
                    // list plus the current and total page numbers.
                    TeachingPage teachingPage = JSONObject.parseObject(respMsg.getData(), TeachingPage.class);
                    mTeachingPage  = teachingPage;
                        if(teachingPage.getList().size()>0){
                            emptyTv.setVisibility(View.GONE);
                        }else {
                            emptyTv.setVisibility(View.VISIBLE);
                        }

                    // Page 1 replaces the tab's list, while later pages append to it. For example,
                    // page 1 with 10 items followed by page 2 with 10 items leaves 20 rows.
                    if (teachingPage.getCurrentPage() == 1) {
                        switch (position) {
                            case 0:
                                mLvAll = mTeachingPage.getList();
                                adapter.setDatas(mLvAll);
                                break;
                            case 1:
                                mLvClassroom = mTeachingPage.getList();
                                adapter.setDatas(mLvClassroom);
                                break;
                            case 2:
                                mLvVideo=mTeachingPage.getList();
                                adapter.setDatas(mLvVideo);
                                break;
                            case 3:
                                mLvAdvance= mTeachingPage.getList();
                                adapter.setDatas(mLvAdvance);
                                break;
                        }
                    } else {
                        if(position==0){
                            mLvAll.addAll(teachingPage.getList());
                            adapter.setDatas(mLvAll);
                        }else if(position==1){
                            mLvClassroom.addAll(teachingPage.getList());
                            adapter.setDatas(mLvClassroom);
                        }else if(position==2){
                            mLvVideo.addAll(teachingPage.getList());
                            adapter.setDatas(mLvVideo);
                        }else if(position==3){
                            mLvAdvance.addAll(teachingPage.getList());
                            adapter.setDatas(mLvAdvance);
                        }
                    }


                } else {
                    // A non-zero code clears only the list of the tab that made the request, then
                    // shows the empty view.
                    emptyTv.setVisibility(View.VISIBLE);
                    switch (position) {
                        case 0:
                            mLvAll.clear();
                            adapter.setDatas(mLvAll);
                            break;
                        case 1:
                            mLvClassroom.clear();
                            adapter.setDatas(mLvClassroom);
                            break;
                        case 2:
                            mLvVideo.clear();
                            adapter.setDatas(mLvVideo);
                            break;
                        case 3:
                            mLvAdvance.clear();
                            adapter.setDatas(mLvAdvance);
                            break;
                    }

                }
                // The reply may arrive after the user has switched tabs. The result stays stored
                // under its own tab, but the adapter is pointed back at the list of the tab now
                // showing.
                int selected = mTableLayout.getSelectedTabPosition();
                if (selected != position) {
                    adapter.setDatas(tabList(selected));
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                Log.i(TAG, "onFailure: ");

                // On failure the cached lists and the empty view are left as they were; only the
                // spinners are stopped.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();

            }
        });
    }




    /**
     * 初始化 TabLayout
     */
    public void initTabLayout() {
        // Arrays.asList gives a fixed-size list view over the array of title resource ids.
        tabTitleList = Arrays.asList(tabTitles);  //数据源
        mTableLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (int i = 0; i < tabTitleList.size(); i++) {
            // Each tab is inserted at index i, so the on-screen order follows tabTitles and the
            // indexes used in queryBbsAllList.
            mTableLayout.addTab(mTableLayout.newTab().setText(getString(tabTitleList.get(i))), i);
        }


        mTableLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Choosing a tab always fetches page 1 for it; reselecting the same tab does
                // nothing.
                queryBbsAllList(1);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onItemSelect(int position) {

    }

    /**
     * The list that belongs to a tab; any position other than 0 to 2 gives the advance list.
     */
    private List<Bbs> tabList(int postion) {
        // The new ArrayList is replaced in every branch, so the caller always gets one of the four
        // cached lists itself.
        List<Bbs> bbses = new ArrayList<>();
        if(postion==0){
            bbses=mLvAll;
        }else if(postion==1){
            bbses=mLvClassroom;
        }else if(postion==2){
            bbses=mLvVideo;
        }else {
            bbses=mLvAdvance;
        }
        return bbses;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.i(TAG, "onItemSelect: ");
        // The row position indexes the list of the selected tab, the same list that onSuccess
        // keeps in the adapter.
        int postion = mTableLayout.getSelectedTabPosition();
        List<Bbs> bbses = tabList(postion);
        // With no network the tap only shows a hint and TeachingActivity is not started.
        if(!NetUtils.isNetwork(getContext())){
            Toast.makeText(getContext(),getString(R.string.network_erro_hiht),Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(getContext(), TeachingActivity.class);
        // The clicked post's id is passed under the key "web_id".
        intent.putExtra("web_id",bbses.get(position).getId());
        startActivity(intent);
    }


    /**
     * 输入框内容改变时重新查询
     */
    class EditTextWatcher implements TextWatcher {
        private EditText mEditText;

        public EditTextWatcher(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * 当文本改变之后动态显示隐藏删除图标
         */
        @Override
        public void afterTextChanged(Editable s) {
            // Queries page 1 first, then shows the clear icon only while the box holds text.
            queryBbsAllList(1);
            if (s.length() > 0) {
                mIvClose.setVisibility(View.VISIBLE);
            } else {
                mIvClose.setVisibility(View.GONE);

            }

        }
    }

    /**
     * The parameter is a page number despite its name; it is passed through as currentPage. The
     * tab index comes from the selected tab, and if no case matches, no request is made.
     */
    private  void queryBbsAllList(int position){
        switch (mTableLayout.getSelectedTabPosition()) {
            case 0:
                // The all tab sends no category. The other tabs send a fixed category string along
                // with their own index, so the reply lands in the matching cache.
                queryBbsList(null,  mEdtSearch.getText().toString(), 0, position);
                break;
            case 1:
                queryBbsList("classroom", mEdtSearch.getText().toString(), 1,position);
                break;
            case 2:
                queryBbsList("video",  mEdtSearch.getText().toString(), 2, position);
                break;
            case 3:
                queryBbsList("advance",  mEdtSearch.getText().toString(), 3, position);
                break;
        }
    }



}
