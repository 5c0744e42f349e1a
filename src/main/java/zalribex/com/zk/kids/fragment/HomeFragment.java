/*
 * Shows the home screen of a pregnancy diary app: a list of diary entries under a profile header,
 * a slide-out menu, and a label with the camera device's connection state. Entries come from the
 * server when online. Otherwise they are rebuilt from the last saved server reply plus locally
 * cached entries that are not yet uploaded. Any pending cache is uploaded before the list is
 * reloaded. A broadcast receiver registered in onCreate and unregistered in onDestroy feeds device
 * state into the label, the menu and the showHint field. Reconnect and delete prompts are popups
 * that dim the activity window until they are dismissed.
 */
package zalribex.com.zk.kids.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import zalribex.com.zk.kids.activity.AddCameraActivity;
import zalribex.com.zk.kids.activity.AddMoodActivity;
import zalribex.com.zk.kids.activity.DeviceListActivity;
import zalribex.com.zk.kids.activity.LogDetail2Activity;
import zalribex.com.zk.kids.activity.MyInfoActivity;
import zalribex.com.zk.kids.activity.QuestionActivity;
import zalribex.com.zk.kids.activity.SettingActivity;
import zalribex.com.zk.kids.activity.ShowConnectedDeviceActivity;
import zalribex.com.zk.kids.adapter.HomeFragmentAdapter;
import zalribex.com.zk.kids.entity.LogItem;
import zalribex.com.zk.kids.entity.UserLog;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.utils.TimeUtil;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.CircleImageView;
import zalribex.com.zk.kids.view.SlideView.ResideMenu;
import zalribex.com.zk.kids.view.SlideView.ResideMenuItem;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.ultrasoundscanner.FetusCameraApp;
import zalribex.ultrasoundscanner.device.DeviceState;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private ImageView img_log;
    public ResideMenu resideMenu;
    private ResideMenuItem itemPerson;
    private ResideMenuItem itemCamera;
    private ResideMenuItem itemSetting;
    private ResideMenuItem itemQuestion;
    private View view;
    private TextView show_device;
    /**
     * Static, so it is shared by every instance: startFind runs once for as long as the class
     * stays loaded, not once per fragment.
     */
    private static boolean isStartFind = false;
    private HomeReceiver homeReceiver;

    private ListView home_listview;
    private TextView name;
    private TextView time;
    private CircleImageView avater;
    /**
     * Backs the adapter, and the adapter keeps this same list object. Its contents are replaced
     * with clear and add rather than by assigning a new list, so the adapter stays bound to it.
     */
    private List<LogItem> loglist;

    private HomeFragmentAdapter homeFragmentAdapter;

    /**
     * Holds the most recent reconnect popup so that its button handlers can dismiss it.
     */
    private PopupWindow window;
    private SharedPreferences settshared;
    /**
     * The scan SSID without quotes, set by checkWifi and sent with the AutoConnetWifi broadcast.
     */
    private String ssid;
    private FetusCameraApp fetusCamera;
    private int[] imgs = new int[]{R.mipmap.smartphototu3, R.mipmap.smartphototu2, R.mipmap.smartphototu4, R.mipmap.smartphototu5, R.mipmap.smartphototu6, R.mipmap.smartphototu7,
            R.mipmap.yuantu02, R.mipmap.yuantu03, R.mipmap.yuantu04, R.mipmap.yuantu04, R.mipmap.smartphototu10, R.mipmap.smartphototu10, R.mipmap.yuantu06};
    private boolean isRefresh = true;
    /**
     * The last device-status text. It is restored into the label by initDeviceInfo when the device
     * is still connected.
     */
    private String showHint;
    /**
     * Set by checkWifi during onCreate and used once in onActivityCreated. onActivityCreated runs
     * before onResume, which clears this flag, so the order of these callbacks matters.
     */
    private boolean isPop = false;
    /**
     * Starts as an empty state so the activities opened from the menu and the label always get a
     * non-null extra. It is replaced only by a send_device_temps broadcast for the connected
     * device.
     */
    public DeviceState ds = new DeviceState();

    /**
     * True between onPause and onResume. Popups are not shown while it is set.
     */
    private boolean isHiden;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers for device-state broadcasts and picks an auto-connect path from the saved
        // "setting" preferences.
        super.onCreate(savedInstanceState);

        //注册广播监听设备连接状态
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceConnectState");
        intentFilter.addAction("send_device_temps");
        intentFilter.addAction("find_device_ip");
        homeReceiver = new HomeReceiver();
        // Registered on the activity, so onDestroy must unregister it from the activity as well.
        getActivity().registerReceiver(homeReceiver, intentFilter);

        //连上wifi自动登录
        settshared = getActivity().getSharedPreferences("setting", Context.MODE_PRIVATE);
        fetusCamera = (FetusCameraApp) getActivity().getApplication();

        String wifi_ssid = settshared.getString("WIFI_SSID", null);
        String camera_ip = settshared.getString("STA_IP", null);
        // There are two cases. If the phone is on the device's access point but not connected to
        // the device, a connect is requested only when the saved SSID matches the current one. If
        // there is a saved SSID but no STA_IP, a scan is run to find it.
        if (fetusCamera.isConnectedToDeviceAPMode() && !fetusCamera.DeviceIsConnected()) {
            //判断连接的设备wifi是否当前用户登录的wifi----，先连接上wifi，连接上即登录设备wifi
            if (wifi_ssid != null && wifi_ssid.equals(fetusCamera.getWifiSsid())) {
                getActivity().sendBroadcast(new Intent("StartConnet"));
            }
        } else if (!fetusCamera.DeviceIsConnected() && wifi_ssid != null && camera_ip == null) {

            //发现ip
            checkWifi(wifi_ssid);
        }

        // Starts with the "connected" text. onStop and the receiver overwrite it later.
        showHint = gs(R.string.device_connect);
    }

    /**
     * Looks for the saved network in the app's scan results. The saved SSID is compared with
     * quotes around it, so a saved value of "\"MyCam\"" matches a scan result whose SSID is MyCam.
     * On a match it keeps the bare SSID and sets isPop so a reconnect prompt is scheduled.
     */
    private void checkWifi(String wifi_ssid) {
        if (wifi_ssid != null) {
            // Refreshes the app's device list before its scanResults are read.
            fetusCamera.getDeviceList();
            if (fetusCamera.scanResults != null && fetusCamera.scanResults.size() > 0) {
                for (ScanResult scanResult : fetusCamera.scanResults) {
                    if (wifi_ssid.equals("\"" + scanResult.SSID + "\"")) {
                        ssid = scanResult.SSID;
                        isPop = true;
                        break;
                    }
                }
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Only the views that live in the fragment layout are looked up here. The header and the
        // menu are built in onActivityCreated.
        view = inflater.inflate(R.layout.fragment_home, null);
        //日志的log
        img_log = (ImageView) view.findViewById(R.id.img_log);
        home_listview = (ListView) view.findViewById(R.id.home_listview);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Runs here rather than in onCreateView because the menu attaches to the activity and
        // looks up title_bar_left_menu in the activity's own layout.
        setUpMenu();

        img_log.setOnClickListener(this);

        View headview = LayoutInflater.from(getActivity()).inflate(R.layout.homefragment_header, null, false);
        name = (TextView) headview.findViewById(R.id.name);
        time = (TextView) headview.findViewById(R.id.time);
        avater = (CircleImageView) headview.findViewById(R.id.avater);


        show_device = (TextView) headview.findViewById(R.id.show_device);
        show_device.setOnClickListener(this);
        // The header takes list position 0, so list position i maps to loglist index i - 1.
        home_listview.addHeaderView(headview);

        loglist = new ArrayList<>();

        homeFragmentAdapter = new HomeFragmentAdapter(getActivity(), loglist);
        home_listview.setAdapter(homeFragmentAdapter);

        home_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the header. Clicking row 3 opens the detail screen with the whole
                // list and position 2.
                if (i >= 1) {
                    Log.d("---", "--点击的位置---" + i);
                    Intent intent = new Intent(getActivity(), LogDetail2Activity.class);
                    intent.putExtra("list", (Serializable) loglist);
                    intent.putExtra("position", i - 1);
                    getActivity().startActivity(intent);
                }
            }
        });

        /*adapter删除长按的*/
        home_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Long clicks on the header reach showPop too, and the delete handler ignores
                // position 0.
                showPop(i);
                return true;
            }
        });

        // First-run branch. When no bound device is stored it saves a fixed value, and if no
        // device list has ever been saved it asks after 1 s whether to add a camera (message 1).
        // Otherwise a match found by checkWifi asks to reconnect (message 2).
        if (Preferences.getBindDecive() == null || Preferences.getBindDecive().toString().length() <= 0) {
            Preferences.saveBindDcive("你是我天边最美的云彩");

            SharedPreferences shared = getActivity().getSharedPreferences("DeviceList", Context.MODE_PRIVATE);
            String alldevice = shared.getString("AllDevice", null);
            if (alldevice == null) {
                // The delay lets the screen finish laying out before the popup anchors to the root
                // view.
                handler.sendEmptyMessageDelayed(1, 1000);
            }

        } else {
            if (isPop) {
                isPop = false;
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        }

        if (!isStartFind) {
            fetusCamera.startFind();
            isStartFind = true;
        }


    }

    /**
     * Runs the delayed popup requests on the main thread. Both message types are dropped if the
     * fragment has been paused in the meantime.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (!isHiden) {
                        showpop(view, 1);
                    }
                    break;
                case 2:
                    if (!isHiden) {
                        showpop(view, 2);
                    }
                    break;
            }
        }
    };

    /**
     * Asks for confirmation before deleting the entry at list position `position`. The activity
     * window is dimmed to 40% while the popup is open.
     */
    private void showPop(final int position) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_home_delete, null);

        TextView yes = (TextView) view.findViewById(R.id.mood_delete);
        TextView no = (TextView) view.findViewById(R.id.mood_cacle);

        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The transparent background lets the popup respond to the back key and to dismissal. It
        // is then replaced by an empty BitmapDrawable, which serves the same purpose.
        ColorDrawable cd = new ColorDrawable(0x0000000);
        popupWindow.setBackgroundDrawable(cd);


        //设置背景半透明
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);

        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.showAtLocation(home_listview, Gravity.CENTER, 0, 0);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popupWindow.dismiss();

                // position 0 is the list header, which has no log entry
                if (loglist != null && loglist.size() > 0 && position >= 1) {

                    Log.d("----", "-listview的位置--" + position);
                    Log.d("----", "-该条目id-" + loglist.get(position - 1).getPhoto().get(0).getLog_id());
                    // The server delete uses the log id of the entry's first photo. Every entry
                    // built from a non-empty list has at least one.
                    deleteLog(loglist.get(position - 1).getPhoto().get(0).getLog_id());

                    // The entry is removed locally right away. deleteLog only logs the server's
                    // answer, so the list does not wait for the request to finish.
                    loglist.remove(position - 1);
                    homeFragmentAdapter.notifyDataSetChanged();

                }


            }

        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();

            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        // Restores full window brightness on every way the popup can close: yes, no, or back.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);

            }
        });

    }

    /**
     * Sends user_id and log_id to the delete endpoint. If no user is stored, user_id is sent as an
     * empty string.
     */
    private void deleteLog(String log_id) {
        HashMap<String, String> map = new HashMap<>();
        SharedPreferences shared = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        String user_id = shared.getString("user_id", "");

        map.put("user_id", user_id);
        map.put("log_id", log_id);
        new XUtilsRequest(getActivity()).PostRequest(Constant.deleteUserLog, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                Log.d("----", "-删除日记---" + result);
            }

            @Override
            public void onFailure(String request, String ex) {
                Log.d("----", "-删除日记---" + ex);
            }
        });

    }

    /**
     * Fetches the user's diary from the server and replaces loglist with the result. It is called
     * from a background thread, so the adapter is notified on the UI thread.
     */
    private void LoadData() {
        HashMap<String, String> map = new HashMap<>();
        SharedPreferences shared = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
        String user_id = shared.getString("user_id", "");

        map.put("user_id", user_id);
        new XUtilsRequest(getActivity()).PostRequest(Constant.findUserLog, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                Log.d("---", "--首页用户日记--" + result);
                // Saves the raw reply before it is checked. The offline path in onResume later
                // passes it to LocalData.
                fetusCamera.saveServerData(result.toString());

                if (result != null) {

                    String code = result.getString("code");
                    if (code.equals("1")) {
                        isRefresh = false;
                        if (loglist != null && loglist.size() > 0) {
                            loglist.clear();
                        }

                        // "data" is an object whose keys are "0", "1", and so on. The loop looks
                        // up keys 0 to size-1 as strings, and each value is an array of UserLog
                        // forming one entry. If a key fails to parse, only that entry is skipped.
                        Map maps = (Map) JSON.parse(result.getString("data"));
                        for (int i = 0; i < maps.size(); i++) {
                            try {
                                List<UserLog> list = new ArrayList<>();
                                list = JSON.parseArray(maps.get(i + "").toString(), UserLog.class);
                                if (list != null && list.size() > 0)
                                    loglist.add(new LogItem(System.currentTimeMillis() - 34652154 * (new Random().nextInt(5)), list));


                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                homeFragmentAdapter.notifyDataSetChanged();
                            }
                        });


                    } else {
                        // Any code other than "1" shows the server's message as a toast.
                        ToastView.makeTexts(getActivity(), result.getString("message"), 0).show();
                    }
                }
            }

            @Override
            public void onFailure(String request, String ex) {
                Log.i("Harlequin", "request" + request + ex);
            }
        });
    }

    /**
     * Builds the offline list. Each line of the upload cache is a JSON entry, and these are put
     * first. The entries from a saved server reply follow them. Everything goes into a local list,
     * which is swapped into loglist on the UI thread so the adapter never sees a half-built list.
     */
    private void LocalData(JSONObject result) throws JSONException {

        final List<LogItem> items = new ArrayList<>();

        String data = fetusCamera.readCacheData();
        if (!TextUtils.isEmpty(data)) {
            String[] split = data.split("\n");

            for (int i = 0; i < split.length; i++) {
                // A cached entry holds either "video" or images under "image", "image2" …
                // "image10".
                Map jo = (Map) JSON.parse(split[i]);

                List<UserLog> userLogList = new ArrayList<UserLog>();
                Object video = jo.get("video");
                if (video == null) {
                    // Here j = 0 reads "image" and j = 1..9 read "image2".."image10". The loop
                    // stops at the first missing key, so with image and image2 present it makes
                    // two type-1 entries.
                    for (int j = 0; j < 10; j++) {
                        Object ph = null;
                        if (j == 0) {
                            ph = jo.get("image");
                        } else {
                            ph = jo.get("image" + (j + 1));
                        }
                        if (ph == null) {
                            break;
                        }
                        UserLog ul = new UserLog();
                        ul.setUser_id((String) jo.get("user_id"));
                        ul.setLog_time((String) jo.get("log_time"));
                        ul.setLog_weather((String) jo.get("log_weather"));
                        ul.setLog_content((String) jo.get("log_content"));
                        // A cached image is a local path, so it is used as the thumbnail URL, the
                        // full URL and imgPath alike.
                        ul.setBreviary_url((String) ph);
                        ul.setImg_url((String) ph);
                        ul.imgPath = (String) ph;
                        ul.type = 1;
                        userLogList.add(ul);
                    }

                } else {
                    UserLog ul = new UserLog();
                    ul.setUser_id((String) jo.get("user_id"));
                    ul.setLog_time((String) jo.get("log_time"));
                    ul.setLog_weather((String) jo.get("log_weather"));
                    ul.setLog_content((String) jo.get("log_content"));
                    ul.setVideo_url((String) video);
                    ul.videoPath = (String) video;
                    // Type 2 marks a video entry, and type 1 above marks an image entry. Each
                    // video entry makes a single UserLog.
                    ul.type = 2;
                    userLogList.add(ul);
                }
                if (userLogList.size() > 0) {
                    // Inserting at index 0 reverses the cache order, so the last cached line shows
                    // first, above the server entries.
                    items.add(0, new LogItem(System.currentTimeMillis() - 34652154 * (new Random().nextInt(5)), userLogList));
                }


            }
        }
        if (result != null) {
            String code = result.getString("code");
            // Parses the server reply in the same way LoadData does, adding each group after the
            // cached entries.
            if (code.equals("1")) {

                Map maps = (Map) JSON.parse(result.getString("data"));
                for (int i = 0; i < maps.size(); i++) {
                    try {
                        List<UserLog> list = new ArrayList<>();
                        list = JSON.parseArray(maps.get(i + "").toString(), UserLog.class);
                        if (list != null && list.size() > 0)
                            items.add(new LogItem(System.currentTimeMillis() - 34652154 * (new Random().nextInt(5)), list));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loglist != null && loglist.size() > 0) {
                    loglist.clear();
                }
                loglist.addAll(items);
                homeFragmentAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // Clearing isPop here means a scan match seen only in onCreate cannot prompt again on a
        // later resume.
        isPop = false;
        isHiden = false;

        // Network and file work runs off the main thread. When inqueryWifi is false and a network
        // is available, the list is fetched and any pending cache is uploaded. Otherwise the list
        // is rebuilt from stored data.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (!fetusCamera.inqueryWifi() && fetusCamera.isNetwork(getActivity())) {
                    LoadData();

                    uploadCache();


                } else {
                    try {
                        String data = fetusCamera.readServerData();
                        // With no saved server reply, LocalData is not called and the pending
                        // cache is not shown either.
                        if (!TextUtils.isEmpty(data))
                            LocalData(new JSONObject(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();



        if (Preferences.getNickName() != null) {
            name.setText(Preferences.getNickName());
        }
        if (Preferences.getImgHead() != null) {
            Glide.with(getActivity()).load(Preferences.getImgHead()).dontAnimate().placeholder(R.mipmap.myicon).into(avater);

        }

        if (Preferences.getDue() != null && Preferences.getDue().length() > 0) {


            // Only zh-CN keeps the text from TimeUtil as it is. Other locales turn the Chinese
            // markers into W+ and D, so a value such as "孕12周3天" becomes "12W+3D".
            if (localLanguge() == 1) {

                time.setText(TimeUtil.ChildBornTime(Preferences.getDue()));
            } else {
                String touzhu = TimeUtil.ChildBornTime(Preferences.getDue());
                touzhu = touzhu.replace("孕", "");
                touzhu = touzhu.replace("周", "W+");
                touzhu = touzhu.replace("天", "D");
                time.setText(touzhu);
            }


        }


        // Sets the device label each time the screen comes back, because the connection may have
        // changed while the fragment was stopped.
        initDeviceInfo();

    }

    /**
     * Uploads each cached entry as a multipart post with its video or image files. The arrays hold
     * counters shared by the callbacks. Both success and error count toward finished. When the
     * last request returns, the cache is deleted only if none failed, and LoadData runs in both
     * cases.
     */
    private void uploadCache() {
        String data = fetusCamera.readCacheData();
        if (!TextUtils.isEmpty(data)) {

            String[] split = data.split("\n");
            final int[] finished = {0};
            final boolean[] failed = {false};
            for (int i = 0; i < split.length; i++) {
                Map jo = (Map) JSON.parse(split[i]);

                HttpParams params = new HttpParams();

                HashMap<String, String> map = new HashMap<String, String>();
                params.put("user_id", (String) jo.get("user_id"));
                params.put("log_time", (String) jo.get("log_time"));
                params.put("log_weather", (String) jo.get("log_weather"));
                Object video = jo.get("video");
                if (video != null) {
                    params.put("video", new File((String) video));
                } else {
                    for (int j = 0; j < 10; j++) {
                        Object ph = null;
                        if (j == 0) {
                            ph = jo.get("image");
                            if (ph == null) {
                                break;
                            }
                            params.put("image", new File((String) ph));
                        } else {
                            ph = jo.get("image" + (j + 1));
                            if (ph == null) {
                                break;
                            }
                            params.put("image" + (j + 1), new File((String) ph));
                        }
                    }
                }
                params.put("log_content", (String) jo.get("log_content"));
                OkHttpUtils.post(Constant.uploadLogImage).params(params).execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // With 3 cached lines and one failure, the third callback to return calls
                        // LoadData and the cache is kept.
                        if (++finished[0] == split.length) {
                            if (!failed[0]) {
                                fetusCamera.deleteCache();
                            }
                            LoadData();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        failed[0] = true;
                        if (++finished[0] == split.length) {
                            LoadData();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saves the label so the same status can be shown again on the next resume if the device
        // is still connected.
        showHint = show_device.getText().toString();

    }

    /**
     * Copies the connection status into both the header label and the slide menu.
     */
    private void initDeviceInfo() {
        //IS DEVICE connected
        if (fetusCamera.DeviceIsConnected()) {

            show_device.setText(showHint);
            resideMenu.remindinfo(showHint);

        } else {

            show_device.setText(gs(R.string.device_disconnect));
            resideMenu.remindinfo(gs(R.string.device_disconnect));
        }

    }


    /**
     * Builds a left-side slide menu with four items, each opening an activity and then closing the
     * menu. Swiping from the right is turned off.
     */
    private void setUpMenu() {
        resideMenu = new ResideMenu(getActivity());
        resideMenu.setBackground(R.mipmap.slidemenu_bg);
        resideMenu.attachToActivity(getActivity());
        resideMenu.setScaleValue(0.8f);
        itemPerson = new ResideMenuItem(getActivity(), R.mipmap.slide_person, getActivity().getResources().getString(R.string.Slide_item1));
        itemCamera = new ResideMenuItem(getActivity(), R.mipmap.slide_camera, getActivity().getResources().getString(R.string.Slide_item2));
        itemSetting = new ResideMenuItem(getActivity(), R.mipmap.slide_setting, getActivity().getResources().getString(R.string.Slide_item3));
        itemQuestion = new ResideMenuItem(getActivity(), R.mipmap.slide_question, getActivity().getResources().getString(R.string.Slide_item4));
        itemPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), MyInfoActivity.class));
                resideMenu.closeMenu();
            }
        });
        itemCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the latest DeviceState held in ds, or the empty one if no matching state
                // has arrived yet.
                getActivity().startActivity(new Intent(getActivity(), DeviceListActivity.class).putExtra("DeviceState", ds));
                resideMenu.closeMenu();
            }
        });
        itemSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
                resideMenu.closeMenu();
            }
        });
        itemQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), QuestionActivity.class));
                resideMenu.closeMenu();
            }
        });
        resideMenu.addMenuItem(itemPerson, ResideMenu.DIRECTION_LEFT); // or  RIGHT
        resideMenu.addMenuItem(itemCamera, ResideMenu.DIRECTION_LEFT); // or  RIGHT
        resideMenu.addMenuItem(itemSetting, ResideMenu.DIRECTION_LEFT); // or  RIGHT
        resideMenu.addMenuItem(itemQuestion, ResideMenu.DIRECTION_LEFT); // or  RIGHT

        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

        // The menu button belongs to the activity's title bar, not to this fragment's layout.
        getActivity().findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_log:
                //日志的log
                startActivity(new Intent(getActivity(), AddMoodActivity.class));
                // Marks the list for refresh after a new entry is added.
                isRefresh = true;
                break;
            case R.id.show_device:
                startActivity(new Intent(getActivity(), ShowConnectedDeviceActivity.class).putExtra("DeviceState", ds));
                break;

        }
    }

    /*
    * 显示连接设备-1、是否有新添加的设备2、连接设备wifi*/

    private void showpop(View v, int type) {
        // For type 1 the layout's own texts are kept, and "stay" opens AddCameraActivity. For type
        // 2 the popup asks whether to reconnect the last device.
        View exit_view = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_home, null);

        TextView leave = (TextView) exit_view.findViewById(R.id.leave);
        TextView stay = (TextView) exit_view.findViewById(R.id.stay);
        TextView content = (TextView) exit_view.findViewById(R.id.content);

        switch (type) {
            case 1:

                break;
            case 2:
                content.setText("检测到您上次连接的设备是否马上连接？");
                leave.setText("稍后连接");
                stay.setText("现在连接");
                break;


        }

        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });

        stay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (type == 1) {
                    startActivity(new Intent(getActivity(), AddCameraActivity.class));
                } else if (type == 2) {

                    // With no saved STA_IP, a Wi-Fi join with the scanned SSID is requested.
                    // Otherwise a plain connect is requested.
                    String camera_ip = settshared.getString("STA_IP", null);

                    if (camera_ip == null) {
                        getActivity().sendBroadcast(new Intent("AutoConnetWifi").putExtra("WIFI_SSID", ssid));
                    } else {
                        getActivity().sendBroadcast(new Intent("ConnectOnly"));
                    }
                }


                window.dismiss();
            }
        });

        // The last argument makes the popup focusable so it takes the back key. Each call replaces
        // the popup held in window.
        window = new PopupWindow(exit_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(0x0000000000);
        window.setBackgroundDrawable(cd);

        //设置背景半透明
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);

        window.setFocusable(true);
        window.setOutsideTouchable(false);
        window.setBackgroundDrawable(new BitmapDrawable());

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Resets window alpha to 1.0 however the popup closes.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1.0f;
                getActivity().getWindow().setAttributes(lp);
            }
        });


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops delayed and broadcast-triggered popups from showing, and stops any video playing
        // in the list.
        isHiden = true;
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(homeReceiver);
    }

    /**
     * Keeps the device label, the menu and showHint up to date from three broadcasts.
     */
    private class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("DeviceConnectState")) {
                show_device.setText(intent.getStringExtra("MyState"));
                // Broadcasts can arrive after onCreate but before onActivityCreated builds the
                // menu.
                if (resideMenu != null) {
                    resideMenu.remindinfo(intent.getStringExtra("MyState"));
                }
                showHint = intent.getStringExtra("MyState");
            } else if ("send_device_temps".equals(action)) {
                DeviceState state = (DeviceState) intent.getSerializableExtra("DeviceState");
                if (state != null) {
                    // Accepts state only for the connected device with a matching MAC address.
                    // Reports for other devices are ignored.
                    if (fetusCamera.DeviceIsConnected() && state.mac.equals(fetusCamera.getMyMac())) {
                        ds = state;

                        if (localLanguge() == 1) {
                            // The battery text is in Chinese only for zh-CN, as localLanguge
                            // decides.
                            showHint = "相机已连接,电量" + state.battery;
                        } else {
                            showHint = "Connected,Power " + state.battery;
                        }
                        show_device.setText(showHint);
                        resideMenu.remindinfo(showHint);
                    }
                }
            } else if ("find_device_ip".equals(action)) {

                if (!isHiden) {
                    // Shows the reconnect prompt when the device's IP is found, but only while the
                    // fragment is visible.
                    showpop(view, 2);
                }
            }
        }
    }

    /**
     * Looks up a string resource. It needs an attached activity.
     */
    public String gs(int id) {
        return getActivity().getResources().getString(id);
    }

    /**
     * Returns 1 only when the language is zh and the country is CN. For example, zh-TW and en-US
     * both return 0.
     */
    private int localLanguge() {
        int lang = 0;
        String language = Locale.getDefault().getLanguage();
        if ("zh".equals(language)) {
            String country = Locale.getDefault().getCountry();
            if ("CN".equals(country)) {
                lang = 1;
            }
        }
        return lang;
    }

}
