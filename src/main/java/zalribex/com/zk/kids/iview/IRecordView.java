/*
 * View contract that adds display of a recording time string to the base view.
 */
package zalribex.com.zk.kids.iview;

public interface IRecordView extends IBaseView {

    void setRecordTime(String recordTime);

}
