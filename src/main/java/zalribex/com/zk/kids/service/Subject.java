/*
 * Observers that are attached receive each state passed to nodifyObservers until they are
 * detached.
 */
package zalribex.com.zk.kids.service;

public interface Subject {

    //注册通知
    public void attach(Observer observer);

    //撤销通知 Ondestory时候调用
    public void detach(Observer observer);

    public void nodifyObservers(String state); //分发通知
}
