package zalribex.com.zk.kids.entity;

import java.io.Serializable;

/**
 * A customer read from a scanned code: nickname, id and the due dates as shown ("label：value").
 */
public class ScanResult implements Serializable {
    private String name;
    private String id;
    private String due;
    private String due_now;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDue() {
        return due;
    }

    public void setDue(String due) {
        this.due = due;
    }

    public String getDue_now() {
        return due_now;
    }

    public void setDue_now(String due_now) {
        this.due_now = due_now;
    }
}
