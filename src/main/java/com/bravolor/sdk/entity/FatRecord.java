/*
 * Stores one measurement record as a row of the xUtils table named by the annotations, with one
 * column per field. Values go in either through the full constructor or through the no-arg
 * constructor followed by setters, and the accessors read and write fields directly with no
 * checks. The boolean isLocalCache marks the row's local-cache state, while the other fields hold
 * the reading, its image, the sn, the owner and family member ids, and details such as depth and
 * ocxo.
 */
package com.bravolor.sdk.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * <P>describe:脂肪厚度记录, 本地缓存 (isLocalCache 为未同步) 并同步到云端</P>
 */
@Table(name = "FatRecord")
public class FatRecord {

    /**
     * The column flagged isId is the row's key; it is a boxed Integer, so a record can exist with
     * no key set.
     */
    @Column(name = "id", isId = true)
    private Integer id;
    /**
     * Column names are given explicitly, so renaming a Java field leaves the stored column as it
     * is, while changing a name string changes which column is read and written.
     */
    @Column(name = "recordDate")
    private String recordDate;
    @Column(name = "recordValue")
    private String recordValue;
    @Column(name = "bodyPosition")
    private String bodyPosition;
    @Column(name = "recordImage")
    private String recordImage;
    @Column(name = "sn")
    private String sn;
    @Column(name = "userId")
    private String userId;
    @Column(name = "depth")
    private Integer depth;
    @Column(name = "familyId")
    private Integer familyId;
    @Column(name = "arrayAvg")
    private String arrayAvg;
    /**
     * Primitive boolean, so a record built by the no-arg constructor starts with false.
     */
    @Column(name = "isLocalCache")
    private boolean isLocalCache;
    @Column(name = "ocxo")
    private Integer ocxo;
    @Column(name = "bitmapHight")
    private Integer bitmapHight;
    @Column(name = "transType")
    private String transType;
    @Column(name = "pkgName")
    private String pkgName;

    public FatRecord() {
    }

    /**
     * Parameters follow the field order; many are adjacent Strings or Integers, so swapping two of
     * them still compiles and silently stores values in the wrong columns.
     */
    public FatRecord(Integer id, String recordDate, String recordValue, String bodyPosition, String recordImage,
                     String sn, String userId, Integer depth, Integer familyId, String arrayAvg, boolean isLocalCache,
                     Integer ocxo, Integer bitmapHight, String transType, String pkgName) {
        this.id = id;
        this.recordDate = recordDate;
        this.recordValue = recordValue;
        this.bodyPosition = bodyPosition;
        this.recordImage = recordImage;
        this.sn = sn;
        this.userId = userId;
        this.depth = depth;
        this.familyId = familyId;
        this.arrayAvg = arrayAvg;
        this.isLocalCache = isLocalCache;
        this.ocxo = ocxo;
        this.bitmapHight = bitmapHight;
        this.transType = transType;
        this.pkgName = pkgName;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getRecordValue() {
        return recordValue;
    }

    public void setRecordValue(String recordValue) {
        this.recordValue = recordValue;
    }

    public String getBodyPosition() {
        return bodyPosition;
    }

    public void setBodyPosition(String bodyPosition) {
        this.bodyPosition = bodyPosition;
    }

    public String getRecordImage() {
        return recordImage;
    }

    public void setRecordImage(String recordImage) {
        this.recordImage = recordImage;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getDepth() {
        return depth;
    }

    public void setDepth(Integer depth) {
        this.depth = depth;
    }

    public Integer getFamilyId() {
        return familyId;
    }

    public void setFamilyId(Integer familyId) {
        this.familyId = familyId;
    }

    public String getArrayAvg() {
        return arrayAvg;
    }

    public void setArrayAvg(String arrayAvg) {
        this.arrayAvg = arrayAvg;
    }

    public boolean isLocalCache() {
        return isLocalCache;
    }

    /**
     * The setter drops the "is" prefix while the getter is isLocalCache(), matching the usual bean
     * naming for a boolean field.
     */
    public void setLocalCache(boolean localCache) {
        isLocalCache = localCache;
    }

    public Integer getOcxo() {
        return ocxo;
    }

    public void setOcxo(Integer ocxo) {
        this.ocxo = ocxo;
    }

    public Integer getBitmapHight() {
        return bitmapHight;
    }

    public void setBitmapHight(Integer bitmapHight) {
        this.bitmapHight = bitmapHight;
    }

    public String getTransType() {
        return transType;
    }

    public void setTransType(String transType) {
        this.transType = transType;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
