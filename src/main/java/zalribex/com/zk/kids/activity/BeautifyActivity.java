/*
 * Shows a picture handed over from the camera screen in a rotatable preview and saves it as a JPG.
 * The user can turn it in quarter steps, open it full screen, upload it, start a log entry with
 * it, or share it. The field imagePath links these steps: InitView sets it from the saved picture
 * or, on a background thread, from a saved default image, and upload, log, preview and sharing all
 * depend on it. Upload, sharing and log first check that Preferences.getValue() is non-empty and
 * otherwise open LoginPhoneActivity. Each popup dims the window to 0.4 alpha and restores full
 * alpha when dismissed.
 */
package zalribex.com.zk.kids.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import me.iwf.photopicker.PhotoPreview;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.ultrasoundscanner.FetusCameraApp;
import com.bravolor.sdk.manager.RtspManager;
import com.bravolor.sdk.rtspclient.media.SaveImage;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautifyActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener {
    private ImageView rotate_left, rotate_right, back_left, title_shared,titlw_info, image_center;
    private TextView title_center, updata_photo, add_log;
    /**
     * Holds whichever popup was opened last, share or help; each popup's close button dismisses
     * through this field, so opening one replaces the reference to the other.
     */
    private PopupWindow window;
    private Context context = this;
    private LinearLayout center;
    private View guidanceview;
    private TextView guidance_text;
    private WindowManager windowManager;
    /**
     * Used by saveBitmap when external storage is mounted; otherwise IN_PATH is appended to the
     * app's private files directory.
     */
    private static final String SD_PATH = "/sdcard/SampleVendor";
    private static final String IN_PATH = "/SampleVendor";
    private boolean guidance_ishow = false;
    private FetusCameraApp fetusCameraApp;
    /**
     * Path of the JPG that upload, log entry and preview use; it stays null until InitView saves
     * the handed-over picture or the background thread saves the default image.
     */
    private String  imagePath;
    private Bitmap shareImage;
    /**
     * Photo list for the full-screen preview, filled with imagePath off the main thread.
     */
    private  ArrayList<String> mPhotos = new ArrayList<>();
    private Drawable defaultDrawable;
    private List<String> localphotos;
    private int degrean = 0;
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the preview tap and the rotate buttons cast image_center's drawable to
        // RotateDrawable, so this layout's image_center must be filled before any click can
        // arrive; InitView only does that when the camera screen handed over a picture.
        setContentView(R.layout.activity_beautify);
        // The application object is cast so InitView can ask isLinkServer() whether uploading and
        // sharing are offered.
        fetusCameraApp = (FetusCameraApp) getApplication();
        InitView();
        Log.e("TAGsb", "onCreate: beautify" );
        // ShareSDK must be initialised before sharpop asks it for the QQ and Weibo platforms; the
        // WeChat API created here is the one share2weixin later uses.
        ShareSDK.initSDK(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID",true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Sent through LocalBroadcastManager, so only receivers registered in this process with
        // that manager get the "ModelToBModel" action carrying MyModel=3D.
        Intent i = new Intent("ModelToBModel");
        i.putExtra("MyModel","3D");
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }



    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void InitView() {
        back_left = (ImageView) findViewById(R.id.back_left);
        title_shared = (ImageView) findViewById(R.id.title_shared);
        titlw_info = (ImageView) findViewById(R.id.titlw_info);
        image_center = (ImageView) findViewById(R.id.image_center);
        rotate_left = (ImageView) findViewById(R.id.rotate_left);
        rotate_right = (ImageView) findViewById(R.id.rotate_right);
      // The camera screen hands the 3D picture over through RtspManager.setBitmap. It is wrapped
      // in a RotateDrawable so the rotate buttons can turn it by level alone, and it is saved as
      // a JPG so later steps have a file path rather than a bitmap.
      Bitmap picture = RtspManager.getInstance().getBitmap();
      // With no handed-over picture, image_center keeps the drawable from the layout and imagePath
      // stays null, so the background thread below falls back to the default image.
      if (picture!=null){
          RotateDrawable rotate=new RotateDrawable();
          rotate.setDrawable(new BitmapDrawable(picture));
          image_center.setImageDrawable(rotate);
          SaveImage saveImage = new SaveImage();
          // saveBitmapToJPG returns only a file name, so the full path is built under
          // Constant.MYPATH.
          String imgFileName = saveImage.saveBitmapToJPG(getApplicationContext(), picture);
          imagePath = Constant.MYPATH + "/" + imgFileName;
      }

        updata_photo = (TextView) findViewById(R.id.updata_photo);
        title_center = (TextView) findViewById(R.id.title_center);
        center = (LinearLayout) findViewById(R.id.beautiful_center);
        add_log = (TextView) findViewById(R.id.add_log);


        back_left.setOnClickListener(this);
        rotate_left.setOnClickListener(this);
        rotate_right.setOnClickListener(this);
        title_shared.setOnClickListener(this);
        titlw_info.setOnClickListener(this);
        updata_photo.setOnClickListener(this);
        add_log.setOnClickListener(this);

        // Without a server link, uploading is greyed out and disabled and the share button is
        // hidden.
        if (!fetusCameraApp.isLinkServer()){
            updata_photo.setBackgroundResource(R.drawable.yuanjiao_btn_grey);
            updata_photo.setEnabled(false);
            title_shared.setVisibility(View.GONE);
        }


        // Sharing is also hidden unless localLanguge reports a zh-CN locale; for example, zh-TW
        // gives 0 and hides it.
        if (localLanguge() != 1) {
            title_shared.setVisibility(View.GONE);
        }

        // Runs off the main thread because saveBitmap writes a file. When no picture was saved,
        // the video_bg resource is written out instead so a file path still exists; saveBitmap
        // returns null on an IOException, and that null is what gets stored and added.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (imagePath != null) {
                    mPhotos.add(imagePath);
                } else {
                    Drawable drawable = getResources().getDrawable(R.mipmap.video_bg);
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    Bitmap bitmap = bd.getBitmap();
                    imagePath = saveBitmap(BeautifyActivity.this, bitmap);
                    mPhotos.add(imagePath);
                }
            }
        }).start();


        // Opens the library's full-screen preview over mPhotos with deleting turned off.
        image_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoPreview.builder()
                        .setPhotos(mPhotos)
                        .setCurrentItem(1)
                        .setShowDeleteButton(false)
                        .start(BeautifyActivity.this);
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Removes the guidance overlay only if it is showing, then clears the flag and shows the
        // upload button again.
        if (windowManager != null) {
            if (guidance_ishow) {
                windowManager.removeView(guidanceview);
                guidance_ishow = false;
                updata_photo.setVisibility(View.VISIBLE);
            }
        }
    }
    @Override
    public void onClick(View view) {
        // The cast runs before the switch, so it happens for every button, including back.
        RotateDrawable rotate =(RotateDrawable)image_center.getDrawable();
        int level;
        switch (view.getId()) {
            case R.id.back_left:
                finish();
                break;
            case R.id.title_shared:
                if (Preferences.getValue() != null && Preferences.getValue().length() > 0) {
                    sharpop(view);
                } else {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginPhoneActivity.class));
                }
                break;
            case R.id.titlw_info:
                showpop_help(view);
                break;
            case R.id.rotate_left:
                // Levels move in steps of 2500 through 0..7500. A RotateDrawable built this way
                // maps levels 0..10000 onto 0..360 degrees, so each step is a quarter turn.
                // Turning left from 0 wraps to 7500, then goes 5000, 2500, 0.
                if (rotate.getLevel()==0){
                    level = 7500;
                }else {
                    level = rotate.getLevel() - 2500;
                }
                rotate.setLevel(level);
                break;
            case R.id.rotate_right:
                // Mirror of rotate_left: 0, 2500, 5000, 7500, then 7500 wraps back to 0.
                if (rotate.getLevel()==7500){
                    level = 0;
                }else {
                    level = rotate.getLevel() + 2500;
                }
                rotate.setLevel(level);
                break;
            case R.id.updata_photo:
                // The request fields depend on the stored login kind: "1" sends user_id from the
                // "user" preferences (empty string if absent), "2" sends operation_id from
                // Preferences.getOpen_id(), and any other value sends only the image path.
                if (Preferences.getValue() != null && Preferences.getValue().length() > 0) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    if (Preferences.getValue() != null && Preferences.getValue().length() > 0) {
                        if (Preferences.getValue().equals("1")) {
                            map.put("user_id", getSharedPreferences("user", 0).getString("user_id", ""));
                        } else if (Preferences.getValue().equals("2")) {
                            map.put("operation_id", Preferences.getOpen_id());
                        }
                    }
                    map.put("image", imagePath);
                    // The progress dialog opened here is closed by UploadImage in both its success
                    // and failure callbacks.
                    MyWindowsManage.showDialog(this);
                    UploadImage(Constant.uploadImage, map);
                } else {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginPhoneActivity.class));
                }
                break;
            case R.id.add_log:
                if (Preferences.getValue() != null && Preferences.getValue().length() > 0) {
                    addLog();
                } else {
                    Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginPhoneActivity.class));
                }
                break;
        }
    }

    private void addLog() {
        // With a path ready, the log screen opens with it under the "photos" extra. Otherwise this
        // tap only starts saving the default image and opens nothing, so a later tap after the
        // save has finished finds imagePath set.
        if (imagePath != null) {
            startActivity(new Intent(this, AddMoodActivity.class)
                    .putExtra("photos", imagePath));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Drawable drawable = getResources().getDrawable(R.mipmap.video_bg);
                    BitmapDrawable bd = (BitmapDrawable) drawable;
                    Bitmap bitmap = bd.getBitmap();
                    imagePath = saveBitmap(BeautifyActivity.this, bitmap);
                }
            }).start();
        }
    }
    IWXAPI api;
    /**
     * The flag becomes the request's scene; the share popup passes 0 for a chat and 1 for the
     * moments timeline, matching the SDK's session and timeline values.
     */
    private void share2weixin(int flag) {
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
        } else {
            WXWebpageObject webpage = new WXWebpageObject();

            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "美童照片分享";
            msg.description = "写上你想要分享的感言";
            // The launcher icon is used as the thumbnail, not the photo.
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The timestamp tags this request so a reply from WeChat can be matched to it.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = flag;
            //调用api接口发送数据到微信
            api.sendReq(req);
        }
    }

    /**
     * Builds the bottom share sheet with WeChat chat, WeChat timeline, QQ and Weibo targets plus a
     * close button.
     */
    private void sharpop(View v) {
        View exit_view = LayoutInflater.from(this).inflate(R.layout.popwindow_share, null);
        TextView leave = (TextView) exit_view.findViewById(R.id.exit);
        TextView share_wechat = (TextView) exit_view.findViewById(R.id.share_wechat);
        TextView share_wechat_friend = (TextView) exit_view.findViewById(R.id.share_wechat_friend);
        TextView share_qq = (TextView) exit_view.findViewById(R.id.share_qq);
        TextView share_weibo = (TextView) exit_view.findViewById(R.id.share_weibo);
        leave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        share_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share2weixin(0);
            }
        });
        share_wechat_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share2weixin(1);

            }
        });
        share_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QQ gets a title, text and shareImage as image data; its outcome goes to this
                // activity's PlatformActionListener methods.
                QQ.ShareParams sp = new QQ.ShareParams();
                sp.setTitle("美童照片分享");
                sp.setText("写上你想要分享的感言");
                sp.setImageData(shareImage);
                Platform weixin = ShareSDK.getPlatform(QQ.NAME);
                weixin.setPlatformActionListener(BeautifyActivity.this);
                weixin.share(sp);
            }
        });
        share_weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Weibo gets title and text only, with no image.
                SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
                sp.setTitle("美童照片分享");
                sp.setText("写上你想要分享的感言");
                Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
                weibo.setPlatformActionListener(BeautifyActivity.this);
                weibo.share(sp);

            }
        });
        // The final true makes the popup focusable so it takes touches and the back key.
        window = new PopupWindow(exit_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the activity behind the popup; the last dismiss listener sets alpha back to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        window.setFocusable(true);
        window.setOutsideTouchable(false);
        // Replaces the ColorDrawable set above; a non-null background lets the popup dismiss on
        // back and outside touches on older Android versions.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        window.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        window.setAnimationStyle(R.style.popWindow_anim_style);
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
        // Registered after the empty listener above and replaces it, so this is the one that runs
        // and undims the window.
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
     * Centred help popup built the same way as the share sheet: dim to 0.4 while open, restore on
     * dismiss.
     */
    private void showpop_help(View v) {
        View exit_view = LayoutInflater.from(this).inflate(R.layout.popwindow_beautify_help, null);
        ImageView pop_cancle=(ImageView) exit_view.findViewById(R.id.pop_cancle);
        pop_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                window.dismiss();
            }
        });
        window = new PopupWindow(exit_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(0x000000);
        window.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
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
        // Replaces the empty listener above, so dismissing the help popup restores full alpha.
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
     * Posts the form fields to Url and handles the JSON reply on callbacks; getString throws
     * JSONException when a key is missing, which the callback signature lets escape.
     */
    private void UploadImage(String Url, HashMap<String,String> map) {
        new XUtilsRequest(context).PostRequest(Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                MyWindowsManage.closeDialog();
                Log.d("---", "---" + result);
                // A null result only closes the dialog, with no message shown.
                if (result != null) {
                    // Code "1" means success: the button is disabled, relabelled from
                    // R.string.up_s and greyed so the same picture is not uploaded twice. Any
                    // other code shows the server's "message" field.
                    if (result.getString("code").equals("1")) {
                        ToastView.makeTexts(context, "图片上传云相册成功", Toast.LENGTH_SHORT).show();
                        updata_photo.setEnabled(false);
                        updata_photo.setText(getResourceString(R.string.up_s));
                        updata_photo.setBackgroundResource(R.drawable.yuanjiao_btn_grey);
                    } else {
                        ToastView.makeTexts(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(String request, String ex) {
                Log.i("Uploader", "request" + request + ex);
                MyWindowsManage.closeDialog();
                ToastView.makeTexts(context, "对不起，该目录下暂无照片", Toast.LENGTH_SHORT).show();
            }


        });
    }

    /**
     * ShareSDK reports QQ and Weibo share results here; completion, error and cancel are all
     * ignored.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> result) {

    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int action) {

    }

    // 自定义图片保存名称
    private static String generateFileName() {
        // A random UUID keeps each saved file name distinct, so saves never overwrite one another.
        return UUID.randomUUID().toString();
    }

    // 保存图片自定义到指定路径
    public static String saveBitmap(Context context, Bitmap mBitmap) {
        String savePath;
        File filePic;
        // Chooses the shared SD folder only when external storage is mounted, otherwise the app's
        // own files directory.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            savePath = SD_PATH;
        } else {
            savePath = context.getApplicationContext().getFilesDir()
                    .getAbsolutePath()
                    + IN_PATH;
        }
        try {
            filePic = new File(savePath + "/" + generateFileName() + ".jpg");
            if (!filePic.exists()) {
                // Creates any missing parent folders before the file, since createNewFile fails
                // when its directory does not exist.
                filePic.getParentFile().mkdirs();
                filePic.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(filePic);
            // Quality 100 is the least lossy JPEG setting the API accepts.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write returns null instead of a path, and callers store that null as
            // imagePath.
            return null;
        }
        return filePic.getAbsolutePath();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back-key test has an empty body, so back falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        return super.onKeyDown(keyCode, event);
    }
    private String getResourceString(int id) {
        return getResources().getString(id);
    }

    /**
     * Returns 1 only when the default locale's language is "zh" and its country is "CN", and 0 for
     * every other locale.
     */
    private int localLanguge() {
        int language = 0;
        String locale = Locale.getDefault().getLanguage();
        if ("zh".equals(locale)) {
            String country = Locale.getDefault().getCountry();
            if ("CN".equals(country)) {
                language = 1;
            }
        }
        return language;
    }
}
