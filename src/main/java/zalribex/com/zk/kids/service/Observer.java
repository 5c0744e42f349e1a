/*
 * Receives each state string that a Subject sends through nodifyObservers.
 */
package zalribex.com.zk.kids.service;

public interface Observer {

    public void update(String state); //下载进度

}
