package com.bravolor.sdk.common;

import com.bravolor.sdk.entity.ModeParameterValue;
import com.bravolor.sdk.entity.Subject;
import com.bravolor.sdk.manager.BravolorMediacalDbManager;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Names of the imaging parameters and the default rows of the medical database: the examined
 * subjects and, for each subject, the preset value of each parameter per mode (B, M, 3D-Pre,
 * 3D, 4D) and engine mode (FUN/HAR, FUNM/HARM, Volume).
 */
public class MediacaPattern {

    /**
     * Parameter names as the imaging engine (USL) and the preset table know them. ResetRotate,
     * layout, thi, twob and tgc are screen switches kept with the presets but not engine values.
     */
    public enum PatternParameter {
        Depth,
        Tint,
        Speed,
        FocusPos,
        GrayMap,
        TimePerHPixel,
        RulerStartY,
        DepthHeight,
        DepthCenter,
        Tib,
        Mi,
        FR,
        ResetRotate,
        layout,
        thi,
        twob,
        tgc
    }

    /** The default subject (abdomen), the one selected before any other is chosen. */
    public static final String SUBJECT_ABDOMEN = "abdomen_01";

    /** Preset value of every parameter: the first entry of its list. */
    private static final String DEFAULT_VALUE = "0";

    /** Mode id, its engine modes, and the parameters shown in that mode. */
    private static final Object[][] MODE_PARAMETERS = {
            {"B", new String[]{"FUN", "HAR"}, new PatternParameter[]{PatternParameter.Depth, PatternParameter.FocusPos,
                    PatternParameter.GrayMap, PatternParameter.Tint, PatternParameter.thi, PatternParameter.twob, PatternParameter.tgc}},
            {"M", new String[]{"FUNM", "HARM"}, new PatternParameter[]{PatternParameter.Depth, PatternParameter.Speed,
                    PatternParameter.GrayMap, PatternParameter.Tint}},
            {"3D-Pre", new String[]{"FUN", "HAR"}, new PatternParameter[]{PatternParameter.Depth, PatternParameter.FocusPos}},
            {"3D", new String[]{"Volume"}, new PatternParameter[]{PatternParameter.Tint, PatternParameter.ResetRotate, PatternParameter.layout}},
            {"4D", new String[]{"Volume"}, new PatternParameter[]{PatternParameter.Tint, PatternParameter.ResetRotate, PatternParameter.layout}},
    };

    /** Writes the default subjects; existing rows are kept as they are. */
    public static void initSubjectDbData(BravolorMediacalDbManager manager) {
        DbManager db = manager.getDbManager();
        try {
            if (db.findById(Subject.class, SUBJECT_ABDOMEN) == null) {
                Subject subject = new Subject();
                subject.setId(SUBJECT_ABDOMEN);
                subject.setResName(SUBJECT_ABDOMEN);
                db.save(subject);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** Writes the preset rows of every subject once, when the table is still empty. */
    public static void initModeParameterValue(BravolorMediacalDbManager manager) {
        DbManager db = manager.getDbManager();
        try {
            if (db.findFirst(ModeParameterValue.class) != null) {
                return;
            }
            for (Subject subject : manager.findAllSubject()) {
                for (Object[] mode : MODE_PARAMETERS) {
                    for (String modeType : (String[]) mode[1]) {
                        int sort = 0;
                        for (PatternParameter parameter : (PatternParameter[]) mode[2]) {
                            db.save(new ModeParameterValue(null, parameter.name(), DEFAULT_VALUE, subject.getId(),
                                    (String) mode[0], sort++, null, parameter.name(), modeType));
                        }
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
