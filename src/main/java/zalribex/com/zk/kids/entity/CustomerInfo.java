/*
 * Data holder for one customer session, with setters for every field but getters only for u_id and
 * the start, end and create times. The times are boxed Long and stay null until set.
 */
package zalribex.com.zk.kids.entity;

/**
 * One customer session of an operator: who (u_id), by whom (operation_id) and when (times in ms).
 */
public class CustomerInfo {
    private String id;
    private String u_id;
    private String operation_id;
    /**
     * Unboxing a null start_time, end_time or create_time into a long throws NullPointerException.
     */
    private Long start_time;
    private Long end_time;
    /**
     * total_time is only ever set from outside; nothing here computes it from start_time and
     * end_time.
     */
    private Long total_time;
    private Long create_time;

    public void setId(String id) {
        this.id = id;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public void setOperation_id(String operation_id) {
        this.operation_id = operation_id;
    }

    public Long getStart_time() {
        return start_time;
    }

    public void setStart_time(Long start_time) {
        this.start_time = start_time;
    }

    public Long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(Long end_time) {
        this.end_time = end_time;
    }

    public void setTotal_time(Long total_time) {
        this.total_time = total_time;
    }

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }
}
