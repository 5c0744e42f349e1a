/*
 * Shows one diary log entry passed in through the intent as a serializable list of UserLog: the
 * first entry supplies the text, weather icon and log id, and each entry's image becomes one page
 * of a swipeable pager with a row of indicator dots. A dialog at the bottom, opened from the more
 * button, switches the text into editing, saves it, or deletes the log. Save and delete both go
 * through Requst, which posts to the server and acts on the result code. EditMode is shared
 * between the dialog and the request callback: the dialog turns it on, and only a successful
 * update turns it off.
 */
package zalribex.com.zk.kids.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import zalribex.com.zk.kids.adapter.GuangGaoPagerAdapter;
import zalribex.com.zk.kids.entity.UserLog;
import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.MyWindowsManage;
import zalribex.com.zk.kids.utils.XUtilsRequest;
import zalribex.com.zk.kids.view.ToastView;

import org.json.JSONException;
import org.json.JSONObject;

public class LogDetailActivity extends BaseActivity implements View.OnClickListener {

    private  ViewPager viewPager;
    private ArrayList<ImageView> imageList;
    private GuangGaoPagerAdapter mp;
    private LinearLayout pointGroup;
    /**
     * Index of the indicator dot that is currently enabled; it starts at 0 to match the first dot,
     * which initViewPage enables.
     */
    private int lastPosition;
    private ImageView  video_weather , video_play,ic_btn_more;
    private TextView title_right, title_center;
    private EditText content,video_text;
    private Context context = this;
    private ImageView back_left;
    /**
     * True from the moment the user picks Edit until the server confirms an update; it decides
     * which label the dialog's first row shows.
     */
    private boolean EditMode = false;
    /**
     * Every entry from the intent; index 0 alone supplies the text, weather and log id.
     */
    private List<UserLog> photo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log_detail);
         InitView();
    }

    private void InitView() {

        // The get(0) calls below need this extra to be a non-null list with at least one UserLog.
        photo = (List<UserLog>) getIntent().getSerializableExtra("list");

        back_left = (ImageView) findViewById(R.id.back_left);
        ic_btn_more = (ImageView) findViewById(R.id.ic_btn_more);
        video_weather = (ImageView) findViewById(R.id.video_weather);
        video_play = (ImageView) findViewById(R.id.video_play);
        title_center = (TextView) findViewById(R.id.title_center);
        video_text = (EditText) findViewById(R.id.video_text);
        video_text.setText(photo.get(0).getLog_content());

        // log_weather must be a decimal string that indexes Constant.weathers, e.g. "2" selects
        // weathers[2]; a non-numeric value throws NumberFormatException.
        video_weather.setImageResource(Constant.weathers[Integer.parseInt(photo.get(0).getLog_weather())]);

        ic_btn_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowPhotoSelect();
            }
        });
        back_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        video_text.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return false;
            }
        });
        // Runs last because it reads the photo list set above.
        initViewPage();
    }

    /**
     * Builds a three-row dialog: a toggle row (Edit or Save, chosen from EditMode when the dialog
     * opens), Delete, and Cancel. Each tap dismisses the dialog, so the toggle label is recomputed
     * the next time it opens.
     */
    public void ShowPhotoSelect(){

            AlertDialog.Builder dialog = new AlertDialog.Builder(context, R.style.quick_option_dialog);
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(5, 5, 5, 5);
            final TextView textView2 = new TextView(context);
            textView2.setPadding(10, 15, 10, 15);
            if(EditMode){
                textView2.setText( getResources().getString( R.string.Save_Log));

            }else {
                textView2.setText(getResources().getString(R.string.Edit_Log));

            }

            textView2.setClickable(true);
            textView2.setGravity(Gravity.CENTER);
            textView2.setBackgroundResource(R.drawable.blue_bg);
            textView2.setTextSize(20);
            textView2.setTextColor(getResources().getColor(R.color.pink));


            TextView textView1 = new TextView(context);
            textView1.setPadding(10, 15, 10, 15);
            textView1.setText( getResources().getString( R.string.Del_Log));
            textView1.setClickable(true);
            textView1.setGravity(Gravity.CENTER);
            textView1.setBackgroundResource(R.drawable.blue_bg);
            textView1.setTextSize(20);
            textView1.setTextColor(getResources().getColor(R.color.pink));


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

            // Only the delete row receives these weighted match-parent params; the other rows keep
            // the defaults that addView gave them.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.weight = 1;
            textView1.setLayoutParams(ll);

            dialog.create();
            // The custom layout is set on the dialog after it is shown, replacing its default
            // content. The window is then pinned to the bottom edge and widened to the width
            // reported by MyWindowsManage.
            final AlertDialog alert = dialog.show();
            alert.setContentView(linearLayout);
            Window window = alert.getWindow();
            window.setGravity(Gravity.BOTTOM);

            WindowManager.LayoutParams wmlp = window.getAttributes();
            wmlp.width = MyWindowsManage.getWidth(context);
            window.setAttributes(wmlp);

            // Posts the user id from the "user" preferences (an empty string if none is stored)
            // together with the first entry's log id. The screen closes only when Requst sees a
            // success code.
            textView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("user_id", getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", ""));
                    map.put("log_id", photo.get(0).getLog_id());
                    Requst( Constant.deleteUserLog,map);
                    alert.dismiss();
                }
            });
            textView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Save branch: locks the text and sends its current contents. EditMode stays
                    // true until the update succeeds, so after a failed save the next dialog
                    // offers Save again.
                    if(EditMode){
                        video_text.setEnabled(false);
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("user_id", getSharedPreferences("user", Context.MODE_PRIVATE).getString("user_id", ""));
                        map.put("log_id", photo.get(0).getLog_id());
                        map.put("log_content", video_text.getText().toString() );
                        Requst( Constant.updateUserLog,map);
                        textView2.setText( getResources().getString(R.string.Edit_Log));
                                              }else {
                        // Edit branch: unlocks the text and enters EditMode. No request is sent
                        // until the user picks Save.
                        video_text.setEnabled(true);
                        textView2.setText( getResources().getString(R.string.Save_Log));
                        EditMode = true;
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
     * Shows a progress dialog, then posts map to Url. On success with code "1", the callback
     * compares Url against the two known endpoints: an update clears EditMode and a delete closes
     * the screen. Any other code shows the server's message in a toast. A null result skips
     * straight to closing the progress dialog, and a failure is logged before the dialog closes.
     */
    private void Requst(final String Url, HashMap<String, String> map){
        MyWindowsManage.showDialog( context);
        XUtilsRequest xUtilsRequest = new XUtilsRequest( context);
        xUtilsRequest.PostRequest( Url, map, new XUtilsRequest.RequestResult() {
            @Override
            public void onSuccess(String request, JSONObject result) throws JSONException {

                if(result != null){

                    if(result.getString("code").equals("1")){
                            if(Url.equals(Constant.updateUserLog)){
                                EditMode = false;

                            }else if(Url.equals(Constant.deleteUserLog)){
                                    finish();
                            }

                    }else {
                        ToastView.makeTexts(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }
                MyWindowsManage.closeDialog();

            }

            @Override
            public void onFailure(String request, String ex) {
                Log.i("Joker", "request"+request+ex);
                MyWindowsManage.closeDialog();
            }
        });
    }




    /**
     * Creates one centre-cropped ImageView and one indicator dot per entry, loading each image
     * from Constant.Server_URL joined with the entry's img_url. Only dot 0 starts enabled, which
     * matches lastPosition.
     */
    public void initViewPage(){
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointGroup = (LinearLayout) findViewById(R.id.point_group);
        imageList = new ArrayList<>();
        if(photo.size() > 0){
            for (int i=0; i<photo.size(); i++){
                final ImageView image = new ImageView(this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ImageLoader.getInstance().displayImage( Constant.Server_URL+photo.get(i).getImg_url(), image, MyApplication.options );
                imageList.add(image);

                ImageView point = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The right margin of 20 keeps neighbouring dots apart in the point group.
                params.rightMargin = 20;
                point.setLayoutParams(params);

                point.setBackgroundResource(R.drawable.point_bg);

                if (i == 0) {
                    point.setEnabled(true);
                } else {
                    point.setEnabled(false);
                }
                pointGroup.addView(point);
            }
        }

        // The adapter receives the same imageList that the page listener later uses for its size.
        mp = new GuangGaoPagerAdapter(imageList);

        viewPager.setAdapter(mp);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Move the enabled indicator dot to the selected page
                int i = position % imageList.size();
                // position % size folds the page index into the range of dots; for example, with 3
                // images, position 4 maps to dot 1. The previously enabled dot, recorded in
                // lastPosition, is then turned off.
                pointGroup.getChildAt(i).setEnabled(true);
                pointGroup.getChildAt(lastPosition).setEnabled(false);
                lastPosition = i;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * For the title_right button, the label and the focusability of content follow EditMode: while
     * editing the button reads Save and content cannot take focus; otherwise it reads Edit and
     * content becomes focusable.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.title_right:
                if(EditMode){
                    title_right.setText(getResources().getString(R.string.Save));
                    content.setFocusable(false);
                    content.setFocusableInTouchMode(false);
                }else {
                    title_right.setText(getResources().getString(R.string.Edit));
                    content.setFocusableInTouchMode(true);
                    content.setFocusable(true);
                }




                break;

        }

    }
}
