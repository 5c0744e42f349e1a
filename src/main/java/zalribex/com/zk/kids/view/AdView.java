/*
 * Shows an image loaded by URL with Glide, with rounded corners and a close button, inside a
 * layout inflated from item_ad_view. XML attribute 0 picks centered or stretched scaling. Taps on
 * the image go to the listener's onSkip. Taps on the close button hide the whole view and then
 * call cancle. The close button follows the load result: it is visible once the image is ready and
 * gone if loading fails.
 */
package zalribex.com.zk.kids.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import org.xutils.common.util.LogUtil;

import me.iwf.photopicker.utils.GlideRoundTransform;
import zalribex.com.zk.kids.R;

public class AdView extends RelativeLayout {

    private static final int ROUND_RADIUS = 5;
    private ImageView mIvAd;
    private ImageView mIvCancle;
    private int type;
    private AdViewListerner mListerner;

    public void setListerner(AdViewListerner listerner) {
        mListerner = listerner;
    }

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All setup happens here, after chaining to the four-argument constructor, which only calls
     * super. The one- and two-argument constructors reach this one, so both of them inflate the
     * layout and wire the clicks.
     */
    public AdView(final Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
        //获取自定义属性
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.AdView, defStyleAttr, 0);
        //  1:居中，2：充满
        type = attributes.getInteger(0, 1);
        attributes.recycle();

        // Inflating with this as the root attaches the children directly, so the findViewById
        // calls below find them.
        LayoutInflater.from(context).inflate(R.layout.item_ad_view, this);
        mIvAd = (ImageView) findViewById(R.id.iv_ad);
        mIvCancle = (ImageView) findViewById(R.id.iv_cancle);

        mIvCancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击取消按钮，隐藏广告
                setVisibility(GONE);
                // The view is hidden even when no listener is set.
                if (mListerner != null) {
                    mListerner.cancle();
                }
            }
        });

        mIvAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListerner != null) {
                    //跳转
                    mListerner.onSkip(v);
                }
            }
        });
        //  1:居中，2：充满
        if (type == 1) {
            mIvAd.setScaleType(ImageView.ScaleType.CENTER);
        } else {
            mIvAd.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * fitCenter runs before the rounded-corner transform of radius 5. Both callbacks return false,
     * so Glide still places the image or the error drawable itself.
     */
    public void loadImage(String imageUrl) {

        LogUtil.i("loadImage: ");
        Glide.with(getContext()).load(imageUrl).fitCenter().listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                LogUtil.i("onException: ");
                mIvCancle.setVisibility(GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                           boolean isFromMemoryCache, boolean isFirstResource) {
                LogUtil.i("onResourceReady: ");
                mIvCancle.setVisibility(VISIBLE);
                return false;
            }
        }).transform(new GlideRoundTransform(getContext(), ROUND_RADIUS)).into(mIvAd);
    }

    public interface AdViewListerner {
        void onSkip(View view);

        void cancle();
    }
}
