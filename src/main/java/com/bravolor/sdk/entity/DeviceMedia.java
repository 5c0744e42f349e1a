/*
 * A plain serializable bean for one media record: image, thumbnail, beautified and video URLs,
 * integer flags, an owner id, a log id and a creation time. It holds no logic. Each getter returns
 * its field exactly as it was set, and unset fields stay null.
 */
package com.bravolor.sdk.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * There is no serialVersionUID, so Java derives one from the class shape. Adding, removing or
 * retyping a field therefore makes previously serialized instances fail to deserialize.
 */
public class DeviceMedia implements Serializable {

    /**
     * The id is a boxed Long, so a record whose id was never set holds null rather than 0, and
     * unboxing it without a check throws NullPointerException.
     */
    private Long id;
    private String userId;
    private String imgUrl;
    private String breviaryUrl;
    private String beautifyUrl;
    private String videoUrl;
    /**
     * The is* flags are Integer rather than boolean. Each can be null, and nothing here gives
     * meaning to their values, so callers decide what 0 or 1 stand for.
     */
    private Integer isImg;
    private Integer isOriginal;
    private Integer isHash;
    private String logId;
    private String remark;
    /**
     * Date is mutable and the getter returns this same object, so changing the returned Date also
     * changes this record.
     */
    private Date createTime;
    /**
     * videoImgUrl and httpVideoImgUrl are separate fields; no setter copies one into the other.
     */
    private String videoImgUrl;
    private Integer isDelete;
    private String httpImgUrl;// 原始图片地址
    private String httpVideoUrl;//原始视频地址
    private String httpVideoImgUrl;// 原始视频图片地址

    public String getBreviaryUrl() {
        return breviaryUrl;
    }

    public void setBreviaryUrl(String breviaryUrl) {
        this.breviaryUrl = breviaryUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBeautifyUrl() {
        return beautifyUrl;
    }

    public void setBeautifyUrl(String beautifyUrl) {
        this.beautifyUrl = beautifyUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Integer getIsImg() {
        return isImg;
    }

    public void setIsImg(Integer isImg) {
        this.isImg = isImg;
    }

    public Integer getIsOriginal() {
        return isOriginal;
    }

    public void setIsOriginal(Integer isOriginal) {
        this.isOriginal = isOriginal;
    }

    public Integer getIsHash() {
        return isHash;
    }

    public void setIsHash(Integer isHash) {
        this.isHash = isHash;
    }

    public String getLogId() {
        return logId;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getVideoImgUrl() {
        return videoImgUrl;
    }

    public void setVideoImgUrl(String videoImgUrl) {
        this.videoImgUrl = videoImgUrl;
    }

    public Integer getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Integer isDelete) {
        this.isDelete = isDelete;
    }

    public String getHttpImgUrl() {
        return httpImgUrl;
    }

    public void setHttpImgUrl(String httpImgUrl) {
        this.httpImgUrl = httpImgUrl;
    }

    public String getHttpVideoUrl() {
        return httpVideoUrl;
    }

    public void setHttpVideoUrl(String httpVideoUrl) {
        this.httpVideoUrl = httpVideoUrl;
    }

    public String getHttpVideoImgUrl() {
        return httpVideoImgUrl;
    }

    public void setHttpVideoImgUrl(String httpVideoImgUrl) {
        this.httpVideoImgUrl = httpVideoImgUrl;
    }

}
