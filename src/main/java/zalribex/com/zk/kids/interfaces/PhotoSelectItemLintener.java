/*
 * Photo selection callback: takes selected items and their count, and reports the mode.
 */
package zalribex.com.zk.kids.interfaces;

public interface PhotoSelectItemLintener {
    /**
     * 全选回调
     * @param mselectItemList
     */
    public void selectItemlist(int[] mselectItemList);

    public boolean getMode();

    public void SelectItemCount(int count);
}
