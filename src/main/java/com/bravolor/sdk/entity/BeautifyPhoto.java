/*
 * Holds one photo-editing record as plain data: its id, the owner's user id, a numeric status and
 * two image addresses, one before editing and one after. Each accessor reads or writes its field
 * directly.
 */
package com.bravolor.sdk.entity;

/**
 * <P>describe:美化照片, status 3 为已美化</P>
 */
public class BeautifyPhoto {

    private Integer id;
    private String userId;
    /**
     * A primitive int, so a record whose status was never set reads 0.
     */
    private int status;
    private String httpUnBeautifyImg;
    private String httpBeautifyImg;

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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getHttpUnBeautifyImg() {
        return httpUnBeautifyImg;
    }

    public void setHttpUnBeautifyImg(String httpUnBeautifyImg) {
        this.httpUnBeautifyImg = httpUnBeautifyImg;
    }

    public String getHttpBeautifyImg() {
        return httpBeautifyImg;
    }

    public void setHttpBeautifyImg(String httpBeautifyImg) {
        this.httpBeautifyImg = httpBeautifyImg;
    }
}
