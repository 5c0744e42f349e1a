/*
 * Holds one reaction to a post as plain data: its own id, the id of the post it belongs to, a
 * numeric type, the author's user id, text and creation time, each read and written directly.
 */
package com.bravolor.sdk.entity;

import java.util.Date;

/**
 * <P>describe:帖子评论, type 2 为点赞</P>
 */
public class BbsComment {

    /**
     * Boxed, so the id and post id can be null, while the primitive type reads 0 until set.
     */
    private Integer id;
    private Integer bbsId;
    private int type;
    private String userId;
    private String content;
    private Date createTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getBbsId() {
        return bbsId;
    }

    public void setBbsId(Integer bbsId) {
        this.bbsId = bbsId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
