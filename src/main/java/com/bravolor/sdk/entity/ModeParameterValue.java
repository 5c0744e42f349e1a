/*
 * A row entity for the xUtils database table ModeParameterValue. Each row ties a type and value to
 * a subject id and a mode id, along with a sort value, a resource name and a mode type. Fields map
 * one-to-one to the named columns through the annotations. getRes does not return the stored res:
 * on every call it recomputes the value from resName using the app's string resources.
 */
package com.bravolor.sdk.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;
import org.xutils.x;

/**
 * <P>describe：模式参数</P>
 */
@Table(name = "ModeParameterValue")
public class ModeParameterValue {

    /**
     * autoGen marks this key as generated by the database rather than supplied by the caller.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private Integer id;

    @Column(name = "type")
    private String type;
    @Column(name = "value")
    private String value;

    @Column(name = "subjectId")
    private String subjectId;

    @Column(name = "modeId")
    private String modeId;

    /**
     * sortValue is a boxed Integer, so rows without a sort value hold null, and ordering by it
     * needs a null check.
     */
    @Column(name = "sortValue")
    private Integer sortValue;

    @Column(name = "res")
    private Integer res;

    @Column(name = "resName")
    private String resName;

    @Column(name = "mode_type")
    private String modeType;

    /**
     * Fills every column in parameter order. The res passed here is kept only until getRes is
     * first called, which replaces it with a value looked up from resName.
     */
    public ModeParameterValue(Integer id, String type, String value, String subjectId, String modeId, Integer sortValue, Integer res, String resName, String modeType) {
        this.id = id;
        this.type = type;
        this.value = value;
        this.subjectId = subjectId;
        this.modeId = modeId;
        this.sortValue = sortValue;
        this.res = res;
        this.resName = resName;
        this.modeType = modeType;
    }

    public ModeParameterValue() {
    }

    public String getModeType() {
        return modeType;
    }

    public void setModeType(String modeType) {
        this.modeType = modeType;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public Integer getSortValue() {
        return sortValue;
    }

    public void setSortValue(Integer sortValue) {
        this.sortValue = sortValue;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getModeId() {
        return modeId;
    }

    public void setModeId(String modeId) {
        this.modeId = modeId;
    }

    public Integer getRes() {
        // getIdentifier returns 0 when no string resource has this name, so a misspelled or
        // unknown resName yields 0. The result is written back into res, overwriting any value
        // given by setRes or the constructor. x.app() must already be set up through xUtils
        // initialization.
        res = x.app().getResources().getIdentifier(resName, "string", x.app().getPackageName());
        return res;
    }

    public void setRes(Integer res) {
        this.res = res;
    }
}
