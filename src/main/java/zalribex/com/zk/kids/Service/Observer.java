package zalribex.com.zk.kids.Service;

public interface Observer {

    public void update(String state); //下载进度

}
