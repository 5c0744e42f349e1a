/*
 * Holds one piece of a post's body as plain data, a nullable Integer id plus its content string,
 * each read and written directly.
 */
package com.bravolor.sdk.entity;

/**
 * <P>describe:帖子内容 (HTML)</P>
 */
public class BbsContent {

    private Integer id;
    private String content;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
