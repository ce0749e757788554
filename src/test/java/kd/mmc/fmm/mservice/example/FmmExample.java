/*
 * Seeds a few rows, calls each service through its interface as a host would, and prints what
 * comes back. It works in four steps: the authorization and crafts queries, the resource plan to
 * project update, the BOM entry sync followed by the nesting check, and finally the four upgrade
 * services, whose tables are then printed with SQL. Its public static helpers are also what the
 * tests use to build data: object fills a new DynamicObject from name and value pairs, save stores
 * that object and returns the same instance, and the other builders rest on these two.
 */
package kd.mmc.fmm.mservice.example;

import com.alibaba.fastjson.JSONArray;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mmc.fmm.mservice.AuthorizeUserInformServiceImpl;
import kd.mmc.fmm.mservice.AuthorizeinformServiceImpl;
import kd.mmc.fmm.mservice.BOMNestingCheckServiceImpl;
import kd.mmc.fmm.mservice.CraftsOrForemanServiceImpl;
import kd.mmc.fmm.mservice.SyncSysWbsServiceImpl;
import kd.mmc.fmm.mservice.UpdateBOMReplaceGroupDataServiceImpl;
import kd.mmc.fmm.mservice.UpdateBomEntryDataServiceImpl;
import kd.mmc.fmm.mservice.UpdateProjectServiceImpl;
import kd.mmc.fmm.mservice.UpdateRouteOldVersionParamServiceImpl;
import kd.mmc.fmm.mservice.api.AuthorizeUserInformService;
import kd.mmc.fmm.mservice.api.AuthorizeinformService;
import kd.mmc.fmm.mservice.api.BOMNestingCheckService;
import kd.mmc.fmm.mservice.api.CraftsOrForemanService;
import kd.mmc.fmm.mservice.api.UpdateBomEntryDataService;
import kd.mmc.fmm.mservice.api.UpdateProjectService;
import kd.mmc.fmm.mservice.excutesql.ExcuteSQLFmmGenerateLanguageImpl;

/**
 * Does the host's part: puts a little data in, creates each service as the platform would and prints its result.
 */
public class FmmExample {

    /**
     * This is the same route key the tests use, so the upgrade tables seeded and printed here live
     * in that one database.
     */
    private static final DBRoute SCM = DBRoute.of("scm");

    public static void main(String[] args) {
        // authorization information and crafts or foreman
        save("fmm_authorizeinform", "userid", 1001L, "status", "C", "enable", "1", "seal", 5001L);
        // 1002 has seal 0 and 1003 has status A, so going by QueryServicesTest only 1001 should
        // come out as an inspector.
        save("fmm_authorizeinform", "userid", 1002L, "status", "C", "enable", "1", "seal", 0L);
        save("fmm_authorizeinform", "userid", 1003L, "status", "A", "enable", "1", "seal", 5002L);
        // User 1001 has rows for industries 7 and 8. The query asks for 1001 in industry 8, where
        // both flags are true, and for 1002, who has no crafts row.
        save("fmm_craftsorforeman", "userid", 1001L, "status", "C", "enable", "1", "entryentity", entries(
                object("entryentity", "industry", 7L, "journeyman", true, "qualiforeman", false),
                object("entryentity", "industry", 8L, "journeyman", true, "qualiforeman", true)));
        AuthorizeUserInformService userInform = new AuthorizeUserInformServiceImpl();
        // Users 1001 and 1002 both have status C rows, and each is expected once, as in
        // QueryServicesTest.
        System.out.println("getUserId(status = C): " + userInform.getUserId(new QFilter("status", "=", "C")));
        AuthorizeinformService inform = new AuthorizeinformServiceImpl();
        System.out.println("isInspectors: " + inform.isInspectors(Arrays.asList(1001L, 1002L, 1003L)));
        CraftsOrForemanService crafts = new CraftsOrForemanServiceImpl();
        System.out.println("getInformation: " + crafts.getInformation(JSONArray.parseArray(
                "[{userid:1001,industryid:8,uniqueid:'a'},{userid:1002,industryid:7,uniqueid:'b'}]")));

        // resource plan to project
        DynamicObject project = save("pmpd_project", "number", "P-1");
        // The plan reaches the project through entry_project, whose reference property is spelled
        // projcet. updateProject should copy 301, 302 and 303 into devices, enginetype and
        // engineequipmodel.
        DynamicObject plan = save("pmpd_resourceplan", "overdevice", 301L, "engmodel", 302L, "fixmodel", 303L,
                "entry_project", entries(object("entry_project", "projcet", project)));
        UpdateProjectService updateProject = new UpdateProjectServiceImpl();
        updateProject.updateProject(Set.of((Long) plan.getPkValue()));
        // The project is loaded again so the printed ids are the stored ones, not those of the
        // instance saved above.
        project = load("pmpd_project", project.getPkValue());
        System.out.println("updateProject: devices " + project.get("devices_id") + ", enginetype "
                + project.get("enginetype_id") + ", engineequipmodel " + project.get("engineequipmodel_id"));

        // BOMs: A and B use each other, C uses B
        DynamicObject a = material("A");
        DynamicObject b = material("B");
        DynamicObject c = material("C");
        // BOM-A holds B and BOM-B holds A, which forms a loop. BOM-C holds B and leads into that
        // loop without being on it. bom() leaves the material ids empty, so the sync runs before
        // the check to fill them.
        Set<Long> bomIds = Set.of(bom("BOM-A", a, b), bom("BOM-B", b, a), bom("BOM-C", c, b));
        UpdateBomEntryDataService updateBomEntry = new UpdateBomEntryDataServiceImpl();
        updateBomEntry.syncBomEntry("pdm_mftbom", bomIds);
        // Only materialid and the entry's entrymaterialid are loaded, and the names are read
        // through those references. Because each material is its own master, they should print
        // material A and material B.
        DynamicObject bomA = BusinessDataServiceHelper.load("pdm_mftbom", "materialid,entry.entrymaterialid",
                new QFilter("number", "=", "BOM-A").toArray())[0];
        System.out.println("syncBomEntry: BOM-A materialid " + bomA.get("materialid.name") + ", entrymaterialid "
                + ((DynamicObjectCollection) bomA.get("entry")).get(0).get("entrymaterialid.name"));
        BOMNestingCheckService nestingCheck = new BOMNestingCheckServiceImpl();
        System.out.println("bomCheck: " + nestingCheck.bomCheck(Arrays.asList("BOM-A", "BOM-B", "BOM-C")));

        // upgrades
        DB.executeBatch(SCM, "insert into t_pdm_mftbomentry(fentryid,fid,fseq,freplaceplanid,fentrymatid) values(?,?,?,?,?)",
                Arrays.asList(new Object[]{11, 1, 1, 9, 100}, new Object[]{12, 1, 2, 9, 101}, new Object[]{13, 1, 3, 9, 100}));
        // All three entries of BOM 1 share plan 9, but entry 13 repeats material 100 from entry
        // 11. By the rule in UpgradeServicesTest, the groups should be init_11_1, init_11_1 and
        // init_13_3.
        DB.executeBatch(SCM, "insert into t_pdm_mftbom(fid) values(?)", List.<Object[]>of(new Object[]{1}));
        // Org 1 has version 5 and should get its IsExistsHisRtData row; org 2 has only version 0.
        DB.executeBatch(SCM, "insert into t_pdm_route(fcreateorgid,fversionid) values(?,?)",
                Arrays.asList(new Object[]{1, 5}, new Object[]{2, 0}));
        // No bd_wbs row exists for this id, so the sync should create one, whose number is printed
        // last.
        DynamicObject wbs = save("pmts_wbs", "number", "WBS-1", "name", "wbs one", "status", "C", "enable", "1");
        DB.executeBatch(SCM, "insert into t_pmts_wbs(fid) values(?)",
                List.<Object[]>of(new Object[]{wbs.getPkValue()}));
        // Each upgrade gets the same arguments as in UpgradeServicesTest and prints whether it
        // succeeded.
        for (IUpgradeService upgrade : new IUpgradeService[]{new UpdateBOMReplaceGroupDataServiceImpl(),
                new UpdateRouteOldVersionParamServiceImpl(), new SyncSysWbsServiceImpl(), new ExcuteSQLFmmGenerateLanguageImpl()}) {
            System.out.println(upgrade.getClass().getSimpleName() + " success: "
                    + upgrade.beforeExecuteSqlWithResult("1.0", "1", "scm", "fmm.sql").isSuccess());
        }
        print("select fentryid, fentryreplacegroup from t_pdm_mftbomentry order by fentryid", "fentryid", "fentryreplacegroup");
        print("select i.fnumber, l.flocaleid from t_pdm_rtversion_init i join t_pdm_rtversion_init_l l on l.fid = i.fid",
                "fnumber", "flocaleid");
        print("select fid, fsyswbsid, fsyncsucess from t_pmts_wbs", "fid", "fsyswbsid", "fsyncsucess");
        System.out.println("bd_wbs " + wbs.getPkValue() + ": " + load("bd_wbs", wbs.getPkValue()).getString("number"));
    }

    public static DynamicObject object(String entityName, Object... namesAndValues) {
        DynamicObject object = BusinessDataServiceHelper.newDynamicObject(entityName);
        // Arguments alternate name and value. An odd count throws ArrayIndexOutOfBoundsException
        // at the last name, and a name that is not a String throws ClassCastException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    public static DynamicObject save(String entityName, Object... namesAndValues) {
        // The object saved is the one returned, and callers read its id with getPkValue.
        DynamicObject object = object(entityName, namesAndValues);
        SaveServiceHelper.save(new DynamicObject[]{object});
        return object;
    }

    public static DynamicObject load(String entityName, Object id) {
        // Loads a single id and takes that id's entry from the returned map, so an id with no
        // entry gives null.
        return BusinessDataServiceHelper.loadFromCache(new Object[]{id}, entityName).get(id);
    }

    public static DynamicObject material(String name) {
        DynamicObject material = object("bd_material", "number", name, "name", "material " + name);
        // The material becomes its own master before it is saved, so a sync to master ids maps it
        // back to itself.
        material.set("masterid", material);
        SaveServiceHelper.save(new DynamicObject[]{material});
        return material;
    }

    public static Long bom(String number, DynamicObject material, DynamicObject entryMaterial) {
        // Unlike syncedBom in BomServicesTest, this sets neither materialid nor entrymaterialid;
        // syncBomEntry is what fills them.
        return (Long) save("pdm_mftbom", "number", number, "material", material,
                "entry", entries(object("entry", "entrymaterial", entryMaterial))).getPkValue();
    }

    public static DynamicObjectCollection entries(DynamicObject... rows) {
        DynamicObjectCollection entries = new DynamicObjectCollection();
        entries.addAll(Arrays.asList(rows));
        return entries;
    }

    private static void print(String sql, String... fields) {
        try (DataSet rows = DB.queryDataSet("example", SCM, sql)) {
            for (Row row : rows) {
                // The builder starts with one space and each field adds another, so every line is
                // indented and shows field=value pairs, looked up by name in the row.
                StringBuilder line = new StringBuilder(" ");
                for (String field : fields) {
                    line.append(' ').append(field).append('=').append(row.getString(field));
                }
                System.out.println(line);
            }
        }
    }
}
