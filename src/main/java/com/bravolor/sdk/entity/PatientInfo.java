/*
 * A table entity for one case record, keyed by patientId, holding the name, sex, subject, three
 * dates, height and weight columns, and a remark. Besides plain accessors, it builds two file
 * paths under a static user-data root: a media directory per patient and subject, and a PDF report
 * file inside that directory. Both paths need patientId and subjectId set first, because a null
 * field is concatenated as the text null.
 */
package com.bravolor.sdk.entity;

import com.bravolor.sdk.manager.BravolorMediacalDbManager;
import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.Date;

/**
 * 可以理解为病例实体
 */
@Table(name = "PatientInfo")
public class PatientInfo {

    /**
     * isId is set without autoGen, so the caller must supply a unique patientId before saving.
     */
    @Column(name = "patientId", isId = true)
    private String patientId;
    @Column(name = "name")
    private String name;
    @Column(name = "sex")
    private Integer sex;
    @Column(name = "subjectId")
    private String subjectId;
    @Column(name = "checkdate")
    private Date checkdate;
    @Column(name = "birthdate")
    private Date birthdate;
    @Column(name = "lastMenstrualPeriod")
    private Date lastMenstrualPeriod;
    /**
     * high and weight are boxed Integer, so an unfilled record holds null, and unboxing either to
     * int would throw.
     */
    @Column(name = "high")
    private Integer high;
    @Column(name = "weight")
    private Integer weight;
    @Column(name = "remark")
    private String remark;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public Date getCheckdate() {
        return checkdate;
    }

    public void setCheckdate(Date checkdate) {
        this.checkdate = checkdate;
    }

    public Date getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(Date birthdate) {
        this.birthdate = birthdate;
    }

    public Date getLastMenstrualPeriod() {
        return lastMenstrualPeriod;
    }

    public void setLastMenstrualPeriod(Date lastMenstrualPeriod) {
        this.lastMenstrualPeriod = lastMenstrualPeriod;
    }

    public Integer getHigh() {
        return high;
    }

    public void setHigh(Integer high) {
        this.high = high;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * With patientId P1 and subjectId S2, this returns root/P1/S2/P1_report.pdf: the
     * getMediaDirPath directory plus a file name built from the patient id.
     */
    public String getReportPath() {
        return BravolorMediacalDbManager.BRAVOLOR_MEDIACAL_USER_DATA_PATH + "/" + patientId + "/"
                + subjectId + "/" + patientId + "_report.pdf";
    }

    /**
     * The path has no trailing separator, so add '/' before appending a file name.
     */
    public String getMediaDirPath() {
        return BravolorMediacalDbManager.BRAVOLOR_MEDIACAL_USER_DATA_PATH + "/" + patientId + "/" + subjectId;
    }

    @Override
    public String toString() {
        // sex and the string fields are printed in quotes but subjectId is not, and the Dates
        // print through Date.toString in the default time zone.
        return "PatientInfo{" +
                "patientId='" + patientId + '\'' +
                ", name='" + name + '\'' +
                ", sex='" + sex + '\'' +
                ", subjectId=" + subjectId +
                ", checkdate=" + checkdate +
                ", birthdate=" + birthdate +
                ", lastMenstrualPeriod=" + lastMenstrualPeriod +
                ", high=" + high +
                ", weight=" + weight +
                ", remark='" + remark + '\'' +
                '}';
    }
}
