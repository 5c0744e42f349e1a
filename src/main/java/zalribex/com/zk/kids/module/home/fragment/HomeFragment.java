/*
 * Home tab that lists the user's logs from the cloud in pages, with pull-to-refresh and load-more,
 * and long-press deletion after a confirmation dialog. The page number last reported by the server
 * is kept in count: refresh reloads page 1, and load-more asks for count+1. Every successful load
 * or delete writes the list into the "user_data_cache" Page in SPUtil. When there is no network,
 * onResume rebuilds the list and count from that cache. The adapter holds the same loglist
 * instance, so every change to it is followed by notifyDataSetChanged.
 */
package zalribex.com.zk.kids.module.home.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.entity.DeviceUdpMsg;
import com.bravolor.sdk.entity.BravolorLog;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.entity.User;
import com.bravolor.sdk.manager.BravolorCloudManager;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import org.xutils.common.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.activity.AddMoodActivity;
import zalribex.com.zk.kids.adapter.HomeFragmentAdapter;
import zalribex.com.zk.kids.dialog.DialogManager;
import zalribex.com.zk.kids.entity.Page;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.utils.LogUtils;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.NetUtils;
import zalribex.com.zk.kids.utils.SPUtil;
import zalribex.com.zk.kids.view.SlideView.ResideMenu;
import zalribex.com.zk.kids.view.VerticalLineView;

public class HomeFragment extends Fragment implements View.OnClickListener, BravolorDeviceManager.DeviceInterface {


	private VerticalLineView mVerticalLineView;
	private ImageView img_log;
	private ListView home_listview;
	/**
	 * Shared by reference with homeFragmentAdapter; it is a field, so entries survive view
	 * recreation while the fragment lives.
	 */
	private List<BravolorLog> loglist = new ArrayList<BravolorLog>();
	private HomeFragmentAdapter homeFragmentAdapter;
	private User users;
	private View view;
	/**
	 * Set once a network load has been started from onResume or setHomeData, so later resumes do
	 * not reload; it stays false after an offline resume so the next resume tries the network
	 * again.
	 */
	private boolean isRefresh;

	private TwinklingRefreshLayout refreshLayout;
	private TextView mTvHomeHint;
	/**
	 * Last page number the server reported, or restored from the cache; load-more requests
	 * count+1.
	 */
	private int count = 0;
	private String userId;
	public static boolean isStartFind;
	private MainActivity mainActivity;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SPUtil.saveBoolean(getContext(), "is_refresh", true);
		mainActivity = (MainActivity) getActivity();
		// Registered here and unregistered in onDestroy; the interface callbacks below are empty.
		BravolorDeviceManager.getInstance().registerDeviceInterface(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, null);
		mVerticalLineView = (VerticalLineView) view.findViewById(R.id.vLv);
		img_log = (ImageView) view.findViewById(R.id.img_log);
		home_listview = (ListView) view.findViewById(R.id.home_listview);
		refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.refresh);
		mTvHomeHint = (TextView) view.findViewById(R.id.tv_home_hint);
		ResideMenu.isSlide = true;
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		img_log.setOnClickListener(this);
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
		refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
			@Override
			public void onRefresh(TwinklingRefreshLayout refreshLayout) {
				LogUtil.i("onRefresh: 1");
				count = 1;
				LoadData(userId, count);
			}

			@Override
			public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
				LogUtil.i("onRefresh: 2");
				LoadData(userId, count + 1);
			}
		});

		// Decides the initial empty-state hint: kept entries show the timeline, otherwise the hint
		// text depends on whether the network is available.
		if (loglist != null && loglist.size() > 0) {
			mVerticalLineView.setVisibility(View.VISIBLE);
			mTvHomeHint.setVisibility(View.GONE);
		} else {
			if (NetUtils.isNetwork(getActivity()))
				mTvHomeHint.setText(R.string.app_main_home_no_add);
			else
				mTvHomeHint.setText(R.string.network_erro_hiht);
			mTvHomeHint.setVisibility(View.VISIBLE);
		}

		homeFragmentAdapter = new HomeFragmentAdapter(getActivity(), loglist);
		home_listview.setAdapter(homeFragmentAdapter);
		home_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Passes the list position to the confirmation dialog, which uses it to find the
				// log id and the entry to remove.
				showPop(i);
				return true;
			}
		});


	}

	private void showPop(final int position) {

		DialogManager dialogManager = new DialogManager(getContext(), null, getString(R.string.log_delete_hiht), getString(R.string.pop_home_delet), getString(R.string.app_dialog_cancle));
		dialogManager.setVerticalScreen(true);
		dialogManager.setOnDiaLogListener(new DialogManager.OnDialogListener() {
			@Override
			public void dialogBtnRightOrSingleListener(View v, DialogInterface d, int check) {
				// Only the confirm button deletes; the list is checked for entries before indexing
				// into it.
				if (loglist != null && loglist.size() > 0) {
					deleteLog(String.valueOf(loglist.get(position).getLogId()), position);
				}
			}

			@Override
			public void dialogBtnLeftListener(View v, DialogInterface d, int check) {

			}
		});
		dialogManager.showDialog();
	}

	private void deleteLog(String logId, final int position) {
		MyWindowsManage.showDialog(getContext(), getResources().getString(R.string.del_log));
		BravolorCloudManager.getInstance().delLogById(logId, new RequestResultInterface() {
			@Override
			public void onSuccess(RespMsg msg) {
				MyWindowsManage.closeDialog();
				int errorcode = msg.getErrorcode();
				if (errorcode == 0) {
					// On success the entry is removed locally without reloading, the empty state
					// is toggled, and the cache is rewritten with the whole in-memory list.
					loglist.remove(position);
					if (loglist.size() == 0){
						mVerticalLineView.setVisibility(View.GONE);
						mTvHomeHint.setVisibility(View.VISIBLE);
						mTvHomeHint.setText(R.string.app_main_home_no_add);
					}else {
						mVerticalLineView.setVisibility(View.VISIBLE);
						mTvHomeHint.setVisibility(View.GONE);
					}
					homeFragmentAdapter.notifyDataSetChanged();
					// This local Page shadows the loglist field; HomeFragment.this.loglist refers
					// to the field.
					Page loglist = SPUtil.getObject(getContext(), "user_data_cache", Page.class);
					loglist.setList(HomeFragment.this.loglist);
					SPUtil.savaObject(getContext(), "user_data_cache", loglist);
				} else if (errorcode == -1) {
					Toast.makeText(getContext(), getString(R.string.parameter_error), Toast.LENGTH_SHORT).show();
					if (loglist.size() == 0) {
						mTvHomeHint.setVisibility(View.VISIBLE);
						mTvHomeHint.setText(R.string.app_main_home_no_add);
					}
				} else if (errorcode == -2) {
					Toast.makeText(getContext(), getString(R.string.del_log_erro), Toast.LENGTH_SHORT).show();
					if (loglist.size() == 0) {
						mTvHomeHint.setVisibility(View.VISIBLE);
						mTvHomeHint.setText(R.string.app_main_home_no_add);
					}
				}
			}

			@Override
			public void onFailure(String reason) {
				MyWindowsManage.closeDialog();
				Toast.makeText(getContext(), getString(R.string.del_log_erro), Toast.LENGTH_SHORT).show();
			}
		});

	}

	private void LoadData(String userId, int page) {
		BravolorCloudManager.getInstance().queryLog(userId, page, new RequestResultInterface() {
			@Override
			public void onSuccess(RespMsg msg) {
				// Both spinners are stopped whatever the request was, since refresh and load-more
				// share this callback.
				refreshLayout.finishRefreshing();
				refreshLayout.finishLoadmore();
				int errorcode = msg.getErrorcode();
				if (errorcode == 0) {
					Page log = JSONObject.parseObject(msg.getData(), Page.class);
					int currPage = log.getCurrentPage();
					int totalPage = log.getTotalPage();
					// count takes the server's current page even when that page lies past
					// totalPage. For example, if count is 3 and totalPage is 3, load-more asks for
					// 4, nothing is appended, and count becomes 4 when the server reports 4.
					count = currPage;
					if (currPage <= totalPage) {
						List<BravolorLog> list = log.getList();
						// Page 1 replaces the list and caches the full server Page; later pages
						// are appended and the cached Page gets the whole combined list and the
						// page number, so the cache holds every page loaded so far.
						if (count == 1) {
							loglist.clear();
							loglist.addAll(list);
							SPUtil.savaObject(getContext(), "user_data_cache", log);
						} else {
							loglist.addAll(list);
							Page loglist = SPUtil.getObject(getContext(), "user_data_cache", Page.class);
							loglist.setList(HomeFragment.this.loglist);
							loglist.setCurrentPage(currPage);
							SPUtil.savaObject(getContext(), "user_data_cache", loglist);
						}
						mVerticalLineView.setVisibility(View.VISIBLE);
						homeFragmentAdapter.notifyDataSetChanged();
					}

					// The hint is hidden on any success, even when no entries were added.
					mTvHomeHint.setVisibility(View.GONE);

				} else if (errorcode == -1) {
					Toast.makeText(getContext(), getString(R.string.parameter_error), Toast.LENGTH_SHORT).show();
					if (loglist.size() == 0) {
						mTvHomeHint.setVisibility(View.VISIBLE);
						mTvHomeHint.setText(R.string.app_main_home_no_add);
					}
				} else if (errorcode == -2) {
					// Error -2 gives no toast here, only the empty hint when the list is empty.
					if (loglist.size() == 0) {
						mTvHomeHint.setVisibility(View.VISIBLE);
						mTvHomeHint.setText(R.string.app_main_home_no_add);
					}
				}

			}

			@Override
			public void onFailure(String reason) {
				// A network failure keeps the current list and count, so a later load-more asks
				// for the same page again.
				refreshLayout.finishRefreshing();
				refreshLayout.finishLoadmore();
				Toast.makeText(getContext(), getString(R.string.network_erro_hiht), Toast.LENGTH_SHORT).show();
			}
		});
	}


	@Override
	public void onStart() {
		super.onStart();
		mainActivity.showTab();
	}

	@Override
	public void onResume() {
		super.onResume();

		users = SPUtil.getObject(getContext(), "user_personal_info", User.class);
		userId = users.getUserId();
		// The first resume loads page 1 when the network is available; otherwise the cached list
		// is shown.
		if (!isRefresh) {
			if (NetUtils.isNetwork(getActivity())) {
				LogUtils.i("usid:" + userId);
				count = 1;
				LoadData(userId, count);
				isRefresh = true;
			} else {
				uploadCache();
				isRefresh = false;
			}

		}
		if (SPUtil.getBoolean(getContext(), "is_personal_data", false)) {
			// uploadHead only clears the "is_personal_data" flag.
			uploadHead(users);

		}
		if (homeFragmentAdapter != null) {
			// Lets the adapter re-read the user info, since the stored profile may have changed
			// while the fragment was paused.
			homeFragmentAdapter.updateUserInfo();
			homeFragmentAdapter.notifyDataSetChanged();
		}
	}


	private void uploadHead(User users) {
		SPUtil.saveBoolean(getContext(), "is_personal_data", false);
	}


	private void uploadCache() {

		Page loglist = SPUtil.getObject(getContext(), "user_data_cache", Page.class);
		if (loglist != null) {
			HomeFragment.this.loglist.clear();
			// Cached data is restored only when a Page exists in SPUtil; with none, the list and
			// hint stay as they were.
			HomeFragment.this.loglist.addAll(loglist.getList());
			if (HomeFragment.this.loglist.size() > 0) {
				mTvHomeHint.setVisibility(View.GONE);
			} else {
				mTvHomeHint.setVisibility(View.VISIBLE);
				mTvHomeHint.setText(R.string.network_erro_hiht);
			}

			int currentPage = loglist.getCurrentPage();
			// Restores the page counter, so after a cached page 3 the next load-more asks for page
			// 4.
			count = currentPage;
			mVerticalLineView.setVisibility(View.VISIBLE);
			homeFragmentAdapter.notifyDataSetChanged();


		}
	}


	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_log) {
			Intent intent = new Intent(getActivity(), AddMoodActivity.class);
			// Opens AddMoodActivity with request code 5.
			startActivityForResult(intent, 5);

		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate so the manager stops calling back into a destroyed
		// fragment.
		BravolorDeviceManager.getInstance().unregisterDeviceInterface(this);
	}

    public void setHomeData(Intent data) {
        // A true "updateData" extra forces a page-1 reload and marks the list as loaded.
        boolean isUpdate = data.getBooleanExtra("updateData", false);
        if (isUpdate) {
            count = 1;
            LoadData(userId, count);
            isRefresh = true;
        }
    }

    @Override
    public void onConnected(ConnType connType) {

    }

    @Override
    public void onDisconnected(int i, String s, ConnType connType) {

    }

    @Override
    public void onTcpMessage(DeviceTcpMsg deviceTcpMsg) {

    }

    @Override
    public void onUdpMessage(DeviceUdpMsg deviceUdpMsg) {

    }
}
