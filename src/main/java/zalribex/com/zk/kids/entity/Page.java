package zalribex.com.zk.kids.entity;

import com.bravolor.sdk.entity.BravolorLog;

import java.util.List;

/**
 * One page of diary logs as the cloud returns it; also cached whole in preferences
 * ("user_data_cache").
 */
public class Page {

    private int currentPage;
    private int totalPage;
    private List<BravolorLog> list;

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<BravolorLog> getList() {
        return list;
    }

    public void setList(List<BravolorLog> list) {
        this.list = list;
    }
}
