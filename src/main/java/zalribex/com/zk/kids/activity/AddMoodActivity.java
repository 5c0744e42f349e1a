/*
 * Lets the user compose a diary entry with a date, a weather icon, text and either photos or one
 * video, then either hands it to the application object for later upload or posts it at once as a
 * multipart request. InitView wires the views and takes any photo or video path passed in the
 * starting intent. Taps on the photo grid open a preview, or a bottom sheet that starts the photo
 * picker or a system video chooser; their results return through onActivityResult into
 * selectedPhotos or videoPath. The date arrives through getChooseData and the weather index from a
 * grid popup, and the save tap in onClick reads all these fields together.
 */
package zalribex.com.zk.kids.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.lzy.okhttputils.model.HttpParams;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

import zalribex.com.zk.kids.interfaces.OnChooseListener;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.BitmapUtils;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MethodTool;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.TimeUtil;
import zalribex.com.zk.kids.utils.UriUtils;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.com.zk.kids.view.widget.OnWheelChangedListener;
import zalribex.com.zk.kids.view.widget.WheelView;
import zalribex.com.zk.kids.view.widget.adapters.ArrayWheelAdapter;
import zalribex.com.zk.kids.dialog.BirthdayDialog;
import zalribex.com.zk.kids.photoPick.PhotoAdapter;
import zalribex.com.zk.kids.photoPick.RecyclerItemClickListener;
import zalribex.ultrasoundscanner.FetusCameraApp;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnChooseListener so BirthdayDialog can hand the picked date back through
 * getChooseData; the fields below are shared state that the pickers write and the save handler
 * reads.
 */
public class AddMoodActivity extends BaseActivity implements View.OnClickListener, OnChooseListener {
    private final static String TAG = "AddMoodActivity";
    private Context context = this;
    private TextView title_right;
    private LinearLayout layout;
    /**
     * Day part of the log time, with slashes as separators; the save handler appends the clock
     * time and turns the slashes into dashes.
     */
    private String date;
    private TextView select_date;
    private JCVideoPlayer player;
    /*
     **pophwidow
     */
    private PopupWindow window;
    private TextView mBtnConfirm, mBtnCancle;
    private WheelView pop_year, pop_month, pop_day;
    /**
     * Ten year labels filled by initYear, indexed directly by the year wheel's current item.
     */
    private String arry_year[];
    private View Date_view;
    private View Weather_view;
    private ImageView weather;
    /**
     * Index into Constant.weathers of the chosen icon; sent as log_weather, so 0 (the first icon)
     * is what goes out if the user never opens the weather grid.
     */
    private int Weather_position = 0;
    private EditText log_content;
    private FetusCameraApp fetusCameraApp;
    private RecyclerView recyclerView;
    private PhotoAdapter photoAdapter;
    /**
     * Path list whose last entry is always the literal "add"; getSmallImage inserts new paths just
     * before that trailing entry.
     */
    private List<String> mDatas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mood);
        // The cast assumes the manifest declares FetusCameraApp as the application class; its
        // inqueryWifi, isNetwork and saveCacheData calls decide how a save is sent.
        fetusCameraApp = (FetusCameraApp) getApplication();
        InitView();
    }

    private void InitView() {
        ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the keyboard before leaving so it does not stay up over the previous
                // screen.
                hideSoftKeyboard();
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.Activity_Add_Log_Title));
        title_right = (TextView) findViewById(R.id.title_right);
        title_right.setText(getResources().getString(R.string.Save));
        title_right.setOnClickListener(this);
        /*
         ****录制视频和拍照添加的添加加号图片*/
        mDatas = new ArrayList<>();
        // Seed the list with only the "add" entry so getSmallImage always finds an element to
        // remove at size minus one.
        mDatas.add("add");
        /*
        **接收添加  视频和添加相片的数据
         */
        Intent intent = getIntent();
        String pho = intent.getStringExtra("photos");
        String video = intent.getStringExtra("video");
        Log.d("----", "--相册--" + pho);
        // A caller may pass one ready photo path; selectedPhotos is already built by its field
        // initializer, so adding here is valid even though the field is declared further down.
        if (pho != null) {
            selectedPhotos.add(pho);
        }
        /*
        **设置默认日期
         */
        date = TimeUtil.timelong(System.currentTimeMillis() / 1000);
        /*
        **weather查看天气
         */
        weather = (ImageView) findViewById(R.id.weather);
        select_date = (TextView) findViewById(R.id.select_date);
        log_content = (EditText) findViewById(R.id.log_content);
        weather.setOnClickListener(this);
        /*
        **日期查询
         */
        select_date.setTag(date);
        select_date.setOnClickListener(this);
        layout = (LinearLayout) findViewById(R.id.activity_add_mood);
        player = (JCVideoPlayer) findViewById(R.id.videocontroller1);
        Date_view = LayoutInflater.from(this).inflate(R.layout.popwindow_date_picker, null);
        Weather_view = LayoutInflater.from(this).inflate(R.layout.popwindow_weather_picker, null);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        photoAdapter = new PhotoAdapter(this, selectedPhotos);
        // Four columns in a staggered grid, so photo cells wrap into new rows every four items.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setAdapter(photoAdapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // With no photos every tap opens the chooser; otherwise view type 1 is
                        // treated as the add cell, and any other type opens a preview of the whole
                        // list starting at the tapped position.
                        if (selectedPhotos != null && selectedPhotos.size() > 0) {
                            if (photoAdapter.getItemViewType(position) != 1) {
                                PhotoPreview.builder()
                                        .setPhotos(selectedPhotos)
                                        .setCurrentItem(position)
                                        .start(AddMoodActivity.this);
                            } else {
                                //点击加号切换是照片还是视频
                                showPhotoAndVideo(layout, position);
                            }
                        } else {
                            showPhotoAndVideo(layout, position);
                        }
                    }
                }));
        // A video passed in replaces the photo grid with the player, so an entry built from an
        // incoming video shows only that video.
        if (video != null) {
            videoPath = video;
            Toast.makeText(context, videoPath, Toast.LENGTH_SHORT).show();
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(videoPath);
                media.getFrameAtTime();
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            recyclerView.setVisibility(View.GONE);
            player.setUp(videoPath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_right:
                hideSoftKeyboard();
                HttpParams params = new HttpParams();
                Map<String, String> map = new HashMap<String, String>();
                // params carries real File parts for the HTTP post, while map holds the same keys
                // with plain string paths so it can be serialised to JSON for the cached path.
                params.put("user_id", getSharedPreferences("user", 0).getString("user_id", ""));
                map.put("user_id", getSharedPreferences("user", 0).getString("user_id", ""));
                SimpleDateFormat df = new SimpleDateFormat(" HH:mm:ss");//设置日期格式
                // The leading space in the pattern separates day and time, so a clock time of
                // 14:05:09 becomes the suffix " 14:05:09" after the stored day.
                String logTime = date + df.format(new Date());
                params.put("log_time", logTime.replaceAll("/", "-"));
                map.put("log_time", logTime.replaceAll("/", "-"));
                params.put("log_weather", Weather_position + "");
                map.put("log_weather", Weather_position + "");

                if (videoPath != null && videoPath.length() > 0) {
                    params.put("video", new File(videoPath));
                    map.put("video", videoPath);
                }

                /**若日志内容为空，则使用占位文件hint的内容作为记录*/
                if (TextUtils.isEmpty(log_content.getText().toString().trim())) {
                    params.put("log_content", log_content.getHint().toString().trim().replaceAll("\n",""));
                    map.put("log_content", log_content.getHint().toString().trim().replaceAll("\n",""));
                    Log.d("---","---"+log_content.getHint().toString().trim());
                } else {
                    params.put("log_content", log_content.getText().toString().trim().replaceAll("\n",""));
                    map.put("log_content", log_content.getText().toString().trim().replaceAll("\n",""));
                }
                //多张图片  分次添加
                if (selectedPhotos != null) {
                    // Photo keys skip "image1": three photos are sent as image, image2 and image3,
                    // each pointing at the same path in map.
                    for (int i = 0; i < selectedPhotos.size(); i++) {
                        Log.d("---", "--图片路径---" + selectedPhotos.get(i));
                        if (i == 0) {
                            params.put("image", new File(selectedPhotos.get(0)));
                            map.put("image", selectedPhotos.get(0));
                        } else {
                            params.put("image" + (i + 1), new File(selectedPhotos.get(i)));
                            map.put("image" + (i + 1), selectedPhotos.get(i));
                        }
                    }
                }
                //判断  图片  视频是否添加
                if ((videoPath != null && videoPath.length() != 0) || (selectedPhotos != null && selectedPhotos.size() != 0)) {
                    // When inqueryWifi returns true the entry is not posted here: the string map
                    // is stored as JSON through the application and the screen closes right away.
                    if (fetusCameraApp.inqueryWifi()) {
                        fetusCameraApp.saveCacheData(JSON.toJSONString(map));
                        finish();
                    } else {
                        // Without a connection the break leaves the whole switch, so no dialog
                        // opens and the screen stays for another try.
                        if (!fetusCameraApp.isNetwork(this)) {
                            Toast.makeText(this, "请检查网络连接", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        //展示对话框
                        MyWindowsManage.showDialog(context, gs(R.string.save_wait));
                        Log.e("params", params.toString());
                        OkHttpUtils.post(Constant.uploadLogImage)
                                .params(params)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(String s, Call call, Response response) {
                                        Log.d("---", "--上传-" + s);
                                        MyWindowsManage.closeDialog();
                                        try {
                                            JSONObject obj = new JSONObject(s);
                                            String code = obj.getString("code");
                                            String message = obj.getString("message");
                                            if (code.equals("1")) {
                                                Toast.makeText(AddMoodActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                                                // Result 10 with updateData makes MainActivity reload the diary list.
                                                setResult(10, new Intent().putExtra("updateData", true));
                                                finish();
                                            } else if (code.equals("0")) {
                                                Toast.makeText(AddMoodActivity.this, message, Toast.LENGTH_SHORT).show();
                                                finish();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(AddMoodActivity.this, "服务器返回数据异常", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onError(Call call, Response response, Exception e) {
                                        super.onError(call, response, e);
                                        Log.e("---", "--上传-" + e + response);
                                        MyWindowsManage.closeDialog();
                                    }
                                });
                    }
                } else {
                    Toast.makeText(this, "您还没有添加图片或视频", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.select_date:
                //弹出日期选择框
                BirthdayDialog birthdayDialog = new BirthdayDialog(this, R.style.dialog_style);
                birthdayDialog.show();
                birthdayDialog.setOnBirthdayListener("日期", -1, this, (String) select_date.getTag());
                break;
            case R.id.weather:
                showPop(view, 2, null);
                break;
        }
    }


    /**
     * Posts a string map through XUtilsRequest; code "1" shows a success toast and closes, any
     * other code shows the server message, and the wait dialog closes on every outcome.
     */
    private void UploadImage(String Url, HashMap<String, String> map) {
        MyWindowsManage.showDialog(context);
        new XUtilsRequest(context).PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                Log.i("Joker", "request" + result);
                // A null result skips both toasts but still reaches the dialog close below.
                if (result != null) {
                    if (result.getString("code").equals("1")) {
                        ToastView.makeTexts(context, "提交日志成功", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        ToastView.makeTexts(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                MyWindowsManage.closeDialog();
            }

            @Override
            public void onFailure(String request, String ex) {
                Log.i("Joker", "request" + request + ex);
                MyWindowsManage.closeDialog();
            }
        });
    }

    /**
     * 单张图片路径  相册或者拍照  路径
     */
    private String mOutPutFileUri;
    /**
     * 相册  选取视频路径
     */
    private String videoPath = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 99 is the video chooser started in showPhotoAndVideo, 151 and 202 resolve
        // a single image through getSmallImage, and the two library codes return the photo picker
        // and preview lists.
        switch (requestCode) {
            case 99:
                if (resultCode == RESULT_OK) {
                    try {
                        //选择
                        try {
                            Uri uri = data.getData();
                            // UriUtils turns the returned content Uri into a file path so the size
                            // can be checked and the player can open it.
                            String path = UriUtils.getPath(this, uri);
                            File file = new File(path);
                            if (file.exists()) {
                                // The limit is 100 * 1024 * 1024 = 104,857,600 bytes; only a file
                                // at or under it hides the grid and is loaded into the player.
                                if (file.length() > 100 * 1024 * 1024) {
                                    Toast.makeText(context, "文件大于100M", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, path, Toast.LENGTH_SHORT).show();
                                    MediaMetadataRetriever media = new MediaMetadataRetriever();
                                    try {
                                        media.setDataSource(path);
                                        media.getFrameAtTime();
                                    } finally {
                                        media.release();
                                    }
                                    videoPath = path;
                                    recyclerView.setVisibility(View.GONE);
                                    player.setUp(videoPath, JCVideoPlayer.SCREEN_LAYOUT_NORMAL, "");
                                }
                            }
                        } catch (Exception e) {
                            Toast.makeText(context, "无法读取所选视频", Toast.LENGTH_SHORT).show();
                        }
                    } catch (OutOfMemoryError e) {
                    }
                }
                break;
            case 151:
                if (resultCode == RESULT_OK) {
                    Log.i("path", Constant.IMAGEPATH + mOutPutFileUri);
                    // Builds the path from Constant.IMAGEPATH plus the stored name, then resolves
                    // it as a file or content Uri the same way getRealPathFromURI does.
                    File tempFile = new File(Constant.IMAGEPATH + mOutPutFileUri);
                    Log.i("url", mOutPutFileUri);
                    Uri uri = Uri.fromFile(tempFile);
                    String t = "";
                    String uripath = uri.toString();
                    if (uripath.startsWith("file"))
                    {
                        t = uri.getPath();
                        Log.i("file", mOutPutFileUri);

                    } else if (uripath.startsWith("content")) {
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = super.managedQuery(uri, projection, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int colunIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            t = cursor.getString(colunIndex);
                        }
                        Log.i("content", mOutPutFileUri);
                    }
                    Log.i("path", "图片" + t);
                    getSmallImage(t);
                }
                Log.i("我晕", "创建文件夹");
                break;

            case 202:  //调用相册
                // The null check matters because the gallery result's data Uri is read straight
                // away.
                if (resultCode == RESULT_OK && data != null) {
                    String pathFromURI = getRealPathFromURI(data.getData());
                    getSmallImage(pathFromURI);
                }
                break;
                /**
                 * 批量添加图片预览
                 * */
            case PhotoPicker.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> photos = null;
                    if (data != null) {
                        photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    }
                    // The list is cleared first so the picker's result replaces the earlier
                    // selection rather than adding to it.
                    selectedPhotos.clear();
                    if (photos != null) {
                        for (int i = 0; i < photos.size(); i++) {
                            // Files over 5 * 1024 * 1024 = 5,242,880 bytes are dropped one by one
                            // with a toast, while smaller ones in the same batch are still kept.
                            if (new File(photos.get(i)).length() > 5 * 1024 * 1024) {
                                Toast.makeText(this, "对不起，上传的图片不能大于1M", Toast.LENGTH_SHORT).show();
                            } else {
                                selectedPhotos.add(photos.get(i));
                            }
                        }
                    }
                    photoAdapter.notifyDataSetChanged();
                }
                break;
                /**
                 * 查看图片预览
                 * */
            case PhotoPreview.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    ArrayList<String> photos = null;
                    if (data != null) {
                        photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                    }
                    // The preview's returned list replaces the selection as a whole, so whatever
                    // the preview hands back becomes the new list.
                    selectedPhotos.clear();
                    if (photos != null) {
                        selectedPhotos.addAll(photos);
                    }
                    photoAdapter.notifyDataSetChanged();
                }
                break;
        }
        // Calling super after the switch lets the base activity see every result, including the
        // codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * method:获取真实路径
     **/
    public String getRealPathFromURI(Uri contentUri) {
        // Returns the empty string when the Uri is neither a file nor a content Uri, or when the
        // query returns no cursor.
        String path = "";
        String uripath = contentUri.toString();
        if (uripath.startsWith("file"))
        {
            path = contentUri.getPath();

        } else if (uripath.startsWith("content")) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Reads the DATA column of the first row; a content Uri whose row has no such column
            // makes getColumnIndexOrThrow throw to the caller.
            Cursor cursor = super.managedQuery(contentUri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int colunIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(colunIndex);
            }
        }
        return path;
    }

    /**
     * method:异步任务进行图片压缩
     */
    private void getSmallImage(String noFilePath) {
        try {
            final File srcFile = new File(noFilePath);
            final String srcFileName = srcFile.getName();
            Log.e("-----", "srcFileLength=" + srcFile.length());

            // The same 5,242,880 byte limit as the picker path; larger files only show a toast and
            // are not added.
            if (srcFile.length() < 5 * 1024 * 1024) {
                // Decoding and compressing run on the calling thread, before the task starts; only
                // the save to disk runs in the background.
                final Bitmap tempBitmap = BitmapUtils.getCompressImage(srcFile.getAbsolutePath());
                new AsyncTask<Object, String, Object>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        Toast.makeText(context, "正在处理中", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
                            // A failed save adds no path, so the list names only written files.
                            BitmapUtils.saveImg(tempBitmap, srcFileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("zk", "bitmap保存失败");
                            return null;
                        }
                        return Boolean.TRUE;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        if (o == null) {
                            return;
                        }
                        // Keeps "add" last: the trailing entry is removed, the saved path
                        // appended, then "add" put back, so ["add"] becomes [IMAGEPATH/name,
                        // "add"].
                        mDatas.remove(mDatas.size() - 1);
                        mDatas.add(Constant.IMAGEPATH + File.separator + srcFileName);
                        mDatas.add("add");
                        Log.i("mDatas", mDatas.toString());
                    }
                }.execute();
            } else {
                Toast.makeText(context, "所选图片不能大于1M", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e1) {
            // Any failure while reading or decoding the source file ends here with only a log
            // line.
            Log.e("zk", "文件操作异常");
        }
    }


    /*
    **************日期选择***********************
     */
    private void Initdate_select() {
        // Binds the three wheels and both buttons inside the date popup view inflated in InitView,
        // so that view must exist before this runs.
        pop_year = (WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_year);
        pop_month = (WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_month);
        pop_day = (WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_day);
        mBtnConfirm = (TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_ok);
        mBtnCancle = (TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_cancle);

        initYear();
        pop_year.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // A new year rebuilds the months, which in turn rebuilds the days, so February
                // gets 28 or 29 entries for that year.
                updatemonth();
            }
        });

        pop_month.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updatedays();
            }
        });
        pop_day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectedResult();
            }
        });
        mBtnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // window is the popup last created by showPop; it must be set before this button
                // can be tapped.
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        });

        pop_year.setViewAdapter(new ArrayWheelAdapter<String>(context, arry_year));
        pop_year.setVisibleItems(7);
        pop_month.setVisibleItems(7);
        pop_day.setVisibleItems(7);
        Calendar nowCalendar = Calendar.getInstance();
        // Index 4 is the current year, because initYear starts the list four years back.
        pop_year.setCurrentItem(4);
        // Month and day adapters must exist before setCurrentItem, so both are filled first; month
        // is zero-based in Calendar, matching the wheel index, and the day wheel is set to day of
        // month minus one.
        updatemonth();
        updatedays();
        pop_month.setCurrentItem(nowCalendar.get(Calendar.MONTH));
        pop_day.setCurrentItem(nowCalendar.get(Calendar.DATE) - 1);
    }


    /**
     * 根据所选年月更新天数
     */
    private void updatedays() {
        int pCurrent = pop_month.getCurrentItem();
        Calendar cal = Calendar.getInstance();
        // Builds the chosen year and month on a Calendar to get that month's real length; month
        // wheel index 1 is February in Calendar's zero-based months.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, Integer.parseInt(arry_year[pop_year.getCurrentItem()]));
        cal.set(Calendar.MONTH, pCurrent);

        int daysNum = cal.getActualMaximum(Calendar.DATE);
        String[] days = new String[daysNum];
        // Labels run from "1" to the month's length, so wheel index i always means day i + 1.
        for (int i = 0; i < days.length; i++) {
            days[i] = "" + (i + 1);
        }
        pop_day.setViewAdapter(new ArrayWheelAdapter<String>(this, days));
    }

    private void updatemonth() {
        int pCurrent = pop_year.getCurrentItem();
        // The month list is the same for every year, so pCurrent is read but not needed to build
        // it.
        String[] months = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        pop_month.setViewAdapter(new ArrayWheelAdapter<String>(this, months));
        updatedays();
    }

    @SuppressLint("SimpleDateFormat")
    private void showSelectedResult() {
        try {
            // Month and day are not zero-padded, so the label looks like year/3/5; the lenient
            // parser below still reads it.
            String showDate = arry_year[pop_year.getCurrentItem()] + "/" + (pop_month.getCurrentItem() + 1) + "/"
                    + (pop_day.getCurrentItem() + 1);
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");//设置日期格式
            Date dt = df.parse(showDate + " 00:00:00");
            // A day later than the present is refused: the popup stays open and none of date, text
            // or tag changes.
            if (System.currentTimeMillis() < dt.getTime()) {
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
            } else {
                select_date.setText(showDate);
                date = showDate;
                select_date.setTag(showDate);
                // Only an accepted day closes the popup; the field, the label and the tag are
                // updated together so the next dialog opens on the same day.
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * method:生成年
     */
    @SuppressLint("SimpleDateFormat")
    private void initYear() {
        int nowYear = Calendar.getInstance().get(Calendar.YEAR);
        arry_year = new String[10];
        for (int i = 0; i < 10; i++) {
            // Ten consecutive years from four before the current year to five after it, so index 0
            // is four years back and index 9 five years ahead.
            int year = nowYear - 4 + i;
            arry_year[i] = "" + year;
        }
    }


    /**
     * Parallel to Constant.weathers: GridAdapter takes its count from that array and reads this
     * one at the same index, so this array needs at least as many entries.
     */
    private int[] weather_names = new int[]{R.string.Sun, R.string.Overcast, R.string.Cloudy,
            R.string.Light_rain, R.string.Heavy_rain, R.string.Snow,
            R.string.Moon
    };

    /**
     * 显示日期、天气或图片弹窗
     *
     * @param v
     * @param Type
     */
    @TargetApi(19)
    private void showPop(View v, int Type, String uri) {
        //显示PopupWindow
        if (Type == 1) {
            //设置日期选择
            window = new PopupWindow(Date_view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    true);
        } else if (Type == 2) {
            // Type 2 is the weather grid: a tap stores the index as Weather_position, shows the
            // matching icon on the toolbar button and closes the popup.
            GridView gridView = (GridView) Weather_view.findViewById(R.id.gridview);
            gridView.setAdapter(new GridAdapter());
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    Weather_position = i;
                    weather.setImageResource(Constant.weathers[i]);
                    if (window.isShowing()) {
                        window.dismiss();
                    }
                }
            });
            window = new PopupWindow(Weather_view, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);
        } else if (Type == 3) {
            // Type 3 shows the image file at uri full screen, and tapping the image closes the
            // popup.
            ImageView img = new ImageView(context);
            File fi = new File(uri);
            Bitmap add = MethodTool.decodeFile(fi);
            img.setImageBitmap(add);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    window.dismiss();
                }
            });
            window = new PopupWindow(img, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    true);
        }
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window while the popup is up; the last dismiss listener below
        // restores alpha 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Returning false passes every touch on to the popup's normal handling.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // PopupWindow keeps a single dismiss listener, so this one replaces the empty listener set
        // above and is the one that restores the dim.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * 选择视频  和  加号的相册  和视频的切换
     *
     * @param view
     * @param position
     */

    private void showPhotoAndVideo(View view, final int position) {
        // A fresh bottom sheet is inflated on every call, so no listener or state carries over
        // from an earlier tap.
        View pop_view = LayoutInflater.from(this).inflate(R.layout.pop_item_select, null);
        TextView photos = (TextView) pop_view.findViewById(R.id.photos_select);
        TextView videos = (TextView) pop_view.findViewById(R.id.vedio_select);
        TextView cancles = (TextView) pop_view.findViewById(R.id.cancle_select);
        final PopupWindow popupWindow = new PopupWindow(pop_view, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                // The picker opens only when the tapped cell is view type 1, allows at most six
                // photos with a camera entry and no preview, and starts from the current
                // selection.
                if (photoAdapter.getItemViewType(position) == 1) {
                    PhotoPicker.builder()
                            .setPhotoCount(6)
                            .setShowCamera(true)
                            .setPreviewEnabled(false)
                            .setSelected(selectedPhotos)
                            .start(AddMoodActivity.this);
                }
            }
        });
        videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                int SDK_INT = Build.VERSION.SDK_INT;
                Intent intent = new Intent();
                // Asks any app that can open a video for one; the pick returns under request code
                // 99 to onActivityResult.
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 99);
            }
        });
        cancles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // Same dimming and dismiss setup as showPop: the activity fades to 0.4, Back closes the
        // sheet, and the last listener resets alpha to 1.
        ColorDrawable cd = new ColorDrawable(0x000000);
        popupWindow.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1;
                getWindow().setAttributes(lp);
            }
        });
    }

    @Override
    public void getChooseData(int method, String date, int index) {
        switch (method) {
            case -1:
                select_date.setText(date);
                this.date = date;
                // The tag is reset along with the label so the next dialog opens on the day just
                // picked.
                select_date.setTag(date);
                break;
        }
    }


    /**
     * 已选图片路径
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();

    /**
     * 天气选择的gridview适配器
     */
    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell per icon in Constant.weathers; a cell's position is the index stored as
            // Weather_position.
            return Constant.weathers.length;
        }

        @Override
        public Object getItem(int i) {
            return Constant.weathers[i];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new cell is inflated on every call rather than reusing the recycled view, so each
            // cell is built fresh.
            View view1 = LayoutInflater.from(AddMoodActivity.this).inflate(R.layout.gridview_item, null);
            TextView name = (TextView) view1.findViewById(R.id.name);
            ImageView img = (ImageView) view1.findViewById(R.id.img);
            name.setText(weather_names[position]);
            img.setImageResource(Constant.weathers[position]);
            return view1;
        }
    }

    Handler handler = new Handler() {  //消息机制
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 关闭 软键盘
     */
    void hideSoftKeyboard() {
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(title_right.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Short helper that returns the string resource with the given id.
     */
    public String gs(int id) {
        return getResources().getString(id);
    }
}
