/*
 * Shows a full-screen, three-page welcome pager with one dot per page, and the dots follow the
 * current page. Every way out opens SelectLoginActivity, saves "is_first" as false and finishes.
 * The ways out are the skip text, the button shown only on the last page, and dragging further on
 * the last page. The dots' enabled state marks the selected page, drawn through the point_bg
 * drawable.
 */
package zalribex.com.zk.kids.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import zalribex.com.zk.kids.MyApplication;
import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.adapter.GuangGaoPagerAdapter;
import zalribex.com.zk.kids.utils.SPUtil;

public class GuideActivity extends BaseActivity {

    private ViewPager viewPager;// 初始化控件
    private LinearLayout pointGroup;
    private ArrayList<ImageView> imageList;
    private GuangGaoPagerAdapter mp;
    private TextView jump;// 点击跳转
    /**
     * Index of the dot that is currently enabled; it starts at 0, matching the first dot being
     * enabled in the loop below.
     */
    protected int lastPosition;// 先前的选中的小灰点
    // 引导页的三个图片的集合
    private final int[] imageIds = new int[] { R.mipmap.welcome_2, R.mipmap.welcome_3, R.mipmap.welcome_4 };
    private Button jump2;
    /**
     * Set to false when a drag begins and to true on settling or idle. This lets the idle handler
     * tell a drag that went nowhere apart from a real page change.
     */
    private Boolean misScrolled;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.viewpager_setting);
        MyApplication.addActivity(this);
        initViewPage();
    }
    /**
     * 初始化导航页
     */
    private void initViewPage() {
        // 找到控件
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointGroup=(LinearLayout)findViewById(R.id.point_group);
        jump=(TextView)findViewById(R.id.jump);
        jump2=(Button) findViewById(R.id.jump2);
        // 设置点击事件
        jump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this,SelectLoginActivity.class));
                SPUtil.saveBoolean(GuideActivity.this,"is_first",false);
                finish();
            }
        });
        // 设置点击事件
        jump2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this,SelectLoginActivity.class));
                SPUtil.saveBoolean(GuideActivity.this,"is_first",false);
                finish();
            }
        });
        // 初始化图片集合
        imageList=new ArrayList<ImageView>();
        ImageView iv;
        for (int i = 0; i < imageIds.length; i++)
        {
            iv=new ImageView(this);
            iv.setBackgroundResource(imageIds[i]);// 绑定到imageview
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
//            把导航页添加到集合里面
            imageList.add(iv);
            /* 初始化小圆点 */
            ImageView dot = new ImageView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewPager.LayoutParams.WRAP_CONTENT, ViewPager.LayoutParams.WRAP_CONTENT);
            // Gap in pixels to the right of each dot.
            params.rightMargin = 20;// 右边界距离
            dot.setLayoutParams(params);
            // 绑定背景,true为选中
            dot.setBackgroundResource(R.drawable.point_bg);
            // Only the first dot starts enabled, because page 0 is shown first.
            if (i == 0)
            { // 初始化小圆点设为选中状态
                dot.setEnabled(true);
            } else
            { // 初始化小圆点设为未选中状态
                dot.setEnabled(false);
            }
            pointGroup.addView(dot);
        }
        // 初始化adapter
        mp=new GuangGaoPagerAdapter(imageList);
        viewPager.setAdapter(mp);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position) {
                // The modulo keeps the index within the three dots even if the adapter reports
                // more pages; with three images, position 4 becomes 1.
                position = (position) % imageList.size();
                // 设置对应小圆点为选中
                pointGroup.getChildAt(position).setEnabled(true);
                // 取消上一个小圆点的选中状态
                 pointGroup.getChildAt(lastPosition).setEnabled(false);
                // Updated after both dots change, so the next selection knows which dot to clear.
                lastPosition = position;
                // Index 2 is the last of the three pages, so the extra exit button appears only
                // there.
                if (position==2){
                    jump2.setVisibility(View.VISIBLE);
                }else{
                    jump2.setVisibility(View.GONE);
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch(state){
                    case 0://什么都没做
                        //判断当前位置是最后一张
                        if(viewPager.getCurrentItem() == viewPager.getAdapter().getCount()-1 && !misScrolled){
                            startActivity(new Intent(GuideActivity.this,SelectLoginActivity.class));
                            SPUtil.saveBoolean(GuideActivity.this,"is_first",false);
                            finish();
                        }
                        // Set after the check, so a later idle event needs a fresh drag before it
                        // can end the guide.
                        misScrolled = true;
                        break;
                    case 1://拖动状态
                        misScrolled = false;
                        break;
                    case 2://惯性状态
                        misScrolled = true;
                        break;
                }
            }
        });
    }
}
