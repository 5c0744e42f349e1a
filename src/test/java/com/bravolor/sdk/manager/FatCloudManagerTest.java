/*
 * Drives the singleton FatCloudManager against the shared CloudServer and its local xUtils
 * database. Records are first stored offline with an optional image file, then synced. A
 * successful sync uploads the image, creates the cloud record and clears the offline flag. A
 * refused sync leaves the record offline. Other tests cover the local average, the schema upgrade
 * path after clearing the singleton by reflection, and family-member save, lookup and delete. Each
 * cloud call is run through BravolorCloudManagerTest.await, and its RespMsg error code is checked.
 */
package com.bravolor.sdk.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravolor.sdk.entity.FamilyMember;
import com.bravolor.sdk.entity.FatRecord;
import com.bravolor.sdk.entity.RespMsg;
import com.bravolor.sdk.xutils.common.util.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.DbManager;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import zalribex.stubs.CloudServer;

/** Fat-thickness records: kept offline, synced to the cloud with their image, read back; family members. */
@RunWith(RobolectricTestRunner.class)
public class FatCloudManagerTest {

    private CloudServer server;
    private final FatCloudManager manager = FatCloudManager.getInstance();

    @Before
    public void setUp() {
        server = CloudServer.shared();
        // Clears the shared server's records and objects so counts and lookups see only this
        // test's data.
        server.reset();
    }

    @Test
    public void offlineRecordIsSyncedWithItsImageAndReadBackFromTheCloud() throws IOException {
        byte[] image = {9, 8, 7, 6};
        // The record is stored offline with the database assigning its id, so it is read back
        // through findAll to get that id and the cache flag.
        manager.addLocalFatRecord(record(1, "user-sync", "2024-03-01 10:00:00", "12.5mm", image));
        FatRecord record = local("user-sync");
        assertTrue(record.isLocalCache());

        RespMsg added = BravolorCloudManagerTest.await(cb -> manager.syncLocalFatRecordToCloud(record, cb));

        assertEquals(0, added.getErrorcode());
        // The cloud answers with the new record's id as text, matching the id the local database
        // gave it.
        assertEquals(String.valueOf(record.getId()), added.getData());
        assertFalse("offline flag cleared", local("user-sync").isLocalCache());
        // After a sync the same record object holds the uploaded image's object name, which sits
        // under "Fat/".
        String objectName = record.getRecordImage();
        assertTrue(objectName, objectName.startsWith("Fat/"));
        assertArrayEquals(image, server.objects().get("sample-bucket/" + objectName));

        RespMsg page = BravolorCloudManagerTest.await(cb -> manager.queryFatRecord("user-sync", "belly", null, "2024-03-01", 1, 10, cb));
        assertEquals(0, page.getErrorcode());
        List<FatRecord> list = JSON.parseObject(page.getData()).getJSONArray("list").toJavaList(FatRecord.class);
        assertEquals(1, list.size());
        assertEquals("12.5mm", list.get(0).getRecordValue());
        assertEquals(objectName, list.get(0).getRecordImage());

        assertEquals(0, BravolorCloudManagerTest.await(cb -> manager.delFatRecordById(record.getId(), cb)).getErrorcode());
        // Deleting an id that is already gone returns error code -5.
        assertEquals(-5, BravolorCloudManagerTest.await(cb -> manager.delFatRecordById(record.getId(), cb)).getErrorcode());
    }

    @Test
    public void recordTheCloudRefusesStaysOffline() throws IOException {
        // A record with a null value is refused by the cloud with -1, so it stays offline and the
        // server holds nothing for that user.
        manager.addLocalFatRecord(record(2, "user-refused", "2024-03-02 09:00:00", null, new byte[]{1}));
        FatRecord record = local("user-refused");

        RespMsg refused = BravolorCloudManagerTest.await(cb -> manager.syncLocalFatRecordToCloud(record, cb));

        assertEquals(-1, refused.getErrorcode());
        assertTrue(local("user-refused").isLocalCache());
        assertTrue(server.fat.records("user-refused").isEmpty());
    }

    @Test
    public void localAverageDropsHighestAndLowestAndNeedsThreeReadings() throws IOException {
        manager.addLocalFatRecord(record(301, "user-avg", "2024-03-03 08:00:00", "3mm", null));
        manager.addLocalFatRecord(record(302, "user-avg", "2024-03-04 08:00:00", "5mm", null));
        // With only two readings the average is 0.
        assertEquals(0f, manager.queryLocalAvgValue("user-avg", "belly", null, 10), 0f);

        manager.addLocalFatRecord(record(303, "user-avg", "2024-03-05 08:00:00", "4mm", null));
        manager.addLocalFatRecord(record(304, "user-avg", "2024-03-06 08:00:00", "8mm", null));
        // Readings 3, 5, 4 and 8 lose the highest (8) and the lowest (3), leaving (5 + 4) / 2 =
        // 4.5.
        assertEquals(4.5f, manager.queryLocalAvgValue("user-avg", "belly", null, 10), 0.001f);
    }

    @Test
    public void olderSchemaIsUpgradedKeepingTheLocalRecordsNewestFirst() throws Exception {
        new FatCloudManager().addLocalFatRecord(record(401, "user-upgrade", "2024-03-01 08:00:00", "6mm", null));
        new FatCloudManager().addLocalFatRecord(record(402, "user-upgrade", "2024-03-05 08:00:00", "7mm", null));
        // The database is reopened with the manager's name and version 3, and its stored version
        // is set back to 2. The next open therefore finds an older schema and runs the upgrade.
        DbManager.DaoConfig config = new DbManager.DaoConfig();
        config.setDbName("bravolor_fat_cloud_db");
        config.setDbVersion(3);
        config.setDbDir(FileUtil.getCacheDir("db"));
        DbManager open = x.getDb(config);
        open.getDatabase().setVersion(2);
        open.close();
        // Clearing the private singleton field makes the next manager open the database again,
        // which triggers the upgrade.
        Field singleton = FatCloudManager.class.getDeclaredField("fatCloudManager");
        singleton.setAccessible(true);
        singleton.set(null, null);

        FatRecord filter = new FatRecord();
        filter.setUserId("user-upgrade");
        List<FatRecord> kept = new FatCloudManager().findAll(filter);

        assertEquals(2, kept.size());
        // The newest record, dated 2024-03-05 with 7mm, comes first.
        assertEquals("7mm", kept.get(0).getRecordValue());
    }

    @Test
    public void familyMemberIsSavedFoundAndDeleted() {
        FamilyMember member = new FamilyMember();
        member.setUserId("user-family");
        member.setName("Grandma");
        member.setRelation("mother");
        RespMsg saved = BravolorCloudManagerTest.await(cb -> manager.saveOrUpdateFamilyMember(member, cb));
        assertEquals(0, saved.getErrorcode());
        // The save answers with a JSON object whose id is used for the delete and the lookup.
        int id = JSON.parseObject(saved.getData()).getIntValue("id");

        RespMsg found = BravolorCloudManagerTest.await(cb -> manager.findFamilyMemberByUserId("user-family", cb));
        JSONObject first = JSON.parseArray(found.getData()).getJSONObject(0);
        assertEquals("Grandma", first.getString("name"));

        assertEquals(0, BravolorCloudManagerTest.await(cb -> manager.delFamilyMember(id, cb)).getErrorcode());
        // After the delete, a lookup by that id answers -10.
        assertEquals(-10, BravolorCloudManagerTest.await(cb -> manager.findFamilyMemberById(id, cb)).getErrorcode());
        // a member needs a name
        assertEquals(-1, BravolorCloudManagerTest.await(cb -> manager.saveOrUpdateFamilyMember(new FamilyMember(), cb)).getErrorcode());
    }

    /** A new offline record (the local database numbers it); n names its image file. */
    private static FatRecord record(int n, String userId, String date, String value, byte[] image) throws IOException {
        String path = null;
        if (image != null) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "fat-" + n + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
            }
            path = file.getAbsolutePath();
        }
        return new FatRecord(null, date, value, "belly", path, "SN1", userId, 40, null, "12,13", true, 1, 480, "wifi", "test");
    }

    private FatRecord local(String userId) {
        FatRecord filter = new FatRecord();
        filter.setUserId(userId);
        // Takes the first record the filter returns, so each test uses its own user id to avoid
        // matching another test's record.
        return manager.findAll(filter).get(0);
    }
}
