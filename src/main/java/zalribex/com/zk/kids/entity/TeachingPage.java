/*
 * Holds one page of forum posts along with its current and total page numbers, filled through
 * setters.
 */
package zalribex.com.zk.kids.entity;

import com.bravolor.sdk.entity.Bbs;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of forum posts as the cloud returns it.
 */
public class TeachingPage {

    private int currentPage;
    private int totalPage;
    /**
     * The list starts as an empty ArrayList, so getList returns non-null unless setList(null) is
     * called.
     */
    private List<Bbs> list = new ArrayList<>();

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

    public List<Bbs> getList() {
        return list;
    }

    /**
     * Replaces the list instead of appending to it; merging pages is up to the caller.
     */
    public void setList(List<Bbs> list) {
        this.list = list;
    }
}
