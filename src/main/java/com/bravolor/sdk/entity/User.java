/*
 * Holds one user's profile as plain data: userId, email, phone, nickName, birthday, bornTime,
 * weight, height, headImageUrl and country. Every field is a String read and written directly, so
 * an unset field reads null and no format is checked.
 */
package com.bravolor.sdk.entity;

/**
 * <P>describe:用户信息</P>
 */
public class User {

    private String userId;
    private String email;
    private String phone;
    private String nickName;
    /**
     * birthday and bornTime are separate string fields; nothing here relates or validates them.
     */
    private String birthday;
    private String bornTime;
    /**
     * Weight and height are strings, so callers must parse them before doing arithmetic, and a
     * non-numeric value is stored without complaint.
     */
    private String weight;
    private String height;
    /**
     * Holds whatever address text is set; nothing is fetched or checked here.
     */
    private String headImageUrl;
    private String country;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBornTime() {
        return bornTime;
    }

    public void setBornTime(String bornTime) {
        this.bornTime = bornTime;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
