/*
 * Robolectric tests of the medical database singleton: on first open the abdomen subject is
 * selected with no patient, saving a patient selects it and makes its folders, listing orders
 * patients, and mode presets are read by subject and mode and can be edited. The storage URL is
 * the data path, then the current patient id or default_data, then the subject folder, and it
 * follows every change of selection.
 */
package com.bravolor.sdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bravolor.sdk.common.MediacaPattern;
import com.bravolor.sdk.entity.ModeParameterValue;
import com.bravolor.sdk.entity.PatientInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Date;
import java.util.List;

/** The medical database: subjects and presets on first open, patients stored, listed and selected. */
@RunWith(RobolectricTestRunner.class)
public class BravolorMediacalDbManagerTest {

    @Test
    public void patientIsStoredListedAndSelected() {
        BravolorMediacalDbManager db = BravolorMediacalDbManager.getInstance();
        // opened with the default subject selected and no patient: data goes to default_data
        assertEquals(MediacaPattern.SUBJECT_ABDOMEN, db.getCurSubject().getId());
        // With no patient the folder is default_data, so the URL ends in /default_data/abdomen_01.
        assertEquals(BravolorMediacalDbManager.BRAVOLOR_MEDIACAL_USER_DATA_PATH + "/default_data/abdomen_01", db.getCurUserStorageUrl());

        PatientInfo older = patient("P-1", "Ann", new Date(1_700_000_000_000L));
        // The second patient has the later checkdate, which is why it is listed first below.
        PatientInfo newer = patient("P-2", "Bea", new Date(1_710_000_000_000L));
        newer.setWeight(61);
        assertTrue(db.saveOrUpdatePatient(older));
        assertTrue(db.saveOrUpdatePatient(newer));

        // saving selects the patient and makes its folders
        assertEquals("P-2", db.getCurPatientInfo().getPatientId());
        assertEquals(BravolorMediacalDbManager.BRAVOLOR_MEDIACAL_USER_DATA_PATH + "/P-2/abdomen_01", db.getCurUserStorageUrl());
        assertTrue(new File(newer.getMediaDirPath()).isDirectory());

        List<PatientInfo> all = db.findAllPatientInfo();
        assertEquals(2, all.size());
        assertEquals("Bea", all.get(0).getName());
        assertEquals(Integer.valueOf(61), all.get(0).getWeight());
        // A weight never set comes back null rather than 0, and the checkdate is read back
        // unchanged.
        assertNull(all.get(1).getWeight());
        assertEquals(older.getCheckdate(), all.get(1).getCheckdate());

        // saving an existing id updates it
        older.setName("Anne");
        // Saving older again updates P-1 in place and keeps the count at 2; like any save it also
        // makes P-1 current, which the checks below rely on.
        assertTrue(db.saveOrUpdatePatient(older));
        assertEquals("Anne", db.findPatientById("P-1").getName());
        assertEquals(2, db.findAllPatientInfo().size());

        // unknown ids leave the selection as it is
        assertNull(db.setCurPatientInfo("P-9"));
        assertNull(db.setCurSubject("no-such-subject"));
        assertEquals("P-1", db.getCurPatientInfo().getPatientId());

        // Clearing the patient sends the storage URL back to default_data.
        db.cleanPatientInfo();
        assertNull(db.getCurPatientInfo());
        assertTrue(db.getCurUserStorageUrl().endsWith("/default_data/abdomen_01"));
    }

    @Test
    public void presetsFollowTheHarmonicSwitchAndKeepEdits() {
        BravolorMediacalDbManager db = BravolorMediacalDbManager.getInstance();

        // harmonic off: the B presets are the FUN ones
        List<ModeParameterValue> b = db.findModeParameterBySubAndMode(MediacaPattern.SUBJECT_ABDOMEN, "B");
        assertFalse(b.isEmpty());
        for (ModeParameterValue value : b) {
            assertEquals("FUN", value.getModeType());
            assertEquals("B", value.getModeId());
        }
        // 3D takes every row of its mode
        assertEquals(3, db.findModeParameterBySubAndMode(MediacaPattern.SUBJECT_ABDOMEN, "3D").size());

        ModeParameterValue depth = b.get(0);
        depth.setValue("7");
        // The edit must be stored: the row with the same id reads back 7.
        assertTrue(db.updateModeParameter(depth));
        for (ModeParameterValue value : db.findModeParameterBySubAndMode(MediacaPattern.SUBJECT_ABDOMEN, "B")) {
            if (value.getId().equals(depth.getId())) {
                assertEquals("7", value.getValue());
            }
        }
    }

    private static PatientInfo patient(String id, String name, Date checkdate) {
        PatientInfo info = new PatientInfo();
        info.setPatientId(id);
        info.setName(name);
        // Every test patient gets sex 1 and no weight, which the null weight check above depends
        // on.
        info.setSex(1);
        info.setCheckdate(checkdate);
        return info;
    }
}
