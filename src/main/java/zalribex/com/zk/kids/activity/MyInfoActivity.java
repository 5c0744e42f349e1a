/*
 * Shows and edits the signed-in user's profile: avatar, nickname, birth date, due date,
 * pre-pregnancy weight, height and city. On create it fills the rows from values cached in
 * Preferences, then getUserInfo fetches the server copy, writes it to the "user" SharedPreferences
 * and Preferences, and calls InitView again to redraw. Row taps open dialogs or other activities.
 * Their results come back through getChooseData (the OnChooseListener callback) or
 * onActivityResult, and every change is sent by getData, which posts all six displayed texts at
 * once. The avatar path runs pick or capture, then crop, then getImageToView, which writes the
 * bitmap to a file and uploads it.
 */
package zalribex.com.zk.kids.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.StringCallback;
import com.zaaach.citypicker.CityPickerActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import zalribex.com.zk.kids.interfaces.OnChooseListener;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.module.home.ui.MainActivity;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.utils.TimeUtil;
import zalribex.com.zk.kids.utils.Utils;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.CircleImageView;
import zalribex.com.zk.kids.view.PercentLinearLayout;
import zalribex.com.zk.kids.view.ToastView;
import zalribex.com.zk.kids.view.widget.OnWheelChangedListener;
import zalribex.com.zk.kids.view.widget.WheelView;
import zalribex.com.zk.kids.view.widget.adapters.ArrayWheelAdapter;
import zalribex.com.zk.kids.dialog.BirthdayDialog;
import zalribex.com.zk.kids.dialog.HeightWeightDialog;
import zalribex.ultrasoundscanner.FetusCameraApp;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//展示我的信息
public class MyInfoActivity extends BaseActivity implements View.OnClickListener ,OnChooseListener{
    /**
     * Avatar view; Glide fills it from the cached head image URL, and getImageToView swaps in the
     * cropped bitmap only after the upload succeeds.
     */
    private CircleImageView myicon;
    /**
     * Tappable rows handled in onClick: lin1 birth date, lin2 due date, lin3 weight, lin4 height,
     * lin5 city.
     */
    private PercentLinearLayout lin1,lin2,lin3,lin4,lin5;
    /**
     * These TextViews are what getData sends, so their current text is the profile value; an unset
     * field shows the bind_set string and is posted as that text.
     */
    private TextView nick_name,birth,childbirth,weight,height,region;
    private ImageView name_edit;
    /**
     * Assigned when the activity object is constructed, so it always refers to this activity; used
     * for dialogs, toasts and wheel adapters.
     */
    private Context context=this;
    /**
     * Starts with a slash; it is passed as the child name to new File(dir, name) and also appended
     * to Constant.IMAGEPATH in the log line.
     */
    private static final String IMAGE_FILE_NAME = "/faceImage.jpg";
    /**
     * Editor on the same "user" file that supplies user_id; puts from getUserInfo and the avatar
     * upload only reach disk when commit() is called.
     */
    private SharedPreferences.Editor edit;
    /**
     * Inflated in InitView and reused by Initdate_select and showPop, which look up their child
     * views inside them.
     */
    private View Date_view,height_view,weight_view;
    private WheelView pop_year, pop_month, pop_day;
    private WheelView weight_picker,height_picker;
    /**
     * Weight choices as strings "30" to "299"; heights below are "100" to "249".
     */
    private List<String> weights;
    private String[] heights;
    /**
     * Popup created by showPop; the date cancel button and showSelectedResult dismiss it, so
     * showPop must have run before either is used.
     */
    private PopupWindow window;
    /**
     * Year labels built by initYear; a pop_year index is turned into a year by indexing this
     * array.
     */
    private String[] arry_year;
    private TextView mBtnConfirm, mBtnCancle,tv_depth;
    private FetusCameraApp fetusCameraApp;
    /**
     * Chooses which TextView showSelectedResult writes; the lin2 branch sets it to false.
     */
    private Boolean isBirth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfo);
        // The editor is opened once per activity and shared by the server and avatar callbacks.
        edit=getSharedPreferences("user", MODE_PRIVATE).edit();
        fetusCameraApp = (FetusCameraApp) getApplication();
        // InitView shows the cached values first; getUserInfo calls it again after the server
        // replies so the rows reflect fresh data.
        InitView();
        getUserInfo();
    }

    /**
     * Binds views and listeners, inflates the three picker layouts, builds the weight and height
     * lists, then fills each row from Preferences. Because getUserInfo calls it a second time,
     * each call re-inflates the picker views and re-registers the click listeners.
     */
    private void InitView() {
        //返回按钮
        ImageView back_icon = (ImageView) findViewById(R.id.back_icon);
        back_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The transition must be set right after finish() for the custom exit animation to
                // be applied.
                MyInfoActivity.this.finish();
                MyInfoActivity.this.overridePendingTransition(R.anim.activity_enter_left, R.anim.activity_exit_right);
            }
        });
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(getResources().getString(R.string.MyInfo_title));
        myicon= (CircleImageView) findViewById(R.id.myicon);
        name_edit= (ImageView) findViewById(R.id.name_edit);
        lin1= (PercentLinearLayout) findViewById(R.id.lin1);
        lin2= (PercentLinearLayout) findViewById(R.id.lin2);
        lin3= (PercentLinearLayout) findViewById(R.id.lin3);
        lin4= (PercentLinearLayout) findViewById(R.id.lin4);
        lin5= (PercentLinearLayout) findViewById(R.id.lin5);
        nick_name= (TextView) findViewById(R.id.nick_name);
        birth= (TextView) findViewById(R.id.birth);
        childbirth= (TextView) findViewById(R.id.childbirth);
        weight= (TextView) findViewById(R.id.weight);
        height= (TextView) findViewById(R.id.height);
        region= (TextView) findViewById(R.id.region);
        myicon.setOnClickListener(this);
        name_edit.setOnClickListener(this);
        lin1.setOnClickListener(this);
        lin2.setOnClickListener(this);
        lin3.setOnClickListener(this);
        lin4.setOnClickListener(this);
        lin5.setOnClickListener(this);
        Date_view = LayoutInflater.from(this).inflate(R.layout.popwindow_date_picker, null);
        weight_view=LayoutInflater.from(this).inflate(R.layout.popwindow_weight_picker, null);
        height_view=LayoutInflater.from(this).inflate(R.layout.popwindow_height_picker, null);
        weight_picker= (WheelView) weight_view.findViewById(R.id.Order_timeSelect_pop_weight);
        height_picker= (WheelView) height_view.findViewById(R.id.Order_timeSelect_pop_height);
        weights=new ArrayList<String>();
        // Each index is offset by 30, e.g. i = 0 gives "30" and i = 269 gives "299", 270 entries
        // in all.
        for(int i=0;i<270;i++){
            weights.add((i+30)+"");
        }
        heights=new String[150];
        // Offset of 100: index 0 is "100" and index 149 is "249".
        for(int i=0;i<150;i++){
            heights[i]=(i+100)+"";
        }
        // The placeholder is shown while loading or if the URL fails; with no cached URL the
        // layout's own image stays.
        if (Preferences.getImgHead()!=null){
            Glide.with(MainActivity.getInstance())
                    .load(Preferences.getImgHead())
                    .dontAnimate()
                    .placeholder(R.mipmap.myicon)
                    .into(myicon);
        }
        // A value counts as unset when it is null, empty or the literal text "null"; the same
        // three-way test is repeated for every field below, showing the bind_set prompt instead.
        if (Preferences.getNickName()==null||Preferences.getNickName().length()<=0||Preferences.getNickName().equals("null")){
            nick_name.setText(gs(R.string.bind_set));
        }else {
            nick_name.setText(Preferences.getNickName());
        }
        if (Preferences.getBrith()==null||Preferences.getBrith().length()<=0||Preferences.getBrith().equals("null")){
            birth.setText(gs(R.string.bind_set));
        }else {
            birth.setText(Preferences.getBrith());
        }
        if (Preferences.getDue()==null||Preferences.getDue().length()<=0||Preferences.getDue().equals("null")){
            childbirth.setText(gs(R.string.bind_set));
        }else {
            childbirth.setText(Preferences.getDue());
        }
        if (Preferences.getWeight()==null||Preferences.getWeight().length()<=0||Preferences.getWeight().equals("null")){
            weight.setText(gs(R.string.bind_set));
        }else {
            weight.setText(Preferences.getWeight());
        }
        if (Preferences.getHeight()==null||Preferences.getHeight().length()<=0||Preferences.getHeight().equals("null")){
            height.setText(gs(R.string.bind_set));
        }else {
            height.setText(Preferences.getHeight());
        }
        if (Preferences.getCity()==null||Preferences.getCity().length()<=0||Preferences.getCity().equals("null")){
            region.setText(gs(R.string.bind_set));
        }else {
            region.setText(Preferences.getCity());
        }
    }

    @Override
    public void onClick(View view) {
        // Each row starts an editor; the dialogs report back through getChooseData with the method
        // number passed here, the activities through onActivityResult.
        switch (view.getId()){
            case R.id.myicon:
                // The "avatar" type makes the picker use request codes 201 (album) and 204
                // (camera).
                ShowPhotoSelect("avatar");
                break;
            case R.id.name_edit:
                // Request code 10086 is matched in onActivityResult, which reads the "name" extra.
                startActivityForResult(new Intent(this,EditNickNameActivity.class)
                        .putExtra("userId", getSharedPreferences("user", MODE_PRIVATE).getString("user_id", ""))
                        .putExtra("user_nick_name", Preferences.getNickName()),10086);
                break;
            case R.id.lin1:
                // Method 1 routes the chosen date to birth in getChooseData; when the row still
                // shows the prompt the dialog opens on a fixed default date instead of the row
                // text.
                BirthdayDialog birthdayDialog=new BirthdayDialog(MyInfoActivity.this, R.style.dialog_style);
                birthdayDialog.show();
                // The prompt text is the marker for "not set", so comparing against it decides
                // whether the current text can seed the dialog.
                if (gs(R.string.bind_set).equals(birth.getText().toString())){
                    birthdayDialog.setOnBirthdayListener(gs(R.string.Date_of_birth),1,MyInfoActivity.this,"1991/01/01");
                }else {
                    birthdayDialog.setOnBirthdayListener(gs(R.string.Date_of_birth),1,MyInfoActivity.this,birth.getText().toString());
                }
                break;
            case R.id.lin2:
                // Due-date branch: method 2 sends the result to childbirth.
                isBirth=false;
                BirthdayDialog birthdayDialog_=new BirthdayDialog(MyInfoActivity.this, R.style.dialog_style);
                birthdayDialog_.show();
                if (gs(R.string.bind_set).equals(childbirth.getText().toString())){
                    birthdayDialog_.setOnBirthdayListener(gs(R.string.Expected_date_of_childbirth),2,MyInfoActivity.this,"2018/01/01");
                }else {
                    birthdayDialog_.setOnBirthdayListener(gs(R.string.Expected_date_of_childbirth),2,MyInfoActivity.this,childbirth.getText().toString());
                }
                break;
            case R.id.lin3:
                // Method 3 returns to weight; the seed value carries its unit, e.g. "58kg", and
                // the text returned in getChooseData is shown and posted unchanged.
                HeightWeightDialog heightWeightDialog=new HeightWeightDialog(MyInfoActivity.this, R.style.dialog_style);
                heightWeightDialog.show();
                if (gs(R.string.bind_set).equals(weight.getText().toString())){
                    heightWeightDialog.setOnBirthdayListener(gs(R.string.Prepregnancy_weight),3,MyInfoActivity.this,"58kg");
                }else {
                    heightWeightDialog.setOnBirthdayListener(gs(R.string.Prepregnancy_weight),3,MyInfoActivity.this,weight.getText().toString());
                }
                break;
            case R.id.lin4:
                // Same dialog class as weight; method 4 routes the result to height, seeded with
                // "165cm" when unset.
                HeightWeightDialog heightWeightDialog_=new HeightWeightDialog(MyInfoActivity.this, R.style.dialog_style);
                heightWeightDialog_.show();
                if (gs(R.string.bind_set).equals(height.getText().toString())){
                    heightWeightDialog_.setOnBirthdayListener(gs(R.string.Pregnancy_height),4,MyInfoActivity.this,"165cm");
                }else {
                    heightWeightDialog_.setOnBirthdayListener(gs(R.string.Pregnancy_height),4,MyInfoActivity.this,height.getText().toString());
                }
                break;
            case R.id.lin5:
                // Request code 55; the picker returns the city in the "picked_city" extra.
                Intent intent = new Intent(MyInfoActivity.this, CityPickerActivity.class);
                startActivityForResult(intent, 55);
                break;
        }
    }

    //头像相关操作
    public void ShowPhotoSelect(final String type) {
        // Builds a three-choice bottom dialog in code. The type selects the request-code pair:
        // "avatar" uses 201/204, "verify" 202/205, "idcard" 203/206; any other type starts nothing
        // but still dismisses the dialog.
        final AlertDialog.Builder dialog = new AlertDialog.Builder(context,R.style.quick_option_dialog);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(5, 5, 5, 5);
        final TextView textView1 = new TextView(context);
        textView1.setPadding(10, 15, 10,15);
        textView1.setText(getResources().getString(R.string.From_SDcard));
        textView1.setClickable(true);
        textView1.setGravity(Gravity.CENTER);
        textView1.setBackgroundResource(R.drawable.blue_bg);
        textView1.setTextSize(20);
        textView1.setTextColor(context.getResources().getColor(R.color.pink));
        final TextView textView2 = new TextView(context);
        textView2.setPadding(10, 15, 10,15);
        textView2.setText(getResources().getString(R.string.From_Camera));
        textView2.setClickable(true);
        textView2.setGravity(Gravity.CENTER);
        textView2.setBackgroundResource(R.drawable.blue_bg);
        textView2.setTextSize(20);
        textView2.setTextColor(context.getResources().getColor(R.color.pink));
        TextView textView3 = new TextView(context);
        textView3.setPadding(10, 15, 10,15);
        textView3.setText(getResources().getString(R.string.Cancel));
        textView3.setClickable(true);
        textView3.setGravity(Gravity.CENTER);
        textView3.setBackgroundResource(R.drawable.blue_bg);
        textView3.setTextSize(20);
        textView3.setTextColor(context.getResources().getColor(R.color.grey));
        // Display order is camera, album, cancel, regardless of the order the views were built.
        linearLayout.addView(textView2);
        linearLayout.addView(textView1);
        linearLayout.addView(textView3);
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the two picture choices get this weighted layout; cancel keeps its default params.
        ll.weight = 1;
        textView1.setLayoutParams(ll);
        textView2.setLayoutParams(ll);
        dialog.create();
        // The dialog is shown before setContentView and window changes, so the custom layout
        // replaces the builder's content on the live window.
        final AlertDialog alert = dialog.show();
        alert.setContentView(linearLayout);
        Window window = alert.getWindow();
        // Pinned to the bottom and widened to the width reported by MyWindowsManage.getWidth.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wmlp = window.getAttributes();
        wmlp.width= MyWindowsManage.getWidth(context);
        window.setAttributes(wmlp);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 从sd卡选取
                Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
                openAlbumIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                // Only the matching request code is used; the dialog closes in every case.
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
                // mkdirs creates any missing parent folders so the camera app has a place to
                // write.
                if (!path1.exists()) {
                    path1.mkdirs();
                }
                // 通过拍照
                File Avatarfile = new File(path1,
                        IMAGE_FILE_NAME);
                // Kept in a field because the camera writes to this Uri instead of returning the
                // image; onActivityResult crops the same Uri for codes 204 to 206.
                mOutPutFileUri = Uri.fromFile(Avatarfile);
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutFileUri);
                if ("avatar".equals(type)) {
                    startActivityForResult(intent, 204);
                } else if ("verify".equals(type)) {
                    startActivityForResult(intent, 205);
                } else if ("idcard".equals(type)) {
                    startActivityForResult(intent, 206);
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
    /**
     * Shared between the camera click handler and onActivityResult; set only when the camera
     * choice is taken.
     */
    private Uri mOutPutFileUri;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; each branch decides from the data it receives.
        switch (requestCode) {
            // Album picks carry the chosen image Uri in data; when data or its Uri is null nothing
            // is cropped.
            case 201:// 相册选取
            case 202:
            case 203:
                if (data != null && data.getData() != null) {

                    startPhotoZoom(data.getData());
                }
                break;
            case 204:// 相机为头像裁剪
            case 205:
            case 206:
                // Camera results crop the file Uri saved earlier, but only when Utils.hasSdcard()
                // reports storage; otherwise a long toast is shown.
                if (Utils.hasSdcard()) {// 判断是否有sd卡
                    Log.i("faceimage", Constant.IMAGEPATH + IMAGE_FILE_NAME);
                    startPhotoZoom(mOutPutFileUri);
                } else {
                    Toast.makeText(context, "未找到存储卡，无法存储照片！",
                            Toast.LENGTH_LONG).show();
                }
                break;
            // Request code 2 is the crop result started by startPhotoZoom.
            case 2:// 为头像裁剪处理后
                getImageToView(data);
                break;
            case 666:
                break;
            // Shows the returned nickname, then getData posts it together with every other field.
            case 10086:
                if (data!=null){
                    nick_name.setText(data.getStringExtra("name"));
                    getData(Constant.updateUserInfo);
                }
                break;
            // The city is cached in Preferences right away, before the server answers; getData
            // saves it again on success.
            case 55:
                if (data!=null){
                    Log.d("----","---"+data.getStringExtra("picked_city"));
                    region.setText(data.getStringExtra("picked_city"));
                    Preferences.saveCity(data.getStringExtra("picked_city"));
                    getData(Constant.updateUserInfo);
                }
                break;

        }
    }

    /**
     * Starts the system crop action on the given Uri at a 1:1 ratio and 320 x 320 output. With
     * return-data set, the cropped bitmap returns in the "data" extra, which getImageToView reads
     * under request code 2.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");
        // aspectX,aspectY是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY是剪裁图片的宽高
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("return-data", true);
        Log.i("裁剪图片", "12541231231231");
        startActivityForResult(intent, 2);
    }

    /**
     * Last cropped bitmap; kept so it can be written to disk and shown after upload.
     */
    Bitmap photo;

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void getImageToView(Intent picdata) {
        // A null intent, a missing extras bundle or one without the cropped picture means there is
        // nothing to save, and no upload happens.
        if (picdata != null) {
            Bundle extras = picdata.getExtras();
            if (extras != null && extras.getParcelable("data") != null) {
                photo = extras.getParcelable("data");
                // Built before the upload and captured by the callback, so the new picture appears
                // only once the server reports success.
                final Drawable drawable = new BitmapDrawable(photo);

                String path = Constant.DEFPATH;
                File dirFile = new File(path);
                // The parent folder must exist before the file below can be opened for writing.
                if (!dirFile.exists()) {
                    dirFile.mkdirs();
                }

                try {
                    // The bitmap is compressed as JPEG at quality 80 into this path, and the
                    // upload below reads the same path.
                    File myCaptureFile = new File(Constant.AVATARPATH + ".png");
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
                    photo.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.flush();
                    bos.close();
                } catch (FileNotFoundException e) {
                    // A write failure is only printed; the upload still runs afterwards.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Multipart post of user_id (an empty string when none is stored) and the saved
                // image file.
                OkHttpUtils.post(Constant.uploadHeadImage)
                        .params("user_id", getSharedPreferences("user", MODE_PRIVATE).getString("user_id", ""))
                        .params("head_image", new File(Constant.AVATARPATH + ".png"))
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                Log.d("---", "-修改头像--" + s);
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    String code = obj.getString("code");
                                    // Success is code "1"; the data field is read as a string and
                                    // parsed again to reach the stored path.
                                    if (!TextUtils.isEmpty(code) && code.equals("1")) {
                                        String rs = obj.optString("data");
                                        JSONObject data=new JSONObject(rs);
                                        String path=data.getString("path");
                                        // The server path goes into both SharedPreferences and
                                        // Preferences, so later screens and InitView load the new
                                        // URL.
                                        edit.putString("head_image", path);
                                        //全局变量保存数据
                                        Preferences.saveImgHead(path);
                                        edit.commit();
                                        myicon.setImageDrawable(drawable);
                                        ToastView.makeTexts(MyInfoActivity.this, "头像修改成功", Toast.LENGTH_LONG).show();
                                    } else {
                                        ToastView.makeTexts(MyInfoActivity.this, "头像修改失败", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    ToastView.makeTexts(MyInfoActivity.this, "头像修改失败", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                ToastView.makeTexts(MyInfoActivity.this, "头像修改失败", Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    }
    /**
     * Binds the date wheels, builds the years with initYear for the given type, and links them: a
     * year change rebuilds months and days, a month change rebuilds days. Confirm goes to
     * showSelectedResult; cancel closes the popup.
     */
    private void Initdate_select(int type) {
        pop_year = (WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_year);
        pop_month = (WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_month);
        pop_day = (WheelView) Date_view.findViewById(R.id.Order_timeSelect_pop_day);
        mBtnConfirm = (TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_ok);
        mBtnCancle = (TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_cancle);
        initYear(type);
        // 添加change事件
        pop_year.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updatemonth();
            }
        });
        // 添加change事件
        pop_month.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                updatedays();
            }
        });
        // 添加change事件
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
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        // 设置可见条目数量
        pop_year.setViewAdapter(new ArrayWheelAdapter<String>(context, arry_year));
        pop_year.setVisibleItems(7);
        pop_month.setVisibleItems(7);
        pop_day.setVisibleItems(7);
        Calendar c = Calendar.getInstance();
        // For type 1 the years start at 1900, so index 31 shows 1931; for type 2 index 0 is the
        // current year.
        if (type == 1) {
            pop_year.setCurrentItem(31);// 初始化时显示的数据
        } else {
            pop_year.setCurrentItem(0);// 初始化时显示的数据
        }
        // Months and days must exist before their current items are set; Calendar.MONTH is
        // zero-based like the wheel, and the day index is DATE minus 1.
        updatemonth();
        updatedays();
        pop_month.setCurrentItem(c.get(Calendar.MONTH));
        pop_day.setCurrentItem(c.get(Calendar.DATE) - 1);
    }

    /**
     * Lists the days of the selected month: Calendar is set to the selected year and month index,
     * and getActualMaximum gives the count, e.g. a leap year with month index 1 gives 29 entries
     * "1" to "29".
     */
    private void updatedays() {
        int pCurrent = pop_month.getCurrentItem();
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, Integer.parseInt(arry_year[pop_year.getCurrentItem()]));
        cal.set(Calendar.MONTH, pCurrent);
        int daysNum = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        String days[] = new String[daysNum];
        for (int i = 0; i < days.length; i++) {
            days[i] = (i + 1) + "";
        }
        pop_day.setViewAdapter(new ArrayWheelAdapter<String>(this, days));
    }

    /**
     * Always twelve month labels; updatedays runs after, since the day count depends on both year
     * and month.
     */
    private void updatemonth() {
        pop_year.getCurrentItem();
        String[] months = {"1","2","3","4","5","6","7","8","9","10","11","12"};
        pop_month.setViewAdapter(new ArrayWheelAdapter<String>(this, months));
        updatedays();
    }

    private void showSelectedResult() {

        // Both branches format the date as year/month/day without zero padding, e.g. month index 0
        // and day index 4 in the year row "2018" give "2018/1/5".
        if(isBirth){
            birth.setText(arry_year[pop_year.getCurrentItem()]
                    + "/" + (pop_month.getCurrentItem() + 1) + "/"
                    + (pop_day.getCurrentItem() + 1));
        }else {
            // A due date rejected by TimeUtil.IsTimeRight shows a toast and returns, leaving the
            // popup open and nothing posted.
            if (!TimeUtil.IsTimeRight(arry_year[pop_year.getCurrentItem()]
                    + "/" + (pop_month.getCurrentItem() + 1) + "/"
                    + (pop_day.getCurrentItem() + 1))) {
                Toast.makeText(context, "预产期无法选择42周以外的日期", Toast.LENGTH_SHORT).show();
                return;
            }

            childbirth.setText(arry_year[pop_year.getCurrentItem()]
                    + "/" + (pop_month.getCurrentItem() + 1) + "/"
                    + (pop_day.getCurrentItem() + 1));
        }

        // Only after a date is accepted is the popup closed and the whole profile posted.
        if (window.isShowing()) {
            window.dismiss();
        }
        getData(Constant.updateUserInfo);
    }

    /**
     * Fills arry_year by type. Type 1 covers 1900 through the current year Y, giving Y - 1899
     * entries where index i is 1900 + i; type 2 is described below; any other type leaves the
     * array unchanged.
     */
    private void initYear(int type) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        if (type == 1) {
            arry_year = new String[year - 1899];
            for (int i = 0; i < year - 1899; i++) {
                int value = i + 1900;
                arry_year[i] = value + "";
            }
        } else if (type == 2) {
            // 预产期最多可选42周以内
            c.add(Calendar.DATE, 42 * 7);
            int year2 = c.get(Calendar.YEAR);
            if (year2 == year) {
                arry_year = new String[1];
                arry_year[0] = year + "";
            } else {
                arry_year = new String[2];
                arry_year[0] = year + "";
                arry_year[1] = year2 + "";
            }
        }
    }

    @TargetApi(19)
    private void showPop(View v, int Type) {
        // A Type outside 1 to 4 creates no new popup, so the code below acts on whatever window
        // already holds.
        if (Type == 1) {
            TextView title = (TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_title);
            title.setText(getResources().getString(R.string.Date_of_birth));
            window = new PopupWindow(Date_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        } else if (Type == 2) {
            TextView title = (TextView) Date_view.findViewById(R.id.Order_timeSelect_pop_title);
            title.setText(getResources().getString(R.string.Expected_date_of_childbirth));
            window = new PopupWindow(Date_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }else if (Type == 3) {
            window = new PopupWindow(weight_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }else if (Type == 4) {
            window = new PopupWindow(height_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }

        ColorDrawable cd = new ColorDrawable(0x000000); //设置窗口背景色为透明色
        window.setBackgroundDrawable(cd);

        // Dimming the activity's own window makes the screen behind the popup look shaded.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = 0.4f; //设置背景半透明
        getWindow().setAttributes(lp);

        window.setFocusable(true);//设置PopupWindow可获得焦点
        window.setOutsideTouchable(false);//设置PopupWindow外部不可触摸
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
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return false;
            }
        });

        // A PopupWindow keeps a single dismiss listener, so this one replaces the empty one set
        // above and is the one that restores full opacity.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
    }
    private void getUserInfo(){
        // When isConnectedToDeviceAPMode reports true no request is made, and the screen keeps the
        // cached values from the first InitView.
        if (!fetusCameraApp.isConnectedToDeviceAPMode()) {
            MyWindowsManage.showDialog(MyInfoActivity.this);
            HashMap<String, String> map=new HashMap<String, String>();
            map.put("user_id", getSharedPreferences("user", MODE_PRIVATE).getString("user_id", ""));
            new XUtilsRequest(MyInfoActivity.this).PostRequest(Constant.getUserInfo, map, new XUtilsRequest.RequestResult() {
                @Override
                public void onSuccess(String request, JSONObject result) throws JSONException {
                    // Only a reply whose code is "1" is copied into storage; the redraw and dialog
                    // close below run either way.
                    if (result != null && result.getString("code").equals("1")) {
                        JSONObject user = result.getJSONObject("data").getJSONObject("user");
                        // Each non-empty field is written to both the SharedPreferences editor and
                        // Preferences; born_time is the due date, stored with saveDue.
                        if (user.getString("nick_name") != null && user.getString("nick_name").length() > 0) {
                            //SP保存数据
                            edit.putString("nick_name",
                                    user.getString("nick_name"));
                            //全局变量保存数据
                            Preferences.saveNickName(user.getString("nick_name"));
                        }
                        if (user.getString("born_time") != null && user.getString("born_time").length() > 0) {
                            //SP保存数据
                            edit.putString("born_time",
                                    user.getString("born_time"));
                            //全局变量保存数据
                            Preferences.saveDue(user.getString("born_time"));
                        }
                        if (user.getString("head_image") != null && user.getString("head_image").length() > 0) {
                            //SP保存数据
                            edit.putString("head_image",
                                    user.getString("head_image"));
                            //全局变量保存数据
                            Preferences.saveImgHead(user.getString("head_image"));
                        }
                        if (user.getString("birthday") != null && user.getString("birthday").length() > 0) {
                            //SP保存数据
                            edit.putString("birthday",
                                    user.getString("birthday"));
                            //全局变量保存数据
                            Preferences.saveBrith(user.getString("birthday"));
                        }
                        if (user.getString("weight") != null && user.getString("weight").length() > 0) {
                            //SP保存数据
                            edit.putString("weight",
                                    user.getString("weight"));
                            //全局变量保存数据
                            Preferences.saveWeight(user.getString("weight"));
                        }
                        if (user.getString("height") != null && user.getString("height").length() > 0) {
                            //SP保存数据
                            edit.putString("height",
                                    user.getString("height"));
                            //全局变量保存数据
                            Preferences.saveHeight(user.getString("height"));
                        }
                        // The country field is the city row and is kept only in Preferences, not
                        // in the editor.
                        if (user.getString("country") != null && user.getString("country").length() > 0) {
                            //全局变量保存数据
                            Preferences.saveCity(user.getString("country"));
                        }
                        // One commit writes all the fields put above together.
                        edit.commit();
                    }
                    // Redraws the rows from the Preferences just updated.
                    InitView();
                    MyWindowsManage.closeDialog();
                }

                @Override
                public void onFailure(String request, String ex) {
                    MyWindowsManage.closeDialog();
                }
            });
        }
    }

    /**
     * Posts user_id plus the current text of all six rows, so every edit resends the whole
     * profile, not just the changed field; a row still showing the unset prompt is sent empty. On
     * code "1" the same texts are copied into Preferences; otherwise the server's message is shown.
     */
    private void getData(String URL) {
        HashMap<String, String> map=new HashMap<String, String>();
        map.put("user_id", getSharedPreferences("user", MODE_PRIVATE).getString("user_id", ""));
        map.put("nick_name", rowText(nick_name)
        ); //昵称
        map.put("birthday", rowText(birth)
        );//出生日期
        map.put("height", rowText(height));//身高
        map.put("weight", rowText(weight));//体重
        map.put("born_time", rowText(childbirth)
        );//预产期
        map.put("country", rowText(region));
        // The loading dialog is closed in each branch of the callback below.
        MyWindowsManage.showDialog(MyInfoActivity.this);
        new XUtilsRequest(MyInfoActivity.this).PostRequest(URL, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {
                if (result != null) {
                    if (result.getString("code").equals("1")) {
                        Preferences.saveDue(rowText(childbirth));
                        Preferences.saveBrith(rowText(birth));
                        Preferences.saveWeight(rowText(weight));
                        Preferences.saveHeight(rowText(height));
                        Preferences.saveNickName(rowText(nick_name));
                        Preferences.saveCity(rowText(region));
                        MyWindowsManage.closeDialog();

                    } else {
                        ToastView.makeTexts(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                        MyWindowsManage.closeDialog();
                    }
                }
            }

            @Override
            public void onFailure(String request, String ex) {
                MyWindowsManage.closeDialog();
            }
        });
    }

    @Override
    public void getChooseData(int method, String date, int index) {
        switch (method){
            case 1:
                birth.setText(date);
                break;
            case 2:
                childbirth.setText(date);
                break;
            case 3:
                weight.setText(date);
                break;
            case 4:
                height.setText(date);
                break;
        }
        getData(Constant.updateUserInfo);
    }
    /** A row's text, or "" while the row still shows the unset prompt. */
    private String rowText(TextView row) {
        String text = row.getText().toString();
        return text.equals(gs(R.string.bind_set)) ? "" : text;
    }

    /**
     * Shorthand for reading a string resource, used for the prompt text and dialog titles.
     */
    private String gs(int string){
        return getResources().getString(string);
    }
}
