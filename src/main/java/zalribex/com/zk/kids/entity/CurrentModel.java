package zalribex.com.zk.kids.entity;

/**
 * EventBus message: the camera's Wi-Fi mode now in use, 1 AP and 2 STA.
 */
public class CurrentModel {
    public int model;

    public CurrentModel(int model) {
        this.model = model;
    }
}
