/*
 * Carries one post as plain data: a numeric id, title, tag, creation time, view count, and the
 * lists of comments and content pieces that belong to it. The accessors pass fields through
 * without copying, so the Date and both lists a caller receives are the very objects stored here,
 * and changing them changes this post.
 */
package com.bravolor.sdk.entity;

import java.util.Date;
import java.util.List;

/**
 * <P>describe:帖子 (教程), tag 为 video / classroom / advance</P>
 */
public class Bbs {

    private int id;
    private String title;
    private String tag;
    private Date createTime;
    private int pageview;
    /**
     * Null until set; there is no empty-list default.
     */
    private List<BbsComment> comments;
    private List<BbsContent> contents;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public int getPageview() {
        return pageview;
    }

    public void setPageview(int pageview) {
        this.pageview = pageview;
    }

    public List<BbsComment> getComments() {
        return comments;
    }

    public void setComments(List<BbsComment> comments) {
        this.comments = comments;
    }

    public List<BbsContent> getContents() {
        return contents;
    }

    public void setContents(List<BbsContent> contents) {
        this.contents = contents;
    }
}
