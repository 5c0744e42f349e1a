/*
 * Fetches an ad for the app's process name and a given type from the cloud manager, then drives an
 * AdView from the reply. setAdView first wires the view's close and skip events to the caller's
 * listener, then starts the query. On a zero error code the reply is parsed, its cycle time
 * stored, the listener handed the ad, and the view shown or hidden by its status. The stored cycle
 * time is shared state that is read later, when the close button fires.
 */
package zalribex.com.zk.kids.manager;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.manager.BravolorCloudManager;
import org.xutils.common.util.LogUtil;

import zalribex.com.zk.kids.entity.AdViewInfo;
import zalribex.com.zk.kids.utils.AppInfoUtils;
import zalribex.com.zk.kids.view.AdView;

/**
 * 广告管理
 */

public class AdManager  {

    /**
     * Seconds before the close button shows again; it stays 0 until a query succeeds, so a close
     * before that reports the current time.
     */
    private long cycleTime;


    /**
     * 设置广告
     *
     * @param context
     * @param mAdView
     * @param type
     * @param listerner
     */
    public void setAdView(final Context context, final AdView mAdView, final int type, final AdManagerListerner listerner) {
        mAdView.setListerner(new AdView.AdViewListerner() {
            @Override
            public void cancle() {
                if (listerner != null) {
                    // Converts seconds to milliseconds and adds them to now: a cycleTime of 30
                    // gives now + 30000.
                    listerner.onCancle(System.currentTimeMillis() + cycleTime * 1000);
                }
            }

            @Override
            public void onSkip(View mView) {
                if (listerner != null) {
                    listerner.onSkipView(mView);
                }
            }
        });

        BravolorCloudManager.getInstance().queryAdview(AppInfoUtils.getAppProcessName(context), type, new RequestResultInterface() {
            @Override
            public void onSuccess(RespMsg message) {
                LogUtil.i("onSuccess: " + message);
                // A non-zero error code leaves the view's visibility unchanged and the listener
                // uncalled.
                if (message.getErrorcode() == 0) {
                    AdViewInfo mAdViewLogo = JSONObject.parseObject(message.getData(), AdViewInfo.class);
                    LogUtil.i("onSuccess: " + mAdViewLogo.toString());
                    cycleTime = mAdViewLogo.getCycleTime();
                    if (listerner != null) {
                        // Runs before the status check, so the listener gets the ad even when its
                        // status hides the view.
                        listerner.skipPath(mAdViewLogo);
                    }
                    if (mAdViewLogo.getStatus() == 1) {
                        mAdView.loadImage(mAdViewLogo.getHttpMediaUrl());
                        mAdView.setVisibility(View.VISIBLE);
                    } else {
                        mAdView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(String failure) {
                mAdView.setVisibility(View.GONE);
                LogUtil.i("onFailure: " + failure);
            }
        });
    }

    public interface AdManagerListerner {

        /**
         * 跳过界面
         *
         * @param mAdViewLogo
         */
        public void skipPath(AdViewInfo mAdViewLogo);

        /**
         * 关闭按钮
         *
         * @param time 关闭按钮再次显示的时间
         */
        public void onCancle(long time);

        /**
         * 顶部View点击事件
         *
         * @param mView
         */
        public void onSkipView(View mView);
    }


}
