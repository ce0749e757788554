/*
 * Seeds rows with plain SQL in the scm route, runs each upgrade service through
 * beforeExecuteSqlWithResult as the platform does, and reads the tables back with SQL. DB keeps
 * one in-memory database per route key for the whole JVM, so rows written by earlier tests remain.
 * Each test therefore keeps to its own ids (501, 601, 41, 43, W-1, W-2) and its checks filter on
 * them.
 */
package kd.mmc.fmm.mservice;

import static kd.mmc.fmm.mservice.example.FmmExample.load;
import static kd.mmc.fmm.mservice.example.FmmExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.mulilang.GLDataServiceHelper;
import kd.mmc.fmm.mservice.excutesql.ExcuteSQLFmmGenerateLanguageImpl;

/**
 * The upgrade services, run as the platform runs them.
 */
class UpgradeServicesTest {

    /**
     * This is the same route key FmmExample uses, so both reach the single database DB opens for
     * it.
     */
    private static final DBRoute SCM = DBRoute.of("scm");

    private static void run(IUpgradeService upgrade) {
        // Every service gets the same arguments. The test fails at once if the upgrade reports no
        // success, so later checks only see a completed run.
        assertTrue(upgrade.beforeExecuteSqlWithResult("1.0", "1", "scm", "fmm.sql").isSuccess());
    }

    /**
     * Each array holds one row's values for the placeholders, and all rows go in as one batch.
     */
    private static void insert(String sql, Object[]... rows) {
        DB.executeBatch(SCM, sql, Arrays.asList(rows));
    }

    private static List<String> column(String sql) {
        List<String> values = new ArrayList<>();
        try (DataSet rows = DB.queryDataSet("test", SCM, sql)) {
            // The label comes from the row metadata, and rows look fields up case-insensitively,
            // so the select may spell the column any way.
            String field = rows.getRowMeta().getFieldNames()[0];
            // Values are collected as strings in query order, so numbers compare as text, such as
            // "9" or "0".
            rows.forEach(row -> values.add(row.getString(field)));
        }
        return values;
    }

    private static void entries(Object[]... rows) {
        // The columns are entry id, BOM id, sequence, replacement plan id and entry material id.
        insert("insert into t_pdm_mftbomentry(fentryid,fid,fseq,freplaceplanid,fentrymatid) values(?,?,?,?,?)", rows);
    }

    @Test
    void replaceGroupIsSharedByTheEntriesOfOneBomAndPlan() {
        insert("insert into t_pdm_mftbom(fid) values(?)", new Object[]{501}, new Object[]{502});
        // Entries of one BOM with the same plan share a group named init_, then the group's first
        // entry id, then its seq. So 5011 and 5012 (plan 7) get init_5011_1 and 5013 (plan 8) gets
        // its own group. 5014, with plan 0, gets a single space, and 5021, with plan 7 but in BOM
        // 502, gets init_5021_1.
        entries(new Object[]{5011, 501, 1, 7, 1}, new Object[]{5012, 501, 2, 7, 2}, new Object[]{5013, 501, 3, 8, 3},
                new Object[]{5014, 501, 4, 0, 4}, new Object[]{5021, 502, 1, 7, 1});
        run(new UpdateBOMReplaceGroupDataServiceImpl());
        assertEquals(List.of("init_5011_1", "init_5011_1", "init_5013_3", " ", "init_5021_1"), column(
                "select fentryreplacegroup from t_pdm_mftbomentry where fid in (501, 502) order by fentryid"));
    }

    @Test
    void replaceGroupStartsAgainWhenAnEntryRepeatsAMaterialOfTheGroup() {
        insert("insert into t_pdm_mftbom(fid) values(?)", new Object[]{601});
        // 6012 repeats material 1 from 6011's group, so it opens init_6012_2, which 6013 with
        // material 2 then joins.
        entries(new Object[]{6011, 601, 1, 7, 1}, new Object[]{6012, 601, 2, 7, 1}, new Object[]{6013, 601, 3, 7, 2});
        run(new UpdateBOMReplaceGroupDataServiceImpl());
        assertEquals(List.of("init_6011_1", "init_6012_2", "init_6012_2"),
                column("select fentryreplacegroup from t_pdm_mftbomentry where fid = 601 order by fentryid"));
    }

    @Test
    void routeInitAddsOneRowPerOrgWithRouteVersions() {
        // Org 41 has two versioned routes but must get exactly one init row with one zh_CN
        // language row. Org 42 has only version 0 and gets none.
        insert("insert into t_pdm_route(fcreateorgid,fversionid) values(?,?)",
                new Object[]{41, 3}, new Object[]{41, 4}, new Object[]{42, 0});
        run(new UpdateRouteOldVersionParamServiceImpl());
        assertEquals(List.of("zh_CN"), column("select l.flocaleid from t_pdm_rtversion_init i join t_pdm_rtversion_init_l l"
                + " on l.fid = i.fid where i.fnumber = 'IsExistsHisRtData_41'"));
        assertEquals(List.of(), column("select fid from t_pdm_rtversion_init where fnumber = 'IsExistsHisRtData_42'"));
    }

    @Test
    void routeInitLeavesAnOrgThatHasItsRowAlone() {
        // Org 43 already has its init row with fid 9, which must remain the only one.
        insert("insert into t_pdm_rtversion_init(fid,fnumber) values(?,?)", new Object[]{9, "IsExistsHisRtData_43"});
        insert("insert into t_pdm_route(fcreateorgid,fversionid) values(?,?)", new Object[]{43, 1});
        run(new UpdateRouteOldVersionParamServiceImpl());
        assertEquals(List.of("9"), column("select fid from t_pdm_rtversion_init where fnumber = 'IsExistsHisRtData_43'"));
    }

    @Test
    void syncSysWbsCopiesAWbsWithoutVersionIntoBdWbs() {
        DynamicObject wbs = save("pmts_wbs", "number", "W-1", "name", "first");
        // This row shares the id of the pmts_wbs object saved above. The sync must copy the name
        // into bd_wbs under that id, set fsyswbsid to the id and fsyncsucess to 1, which reads
        // back here as id_1.
        insert("insert into t_pmts_wbs(fid) values(?)", new Object[]{wbs.getPkValue()});
        run(new SyncSysWbsServiceImpl());
        assertEquals("first", load("bd_wbs", wbs.getPkValue()).getString("name"));
        assertEquals(List.of(wbs.getPkValue() + "_1"),
                column("select fsyswbsid || '_' || fsyncsucess from t_pmts_wbs where fid = " + wbs.getPkValue()));
    }

    @Test
    void syncSysWbsLeavesAWbsAlreadyInBdWbsAlone() {
        DynamicObject wbs = save("pmts_wbs", "number", "W-2", "name", "second");
        // A bd_wbs row with this id already exists, so its name must stay "kept" and fsyncsucess
        // must be 0.
        save("bd_wbs", "id", wbs.getPkValue(), "name", "kept");
        insert("insert into t_pmts_wbs(fid) values(?)", new Object[]{wbs.getPkValue()});
        run(new SyncSysWbsServiceImpl());
        assertEquals("kept", load("bd_wbs", wbs.getPkValue()).getString("name"));
        assertEquals(List.of("0"), column("select fsyncsucess from t_pmts_wbs where fid = " + wbs.getPkValue()));
    }

    @Test
    void generateLanguageRepairsTheSixEntities() {
        List<String> repaired = new ArrayList<>();
        // Messages logged under GLDataServiceHelper's class name are collected. The handler is
        // removed in finally, so later tests log without it even if the run fails.
        Logger logger = Logger.getLogger(GLDataServiceHelper.class.getName());
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                repaired.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        logger.addHandler(handler);
        try {
            run(new ExcuteSQLFmmGenerateLanguageImpl());
        } finally {
            logger.removeHandler(handler);
        }
        // List equality fixes both the order of the six entities and the fields named for each
        // one.
        assertEquals(List.of("repairData fmm_defaultorg [name]", "repairData fmm_promodedefine [name]",
                "repairData pdm_ecnversion [name]", "repairData pdm_mftbom [name, description, copentryremark, "
                        + "entryremark, setupentrysetuplocation, setupentryremark]",
                "repairData pdm_route [name]", "repairData pdm_manuversion [name]"), repaired);
    }
}
