/*
 * Keeps fat-thickness records in a local SQLite database through an xUtils DbManager, and forwards
 * record and family-member operations to remote actions through RequestUtil. getInstance builds
 * one shared instance, whose constructor opens the database and adds columns when upgrading from
 * older schema versions. Local queries are SQL strings built with quoted text passed through
 * escapeSql; most are read into FatRecord objects by queryLocalDbListBySql. Records saved offline
 * carry isLocalCache. Syncing uploads each record's image file, posts the record through
 * addFatRecord, and on a zero error code clears the flag through updateLocalFatRecordState. The
 * remote methods only serialize their arguments with Gson and pass the caller's callback on.
 */
package com.bravolor.sdk.manager;

import android.database.Cursor;

import com.google.gson.Gson;
import com.bravolor.sdk.common.RequestResultInterface;
import com.bravolor.sdk.entity.FamilyMember;
import com.bravolor.sdk.entity.FatRecord;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.util.FileIOUtils;
import com.bravolor.sdk.util.RequestUtil;
import com.bravolor.sdk.util.ThreadUtils;
import org.xutils.DbManager;
import com.bravolor.sdk.xutils.common.util.FileUtil;
import org.xutils.common.util.IOUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.table.TableEntity;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FatCloudManager {

    /**
     * One Gson instance serializes the request body of every remote method below.
     */
    private Gson gson = new Gson();
    /**
     * Lock for the double-checked creation in getInstance. It is static, so every caller
     * synchronizes on the same monitor.
     */
    private static Object obj = new Object();
    /**
     * Set once in the constructor. Every local save, delete, update and query goes through it.
     */
    private DbManager dbManager = null;

    public FatCloudManager() {
        // The database file is "bravolor_fat_cloud_db" in the cache "db" directory, at schema
        // version 3.
        DbManager.DaoConfig config = new DbManager.DaoConfig();
        config.setDbName("bravolor_fat_cloud_db");//设置数据库名称
        config.setDbVersion(3);
        config.setDbDir(FileUtil.getCacheDir("db"));
        // Table creation is only logged. Nothing else is set up here.
        config.setTableCreateListener(new DbManager.TableCreateListener() {
            @Override
            public void onTableCreated(DbManager db, TableEntity<?> table) {
                LogUtil.i("==" + "创建表成功，表名为：" + table.getName());
            }
        });
        config.setDbUpgradeListener(new DbManager.DbUpgradeListener() {
            @Override
            public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                LogUtil.i("==升级数据库：" + "oldVersion=" + oldVersion + "===newVersion=" + newVersion);
                // Each case starts from the old schema version and falls through, adding the
                // FatRecord columns of every later version. Existing rows keep null in the new columns.
                if (oldVersion == newVersion) return;
                switch (oldVersion) {
                    case 1:
                        // A DbException from addColumn is printed and not rethrown, so control
                        // still falls into case 2.
                        try {
                            db.addColumn(FatRecord.class, "arrayAvg");
                            LogUtil.i("==新增字段n=");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                    case 2:
                        // The four columns share one try block. If one addColumn throws, the
                        // columns after it in this block are not added.
                        try {
                            db.addColumn(FatRecord.class, "ocxo");
                            db.addColumn(FatRecord.class, "bitmapHight");
                            db.addColumn(FatRecord.class, "transType");
                            db.addColumn(FatRecord.class, "pkgName");
                            LogUtil.i("==新增字段n=");
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        // An oldVersion other than 1 or 2 matches no case, so no columns are
                        // added.
                        break;
                }
            }
        });
        // The handle comes from xUtils for this config and is kept for the life of the instance.
        dbManager = x.getDb(config);
    }

    /**
     * volatile makes a thread that sees a non-null value in the unlocked check also see the fully
     * built instance.
     */
    private static volatile FatCloudManager fatCloudManager;

    /**
     * Double-checked locking. The first check skips the lock once the instance exists. The second
     * check, inside the lock, stops two threads that both saw null from each building an instance.
     */
    public static FatCloudManager getInstance() {
        if (fatCloudManager == null) {
            synchronized (obj) {
                if (fatCloudManager == null) {
                    fatCloudManager = new FatCloudManager();
                }
            }
        }
        return fatCloudManager;
    }

    /**
     * 转义 sql 字符串字面量中的单引号
     */
    private static String escapeSql(String value) {
        // Doubling single quotes keeps a value inside an SQL string literal, so it''s is read back
        // as it's. Null stays null, which string concatenation then writes as the word null.
        // Integer values such as familyId are appended without quotes and do not pass through
        // here.
        return value == null ? null : value.replace("'", "''");
    }
//===============================================离线数据操作=========start===========================================

    /**
     * 添加本地离线记录
     */
    public void addLocalFatRecord(FatRecord fatRecord) {
        try {
            // Inserts the record. A failure is only printed, so the caller gets no signal.
            dbManager.save(fatRecord);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除本地离线记录
     */
    public boolean delLocalFatRecord(int id) {
        // The template carries only the id, which is enough for delete to match the row by its
        // primary key.
        FatRecord fatRecord = new FatRecord();
        fatRecord.setId(id);
        try {
            // The lookup runs before the delete so the stored image path can still be read. Its
            // result also decides the return value: true only if a row with this id existed.
            FatRecord record = dbManager.findById(FatRecord.class, id);
            dbManager.delete(fatRecord);
            if (record != null) {
                // The image file is removed only when the row existed and the delete did not
                // throw.
                com.bravolor.sdk.util.FileUtil.deleteFile(record.getRecordImage());
            }
            return record != null;
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 删除本地离线记录
     */
    public boolean delLocalFatRecord(FatRecord fatRecord) {
        try {
            // Matching uses findAll's filter on the given record's fields. A null familyId
            // therefore matches only records without a family. Only the newest match, the first in
            // recordDate-descending order, is deleted.
            List<FatRecord> list = findAll(fatRecord);
            if (list.size() > 0) {
                dbManager.delete(list.get(0));
                // The image file is deleted after its row, using the path held by the fetched
                // record.
                com.bravolor.sdk.util.FileUtil.deleteFile(list.get(0).getRecordImage());
                return list.get(0) != null;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 本地数据查询所有记录
     */
    public List<FatRecord> findAll(FatRecord fatRecord) {
        SqlInfo sql = new SqlInfo();
        // A null filter returns every record, newest first, with no user or family restriction.
        if (fatRecord == null) {
            sql.setSql("select *from FatRecord order by recordDate desc");
        } else {
            StringBuffer contition = new StringBuffer();
            // "where 1=1" lets each optional condition below begin with " and" whatever is
            // present.
            contition.append("select *from FatRecord where 1=1 ");
            if (fatRecord.getRecordDate() != null) {
                // Comparing the strftime date parts matches any time on the same day. A stored
                // 2016-05-08 10:20:00 matches a filter of 2016-05-08 07:00.
                String sqlTime = "strftime(\"%Y-%m-%d\",recordDate)";
                String nowTime = "strftime(\"%Y-%m-%d\",'" + escapeSql(fatRecord.getRecordDate()) + "')";
                contition.append(" and " + sqlTime + " = " + nowTime);
            }
            if (fatRecord.getRecordValue() != null) {
                contition.append(" and recordValue='" + escapeSql(fatRecord.getRecordValue()) + "'");
            }
            if (fatRecord.getBodyPosition() != null) {
                contition.append(" and bodyPosition='" + escapeSql(fatRecord.getBodyPosition()) + "'");
            }
            if (fatRecord.getUserId() != null) {
                contition.append(" and userId='" + escapeSql(fatRecord.getUserId()) + "'");
            }
            // familyId always filters. A null value matches only rows without a family, never all
            // families.
            if (fatRecord.getFamilyId() != null) {
                contition.append(" and familyId=" + fatRecord.getFamilyId());
            } else {
                contition.append(" and familyId is null");
            }
            contition.append(" order by recordDate desc");
            // The ordering is appended to the condition string, which is the statement that runs.
            sql.setSql(contition.toString());
        }
        return queryLocalDbListBySql(sql);
    }

    /**
     * 本地sql查询
     */
    private List<FatRecord> queryLocalDbListBySql(SqlInfo sql) {
        List<FatRecord> fatRecords = new ArrayList<>();
        try {
            // A null cursor leaves the result list empty.
            Cursor cursor = dbManager.execQuery(sql);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // Columns are looked up by name, so their order in the select does not
                        // matter. A missing column makes getColumnIndex return -1 and the read
                        // throw, which ends the loop with the rows read so far.
                        int id = cursor.getInt(cursor.getColumnIndex("id"));
                        String recordDate = cursor.getString(cursor.getColumnIndex("recordDate"));
                        String recordValue = cursor.getString(cursor.getColumnIndex("recordValue"));
                        String bodyPosition = cursor.getString(cursor.getColumnIndex("bodyPosition"));
                        String recordImage = cursor.getString(cursor.getColumnIndex("recordImage"));
                        String sn = cursor.getString(cursor.getColumnIndex("sn"));
                        String userId = cursor.getString(cursor.getColumnIndex("userId"));
                        int depth = cursor.getInt(cursor.getColumnIndex("depth"));
                        // Read as a string so a null column stays a null familyId instead of
                        // becoming a number. It is parsed only when present.
                        String familyIdStr = cursor.getString(cursor.getColumnIndex("familyId"));
                        int isLocalCache = cursor.getInt(cursor.getColumnIndex("isLocalCache"));
                        String arrayAvg = cursor.getString(cursor.getColumnIndex("arrayAvg"));
                        int ocxo = cursor.getInt(cursor.getColumnIndex("ocxo"));
                        int bitmapHight = cursor.getInt(cursor.getColumnIndex("bitmapHight"));
                        String transType = cursor.getString(cursor.getColumnIndex("transType"));
                        String pkgName = cursor.getString(cursor.getColumnIndex("pkgName"));
                        Integer familyId = null;
                        if (familyIdStr != null) {
                            familyId = Integer.parseInt(familyIdStr);
                        }
                        // Any nonzero isLocalCache maps to true.
                        fatRecords.add(new FatRecord(id, recordDate, recordValue, bodyPosition, recordImage, sn, userId, depth, familyId, arrayAvg, (isLocalCache == 0 ? false : true), ocxo, bitmapHight, transType, pkgName));
                    }
                } catch (Throwable ex) {
                    // Wrapping lets the outer catch handle read errors. The finally closes the
                    // cursor first. The method then returns the rows read before the failure.
                    throw new DbException(ex);
                } finally {
                    IOUtil.closeQuietly(cursor);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return fatRecords;
    }

    /**
     * 更新本地记录状态
     *
     * @param id 记录id
     */
    public void updateLocalFatRecordState(int id) {
        // Only the id and the flag are set, and the update names just the isLocalCache column, so
        // the row's other columns keep their stored values.
        FatRecord fatRecord = new FatRecord();
        fatRecord.setId(id);
        try {
            fatRecord.setLocalCache(false);
            dbManager.update(fatRecord, "isLocalCache");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取本地缓存数据
     *
     * @param userId       用户id
     * @param bodyPosition 身体部位
     * @param recordDate   日期
     * @param familyId     家庭id, 没有家庭，传null
     */
    public List<FatRecord> getLocalFatRecordListByUserId(String userId, String bodyPosition, String recordDate, Integer familyId) {
        // Any exception from findAll is printed, and an empty list is returned.
        List<FatRecord> list = new ArrayList<>();
        try {
            // Builds a filter template for findAll. Null userId, bodyPosition or recordDate are
            // skipped there, while a null familyId restricts the result to records without a
            // family.
            FatRecord fatCache = new FatRecord();
            fatCache.setUserId(userId);
            fatCache.setFamilyId(familyId);
            fatCache.setBodyPosition(bodyPosition);
            fatCache.setRecordDate(recordDate);
            list = findAll(fatCache);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * 同步本地离线缓存数据到云服务器
     */
    public void syncLocalFatRecordToCloud() {
        // Runs on a ThreadUtils task, so file reads and uploads stay off the caller's thread. The
        // method returns at once.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                SqlInfo sql = new SqlInfo();
                // Each pass takes at most 30 cached records, newest first. Older ones wait for
                // later calls.
                sql.setSql("select *from FatRecord where isLocalCache!=0 order by recordDate desc limit 30");
                List<FatRecord> list = queryLocalDbListBySql(sql);
                if (list != null && list.size() > 0) {
                    for (final FatRecord f : list) {
                        // Records with no image path, or whose file no longer exists, are skipped
                        // and stay cached.
                        if (f.isLocalCache() && f.getRecordImage() != null && new File(f.getRecordImage()).exists()) {
                            // The whole image is read into memory and uploaded under "Fat/". The
                            // returned name replaces the local path in the record that is posted.
                            String ossFileName = BravolorOssManager.getInstance().addFile("Fat/", FileIOUtils.readFile2BytesByStream(f.getRecordImage()));
                            if (ossFileName == null) {
                                // A failed upload ends the whole pass. This record and every later
                                // one in the list stay cached.
                                return;
                            }
                            f.setRecordImage(ossFileName);
                            // Each post is asynchronous, so the loop goes on without waiting for
                            // replies.
                            addFatRecord(f, new RequestResultInterface() {
                                @Override
                                public void onSuccess(RespMsg respMsg) {
                                    if (respMsg.getErrorcode() == 0) {
                                        // The reply's data is parsed as the id whose flag is
                                        // cleared. A nonzero error code, or onFailure, leaves the
                                        // record flagged for a later pass.
                                        updateLocalFatRecordState(Integer.parseInt(respMsg.getData()));
                                    }
                                }

                                @Override
                                public void onFailure(String error) {
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * 同步本地离线缓存数据到云服务器
     */
    public void syncLocalFatRecordToCloud(final FatRecord f, final RequestResultInterface callback) {
        // Runs on the calling thread, upload included. When this condition is false, neither
        // callback method is called.
        if (f.isLocalCache() && f.getRecordImage() != null && new File(f.getRecordImage()).exists()) {
            String ossFileName = BravolorOssManager.getInstance().addFile("Fat/", FileIOUtils.readFile2BytesByStream(f.getRecordImage()));
            if (ossFileName == null) {
                // Reports the upload failure, which ends the sync before anything is posted.
                callback.onFailure("ossFileName==" + ossFileName);
                return;
            }
            f.setRecordImage(ossFileName);
            addFatRecord(f, new RequestResultInterface() {
                @Override
                public void onSuccess(RespMsg respMsg) {
                    if (respMsg.getErrorcode() == 0) {
                        updateLocalFatRecordState(Integer.parseInt(respMsg.getData()));
                    }
                    // The caller receives every successful response, including nonzero error
                    // codes, after the flag has been cleared for code 0.
                    callback.onSuccess(respMsg);
                }

                @Override
                public void onFailure(String error) {
                    callback.onFailure(error);
                }
            });
        }
    }
    //===============================================离线数据操作========end============================================


    /**
     * 本地数据库查询指定日期以来每天的平均值
     */
    public List<FatRecord> findLocalRecordByDate(String userId, Integer familyId, String bodyPosition, String recordDate) {
        List<FatRecord> list = new ArrayList<>();
        SqlInfo sql = new SqlInfo();
        // The two statements differ only in the family condition. A null familyId matches records
        // without a family.
        if (familyId != null) {
            // One row per day on or after recordDate, holding that day's average recordValue,
            // newest day first. arrayAvg is taken from one row of the day's group, as SQLite does
            // for a bare column.
            sql.setSql("SELECT AVG(recordValue) AS recordValue,strftime(\"%Y-%m-%d\",recordDate) AS recordDate,bodyPosition,userId,arrayAvg FROM FatRecord " +
                    "WHERE bodyPosition='" + escapeSql(bodyPosition) + "' AND userId='" + escapeSql(userId) + "' AND familyId='" + familyId + "' AND strftime(\"%Y-%m-%d\",recordDate) >= strftime(\"%Y-%m-%d\",'" + escapeSql(recordDate) + "') " +
                    " GROUP BY strftime(\"%Y-%m-%d\",recordDate) ORDER BY strftime(\"%Y-%m-%d\",recordDate) DESC;\n");
        } else {
            sql.setSql("SELECT AVG(recordValue) AS recordValue,strftime(\"%Y-%m-%d\",recordDate) AS recordDate,bodyPosition,userId,arrayAvg FROM FatRecord WHERE bodyPosition='" + escapeSql(bodyPosition) + "' AND userId='" + escapeSql(userId) + "' AND familyId is null AND strftime(\"%Y-%m-%d\",recordDate) >= strftime(\"%Y-%m-%d\",'" + escapeSql(recordDate) + "') " +
                    " GROUP BY strftime(\"%Y-%m-%d\",recordDate) ORDER BY strftime(\"%Y-%m-%d\",recordDate) DESC;\n");
        }
        try {
            Cursor cursor = dbManager.execQuery(sql);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String tempRecordDate = cursor.getString(cursor.getColumnIndex("recordDate"));
                        String recordValue = cursor.getString(cursor.getColumnIndex("recordValue"));
                        String tempUserId = cursor.getString(cursor.getColumnIndex("userId"));
                        String arrayAvg = cursor.getString(cursor.getColumnIndex("arrayAvg"));
                        // Only the day, the averaged value, userId and arrayAvg are filled. The
                        // other fields are null and the local-cache flag is false.
                        list.add(new FatRecord(null, tempRecordDate, recordValue, null, null, null, tempUserId, null, null, arrayAvg, false, null, null, null, null));
                    }
                } catch (Throwable ex) {
                    throw new DbException(ex);
                } finally {
                    IOUtil.closeQuietly(cursor);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 查询本地各部位最近一天的脂肪数据记录,按天平均
     */
    public List<FatRecord> queryLocalRecentlyAllPositionFatRecord(String userId, Integer familyId) {
        List<FatRecord> list = new ArrayList<>();
        SqlInfo sql = new SqlInfo();
        // The correlated subquery finds the latest day for each body position. The outer query
        // keeps that day's rows and averages them per position. Position A with 3.0 on 05-07 and
        // 4.0 and 5.0 on 05-08 gives one row: A, 2016-05-08, 4.5.
        if (familyId == null) {
            sql.setSql("SELECT AVG(f1.recordValue) AS recordValue,strftime(\"%Y-%m-%d\",f1.recordDate) AS recordDate,f1.bodyPosition AS bodyPosition ,userId,arrayAvg" +
                    " FROM FatRecord f1 WHERE f1.`userId` = '" + escapeSql(userId) + "' AND f1.`familyId` is null AND" +
                    " strftime(\"%Y-%m-%d\",f1.recordDate) = (SELECT MAX(strftime(\"%Y-%m-%d\",recordDate)) FROM FatRecord f2 WHERE f2.`userId`='" + escapeSql(userId) + "' AND f2.`familyId` is null AND f1.`bodyPosition`=f2.`bodyPosition`" +
                    " GROUP BY f2.bodyPosition) GROUP BY f1.`bodyPosition`,strftime(\"%Y-%m-%d\",f1.recordDate)");
        } else {
            sql.setSql("SELECT AVG(f1.recordValue) AS recordValue,strftime(\"%Y-%m-%d\",f1.recordDate) AS recordDate,f1.bodyPosition AS bodyPosition ,userId,arrayAvg" +
                    " FROM FatRecord f1 WHERE f1.`userId` = '" + escapeSql(userId) + "' AND f1.`familyId` = '" + familyId + "' AND" +
                    " strftime(\"%Y-%m-%d\",f1.recordDate) = (SELECT MAX(strftime(\"%Y-%m-%d\",recordDate)) FROM FatRecord f2 WHERE f2.`userId`='" + escapeSql(userId) + "' AND f2.`familyId`='" + familyId + "' AND f1.`bodyPosition`=f2.`bodyPosition`" +
                    " GROUP BY f2.bodyPosition) GROUP BY f1.`bodyPosition`,strftime(\"%Y-%m-%d\",f1.recordDate)");
        }
        try {
            Cursor cursor = dbManager.execQuery(sql);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        String recordDate = cursor.getString(cursor.getColumnIndex("recordDate"));
                        String recordValue = cursor.getString(cursor.getColumnIndex("recordValue"));
                        String bodyPosition = cursor.getString(cursor.getColumnIndex("bodyPosition"));
                        String tempUserId = cursor.getString(cursor.getColumnIndex("userId"));
                        String arrayAvg = cursor.getString(cursor.getColumnIndex("arrayAvg"));
                        // Each row becomes a record holding the day, position, average, userId and
                        // arrayAvg. id and familyId are left null.
                        list.add(new FatRecord(null, recordDate, recordValue, bodyPosition, null, null, tempUserId, null, null, arrayAvg, false, null, null, null, null));
                    }
                } catch (Throwable ex) {
                    throw new DbException(ex);
                } finally {
                    IOUtil.closeQuietly(cursor);
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 获取本地最近 n 条记录去掉最大值和最小值后的平均值
     */
    public float queryLocalAvgValue(String userId, String bodyPosition, Integer familyId, int limit) {
        SqlInfo sql = new SqlInfo();
        StringBuffer contition = new StringBuffer();
        contition.append("select *  from FatRecord where 1=1 ");
        if (bodyPosition != null) {
            contition.append(" and bodyPosition='" + escapeSql(bodyPosition) + "'");
        }
        if (userId != null) {
            contition.append(" and userId='" + escapeSql(userId) + "'");
        }
        if (familyId != null) {
            contition.append(" and familyId=" + familyId);
        } else {
            contition.append(" and familyId is null");
        }
        sql.setSql(contition.toString());
        // The statement set here, with ordering and limit, is the one that runs. A limit of 10
        // samples the 10 newest matching records.
        sql.setSql(contition.append(" order by recordDate desc").append(" limit 0," + limit).toString());
        List<FatRecord> fatRecords = queryLocalDbListBySql(sql);
        // Fewer than three records returns 0, because dropping the maximum and the minimum must
        // leave at least one value.
        if (fatRecords.size() < 3) return 0;
        float max = 0, min = 0;
        float allSum = 0, count = 0;
        // The suffix "mm" is stripped before parsing. min is seeded with the newest value so it
        // can only fall. A value that still does not parse throws NumberFormatException out of the
        // method.
        min = Float.parseFloat(fatRecords.get(0).getRecordValue().replace("mm", ""));
        for (FatRecord f : fatRecords) {
            float value = Float.parseFloat(f.getRecordValue().replace("mm", ""));
            allSum += value;
            count++;
            if (max < value) {
                max = value;
            }
            if (min > value) {
                min = value;
            }
        }
        // For 5mm, 3mm, 4mm and 6mm: sum 18, max 6, min 3, count 4-2=2, result (18-6-3)/2 = 4.5.
        count = count - 2;
        return (allSum - max - min) / count;
    }

    /**
     * 查询本地最后一次部位的做记录
     */
    public FatRecord queryLocalRecentlyPositionFatRecord(String userId, String bodyPosition, Integer familyId) {
        SqlInfo sql = new SqlInfo();
        StringBuffer contition = new StringBuffer();
        contition.append("select *from FatRecord where 1=1 ");
        if (bodyPosition != null) {
            contition.append(" and bodyPosition='" + escapeSql(bodyPosition) + "'");
        }
        if (userId != null) {
            contition.append(" and userId='" + escapeSql(userId) + "'");
        }
        if (familyId != null) {
            contition.append(" and familyId=" + familyId);
        } else {
            contition.append(" and familyId is null");
        }
        // Only the newest matching record is fetched. The method returns null when none match.
        sql.setSql(contition.append(" order by recordDate desc").append(" limit 0,1").toString());
        List<FatRecord> fatRecords = queryLocalDbListBySql(sql);
        return fatRecords.size() > 0 ? fatRecords.get(0) : null;
    }

    /**
     * 添加脂肪厚度记录
     */
    public void addFatRecord(FatRecord record, final RequestResultInterface callback) {
        // The record is serialized whole with Gson and posted to add_fat_record. The reply or
        // error goes straight to callback.
        RequestUtil.post(gson.toJson(record), "add_fat_record", callback);
    }

    /**
     * 查询脂肪厚度记录
     *
     * @param userId       用户id
     * @param bodyPosition 部位
     * @param familyId     家庭id
     * @param recordDate   日期,如 2016-05-08
     */
    public void queryFatRecord(String userId, String bodyPosition, Integer familyId, String recordDate, int curPage, int pageSize, final RequestResultInterface callback) {
        // Gson skips null map entries by default, so a null familyId or recordDate is left out of
        // the body rather than sent as null.
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("bodyPosition", bodyPosition);
        param.put("curPage", curPage);//页码
        param.put("pageSize", pageSize);//每页行数
        param.put("recordDate", recordDate);
        param.put("familyId", familyId);
        RequestUtil.post(gson.toJson(param), "query_fat_record", callback);
    }

    /**
     * 查询脂肪厚度记录
     *
     * @param userId       用户id
     * @param bodyPosition 部位
     * @param familyId     家庭id
     * @param recordDate   日期,如 2016-05-08
     */
    public void queryFatRecord(String userId, String bodyPosition, Integer familyId, String recordDate, final RequestResultInterface callback) {
        // Unpaged variant. Same filters, but posted to a separate by-date action.
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("bodyPosition", bodyPosition);
        param.put("recordDate", recordDate);
        param.put("familyId", familyId);
        RequestUtil.post(gson.toJson(param), "query_fat_record_by_date", callback);
    }

    /**
     * 查询最近所有部位脂肪数据记录
     */
    public void queryRecentlyAllPositionFatRecord(String userId, Integer familyId, final RequestResultInterface callback) {
        // Remote counterpart of queryLocalRecentlyAllPositionFatRecord. The result arrives only
        // through callback.
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("familyId", familyId);
        RequestUtil.post(gson.toJson(param), "query_all_fat_record_by_recently", callback);
    }

    /**
     * 查询最后一次部位的做记录
     */
    public void queryRecentlyPositionFatRecord(String userId, String bodyPosition, Integer familyId, final RequestResultInterface callback) {
        // Remote counterpart of queryLocalRecentlyPositionFatRecord. A null bodyPosition or
        // familyId is omitted from the body.
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        param.put("bodyPosition", bodyPosition);
        param.put("familyId", familyId);
        RequestUtil.post(gson.toJson(param), "query_fat_record_by_recently", callback);
    }

    /**
     * 删除指定脂肪记录
     */
    public void delFatRecordById(Integer id, final RequestResultInterface callback) {
        // Deletes on the server only. The local table is left untouched.
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        RequestUtil.post(gson.toJson(param), "del_fat_record", callback);
    }

    /**
     * 查询指定用户的所有,家庭成员
     */
    public void findFamilyMemberByUserId(String userId, final RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("userId", userId);
        RequestUtil.post(gson.toJson(param), "query_member_by_userid", callback);
    }

    /**
     * 保存或者修改家庭成员
     */
    public void saveOrUpdateFamilyMember(FamilyMember fm, final RequestResultInterface callback) {
        // The same action serves both save and update, and the FamilyMember is sent whole.
        RequestUtil.post(gson.toJson(fm), "add_member", callback);
    }

    /**
     * 删除家庭成员
     */
    public void delFamilyMember(Integer id, final RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        // The body carries only the member id.
        RequestUtil.post(gson.toJson(param), "query_del_member", callback);
    }

    /**
     * 查询家庭成员的信息
     */
    public void findFamilyMemberById(Integer id, final RequestResultInterface callback) {
        Map<String, Object> param = new HashMap<>();
        param.put("id", id);
        // The member's details arrive through callback.
        RequestUtil.post(gson.toJson(param), "query_member_by_id", callback);
    }
}
