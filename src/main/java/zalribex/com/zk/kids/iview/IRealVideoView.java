package zalribex.com.zk.kids.iview;

import android.graphics.Bitmap;

/**
 * View contract for the live video screen; the presenter drives it through these calls.
 */
public interface IRealVideoView extends IBaseView {

    /**
     * 设置图片
     *
     * @param bitmap
     */
    void setBitmap(Bitmap bitmap);

    /**
     * 显示和隐藏定时提醒
     */
    void showTimingReminder();

    /**
     * 调光角度
     * @param position
     */
    void setLightAngle(int position);

    /**
     * 初始化覆盖层
     */
    void initRect();
}
