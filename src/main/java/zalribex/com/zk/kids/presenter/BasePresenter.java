/*
 * Base class for presenters. It holds one view reference between attachView and detachView, and
 * implements the device manager's callback interface with empty methods so subclasses override
 * only the events they need. addNoticeListener and removeNoticeListener register and unregister
 * this presenter with the device manager singleton, so they should be called in pairs. isConnect
 * asks that singleton for the link state.
 */
package zalribex.com.zk.kids.presenter;

import com.bravolor.sdk.entity.DeviceTcpMsg;
import com.bravolor.sdk.entity.DeviceUdpMsg;
import com.bravolor.sdk.manager.BravolorDeviceManager;

import zalribex.com.zk.kids.iview.IBaseView;

public abstract class BasePresenter<V extends IBaseView> implements BravolorDeviceManager.DeviceInterface {
    private V mvpView;

    public void attachView(V mvpView) {
        this.mvpView = mvpView;
    }

    public void detachView() {
        mvpView = null;
    }

    public boolean isViewAttached() {
        return mvpView != null;
    }

    /**
     * Returns null after detachView, so callers check isViewAttached first.
     */
    public V getView() {
        return mvpView;
    }

    public void addNoticeListener() {
        BravolorDeviceManager.getInstance().registerDeviceInterface(this);
    }

    public void removeNoticeListener() {
        BravolorDeviceManager.getInstance().unregisterDeviceInterface(this);
    }

    public boolean isConnect() {
        return BravolorDeviceManager.getInstance().isConnected();
    }

    @Override
    public void onConnected(ConnType type) {

    }

    @Override
    public void onDisconnected(int i, String s, ConnType type) {

    }

    @Override
    public void onTcpMessage(DeviceTcpMsg deviceTcpMsg) {

    }

    @Override
    public void onUdpMessage(DeviceUdpMsg deviceUdpMsg) {

    }


}
