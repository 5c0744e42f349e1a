/*
 * Callback that hands back a chosen item's id, name and a flag.
 */
package zalribex.com.zk.kids.interfaces;

public interface OnChooseListener {
    void getChooseData(int id, String name, int flag);
}
