package zalribex.com.zk.kids.iview;

import android.graphics.Bitmap;

/**
 * View contract for the camera screen; coordinate values arrive as strings for the view to parse.
 */
public interface ICameraNewView extends IBaseView {

    /**
     * 设置图片
     *
     * @param bitmap
     */
    void setBitmap(Bitmap bitmap);

    /**
     * 连接状态显示
     *
     * @param value
     */
    void connectStatusShow(String value);

    /**
     * 显示断开连接
     *
     * @param b
     */
    void showConnect(boolean b);

    /**
     * 实时画面返回
     */
    void skipRealTimeView();

    /**
     * 显示断开连接弹唱
     */
    void disConnect();

    /**
     * 检测设备网络
     */
    void checkDeviceNetWork();

    /**
     * 显示定时提醒
     */
    void showTimingReminder();

    /**
     * 设置识别框坐标
     * @param bord
     */
    void setRectBord(String bord);

    /**
     * 设置识别坐标点
     * @param p
     */
    void initPoint(String p);

    /**初始化区
     *域坐标和点坐标
     */
    void initPar();
}
