/*
 * Holds one family member of a user as plain data: a nullable Integer id, the owning user id,
 * name, relation and birthday, each read and written directly with no checks.
 */
package com.bravolor.sdk.entity;

/**
 * <P>describe:家庭成员</P>
 */
public class FamilyMember {

    private Integer id;
    private String userId;
    private String name;
    private String relation;
    /**
     * Stored as a plain string; no date format or range is enforced here.
     */
    private String birthday;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
