/*
 * Drives the live ultrasound screen. When the device supports the ODS algorithm, initOds attaches
 * a GLES3 view and shows loading. It then queues two delayed messages: a 1.5 s request for the
 * view to call initRect, and a 20 s failure timeout. The first decoded frame cancels that timeout.
 * Other methods pass user settings to OdsAlgolManager. onTcpMessage counts device messages toward
 * a timed reminder. destory has to be the last call, because it nulls the handler.
 */
package zalribex.com.zk.kids.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.manager.BravolorDeviceManager;
import com.bravolor.sdk.manager.OdsAlgolManager;
import com.bravolor.sdk.manager.RtspManager;

import zalribex.com.zk.kids.R;
import zalribex.com.zk.kids.iview.IRealVideoView;
import zalribex.com.zk.kids.utils.Constant;
import zalribex.com.zk.kids.utils.LogUtils;
import zalribex.com.zk.kids.utils.SPUtil;

public class RealVideoNewPresenter extends BasePresenter<IRealVideoView> implements BravolorDeviceManager.ReceivingImageDataInterface {

    private static final int sINIT_ODS = 1;
    private static final int sTIMEOUT = 2;
    /**
     * Runs on the Looper current at construction. sINIT_ODS reaches the view after a support check
     * only, with no attach check. sTIMEOUT fires only if receiveImageBitmat has not removed it
     * within TIMEOUT_DELAY.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == sINIT_ODS) {
                if (OdsAlgolManager.getInstance().isSupportOdsAlgo()) {
                    getView().initRect();
                }
            } else if (msg.what == sTIMEOUT) {
                if (isViewAttached()) {
                    getView().hideLoading();
                    getView().showToast(getView().getContext().getString(R.string.dealing_image_fail));
                }
            }
        }
    };
    /**
     * Index 0..8 of the next light angle step. Starting at 8 means the first setLightAngle call
     * sends 8 and then wraps to 0.
     */
    private int curLightAngleLeve = 8;
    private static final int TIMEOUT_DELAY = 20 * 1000;

    public int getCurLightAngleLeve() {
        return curLightAngleLeve;
    }

    public void initOds(ViewGroup viewGroup) {
        // 是否支持ODS算法处理
        if (OdsAlgolManager.getInstance().isSupportOdsAlgo()) {
            // 设置处理ODS算法 ODS设置透明
            OdsAlgolManager.getInstance().setGLES3View(viewGroup, getView().getContext());

            if (isViewAttached()) {
                getView().showLoading(getView().getContext().getString(R.string.dealing_image));
            }
            // 需要1.5秒初始化ods，此处使用handler timeout
            mHandler.sendEmptyMessageDelayed(sINIT_ODS, 1500);
            mHandler.sendEmptyMessageDelayed(sTIMEOUT, TIMEOUT_DELAY);

        }
        // 注册接数据接口
        BravolorDeviceManager.getInstance().registerReceivingImageDataInterface(this);
    }

    public void setRect(int width, int height) {
        // Requires the view's context to be an Activity, or the cast throws ClassCastException.
        OdsAlgolManager.getInstance().initOdsContext((Activity) getView().getContext(), width, height);
    }

    public void setThreshold(int progress) {
        OdsAlgolManager.getInstance().setSetThreshold(progress);

        // The threshold always reaches the algorithm, but it is persisted under "camera_filter"
        // only while a view is attached.
        if (isViewAttached()) {
            SPUtil.saveInt(getView().getContext(), "camera_filter", progress);
        }
    }

    public void setRoiCurve() {
        OdsAlgolManager.getInstance().setRoiCurve();
    }

    public void setCurLightAngleLeve(int curLightAngleLeve) {
        this.curLightAngleLeve = curLightAngleLeve;
    }

    public void setLightAngle() {
        // Maps the level to the value sent through a fixed table; for example, level 2 sends 7 and
        // level 5 sends 6. A level outside 0..8, set through setCurLightAngleLeve, sends nothing.
        switch (curLightAngleLeve) {
            case 0:
                OdsAlgolManager.getInstance().setSetLightAngle(1);
                break;
            case 1:
                OdsAlgolManager.getInstance().setSetLightAngle(0);
                break;
            case 2:
                OdsAlgolManager.getInstance().setSetLightAngle(7);
                break;
            case 3:
                OdsAlgolManager.getInstance().setSetLightAngle(2);
                break;
            case 4:
                OdsAlgolManager.getInstance().setSetLightAngle(3);
                break;
            case 5:
                OdsAlgolManager.getInstance().setSetLightAngle(6);
                break;
            case 6:
                OdsAlgolManager.getInstance().setSetLightAngle(4);
                break;
            case 7:
                OdsAlgolManager.getInstance().setSetLightAngle(5);
                break;
            case 8:
                OdsAlgolManager.getInstance().setSetLightAngle(8);
                break;
        }

        // The view receives the level just applied, before it advances; after 8 the next call uses
        // 0.
        if (isViewAttached()) {
            getView().setLightAngle(curLightAngleLeve);
        }

        curLightAngleLeve++;

        if (curLightAngleLeve > 8) {
            curLightAngleLeve = 0;
        }
    }

    public void setViewDirection(int viewDirection) {
        OdsAlgolManager.getInstance().setSetViewDirection(viewDirection);
    }

    /**
     * 接收数据
     *
     * @param bitmap
     */
    @Override
    public void receiveImageBitmat(Bitmap bitmap) {
        // 设置屏幕点击获取实时截图
        RtspManager.getInstance().setBitmap(bitmap);

        // A decoded frame shows the stream works, so the pending failure timeout is dropped.
        mHandler.removeMessages(sTIMEOUT);

        if (isViewAttached()) {
            // 设置bitmap用于屏幕显示
            getView().setBitmap(bitmap);
            getView().hideLoading();
        }
    }

    @Override
    public void receiveByteBitmat(byte[] byteMap) {
        OdsAlgolManager.getInstance().drawBitmap(byteMap);
    }

    /**
     * 4字节数组转换为int值（小端序）
     *
     * @param b
     * @param offset 下标开始
     * @return
     */
    public static int getInt(byte[] b, int offset) {
        // Builds a little-endian int from b[offset..offset+3], so offset + 3 must be inside the
        // array. Each byte is masked after shifting because Java bytes are signed and would
        // sign-extend. Example: bytes 01 02 03 04 give 0x04030201, and a byte 0xFF at offset
        // contributes 0xFF, not -1.
        return b[3 + offset] << 24 & 0xFF000000
                | b[2 + offset] << 16 & 0x00FF0000
                | b[1 + offset] << 8 & 0x0000FF00
                | b[0 + offset] << 0 & 0x000000FF;
    }

    public static float getFloat(byte[] b, int offset) {
        int l;
        l = getInt(b, offset);
        // Reinterprets those bits as an IEEE 754 float, so bytes 00 00 80 3F give 1.0f.
        return Float.intBitsToFloat(l);
    }

    /**
     * 全景切换到垂直扫描
     */
    public void toBMode() {
        BravolorDeviceManager.getInstance().setUltraToBModeMode(new BravolorDeviceManager.DeviceResultInterface.DeviceCommonInterface() {
            @Override
            public void result(String result, boolean isSuccess) {

            }
        });
    }

    /**
     * Frame callbacks are unregistered before ODS is destroyed. Pending init and timeout messages
     * are cleared before the handler is dropped, so neither fires afterwards.
     */
    public void destory() {
        toBMode();

        BravolorDeviceManager.getInstance().unregisterReceivingImageDataInterface(this);
        OdsAlgolManager.getInstance().destroy();
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    /**
     * Pairs with onPause, so the notice listener is registered only while the screen is resumed.
     */
    public void onResume() {
        addNoticeListener();
    }

    public void onPause() {
        removeNoticeListener();
    }

    @Override
    public void onTcpMessage(DeviceTcpMsg deviceTcpMsg) {
        super.onTcpMessage(deviceTcpMsg);

        // Only message id 0x10A5 counts, and nothing is counted while Constant.sIsShowDialog is
        // set.
        if (deviceTcpMsg.getMsgId() == 0x10A5) {
            if(Constant.sIsShowDialog) {
                return;
            }
            if(deviceTcpMsg.getPort() == 6767){
                // The global counter grows only for messages from port 6767, and only while the
                // device power mode is 0 or 2.
                if(BravolorDeviceManager.getInstance().getDevicePower().getMode() == 0
                        || BravolorDeviceManager.getInstance().getDevicePower().getMode() == 2) {
                    Constant.sRecordTime++;
                    LogUtils.i("onTcpMessage1: "+ Constant.sRecordTime);
                }
            }

            // Past 166 counted messages the counter resets and the reminder is shown. The counter
            // is static, so it carries over between presenter instances.
            if (Constant.sRecordTime > 166) {
                Constant.sRecordTime = 0;
                Constant.sIsShowDialog = false;
                if(isViewAttached()) {
                    getView().showTimingReminder();
                }
            }
        }
    }
}
