/*
 * Groups two no-argument callback interfaces, one for directional control and one for head-shaking
 * control.
 */
package zalribex.com.zk.kids.interfaces;

/**
 * wifi 数据接口返回
 */

public interface WiFiListener {

    /**
     * 控制上下左右
     */
    public interface volume3DCallback {
        void volume3D();
    }

    /******
     * 控制摇头
     */
    public interface volume4DCallback {
        void volume4D();
    }

}
