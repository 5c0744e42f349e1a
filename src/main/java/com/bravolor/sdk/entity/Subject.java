/*
 * A table entity for a subject, keyed by a caller-supplied string id, with a resource name and a
 * remark. getSubjectRes resolves resName to a string resource id on every call and stores the
 * result, so the column value follows resName.
 */
package com.bravolor.sdk.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.x;

/**
 * <P>describe：科目实体</P>
 */
@Table(name = "Subject")
public class Subject {
    @Column(name = "id", isId = true)
    private String id;
    @Column(name = "subjectRes")
    private Integer subjectRes;

    @Column(name = "resName")
    private String resName;
    @Column(name = "remark")
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getSubjectRes() {
        // This returns 0 when resName matches no string resource, and it overwrites any value set
        // through setSubjectRes.
        subjectRes = x.app().getResources().getIdentifier(resName, "string", x.app().getPackageName());
        return subjectRes;
    }

    public void setSubjectRes(Integer subjectRes) {
        this.subjectRes = subjectRes;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    @Override
    public String toString() {
        // The subjectName label prints subjectRes as last stored, without resolving it again.
        return "Subject{" +
                "id=" + id +
                ", subjectName='" + subjectRes + '\'' +
                ", remark='" + remark + '\'' +
                '}';
    }
}
