package zalribex.com.zk.kids.interfaces;

/**
 * 点击视屏教程关闭监听类
 */

public interface CameraCourseInterfaces {
    /**
     * 关闭Fragment界面
     */
    public void closeFragment();
}
