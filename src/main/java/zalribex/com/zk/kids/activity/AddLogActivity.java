/*
 * Lets the user compose a daily log entry with a date, a weather choice, text, and either up to
 * six compressed images or one video, then posts it to the server. Picked images flow from
 * onActivityResult through getSmallImage into mDatas, which HorizontalScrollViewAdapter renders
 * with a trailing "add" cell. One shared PopupWindow field serves three modes from showPop: date
 * wheels, weather grid and full-screen image preview. The callbacks that close it always act on
 * whichever popup was created last. Saving builds a form map from the current date, weather index,
 * text and media, and hands it to UploadImage.
 */
package zalribex.com.zk.kids.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.BitmapUtils;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MethodTool;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.TimeUtil;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.MyHorizontalScrollView;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.com.zk.kids.view.widget.OnWheelChangedListener;
import zalribex.com.zk.kids.view.widget.WheelView;
import zalribex.com.zk.kids.view.widget.adapters.ArrayWheelAdapter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

public class AddLogActivity extends BaseActivity implements View.OnClickListener {
    private Context context = this;
    private ImageView weather;
    private TextView select_date;
    private PopupWindow window;
    private MyHorizontalScrollView horizontal;
    private HorizontalScrollViewAdapter horizontalScrollViewAdapter;
    /**
     * Paths of the chosen images, always ending with the sentinel string "add". Code that adds or
     * uploads images relies on the sentinel being the last element.
     */
    private List<String> mDatas;
    private View Date_view, Weather_view;
    private WheelView pop_year, pop_month, pop_day;
    private TextView mBtnConfirm, mBtnCancle;
    /**
     * Index into Constant.weathers and weather_names, sent as the log_weather value. It stays 0
     * (the first entry) until the user picks from the grid.
     */
    private int Weather_position = 0;
    private String[] arry_year;
    /**
     * Sent as log_time. It starts in TimeUtil.timelong's format; once the picker is confirmed it
     * becomes "year/month/day" with a 1-based month and day.
     */
    private String date;
    /**
     * Holds only the camera file name with a leading slash, such as "/<millis>.jpg". Case 151
     * appends it to Constant.IMAGEPATH to find the captured photo.
     */
    private String mOutPutFileUri;
    private ImageView video;
    /**
     * An empty string means no video is attached, and the save handler then uploads the images
     * instead.
     */
    private String videoPath = "";
    private LinearLayout video_part;
    private EditText log_content;
    private ImageView video_del;
    /**
     * Parallel to Constant.weathers: GridAdapter uses the same index for the label and the icon.
     */
    private int[] weather_names = new int[]{R.string.Sun,R.string.Overcast,R.string.Cloudy,R.string.Light_rain,R.string.Heavy_rain,R.string.Snow,R.string.Moon};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_log);
        InitView();
    }

    /**
     * Wires the title bar, the image strip, the weather and date triggers and the video delete
     * button. It also sets the default date and inflates both popup layouts once so that every
     * later popup reuses them.
     */
    private void InitView() {
        ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.Activity_Add_Log_Title));

        TextView title_right = (TextView) findViewById(R.id.title_right);
        title_right.setText(getResources().getString(R.string.Save));
        title_right.setOnClickListener(this);

        // Starts the list with only the sentinel, so the strip first shows just the add cell.
        mDatas = new ArrayList<>();
        mDatas.add("add");

        horizontal = (MyHorizontalScrollView) findViewById(R.id.horizontal);
        horizontalScrollViewAdapter = new HorizontalScrollViewAdapter();
        horizontal.setAdapter(horizontalScrollViewAdapter);
        weather = (ImageView) findViewById(R.id.weather);
        select_date = (TextView) findViewById(R.id.select_date);
        log_content = (EditText) findViewById(R.id.log_content);
        video_part = (LinearLayout) findViewById(R.id.video_part);
        video = (ImageView) findViewById(R.id.video);
        video_del = (ImageView) findViewById(R.id.video_del);
        video_del.setOnClickListener(this);
        weather.setOnClickListener(this);
        select_date.setOnClickListener(this);


        // System.currentTimeMillis() is in milliseconds, so dividing by 1000 hands
        // TimeUtil.timelong a value in seconds.
        date = TimeUtil.timelong(System.currentTimeMillis() / 1000);
        Date_view = LayoutInflater.from(this).inflate(R.layout.popwindow_date_picker, null);
        Weather_view = LayoutInflater.from(this).inflate(R.layout.popwindow_weather_picker, null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The wheels inside Date_view are set up again on every click, before the popup shows
            // them.
            case R.id.select_date:
                Initdate_select();
                showPop(view, 1, null);
                break;
            case R.id.weather:
                showPop(view, 2, null);
                break;
            // Removing the video restores the image strip, and clearing videoPath makes the next
            // save upload images.
            case R.id.video_del:
                horizontal.setVisibility(View.VISIBLE);
                video_part.setVisibility(View.GONE);
                videoPath = "";
                break;
            case R.id.title_right:
                // Builds the form fields for the upload. user_id is read from the "user"
                // preferences and defaults to "" when it is absent.
                HashMap<String, String> map = new HashMap<>();
                map.put("user_id", getSharedPreferences("user", Activity.MODE_PRIVATE).getString("user_id", ""));
                map.put("log_time", date);
                map.put("log_weather", "" + Weather_position);
                // An empty or whitespace-only entry is replaced by the field's hint text, so
                // log_content is never sent blank.
                if (TextUtils.isEmpty(log_content.getText().toString().trim())) {
                    map.put("log_content", log_content.getHint().toString().trim());
                } else {
                    map.put("log_content", log_content.getText().toString().trim());
                }
                // Video and images are exclusive: with a video attached, only the video path is
                // sent and mDatas is ignored.
                if (videoPath.equals("")) {
                    if (mDatas.size() <= 1) {
                        Toast.makeText(context, "请至少上传一张图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The loop stops before the sentinel and names the keys image, image2, image3
                    // and so on. For example, [a, b, "add"] gives image=a and image2=b.
                    for (int i = 0; i < mDatas.size() - 1; i++) {
                        if (i == 0) {
                            map.put("image", mDatas.get(i));
                        } else {
                            map.put("image" + (i + 1), mDatas.get(i));
                        }
                    }
                } else {
                    map.put("video", videoPath);
                }
                // Both the images and the video branches post to the same Constant.uploadLogImage
                // endpoint.
                UploadImage(Constant.uploadLogImage, map);
                break;
        }
    }

    /**
     * Shows the progress dialog, then posts the map. On code "1" it toasts success and closes the
     * activity; otherwise it toasts the server's message. The dialog is closed after either a
     * response or a failure.
     */
    private void UploadImage(String Url, HashMap<String, String> map) {
        MyWindowsManage.showDialog(context);
        new XUtilsRequest(context).PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                if (result != null) {
                    // The code is compared as a string, so a server code of "1" means success.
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
                Log.i("Upload", "request" + request + ex);
                MyWindowsManage.closeDialog();
            }
        });
    }


    /**
     * Builds a bottom sheet with camera, album, video and cancel rows. The type string selects the
     * request code; this activity calls it only with "verify", which maps to 202 for the album and
     * 151 for the camera, the codes onActivityResult handles.
     */
    public void ShowPhotoSelect(final String type) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.quick_option_dialog);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(5, 5, 5, 5);

        TextView textView1 = new TextView(context);
        textView1.setPadding(10, 15, 10, 15);
        textView1.setText(getResources().getString(R.string.From_SDcard));
        textView1.setClickable(true);
        textView1.setGravity(Gravity.CENTER);
        textView1.setBackgroundResource(R.drawable.blue_bg);
        textView1.setTextSize(20);
        textView1.setTextColor(getResources().getColor(R.color.pink));

        TextView textView2 = new TextView(context);
        textView2.setPadding(10, 15, 10, 15);
        textView2.setText(getResources().getString(R.string.From_Camera));
        textView2.setClickable(true);
        textView2.setGravity(Gravity.CENTER);
        textView2.setBackgroundResource(R.drawable.blue_bg);
        textView2.setTextSize(20);
        textView2.setTextColor(getResources().getColor(R.color.pink));

        TextView textView4 = new TextView(context);
        textView4.setPadding(10, 15, 10, 15);
        textView4.setText(getResources().getString(R.string.From_Video));
        textView4.setClickable(true);
        textView4.setGravity(Gravity.CENTER);
        textView4.setBackgroundResource(R.drawable.blue_bg);
        textView4.setTextSize(20);
        textView4.setTextColor(getResources().getColor(R.color.pink));


        TextView textView3 = new TextView(context);
        textView3.setPadding(10, 15, 10, 15);
        textView3.setText(getResources().getString(R.string.Cancel));
        textView3.setClickable(true);
        textView3.setGravity(Gravity.CENTER);
        textView3.setBackgroundResource(R.drawable.blue_bg);
        textView3.setTextSize(20);
        textView3.setTextColor(getResources().getColor(R.color.grey));

        // Rows are added as camera, album, video, cancel, which is the order shown on screen.
        linearLayout.addView(textView2);
        linearLayout.addView(textView1);
        linearLayout.addView(textView4);
        linearLayout.addView(textView3);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll.weight = 1;
        textView1.setLayoutParams(ll);
        textView2.setLayoutParams(ll);

        // setContentView is applied after show(), so the custom layout replaces the dialog's
        // content once its window exists.
        dialog.create();
        final AlertDialog alert = dialog.show();
        alert.setContentView(linearLayout);
        // Anchors the sheet to the bottom of the screen and stretches it to the full screen width.
        Window window = alert.getWindow();//获取当前所对应的窗口对象
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width = MyWindowsManage.getWidth(context);
        window.setAttributes(wmlp);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openAlbumIntent = new Intent(
                        Intent.ACTION_PICK);
                openAlbumIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                // An unmatched type starts no activity; the dialog is still dismissed.
                if ("avatar".equals(type)) {
                    startActivityForResult(openAlbumIntent, 201);
                } else if ("verify".equals(type)) {
                    startActivityForResult(openAlbumIntent, 202);
                } else if ("idcard".equals(type)) {
                    startActivityForResult(openAlbumIntent, 203);
                }
                alert.dismiss();
            }
        });


        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = Constant.IMAGEPATH;
                File path1 = new File(path);
                if (!path1.exists()) {
                    path1.mkdirs();
                }
                // A timestamped name keeps each capture from overwriting the last one. The same
                // field tells case 151 where the camera wrote the file.
                mOutPutFileUri = "/" + System.currentTimeMillis() + ".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(path1, mOutPutFileUri)));
                if ("avatar".equals(type)) {
                    startActivityForResult(intent, 1);
                } else if ("verify".equals(type)) {
                    startActivityForResult(intent, 151);
                } else if ("idcard".equals(type)) {
                    startActivityForResult(intent, 161);
                }
                alert.dismiss();
            }
        });

        textView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses a GET_CONTENT chooser limited to openable video. Its result arrives as
                // request code 99.
                Intent intent = new Intent();
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, 99);
                alert.dismiss();
            }
        });

        textView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    /**
     * Routes each picker result: 202 for an album image, 151 for a camera image, 99 for a video.
     * Images go through getSmallImage, and a video replaces the image strip with a thumbnail.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The album returns a URI, which is resolved to a file path before compression.
            case 202:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String pathFromURI = getRealPathFromURI(data.getData());
                        getSmallImage(pathFromURI);
                    }
                }
                break;
            // The camera returns its output in the file named before launch, not in data, so the
            // path is rebuilt from Constant.IMAGEPATH and mOutPutFileUri.
            case 151: {
                if (resultCode == Activity.RESULT_OK) {
                    Log.i("path", Constant.IMAGEPATH + mOutPutFileUri);
                    // 根据文件地址创建文件
                    File tempFile = new File(Constant.IMAGEPATH + mOutPutFileUri);
                    // 把文件地址转换成Uri格式
                    Log.i("url", mOutPutFileUri);
                    // Uri.fromFile gives a file: URI, so the path here comes from uri.getPath().
                    Uri uri = Uri.fromFile(tempFile);
                    String t = "";
                    String uripath = uri.toString();
                    if (uripath.startsWith("file")) {
                        t = uri.getPath();
                        Log.i("file", mOutPutFileUri);
                    } else if (uripath.startsWith("content")) {
                        String[] projection = {MediaStore.Images.Media.DATA};
                        Cursor cursor = super.managedQuery(uri, projection, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            int colunIndex = cursor
                                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            t = cursor.getString(colunIndex);
                        }
                        Log.i("content", mOutPutFileUri);
                    }
                    Log.i("path", "图片" + t);
                    // 调用图片压缩方法

                    getSmallImage(t);
                }
                Log.i("我晕", "创建文件夹");

                break;
            }
            // Resolves the picked video to a file path and checks its size before showing a
            // preview.
            case 99:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String path = getRealPathFromURI(data.getData());
                        Log.d("----", "--视频--" + data.getData());
                        File file = new File(path);
                        if (file.exists()) {
                            // 104857600 bytes is 100 × 1024 × 1024, so any file over 100 MiB is
                            // refused.
                            if (file.length() > 104857600) {
                                Toast.makeText(context, "文件大于100M", Toast.LENGTH_SHORT).show();
                                break;
                            } else {
                                Toast.makeText(context, path, Toast.LENGTH_SHORT).show();
                                // getFrameAtTime() with no argument returns a representative
                                // frame. It is used as the video thumbnail while the image strip
                                // is hidden.
                                MediaMetadataRetriever media = new MediaMetadataRetriever();
                                try {
                                    media.setDataSource(path);
                                    Bitmap bitmap = media.getFrameAtTime();
                                    if (bitmap == null) {
                                        Toast.makeText(context, "视频读取失败", Toast.LENGTH_SHORT).show();
                                        break;
                                    }
                                    videoPath = path;
                                    video_part.setVisibility(View.VISIBLE);
                                    video.setImageBitmap(bitmap);
                                    horizontal.setVisibility(View.GONE);
                                } finally {
                                    media.release();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(context, "视频读取失败", Toast.LENGTH_SHORT).show();
                    } catch (OutOfMemoryError e) {
                    }
                }
                break;
        }

        // Results are handled above first and then passed on to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A file: URI yields its path directly. A content: URI is queried for the MediaStore DATA
     * column from its first row. Any other scheme, or a null cursor, returns "".
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path = "";
        String uripath = contentUri.toString();
        if (uripath.startsWith("file")) {
            path = contentUri.getPath();
        } else if (uripath.startsWith("content")) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = super.managedQuery(contentUri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int colunIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(colunIndex);
            }
        }
        return path;
    }


    /**
     * Accepts only files under 1 MiB. It compresses the bitmap on the calling thread, writes it in
     * the background under the same file name, and then adds the Constant.IMAGEPATH copy to
     * mDatas.
     */
    private void getSmallImage(String noFilePath) {
        try {
            final File srcFile = new File(noFilePath);
            final String srcFileName = srcFile.getName();
            Log.e("-----", "srcFileLength=" + srcFile.length());
            // 1024 × 1024 = 1048576 bytes. A missing file reports a length of 0 and so passes this
            // check.
            if (srcFile.length() < 1024 * 1024) {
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
                            // Runs off the UI thread. A save failure is logged and reported
                            // to onPostExecute, which then skips the path.
                            if (tempBitmap == null) {
                                return false;
                            }
                            BitmapUtils.saveImg(tempBitmap, srcFileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("zk", "bitmap保存失败");
                            return false;
                        }
                        return true;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        if (!Boolean.TRUE.equals(o)) {
                            Toast.makeText(context, "图片处理失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Runs on the UI thread. It removes the sentinel, appends the new path and
                        // re-adds "add", so [a, "add"] becomes [a, b, "add"]. The adapter is then
                        // recreated so the strip redraws.
                        mDatas.remove(mDatas.size() - 1);
                        mDatas.add(Constant.IMAGEPATH + File.separator + srcFileName);
                        mDatas.add("add");
                        horizontalScrollViewAdapter = new HorizontalScrollViewAdapter();
                        horizontal.setAdapter(horizontalScrollViewAdapter);
                        Log.i("mDatas", mDatas.toString());
                    }
                }.execute();
            } else {
                Toast.makeText(context, "所选图片不能大于1M", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e("zk", "文件操作异常");
        }
    }


    /**
     * 适配器
     */
    public class HorizontalScrollViewAdapter extends BaseAdapter {
        private int poi;


        /**
         * The count includes the trailing sentinel, so an empty selection still shows one cell.
         */
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a cell view through its ViewHolder tag. The cell is sized to a quarter of the
         * screen width and shows either the add button or a decoded image with delete and preview
         * actions.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.certificate, null, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.iamge);
                viewHolder.lineart = (RelativeLayout) convertView.findViewById(R.id.lineart);
                viewHolder.btn_del = (ImageView) convertView.findViewById(R.id.btn_del);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            RelativeLayout.LayoutParams glp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The image is made 20dp smaller than its square cell so the delete icon has room.
            int w = MyWindowsManage.getWidth(context) / 4;
            glp.width = w;
            glp.height = w;
            viewHolder.lineart.setLayoutParams(glp);
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int ww = w - DensityUtil.dip2px(20);
            llp.width = ww;
            llp.height = ww;
            llp.setMargins(0, 10, 0, 0);
            viewHolder.image.setLayoutParams(llp);
            viewHolder.image.setTag(position);
            if (mDatas.get(position).equals("add")) {
                // The sentinel reaches position 6 only after six images are added, so at that
                // point a toast replaces the add button and no more images can be chosen.
                if (position >= 6) {
                    Toast.makeText(context, "最多只能一次性上传6张图片", Toast.LENGTH_SHORT).show();
                } else {
                    viewHolder.image.setImageResource(R.mipmap.upimg);
                    viewHolder.btn_del.setImageDrawable(null);
                    viewHolder.image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowPhotoSelect("verify");
                        }
                    });
                }
            } else {
                // The image is decoded from its stored path each time the cell is bound.
                File fi = new File(mDatas.get(position));
                Bitmap add = MethodTool.decodeFile(fi);
                Log.i("获取图片", mDatas.get(position));
                viewHolder.image.setImageBitmap(add);
                viewHolder.btn_del.setImageResource(R.mipmap.del);
                viewHolder.btn_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("delete", "mDatas remove" + position);
                        // Removes the image at the index captured when the cell was bound. The
                        // adapter is then rebuilt through the handler's message 11, so indices
                        // start fresh.
                        mDatas.remove(position);
                        Log.i("mDatas", mDatas.toString());
                        handler.sendEmptyMessage(11);
                    }
                });
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the image full screen in a type 3 popup that closes on tap.
                        showPop(view, 3, mDatas.get(position));

                    }
                });
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView image;
            ImageView btn_del;
            RelativeLayout lineart;

        }

    }



    /**
     * Binds the three wheels and the two buttons inside Date_view. It fills the years and selects
     * today's year, month and day; confirming writes the date and cancelling closes the popup.
     */
    private void Initdate_select() {
        pop_year = (WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_year);
        pop_month = (WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_month);
        pop_day = (WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_day);
        mBtnConfirm = (TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_ok);
        mBtnCancle = (TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_cancle);
        // 添加change事件
        initYear();
        // Changing the year rebuilds the month list, and changing the month rebuilds the day list,
        // so the day count follows the chosen year and month.
        pop_year.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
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
            public void onClick(View view) {
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        // arry_year was filled by initYear above, so the year wheel lists ten years.
        pop_year.setViewAdapter(new ArrayWheelAdapter<String>(context, arry_year));
        // 设置可见条目数量
        pop_year.setVisibleItems(7);
        pop_month.setVisibleItems(7);
        pop_day.setVisibleItems(7);
        Calendar nowCalendar = Calendar.getInstance();
        // Index 4 is the current year, because initYear places it fifth in the list.
        pop_year.setCurrentItem(4);//设置默认条目
        updatemonth();
        updatedays();
        // Calendar.MONTH is 0-based like the wheel index. The day index is the day of month minus
        // one.
        pop_month.setCurrentItem(nowCalendar.get(Calendar.MONTH));
        pop_day.setCurrentItem(nowCalendar.get(Calendar.DAY_OF_MONTH) - 1);
    }

    /**
     * Fills the day wheel with "1" through the number of days in the selected year and month. For
     * February of a leap year that gives 29 entries.
     */
    private void updatedays() {
        int pCurrent = pop_month.getCurrentItem();
        Calendar cal = Calendar.getInstance();
        // The day is set to 1 before the month, so a day such as 31 cannot roll a short month into
        // the next. Without this, February could report 31 days.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, Integer.parseInt(arry_year[pop_year.getCurrentItem()]));
        cal.set(Calendar.MONTH, pCurrent);
        int daysNum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);//获取指定年月的天数
        String[] days = new String[daysNum];
        for (int i = 0; i < days.length; i++) {
            days[i] = (i + 1) + "";
        }
        pop_day.setViewAdapter(new ArrayWheelAdapter<String>(AddLogActivity.this, days));
    }

    /**
     * Always installs the twelve months and then refreshes the days, because the selected year can
     * change February's length.
     */
    private void updatemonth() {
        int pCurrent = pop_year.getCurrentItem();
        String[] months_big = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        pop_month.setViewAdapter(new ArrayWheelAdapter<String>(this, months_big));
        updatedays();
    }

    /**
     * Wheel indices are 0-based, so one is added to both month and day. The same string is shown
     * to the user and stored in date for upload.
     */
    private void showSelectedResult() {
        select_date.setText(arry_year[pop_year.getCurrentItem()] + "/" + (pop_month.getCurrentItem() + 1) + "/" + (pop_day.getCurrentItem() + 1));
        date = arry_year[pop_year.getCurrentItem()] + "/" + (pop_month.getCurrentItem() + 1) + "/" + (pop_day.getCurrentItem() + 1);
        if (window.isShowing()) {
            window.dismiss();
        }
    }

    /**
     * Builds ten entries from the current year minus 4 to the current year plus 5. If the current
     * year is Y, index 0 is Y-4 and index 4 is Y.
     */
    private void initYear() {
        Calendar nowCalendar = Calendar.getInstance();
        int nowYear = nowCalendar.get(Calendar.YEAR);
        arry_year = new String[10];
        for (int i = 0; i < 10; i++) {
            int year = nowYear - 4 + i;
            arry_year[i] = year + "";
        }
    }


    /**
     * Type 1 builds the date popup, type 2 the weather grid and type 3 a full-screen preview of
     * the image at uri. The result is stored in the shared window field that the dismiss callbacks
     * use. It dims the activity while the popup is open and restores the dimming on dismiss.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void showPop(final View v, int type, String uri) {
        if (type == 1) {
            window = new PopupWindow(Date_view, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT, true);
        } else if(type == 2) {
            GridView gridView = (GridView) Weather_view.findViewById(R.id.gridview);
            gridView.setAdapter(new GridAdapter());
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Records the chosen index for upload, updates the weather icon and closes the
                    // popup.
                    Weather_position = i;
                    weather.setImageResource(Constant.weathers[i]);
                    if (window.isShowing()) {
                        window.dismiss();
                    }
                }
            });
            window = new PopupWindow(Weather_view, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        } else if (type == 3) {
            ImageView img = new ImageView(context);

            final File fi = new File(uri);
            Bitmap add = MethodTool.decodeFile(fi);

            img.setImageBitmap(add);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                }
            });

            window = new PopupWindow(img, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT, true);

        }

        // Dims the whole activity window to 40% alpha while the popup is open.
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // A later setBackgroundDrawable call replaces the ColorDrawable set above.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.CENTER, 0, 0);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });

        // Returning false lets every touch reach the popup's normal handling.
        window.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });

        // PopupWindow keeps only one dismiss listener, so this one replaces the empty one above
        // and restores full opacity.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Builds one cell per Constant.weathers entry, with a fresh inflated view each time. It needs
     * weather_names to have at least as many entries.
     */
    private class GridAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return Constant.weathers.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            View view1 = LayoutInflater.from(AddLogActivity.this).inflate(R.layout.gridview_item, null);
            TextView name = (TextView) view1.findViewById(R.id.name);
            ImageView img = (ImageView) view1.findViewById(R.id.img);
            name.setText(weather_names[position]);
            img.setImageResource(Constant.weathers[position]);
            return view1;
        }
    }

    /**
     * Message 11, sent after an image is deleted, rebuilds the strip's adapter once the click
     * callback has returned.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    horizontalScrollViewAdapter = new HorizontalScrollViewAdapter();
                    horizontal.setAdapter(horizontalScrollViewAdapter);
                    break;
            }
        }
    };
}
