package zalribex.com.zk.kids.entity;

/**
 * EventBus message that asks a screen to show or hide a view; type names the view
 * (e.g. "show_hot_point").
 */
public class ViewMsg {
    private String type;
    private boolean show;

    public ViewMsg(String type, boolean show) {
        this.type = type;
        this.show = show;
    }

    public String getType() {
        return type;
    }

    public boolean isShow() {
        return show;
    }

    @Override
    public String toString() {
        return "ViewMsg{type='" + type + "', show=" + show + "}";
    }
}
