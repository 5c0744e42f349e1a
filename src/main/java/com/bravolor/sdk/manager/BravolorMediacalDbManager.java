/*
 * Singleton over the xUtils SQLite database "bravolor_db", which holds Subject, PatientInfo and
 * ModeParameterValue rows, plus a folder tree under external storage. The constructor opens the
 * database and passes this manager to MediacaPattern for its initial data. It then creates the
 * folders, restores the current subject and patient from the ids saved in preferences, and derives
 * the current storage path from them. The setters persist the chosen ids. The path is
 * user_data/patientId/subjectId when a patient is chosen, and user_data/default_data/subjectId
 * otherwise. Database errors are printed and turned into empty lists, null or false, so callers
 * never see DbException.
 */
package com.bravolor.sdk.manager;

import android.database.Cursor;
import android.os.Environment;

import com.bravolor.sdk.common.MediacaPattern;
import com.bravolor.sdk.entity.ModeParameterValue;
import com.bravolor.sdk.entity.PatientInfo;
import com.bravolor.sdk.entity.Subject;
import com.bravolor.sdk.util.SharedPreferencesUtil;
import org.xutils.DbManager;
import com.bravolor.sdk.xutils.common.util.FileUtil;
import org.xutils.common.util.IOUtil;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.DbModel;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地存储地址
 * 1,一层文件目录以患者ID做目录名
 * 2,二层文件目录以部位ID做目录名
 */
public class BravolorMediacalDbManager {

    /**
     * Lock object and volatile instance for the double-checked lazy singleton in getInstance.
     */
    private static Object obj = new Object();

    private static volatile BravolorMediacalDbManager bravolorDbManager;

    private DbManager dbManager = null;

    /**
     * Preference keys holding the ids of the subject and patient last selected.
     */
    private static final String DATA_SUBJECT_KEY = "cache_subject";
    private static final String DATA_PATIENT_KEY = "cache_patient";

    private static final String DEFAULT_DATA_DIR = "default_data";

    private Subject curSubject;

    /**
     * Built once at class load from the external storage directory; the database itself lives in
     * the cache directory chosen in the constructor.
     */
    public static final String BRAVOLOR_MEDIACAL_ROOT_PATH = Environment.getExternalStorageDirectory() + "/BravolorMedical";
    public static final String BRAVOLOR_MEDIACAL_USER_DATA_PATH = BRAVOLOR_MEDIACAL_ROOT_PATH + "/user_data";

    public static final String BRAVOLOR_MEDIACAL_USER_DB_DATA_PATH = BRAVOLOR_MEDIACAL_ROOT_PATH + "/db";


    //当前选中的患者信息
    private PatientInfo curPatientInfo;


    /**
     * Stays null until a current subject is known, and is recomputed by getCurUserStorageUrl.
     */
    private String curUserStorageUrl = null;// 当前存储的位置

    public BravolorMediacalDbManager() {
        //①.配置数据库的配置对象
        DbManager.DaoConfig config = new DbManager.DaoConfig();
        //②.初始化配置信息
        config.setDbName("bravolor_db") // 数据库名称
                .setDbVersion(1) // 从版本1开始管理
                .setDbDir(FileUtil.getCacheDir("db"))
                .setTableCreateListener(new DbManager.TableCreateListener() {
                    @Override
                    public void onTableCreated(DbManager db, TableEntity<?> table) {
                        LogUtil.i("==创建表成功，表名为：" + table.getName());
                    }
                });

        // The steps below depend on this order. The database must exist before MediacaPattern
        // fills it. initUserDirect reads the subjects to make one folder each. initUserData must
        // set the current subject and patient before initUserStorageUrl builds a path from them.
        dbManager = x.getDb(config);//创建数据库
        MediacaPattern.initSubjectDbData(this);
        MediacaPattern.initModeParameterValue(this);
        //创建本地物理文件夹

        initUserDirect();
        // The state is restored after the database exists, because the ids are looked up as rows.
        initUserData();
        initUserStorageUrl();
    }

    public static BravolorMediacalDbManager getInstance() {

        if (bravolorDbManager == null) {
            synchronized (obj) {
                if (bravolorDbManager == null) {
                    bravolorDbManager = new BravolorMediacalDbManager();
                }
            }
        }
        return bravolorDbManager;
    }

    public DbManager getDbManager() {
        return dbManager;
    }


    // 恢复上次选中的部位和患者
    private void initUserData() {
        // The abdomen subject is the default when no subject id has been saved.
        String subId = SharedPreferencesUtil.getString(x.app(), DATA_SUBJECT_KEY, MediacaPattern.SUBJECT_ABDOMEN);//腹部
        String pId = SharedPreferencesUtil.getString(x.app(), DATA_PATIENT_KEY, null);
        if (subId != null) {
            try {
                curSubject = dbManager.findById(Subject.class, subId);
                if(pId!=null){
                    // The patient is looked up only together with the subject, so a DbException on
                    // the subject lookup also leaves the patient unset.
                    curPatientInfo = dbManager.findById(PatientInfo.class, pId);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 所有被检查部位
     *
     * @return
     */
    public List<Subject> findAllSubject() {
        try {

            List<Subject> list = dbManager.findAll(Subject.class);

            // A null result or an exception gives an empty list, so callers can iterate without
            // checking.
            return list == null ? new ArrayList<Subject>() : list;

        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<Subject>();
    }

    /**
     * 更新缓存信息
     *
     * @param value
     * @return
     */
    public boolean updateModeParameter(ModeParameterValue value) {
        try {
            // Only the "value" column is written; false means the update threw.
            dbManager.update(value, "value");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;

    }

    // 获取所有数据
    public List<ModeParameterValue> findAllModeParameter() {
        try {
            List<ModeParameterValue> list = dbManager.findAll(ModeParameterValue.class);
            return list == null ? new ArrayList<ModeParameterValue>() : list;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return new ArrayList<ModeParameterValue>();

    }

    /**
     * @param subjectId
     * @param modeId    类型id，B,M,Color ....
     * @param type      HAR, FUN, HARM, FUNM
     * @return
     */
    public List<ModeParameterValue> findModeParameterBySubAndMode(String subjectId, String modeId, String type) {
        List<ModeParameterValue> list = new ArrayList<ModeParameterValue>();

        SqlInfo sqlInfo = new SqlInfo();
        // A null type drops the mode_type filter; either way, rows come back in sortValue order.
        if (type == null) {
            sqlInfo.setSql("select *from ModeParameterValue where subjectId=? and modeId=? order by sortValue");
            sqlInfo.addBindArg(new KeyValue("subjectId", subjectId));
            sqlInfo.addBindArg(new KeyValue("modeId", modeId));
        } else {
            sqlInfo.setSql("select *from ModeParameterValue where subjectId=? and modeId=?"
                    + " and mode_type=? order by sortValue");
            sqlInfo.addBindArg(new KeyValue("subjectId", subjectId));
            sqlInfo.addBindArg(new KeyValue("modeId", modeId));
            sqlInfo.addBindArg(new KeyValue("mode_type", type));
        }


        try {
            // The cursor is read by hand and always closed in finally. A read error is wrapped and
            // only printed, so rows read before it stay in the returned list.
            Cursor cursor = dbManager.execQuery(sqlInfo);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        Integer id = cursor.getInt(cursor.getColumnIndex("id"));
                        String type_ = cursor.getString(cursor.getColumnIndex("type"));
                        String showValue = cursor.getString(cursor.getColumnIndex("value"));
                        String subjectId_ = cursor.getString(cursor.getColumnIndex("subjectId"));
                        String modeId_ = cursor.getString(cursor.getColumnIndex("modeId"));
                        // sortValue is read from the sortValue column.
                        Integer sortValue = cursor.getInt(cursor.getColumnIndex("sortValue"));
                        Integer showRes = cursor.getInt(cursor.getColumnIndex("res"));
                        String showResName = cursor.getString(cursor.getColumnIndex("resName"));
                        String modeType = cursor.getString(cursor.getColumnIndex("mode_type"));
                        list.add(new ModeParameterValue(id, type_, showValue, subjectId_, modeId_, sortValue, showRes, showResName, modeType));
                    }
                } catch (Throwable throwable) {
                    throw new DbException(throwable);
                } finally {
                    IOUtil.closeQuietly(cursor);
                }
            }


        } catch (DbException e) {
            e.printStackTrace();
        }

        return list;
    }

    public List<ModeParameterValue> findModeParameterBySubAndMode(String subjectId, String modeId) {

        // 根据谐波开关选择参数类型 HAR / FUN
        String temp2D = null;
        // The harmonic switch picks the type. For example, mode "B" with a "Har" level of 1 gives
        // "HAR"; any other level gives "FUN".
        if ("B".equalsIgnoreCase(modeId)) {
            temp2D = BravolorMedicalAlgoManager.getInstance().getModeParamLeve("GEN", "Har") == 1 ? "HAR" : "FUN";
        }
        String temp2DM = null;
        if ("M".equalsIgnoreCase(modeId)) {
            temp2DM = BravolorMedicalAlgoManager.getInstance().getModeParamLeve("GEN", "Har") == 1 ? "HARM" : "FUNM";
        } else {
            // Each step either sets the type for its own mode or passes on the one before. For
            // instance, "M" gives HARM or FUNM, "3D-Pre" gives HAR or FUN, and a mode such as
            // "Color" ends with null, which means no type filter.
            temp2DM = temp2D;
        }

        String temap3DData = null;
        if ("3D-Pre".equalsIgnoreCase(modeId)) {
            temap3DData = BravolorMedicalAlgoManager.getInstance().getModeParamLeve("GEN", "Har") == 1 ? "HAR" : "FUN";
        } else {
            temap3DData = temp2DM;
        }

        return findModeParameterBySubAndMode(subjectId, modeId, temap3DData);
    }


    /**
     * 根据id值获取部位的具体表示
     *
     * @param id
     * @return
     */
    public Subject findSubjectById(String id) {
        try {
            return dbManager.findById(Subject.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public PatientInfo findPatientById(String id) {
        try {
            return dbManager.findById(PatientInfo.class, id);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存或者更新
     *
     * @param patientInfo
     * @return
     */
    public boolean saveOrUpdatePatient(PatientInfo patientInfo) {
        try {
            // An existing patient id leads to an update of the listed columns. A new patient takes
            // the current subject's id, so a current subject must be set before a new patient is
            // saved; it then gets its folders.
            PatientInfo result = dbManager.findById(PatientInfo.class, patientInfo.getPatientId());
            if (result != null) {
                updatePatientInfo(patientInfo);
            } else {
                patientInfo.setSubjectId(curSubject.getId());
                dbManager.save(patientInfo);
                initSubjectDirect(patientInfo);// 创建物理文件
            }
            // New or updated, the patient becomes current and its id is saved to preferences.
            setCurPatientInfo(patientInfo.getPatientId());
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取病历列表信息
     *
     * @return
     */
    public List<PatientInfo> findAllPatientInfo() {
        List<PatientInfo> list = new ArrayList<PatientInfo>();
        try {
            SqlInfo sqlInfo = new SqlInfo();
            // Newest check date first; the rows are mapped field by field into new PatientInfo
            // objects.
            sqlInfo.setSql("select *from PatientInfo order by checkdate desc");
            List<DbModel> dbModels = dbManager.findDbModelAll(sqlInfo);

            for (DbModel model : dbModels) {
                PatientInfo info = new PatientInfo();
                info.setPatientId(model.getString("patientId"));
                info.setSex(model.getInt("sex"));
                info.setSubjectId(model.getString("subjectId"));

                // Optional columns are set only when not empty, leaving the entity's defaults
                // otherwise; checkdate, name and remark are always read.
                if (!model.isEmpty("lastMenstrualPeriod")) {
                    info.setLastMenstrualPeriod(model.getDate("lastMenstrualPeriod"));
                }
                if (!model.isEmpty("birthdate")) {
                    info.setBirthdate(model.getDate("birthdate"));
                }

                info.setCheckdate(model.getDate("checkdate"));

                if (!model.isEmpty("weight")) {
                    info.setWeight(model.getInt("weight"));
                }

                if (!model.isEmpty("high")) {
                    info.setHigh(model.getInt("high"));
                }

                info.setName(model.getString("name"));
                info.setRemark(model.getString("remark"));
                list.add(info);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 更新病历的基本信息
     *
     * @param patientInfo
     * @return
     */
    public boolean updatePatientInfo(PatientInfo patientInfo) {
        try {
            // patientId is not in the column list; only these fields are written.
            dbManager.update(patientInfo, "name", "sex", "subjectId", "checkdate",
                    "birthdate", "lastMenstrualPeriod", "high", "weight", "remark");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }


    // 创建根目录及默认数据下各部位的目录
    private void initUserDirect() {
        // The calls short-circuit: the per-subject default folders are made only when the root,
        // user_data and default_data folders all exist or could be created.
        if (com.bravolor.sdk.util.FileUtil.createOrExistsDir(BRAVOLOR_MEDIACAL_ROOT_PATH) &&
                com.bravolor.sdk.util.FileUtil.createOrExistsDir(BRAVOLOR_MEDIACAL_USER_DATA_PATH) &&
                com.bravolor.sdk.util.FileUtil.createOrExistsDir(BRAVOLOR_MEDIACAL_USER_DATA_PATH + "/" + DEFAULT_DATA_DIR)) {

            List<Subject> list = findAllSubject();
            for (Subject subject : list) {
                com.bravolor.sdk.util.FileUtil.createOrExistsDir(BRAVOLOR_MEDIACAL_USER_DATA_PATH + "/" + DEFAULT_DATA_DIR + "/" + subject.getId());

            }
        }
    }

    // 为患者创建各部位的目录
    private void initSubjectDirect(PatientInfo patientInfo) {
        List<Subject> list = findAllSubject();
        // Subject folders are created only when the patient's own folder exists or could be made.
        if (com.bravolor.sdk.util.FileUtil.createOrExistsDir(BRAVOLOR_MEDIACAL_USER_DATA_PATH + "/" + patientInfo.getPatientId())) {
            for (Subject subject : list) {
                com.bravolor.sdk.util.FileUtil.createOrExistsDir(BRAVOLOR_MEDIACAL_USER_DATA_PATH + "/" + patientInfo.getPatientId() + "/" + subject.getId());

            }
        }
    }



    /*
	 * user_data/patientId/subjectId
	 */
    public String getCurUserStorageUrl() {
        // Recomputed on each call, so it follows the latest subject and patient. With no current
        // subject, the previous value (null at first) is returned.
        initUserStorageUrl();
        return curUserStorageUrl;
    }

    private void initUserStorageUrl() {
        if (curSubject != null) {
            if (curPatientInfo != null) {
                curUserStorageUrl = BRAVOLOR_MEDIACAL_USER_DATA_PATH + "/" + curPatientInfo.getPatientId()
                        + "/" + curSubject.getId();
            } else {
                curUserStorageUrl = BRAVOLOR_MEDIACAL_USER_DATA_PATH + "/" + DEFAULT_DATA_DIR + "/" + curSubject.getId();
            }
        }
    }


    public Subject setCurSubject(String subjectId) {
        Subject subject = null;
        try {
            subject = dbManager.findById(Subject.class, subjectId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // An unknown id leaves the current subject and the saved id unchanged, and returns null.
        if (subject != null) {
            SharedPreferencesUtil.savaString(x.app(), DATA_SUBJECT_KEY, subjectId);
            curSubject = subject;
        }
        return subject;
    }

    public PatientInfo setCurPatientInfo(String patientId) {
        PatientInfo patientInfo = null;
        try {
            patientInfo = dbManager.findById(PatientInfo.class, patientId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // Same rule as setCurSubject: only a patient that is found becomes current and is
        // persisted.
        if (patientInfo != null) {
            SharedPreferencesUtil.savaString(x.app(), DATA_PATIENT_KEY, patientId);
            curPatientInfo = patientInfo;
        }
        return patientInfo;
    }

    //清理选中的患者信息
    public void cleanPatientInfo() {
        // The stored path switches to default_data only when getCurUserStorageUrl is next called.
        curPatientInfo = null;
        // Overwrites the saved patient id with null, so the next construction finds no patient id
        // to look up.
        SharedPreferencesUtil.savaString(x.app(), DATA_PATIENT_KEY, null);

    }

    public Subject getCurSubject() {
        return curSubject;
    }

    public PatientInfo getCurPatientInfo() {
        return curPatientInfo;
    }


}
