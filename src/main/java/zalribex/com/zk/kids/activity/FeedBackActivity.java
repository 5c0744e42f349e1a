/*
 * Collects a written suggestion, a contact field and pictures from the user and posts them to the
 * Constant.saveSuggest endpoint. Picked or captured pictures flow from the chooser dialog through
 * onActivityResult into getSmallImage, which appends their path to mDatas. The horizontal strip's
 * adapter renders mDatas, which ends in an "add" tile that reopens the chooser. Every change to
 * mDatas is followed by building a new adapter and setting it on the strip, which is how the strip
 * is refreshed. Submitting requires a stored user_id; otherwise the login screen is opened
 * instead.
 */
package zalribex.com.zk.kids.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.BitmapUtils;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MethodTool;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.MyHorizontalScrollView;
import zalribex.com.zk.kids.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.DensityUtil;

/**
 * 用户反馈界面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Bare file name of the pending camera shot, starting with a slash, e.g. "/1234567.jpg"; it is
     * set when the camera is launched and joined to Constant.IMAGEPATH by string concatenation
     * when the result arrives.
     */
    private String mOutPutFileUri;
    private EditText suggest;
    private EditText contact_way;

    private MyHorizontalScrollView horizontal;
    /**
     * Picture paths shown in the strip, always ending with the "add" marker entry; getSmallImage
     * removes that last entry, appends the new path, then re-adds the marker so it stays last.
     */
    private List<String> mDatas;
    private HorizontalScrollViewAdapter horizontalScrollViewAdapter;
    private Context context = FeedBackActivity.this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // InitView looks views up by id, so it has to run after setContentView.
        InitView();
    }

    private void InitView() {
        ImageView back_icon = (ImageView)findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.this.finish();
            }
        });
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(getResources().getString(R.string.Setting_ajust));
        TextView title_right=(TextView)findViewById(R.id.title_right);
        title_right.setText(getResources().getString(R.string.Submit));
        title_right.setOnClickListener(this);
        suggest = (EditText)findViewById(R.id.suggest);
        contact_way = (EditText)findViewById(R.id.contact_way);


        // Starts with only the marker, so the strip first shows just the upload tile.
        mDatas = new ArrayList<>();
        mDatas.add("add");

        horizontal = (MyHorizontalScrollView) findViewById(R.id.horizontal);
        horizontalScrollViewAdapter = new HorizontalScrollViewAdapter();
        horizontal.setAdapter(horizontalScrollViewAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.title_right:
                // An empty user_id means nobody is logged in; the default "" also covers a missing
                // key.
                SharedPreferences preferences = getSharedPreferences("user",MODE_PRIVATE);
                String user_id = preferences.getString("user_id","");
                if(user_id.equals("")){
                    // The login screen is opened and nothing is sent.
                    startActivity(new Intent(this,LoginPhoneActivity.class));
                    Toast.makeText(context,"请先登录您的个人账号",Toast.LENGTH_SHORT).show();
                }else{
                    //保存
                    HashMap<String ,String> map = new HashMap<>();
                    map.put("content",suggest.getText().toString());
                    // Only index 0 is sent; with no picture added, that entry is the "add" marker,
                    // which is sent as an empty value.
                    map.put("suggest_image","add".equals(mDatas.get(0)) ? "" : mDatas.get(0));  //只存第一张
                    map.put("contact_way",contact_way.getText().toString());
                    map.put("user_id",getSharedPreferences("user",MODE_PRIVATE).getString("user_id",""));

                    getData(Constant.saveSuggest,map);
                }
                break;
        }
    }

    //选择图片来源的对话框
    public void ShowPhotoSelect(final String p) {
        // Builds a bottom-anchored sheet with camera, album and cancel rows; p picks the request
        // code, and this class only passes "verify", which maps to 202 for the album and 151 for
        // the camera, the two codes onActivityResult acts on.
        final AlertDialog.Builder dialog=new AlertDialog.Builder(context, R.style.quick_option_dialog);
        LinearLayout linearLayout=new LinearLayout(context);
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
        TextView textView3 = new TextView(context);
        textView3.setPadding(10, 15, 10, 15);
        textView3.setText(getResources().getString(R.string.Cancel));
        textView3.setClickable(true);
        textView3.setGravity(Gravity.CENTER);
        textView3.setBackgroundResource(R.drawable.blue_bg);
        textView3.setTextSize(20);
        textView3.setTextColor(getResources().getColor(R.color.grey));
        linearLayout.addView(textView2);
        linearLayout.addView(textView1);
        linearLayout.addView(textView3);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.weight = 1;
        textView1.setLayoutParams(ll);
        textView2.setLayoutParams(ll);
        dialog.create();
        final AlertDialog alert=dialog.show();
        // The custom layout replaces the content of the already shown dialog, and its window is
        // then moved to the bottom and given the width from MyWindowsManage.getWidth.
        alert.setContentView(linearLayout);
        Window w = alert.getWindow();
        w.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wmlp=w.getAttributes();
        wmlp.width= MyWindowsManage.getWidth(context);
        w.setAttributes(wmlp);
        // 从相册获取
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
                openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                if ("avatar".equals(p)) {
                    startActivityForResult(openAlbumIntent, 201);
                }else if("verify".equals(p)){
                    startActivityForResult(openAlbumIntent, 202);
                }else if("idcard".equals(p)){
                    startActivityForResult(openAlbumIntent, 203);
                }
                alert.dismiss();
            }
        });
        // 拍照获取
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path=Constant.IMAGEPATH;
                File dir=new File(path);
                if(!dir.exists()){
                    // mkdirs creates Constant.IMAGEPATH and any missing parents so the camera has
                    // a folder to write into.
                    dir.mkdirs();
                }
                // A millisecond timestamp gives each capture a new file name; the field keeps it
                // because the camera result intent is not used to locate the file.
                mOutPutFileUri = "/" + System.currentTimeMillis() + ".jpg";
                // 调用相机拍照
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(dir,mOutPutFileUri)));
                if ("avatar".equals(p)) {
                    startActivityForResult(intent, 1);
                }else if("verify".equals(p)){
                    startActivityForResult(intent, 151);
                }else if("idcard".equals(p)){
                    startActivityForResult(intent, 161);
                }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only 151 (camera for "verify") and 202 (album for "verify") are acted on; every code is
        // still passed to the superclass afterwards.
        switch (requestCode) {
            case 151:
                //当返回是拍照
                if (resultCode == RESULT_OK) {
                    Log.i("path", Constant.IMAGEPATH + mOutPutFileUri);
                    File tempFile = new File(Constant.IMAGEPATH + mOutPutFileUri);
                    Log.i("url", mOutPutFileUri);
                    // Uri.fromFile gives a file: scheme, so the file branch supplies the path
                    // here.
                    Uri uri = Uri.fromFile(tempFile);
                    String uripath = uri.toString();
                    String t = "";
                    if (uripath.startsWith("file")) {
                        t = uri.getPath();
                        Log.i("file", mOutPutFileUri);
                    } else if (uripath.startsWith("content")) {
                        String[] projection = {MediaStore.Images.Media.DATA};
                        // managedQuery ties the cursor to the activity's lifecycle, so it is not
                        // closed here.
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
            case 202:
                //当返回是手机相册
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        // Album results carry a content or file URI that is turned into a
                        // filesystem path before compression.
                        String path=getRealPathFromURI(data.getData());
                        getSmallImage(path);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Resolves a file: URI directly from its path and a content: URI by reading the MediaStore
     * DATA column of the first row; any other scheme, or a null cursor, returns an empty string.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path = "";
        String uripath = contentUri.toString();
        if(uripath.startsWith("file")){
            path =  contentUri.getPath();
        }else if(uripath.startsWith("content")) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = super.managedQuery(contentUri, projection, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int colunIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path = cursor.getString(colunIndex);
            }
        }
        return path;
    }

    //获取压缩图片
    private void getSmallImage(final String noFilePath) {
        // Any failure, such as a null path making new File throw, is caught and only logged,
        // leaving mDatas unchanged.
        try {
            File srcFile = new File(noFilePath);
            final String srcFileName = srcFile.getName();
            Log.e("zk", "srcFileLength=" + srcFile.length());
            // The threshold is 500 * 1024 = 512000 bytes; a missing file reports length 0 and
            // takes the direct branch.
            if (srcFile.length() > 500 * 1024) {//大于500k
                // Compression runs on the calling thread before the task starts; only the save
                // happens in the background.
                final Bitmap tempBitmap = BitmapUtils.getCompressImage(srcFile.getAbsolutePath());
                new AsyncTask<Object, String, Object>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        Toast.makeText(context,"正在处理中",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    protected Object doInBackground(Object... params) {
                        try {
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
                        //图片文件已保存至本地
                        mDatas.remove(mDatas.size() - 1);  //先移除掉add
                        // The list then refers to Constant.IMAGEPATH plus the source file's name,
                        // the same name handed to saveImg, not the original path.
                        mDatas.add(Constant.IMAGEPATH + File.separator + srcFileName);
                        mDatas.add("add"); //把add加在最后
                        //加载图片
                        horizontalScrollViewAdapter = new HorizontalScrollViewAdapter();
                        horizontal.setAdapter(horizontalScrollViewAdapter);
                        Log.i("mDatas", mDatas.toString());
                    }
                }.execute();
            } else {
                mDatas.remove(mDatas.size() - 1);  //先移除掉add
                // Small files are shown from their original location without copying.
                mDatas.add(noFilePath);
                mDatas.add("add"); //把add加在最后
                //加载图片
                horizontalScrollViewAdapter = new HorizontalScrollViewAdapter();
                horizontal.setAdapter(horizontalScrollViewAdapter);
                Log.i("mDatas", mDatas.toString());
            }
        } catch (Exception e1) {
            Log.e("zk", "文件操作异常");
        }
    }

    //HorizontalScrollView的Adapter
    public class HorizontalScrollViewAdapter extends BaseAdapter {
        private int poi;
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
        private class ViewHolder {
            ImageView image;
            ImageView btn_del;
            RelativeLayout lineart;
        }
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled views keep their looked-up children in the ViewHolder tag, so the
            // findViewById calls only run for newly inflated tiles.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.certificate, null, false);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.iamge);
                viewHolder.lineart = (RelativeLayout) convertView.findViewById(R.id.lineart);
                viewHolder.btn_del = (ImageView)convertView.findViewById(R.id.btn_del);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(); }
            //设置控件大小
            RelativeLayout.LayoutParams glp = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // Each tile is a quarter of the window width, e.g. 1080 px gives 270 px squares; the
            // picture inside is 20 dp smaller, e.g. 270 - 60 = 210 px at density 3.
            int w = MyWindowsManage.getWidth(context)/4;
            glp.width=w;
            glp.height=w;
            viewHolder.lineart.setLayoutParams(glp);
            //上传照片图标
            RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams (RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            int ww = w- DensityUtil.dip2px(20);
            llp.width=ww;
            llp.height=ww;
            llp.setMargins(0,10,0,0);
            viewHolder.image.setLayoutParams(llp);
            viewHolder.image.setTag(position);
            //添加图片
            if(mDatas.get(position).equals("add")){
                viewHolder.image.setImageResource(R.mipmap.upic);
                viewHolder.btn_del.setImageDrawable(null);
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShowPhotoSelect("verify");
                    }
                });
            }else{//有图片加载
                File fi = new File(mDatas.get(position));
                // Each bind decodes the file again through MethodTool.decodeFile; nothing is
                // cached between binds.
                Bitmap add = MethodTool.decodeFile(fi);
                Log.i("获取图片", mDatas.get(position));
                viewHolder.image.setImageBitmap(add);
                viewHolder.btn_del.setImageResource(R.mipmap.del);
                //删除图片
                viewHolder.btn_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("delete","mDatas remove"+position);
                        // position is the one captured when this view was bound; removal shifts
                        // later entries down, so the adapter is rebuilt through the handler to
                        // rebind them.
                        mDatas.remove(position);
                        Log.i("mDatas", mDatas.toString());
                        handler.sendEmptyMessage(11);
                    }
                });
            }
            return convertView;
        }
    }
    /**
     * Message 11 rebuilds the adapter after a deletion; other message codes are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11:
                    //加载图片
                    horizontalScrollViewAdapter = new HorizontalScrollViewAdapter();
                    horizontal.setAdapter(horizontalScrollViewAdapter);
                    break;
            }
        }
    };

    //请求网络数据
    private void getData(String Url, HashMap<String,String> map){
        // The progress dialog opened here is closed in the success, error and failure paths.
        MyWindowsManage.showDialog(context);
        new XUtilsRequest(this).PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                if (result != null) {
                    //解析数据
                    if(result.getString("code").equals("1")){
                        ToastView.makeTexts(context,"建议反馈成功，请耐心等待回应",2000).show();
                        finish();
                        MyWindowsManage.closeDialog();
                    }else {
                        ToastView.makeTexts(context,result.getString("message"),0).show();
                        MyWindowsManage.closeDialog();
                    }
                }
            }
            @Override
            public void onFailure(String request, String ex) {
                // A network failure only closes the dialog, so the entered text stays on screen
                // for another try.
                MyWindowsManage.closeDialog();
            }
        });
    }
}
