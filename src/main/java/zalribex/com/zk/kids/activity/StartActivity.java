/*
 * Shows the app's launch screen, choosing between two paths by whether the "frist" entry in the
 * private "huagu" preferences holds a non-empty string. If it does, a splash image fades in and
 * then opens MainActivity when Preferences.getValue() is non-null, or SelectLoginActivity
 * otherwise. If it does not, a three-page guide pager with indicator dots is shown. The guide can
 * be left by either skip control or by dragging past the last page. Each of these exits writes the
 * "frist" string and opens SelectLoginActivity, so later launches take the splash path.
 */
package zalribex.com.zk.kids.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zalribex.com.zk.kids.adapter.GuangGaoPagerAdapter;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.utils.Preferences;
import zalribex.com.zk.kids.view.PercentFrameLayout;

public class StartActivity extends BaseActivity {
    String url;
    private ViewPager viewPager;
    private TextView jump;
    private LinearLayout pointGroup;
    private ArrayList<ImageView> imageList;
    private GuangGaoPagerAdapter pagerAdapter;
    /**
     * The length of this array sets both the page count and the number of indicator dots, and
     * onPageSelected's check for index 2 matches it being three long.
     */
    private final int[] imageIds = new int[]{R.mipmap.welcome_2,R.mipmap.welcome_3,R.mipmap.welcome_4};//存放进行滚动的图片的id
    /**
     * Index of the dot that is currently enabled; it starts at 0 to match the first dot, which is
     * enabled when the dots are built.
     */
    protected int lastPosition;
    /**
     * Set false when a drag starts and true once the pager settles or goes idle, so the idle
     * handler can tell a drag that moved no page from a real page change.
     */
    private Boolean misScrolled;
    private Button jump2;
    private Context context;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    LinearLayout startview;
    Boolean isFirstIn=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        startview=(LinearLayout) findViewById(R.id.startview) ;
        sharedPreferences = getSharedPreferences("huagu", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        Log.d("-----", "----缓存--" +
                sharedPreferences.getString("frist", ""));
        // Any non-empty value counts as already seen; all three guide exits store the same string.
        if (sharedPreferences.getString("frist","")!=null&&sharedPreferences.getString("frist","").toString().length()>0){
            into(startview);
        }else {
            initViewPage(startview);
        }
    }

    /**
     * The fade is set on the whole container, and navigation happens only in onAnimationEnd, so
     * the splash stays up for the full 1800 ms.
     */
    public void into(LinearLayout startview){
        ImageView img=new ImageView(StartActivity.this);
        img.setBackgroundResource(R.mipmap.welcome_1);
        startview.addView(img, new PercentFrameLayout.LayoutParams(PercentFrameLayout.LayoutParams.MATCH_PARENT, PercentFrameLayout.LayoutParams.MATCH_PARENT));
        Log.i("Animation","start");
        AlphaAnimation aa = new AlphaAnimation(0.5f,1.0f);
        aa.setDuration(1800);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Log.i("Animation","start");
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (Preferences.getValue()!=null){
                    startActivity(new Intent(StartActivity.this,MainActivity.class));
                    // finish() removes the splash so Back cannot return to it; the same holds for
                    // every other exit in this class.
                    finish();
                }else {
                    startActivity(new Intent(StartActivity.this,SelectLoginActivity.class));
                    finish();
                }
            }
        });
        startview.setAnimation(aa);
        aa.startNow();
    }

    /**
     * Inflates the guide layout into the container and wires the skip controls, the image pages,
     * the dots and the page listener.
     */
    public void initViewPage(LinearLayout startview){
        View view = View.inflate(this, R.layout.viewpager_setting, null);
        startview.addView(view);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pointGroup = (LinearLayout) view.findViewById(R.id.point_group);
        jump = (TextView) view.findViewById(R.id.jump);
        jump2 = (Button) view.findViewById(R.id.jump2);
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this,SelectLoginActivity.class));
                editor.putString("frist", "第一次遇见你，我就发现我爱上了你");
                // commit() writes synchronously, so the flag is stored before this activity
                // finishes.
                editor.commit();
                finish();
            }
        });
        jump2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StartActivity.this,SelectLoginActivity.class));
                editor.putString("frist", "第一次遇见你，我就发现我爱上了你");
                editor.commit();
                finish();
            }
        });
        imageList = new ArrayList<ImageView>();
        for(int i=0;i<imageIds.length;i++){
            ImageView image = new ImageView(this);
            image.setBackgroundResource(imageIds[i]);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            imageList.add(image);

            ImageView point = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margin of 20 pixels spaces the dots apart; the enabled flag set below marks
            // which page is current.
            params.rightMargin = 20;
            point.setLayoutParams(params);
            point.setBackgroundResource(R.drawable.point_bg);
            if(i==0){
                point.setEnabled(true);
            }else{
                point.setEnabled(false);
            }
            pointGroup.addView(point);
        }
        pagerAdapter = new GuangGaoPagerAdapter(imageList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The modulo keeps the index inside the list; with three images, position 2 gives
                // dot 2.
                int currentItem = position%imageList.size();
                pointGroup.getChildAt(currentItem).setEnabled(true);
                pointGroup.getChildAt(lastPosition).setEnabled(false);
                lastPosition = currentItem;
                // Index 2 is the last of the three pages, so jump2 is visible only there.
                if (currentItem==2){
                    jump2.setVisibility(View.VISIBLE);
                }else {
                    jump2.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // States are ViewPager's idle (0), dragging (1) and settling (2). Suppose the user
                // is on the last page and drags further. The state goes 1 and then 0 with no
                // settle, so misScrolled is still false at idle and the guide exits. A swipe from
                // page 1 to page 2 passes through state 2, which sets misScrolled true, so
                // arriving on the last page does not exit.
                switch (state) {
                    case 0://什么都没做
                        //接下来判断 什么时候跳转
                        // 1 拿到当前索引，拿到数据的长度-1，然后判断
                        // 2 必须是滑动到了最后一个页面
                        if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1 && !misScrolled) {
                            startActivity(new Intent(StartActivity.this,SelectLoginActivity.class));
                            editor.putString("frist", "第一次遇见你，我就发现我爱上了你");
                            editor.commit();
                            finish();
                        }
                        misScrolled = true;
                        break;
                    case 1: //开始滑动
                        misScrolled = false;
                        break;
                    case 2:
                        misScrolled = true;//滑动过

                        break;
                }
            }
        });
    }
}
