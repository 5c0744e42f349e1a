/*
 * Shows one diary entry: its weather icon, time and text from the first photo record, plus either
 * a video player or a swipeable image pager with dot indicators. The user can edit the text or
 * delete the entry, and both actions go to the server as POST requests. newInstance packs the
 * arguments, onCreate checks the network once, and onCreateView unpacks the arguments and builds
 * the views a single time. The more-menu, the cancel and save buttons and the request callbacks
 * share the EditMode and originalContent fields, which decide which title bar shows and what text
 * a cancel or failed save puts back.
 */
package zalribex.com.zk.kids.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;

import zalribex.com.zk.kids.adapter.GuangGaoPagerAdapter;
import zalribex.com.zk.kids.entity.LogItem;
import zalribex.com.zk.kids.entity.UserLog;
import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.PercentRelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LogDetailFragment extends Fragment implements View.OnClickListener {
    private View logview;
    private TextView cancel, title, save;

    private TextView title_center;
    private ImageView back_left, ic_btn_more;
    private ImageView vdo_bg, vdo_start;
    private JCVideoPlayer video_video;
    private LogItem data;
    private EditText content;
    private ImageView video_weather;
    private PercentRelativeLayout video_part;
    private RelativeLayout nomal, edit;
    /**
     * Chooses the title bar: true shows the edit bar with cancel and save, false shows the normal
     * bar with back and more; initTitle applies it.
     */
    private boolean EditMode = false;
    private ViewPager viewPager;
    private ArrayList<ImageView> imageList;
    private LinearLayout pointGroup, img_part;
    private GuangGaoPagerAdapter pagerAdapter;
    /**
     * Index of the dot that is currently enabled; it starts at 0 to match the first dot, which
     * initViewPage enables.
     */
    private int lastPosition;
    /**
     * Page the pager opens on, taken from the fragment arguments.
     */
    private int clickPosition;
    private RelativeLayout video_bg;

    /**
     * Snapshot of the text taken when Edit is chosen, so that cancel and a failed save can restore
     * it.
     */
    private String originalContent;
    /**
     * Computed once in onCreate, so it is not refreshed if connectivity changes while the fragment
     * lives.
     */
    private boolean networkReady;

    /**
     * The "data" and "clickPosition" keys written here must match the ones onCreateView reads
     * back; the LogItem travels as a Serializable.
     */
    public static LogDetailFragment newInstance(LogItem data, int clickpostion) {
        LogDetailFragment report = new LogDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        bundle.putInt("clickPosition", clickpostion);
        report.setArguments(bundle);
        return report;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onCreate runs after the fragment is attached, and
        // both network checks need it.
        networkReady = checkNetworkReady();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView (for example after returning from
        // the back stack) reuses it and skips reading the arguments and InitView again.
        if (logview == null) {
            logview = inflater.inflate(R.layout.fragment_logdetail, null);
            data = (LogItem) getArguments().getSerializable("data");
            clickPosition = getArguments().getInt("clickPosition");
            InitView();
        }

        return logview;
    }

    /**
     * Every value shown comes from the first element of data.getPhoto(), so the list must hold at
     * least one record.
     */
    private void InitView() {
        content = (EditText) logview.findViewById(R.id.content);
        title_center = ((TextView) logview.findViewById(R.id.title_center));
        back_left = ((ImageView) logview.findViewById(R.id.back_left));
        video_weather = ((ImageView) logview.findViewById(R.id.video_weather));
        ic_btn_more = (ImageView) logview.findViewById(R.id.ic_btn_more);
        video_video = (JCVideoPlayer) logview.findViewById(R.id.video_video);
        vdo_bg = (ImageView) logview.findViewById(R.id.vdo_foreground);
        vdo_start = (ImageView) logview.findViewById(R.id.vdo_player);
        img_part = ((LinearLayout) logview.findViewById(R.id.img_part));
        video_part = ((PercentRelativeLayout) logview.findViewById(R.id.video_part));
        // log_weather is parsed as a decimal integer and used as an index into Constant.weathers,
        // so it must be numeric and below that array's length, or this line throws.
        video_weather.setImageResource(Constant.weathers[Integer.parseInt(data.getPhoto().get(0).getLog_weather())]);
        nomal = (RelativeLayout) logview.findViewById(R.id.layout_nomal);
        edit = (RelativeLayout) logview.findViewById(R.id.layout_edit);
        cancel = (TextView) logview.findViewById(R.id.now_cancel);
        title = (TextView) logview.findViewById(R.id.now_title);
        save = (TextView) logview.findViewById(R.id.now_save);
        save.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Starts with EditMode false, so the normal bar shows and the edit bar is hidden.
        initTitle();
        title.setText(data.getPhoto().get(0).getLog_time());
        title_center.setText(data.getPhoto().get(0).getLog_time());
        content.setText(data.getPhoto().get(0).getLog_content());
        back_left.setOnClickListener(this);
        ic_btn_more.setOnClickListener(this);
        // A non-null video URL picks the video layout and hides the image pager; otherwise only
        // the pager is built.
        if (data.getPhoto().get(0).getVideo_url() != null) {
            video_part.setVisibility(View.VISIBLE);
            img_part.setVisibility(View.GONE);
            // With a network ready, the cover and play overlay are hidden and the player is given
            // the URL plus a thumbnail loaded through ImageLoader.
            if (networkReady) {
                vdo_bg.setVisibility(View.GONE);
                vdo_start.setVisibility(View.GONE);
                video_video.setUp(data.getPhoto().get(0).getVideo_url(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                ImageLoader.getInstance().displayImage(data.getPhoto().get(0).getVideo_img_url(), ((JCVideoPlayerStandard) video_video).thumbImageView, MyApplication.options);
            } else {
                // Without a network, only a record of type 2 still gets the player; any other type
                // keeps the cover and play icon, and tapping the cover only shows a no-network
                // toast.
                if(data.getPhoto().get(0).type==2){
                    vdo_bg.setVisibility(View.GONE);
                    vdo_start.setVisibility(View.GONE);
                    video_video.setUp(data.getPhoto().get(0).getVideo_url(), JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                    ImageLoader.getInstance().displayImage(data.getPhoto().get(0).getVideo_img_url(), ((JCVideoPlayerStandard) video_video).thumbImageView, MyApplication.options);
                }else{
                    vdo_bg.setVisibility(View.VISIBLE);
                    vdo_start.setVisibility(View.VISIBLE);
                    vdo_bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getActivity(), "没有网络", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } else {
            video_part.setVisibility(View.GONE);
            img_part.setVisibility(View.VISIBLE);
            initViewPage();
        }

    }

    /**
     * Sets the visibility of both bars from EditMode, so it has to be called after every change to
     * that flag.
     */
    private void initTitle() {
        if (EditMode) {
            nomal.setVisibility(View.GONE);
            edit.setVisibility(View.VISIBLE);
        } else {
            nomal.setVisibility(View.VISIBLE);
            edit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles back, more, cancel and save, plus the video id; the listener is registered in
        // InitView on back_left, ic_btn_more, now_cancel and now_save.
        switch (v.getId()) {
            case R.id.back_left:
                // Back closes the whole host activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.ic_btn_more:
                ShowPhotoSelect();
                break;
            case R.id.video_video:
                video_bg.setVisibility(View.GONE);
                break;
            case R.id.now_cancel:
                // Cancel puts back the text captured when Edit was chosen, locks the field again
                // and returns to the normal bar.
                content.setText(originalContent);
                content.setEnabled(false);
                content.setTextColor(getResources().getColor(R.color.grey_low));
                EditMode = false;
                initTitle();
                break;
            case R.id.now_save:
                // The save request sends three form fields: the stored user id (an empty string if
                // none is stored under "user"), the first record's log id and the current edit
                // text.
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", ""));
                map.put("log_id", data.getPhoto().get(0).getLog_id());
                map.put("log_content", content.getText().toString());
                // EditMode stays true until the request's success or failure callback resets it.
                updataLog(map);
                break;
        }
    }

    /**
     * Builds a bottom sheet style dialog in code with Edit, Delete and Cancel text buttons stacked
     * vertically.
     */
    public void ShowPhotoSelect() {

        final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.quick_option_dialog);
        LinearLayout ll = new LinearLayout(getActivity());
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.setPadding(5, 5, 5, 5);
        final TextView btn_eidt = new TextView(getActivity());
        btn_eidt.setPadding(10, 15, 10, 15);
        btn_eidt.setText(getResources().getString(R.string.Edit_Log));
        btn_eidt.setClickable(true);
        btn_eidt.setGravity(Gravity.CENTER);
        btn_eidt.setBackgroundResource(R.drawable.blue_bg);
        btn_eidt.setTextSize(20);
        btn_eidt.setTextColor(getResources().getColor(R.color.pink));
        final TextView btn_Del = new TextView(getActivity());
        btn_Del.setPadding(10, 15, 10, 15);
        btn_Del.setText(getResources().getString(R.string.Del_Log));
        btn_Del.setClickable(true);
        btn_Del.setGravity(Gravity.CENTER);
        btn_Del.setBackgroundResource(R.drawable.blue_bg);
        btn_Del.setTextSize(20);
        btn_Del.setTextColor(getResources().getColor(R.color.pink));
        final TextView btn_cancel = new TextView(getActivity());
        btn_cancel.setPadding(10, 15, 10, 15);
        btn_cancel.setText(getResources().getString(R.string.Cancel));
        btn_cancel.setClickable(true);
        btn_cancel.setGravity(Gravity.CENTER);
        btn_cancel.setBackgroundResource(R.drawable.blue_bg);
        btn_cancel.setTextSize(20);
        btn_cancel.setTextColor(getResources().getColor(R.color.grey));

        ll.addView(btn_eidt);
        ll.addView(btn_Del);
        ll.addView(btn_cancel);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; these params with weight 1 are set only on
        // the delete button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.weight = 1;
        btn_Del.setLayoutParams(params);
        dialog.create();
        final AlertDialog alert = dialog.show();
        // The layout replaces the dialog content after show(), so the window exists and its
        // attributes can be changed next.
        alert.setContentView(ll);
        Window window = alert.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager manager = window.getWindowManager();
        Display d = manager.getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值

        // Stretches the dialog to the full display width while gravity keeps it pinned to the
        // bottom.
        p.width = d.getWidth(); // 宽度设置为屏幕宽度

        window.setAttributes(p);

        btn_Del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletes by the first record's log id and dismisses the dialog at once, without
                // waiting for the server reply.
                deleteLog(data.getPhoto().get(0).getLog_id());
                alert.dismiss();
            }
        });
        btn_eidt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Enables the field, moves the cursor to the end of the text and snapshots the
                // text into originalContent before the edit bar is shown.
                content.setEnabled(true);
                content.setTextColor(getResources().getColor(R.color.edit_black_color));
                content.setSelection(content.getText().toString().length());
                EditMode = true;
                originalContent=content.getText().toString();
                initTitle();
                alert.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

    }

    /**
     * Builds one page and one indicator dot per photo record, in list order, so page i and dot i
     * in pointGroup always refer to the same record.
     */
    public void initViewPage() {
        viewPager = (ViewPager) logview.findViewById(R.id.viewpager);
        pointGroup = ((LinearLayout) logview.findViewById(R.id.point_group));
        // 初始化条目
        imageList = new ArrayList<ImageView>();
        if (data.getPhoto().size() > 0) {
            for (int i = 0; i < data.getPhoto().size(); i++) {
                // 初始化图片 ------ ImageView
                ImageView image = new ImageView(getActivity());
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                final UserLog userLog = data.getPhoto().get(i);
                // Records of type 1 are decoded from the local file at imgPath; any exception
                // there falls back to the launcher icon. Other types load img_url through
                // ImageLoader.
                if (userLog.type == 1) {
                    try {
                        // The stream is closed after decoding.
                        FileInputStream fis = new FileInputStream(userLog.imgPath);
                        Bitmap bitMap = BitmapFactory.decodeStream(fis);
                        fis.close();
                        image.setImageBitmap(bitMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        image.setImageResource(R.mipmap.ic_launcher);
                    }

                } else {
                    ImageLoader.getInstance().displayImage(userLog.getImg_url(), image, MyApplication.options);
                }

                imageList.add(image);
                // 初始化点 ------View
                ImageView point = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 20px right margin spaces the dots; the selector background draws the enabled
                // dot as selected.
                params.rightMargin = 20;
                point.setLayoutParams(params);// 将布局参数设置给view

                // 背景为selector，根据点的状态显示相应的图片
                point.setBackgroundResource(R.drawable.point_bg);

                // 第一个点默认选中
                if (i == 0) {
                    point.setEnabled(true);
                } else {
                    point.setEnabled(false);
                }
                pointGroup.addView(point);
            }

        }
        // 给ViewPager设置adapter
        pagerAdapter = new GuangGaoPagerAdapter(imageList);
        viewPager.setAdapter(pagerAdapter);
        // 给ViewPager设置条目改变时候的监听

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // position:当前条目位置
                // 把选中位置对应的点高亮
                int index = position % imageList.size();
                pointGroup.getChildAt(index).setEnabled(true);
                pointGroup.getChildAt(lastPosition).setEnabled(false);
                lastPosition = index;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens the pager at the tapped position; it must be a valid index into imageList.
        viewPager.setCurrentItem(clickPosition);

    }

    /**
     * Posts the edited content to Constant.updateUserLog; both callbacks disable the field and
     * return to the normal bar.
     */
    private void updataLog(HashMap<String, String> map) {
        new XUtilsRequest(getActivity()).PostRequest(Constant.updateUserLog, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject res) throws JSONException {
                Log.d("---", "--修改用户日记成功---");
                // On success the edited text stays in the field, and originalContent is not
                // updated because the next Edit click refreshes it.
                Toast.makeText(getActivity(), getString(R.string.toast_xiugai), Toast.LENGTH_SHORT).show();
                content.setEnabled(false);
                content.setTextColor(getResources().getColor(R.color.grey_low));
                EditMode = false;
                initTitle();
            }

            @Override
            public void onFailure(String request, String ex) {
                // On failure the edit bar is hidden, the field is disabled and originalContent is
                // restored.
                Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                content.setText(originalContent);
                content.setEnabled(false);
                content.setTextColor(getResources().getColor(R.color.grey_low));
                EditMode = false;
                initTitle();
            }
        });
    }

    /**
     * Sends the user id and log id to Constant.deleteUserLog. log_id is final because the success
     * callback posts it.
     */
    private void deleteLog(final String log_id) {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", getActivity().getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", ""));
        map.put("log_id", log_id);
        new XUtilsRequest(getActivity()).PostRequest(Constant.deleteUserLog, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject res) throws JSONException {
                Log.d("----", "-删除日记---" + res);
                // Posts the deleted log id as a String on the default EventBus, so subscribers
                // expecting a String are told of the deletion; this fragment itself stays open.
                EventBus.getDefault().post(log_id);
            }

            @Override
            public void onFailure(String request, String ex) {
                Log.d("----", "-删除日记---" + ex);
                // On failure only a toast appears, and the entry stays on screen unchanged.
                Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * The network counts as ready only when the phone is not joined to the device hotspot and at
     * least one network reports CONNECTED; being on the hotspot counts as no network even though
     * Wi-Fi is connected.
     */
    private boolean checkNetworkReady() {
        return  !isConnectedToDeviceAPMode() && isNetwork(getActivity());
    }
    /**
     * 是否连接上设备的热点
     */
    private boolean isConnectedToDeviceAPMode() {
        String name = null;
        WifiManager mWifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        if (info != null) {
            // getSSID() may return the name wrapped in quotes, which is why the check below uses
            // contains instead of an exact match.
            name = info.getSSID();
        }

        // Matches SSIDs that contain either of two fixed prefixes differing only in letter case; a
        // null SSID gives false.
        return name != null && (name.contains("bravolor_m1_")
                || name.contains("Bravolor_M1_"));
    }

    /**
     * 是否有网络
     */
    private boolean isNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {

            // Scans every network reported by getAllNetworkInfo and returns true at the first one
            // in the CONNECTED state; a null or empty array, or a missing service, gives false.
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
