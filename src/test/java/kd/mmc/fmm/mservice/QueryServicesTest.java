/*
 * Calls the three query services and the project update directly on data saved through the
 * FmmExample helpers. Each test checks the data returned and the errorcode 9999 given for refused
 * input. Results are fastjson objects read by key, and each test keeps to its own user ids (2001,
 * 2101, 2201).
 */
package kd.mmc.fmm.mservice;

import static kd.mmc.fmm.mservice.example.FmmExample.entries;
import static kd.mmc.fmm.mservice.example.FmmExample.load;
import static kd.mmc.fmm.mservice.example.FmmExample.object;
import static kd.mmc.fmm.mservice.example.FmmExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * The query services and the project update, as the platform calls them.
 */
class QueryServicesTest {

    @Test
    void getUserIdGivesEachMatchingUserOnce() {
        // User 2001 matches through two rows, seals 31 and 32. User 2002 has only seal 33, which
        // is outside the filter, so data must list 2001 exactly once.
        save("fmm_authorizeinform", "userid", 2001L, "seal", 31L);
        save("fmm_authorizeinform", "userid", 2001L, "seal", 32L);
        save("fmm_authorizeinform", "userid", 2002L, "seal", 33L);
        JSONObject result = new AuthorizeUserInformServiceImpl().getUserId(new QFilter("seal", "in", List.of(31L, 32L)));
        assertEquals("0000", result.getString("errorcode"));
        assertEquals(List.of(2001L), result.get("data"));
    }

    @Test
    void getUserIdRefusesOtherOperatorsAndDeepProperties() {
        // One filter uses the > operator and the other a dotted property path; both must be
        // refused.
        for (QFilter filter : new QFilter[]{new QFilter("userid", ">", 1L), new QFilter("userid.org.id", "=", 1L)}) {
            JSONObject result = new AuthorizeUserInformServiceImpl().getUserId(filter);
            // Arrays.asList is used because data is expected to be null, and List.of rejects null
            // elements. successful is compared as the string "false".
            assertEquals(Arrays.asList("false", "9999", null),
                    Arrays.asList(result.get("successful"), result.get("errorcode"), result.get("data")));
        }
    }

    @Test
    void isInspectorsNeedsAnAuditedEnabledRowWithASeal() {
        // Only 2101 has status C, enable 1 and a non-zero seal. 2102 fails on seal 0, 2103 on
        // status A, 2104 on enable 0, and 2105 has no row, so all but 2101 map to false.
        save("fmm_authorizeinform", "userid", 2101L, "status", "C", "enable", "1", "seal", 9L);
        save("fmm_authorizeinform", "userid", 2102L, "status", "C", "enable", "1", "seal", 0L);
        save("fmm_authorizeinform", "userid", 2103L, "status", "A", "enable", "1", "seal", 9L);
        save("fmm_authorizeinform", "userid", 2104L, "status", "C", "enable", "0", "seal", 9L);
        JSONObject result = new AuthorizeinformServiceImpl().isInspectors(List.of(2101L, 2102L, 2103L, 2104L, 2105L));
        assertEquals(Map.of(2101L, true, 2102L, false, 2103L, false, 2104L, false, 2105L, false), result.get("data"));
        assertEquals("9999", new AuthorizeinformServiceImpl().isInspectors(null).getString("errorcode"));
    }

    @Test
    void getInformationTakesTheFlagsOfTheUsersIndustry() {
        // User 2201 has one entry row per industry. Asking for industry 2 must give that row's
        // flags: journeyman false and qualiforeman true.
        save("fmm_craftsorforeman", "userid", 2201L, "status", "C", "enable", "1", "entryentity", entries(
                object("entryentity", "industry", 1L, "journeyman", true, "qualiforeman", false),
                object("entryentity", "industry", 2L, "journeyman", false, "qualiforeman", true)));
        // User 2202 has status A, so both flags are expected false even though its row sets both
        // true.
        save("fmm_craftsorforeman", "userid", 2202L, "status", "A", "enable", "1", "entryentity", entries(
                object("entryentity", "industry", 1L, "journeyman", true, "qualiforeman", true)));
        JSONObject result = new CraftsOrForemanServiceImpl().getInformation(JSONArray.parseArray(
                "[{userid:2201,industryid:2,uniqueid:'x'},{userid:2202,industryid:1,uniqueid:'y'}]"));
        // The output spells the key journeyMan, unlike the journeyman property. JSONArray equality
        // also fixes the order to that of the input items.
        assertEquals(JSONArray.parseArray("[{uniqueid:'x',journeyMan:false,qualiforeman:true},"
                + "{uniqueid:'y',journeyMan:false,qualiforeman:false}]"), result.get("data"));
    }

    @Test
    void getInformationRefusesAnEmptyArrayOrAnItemWithoutItsKeys() {
        // Two inputs are refused here: an empty array, and an item without industryid.
        for (String items : new String[]{"[]", "[{userid:2201,uniqueid:'x'}]"}) {
            assertEquals("9999", new CraftsOrForemanServiceImpl().getInformation(JSONArray.parseArray(items))
                    .getString("errorcode"));
        }
    }

    @Test
    void updateProjectCopiesTheModelsOfThePlansInTheSet() {
        DynamicObject project = save("pmpd_project", "number", "P-2");
        DynamicObject other = save("pmpd_project", "number", "P-3");
        // The plan reaches project P-2 through its entry_project rows, whose reference property is
        // spelled projcet. overdevice, engmodel and fixmodel must land in devices, enginetype and
        // engineequipmodel.
        DynamicObject plan = save("pmpd_resourceplan", "overdevice", 11L, "engmodel", 12L, "fixmodel", 13L,
                "entry_project", entries(object("entry_project", "projcet", project)));
        // A second plan, left out of the set, points at P-3, which must stay without devices.
        save("pmpd_resourceplan", "overdevice", 21L, "entry_project", entries(object("entry_project", "projcet", other)));
        new UpdateProjectServiceImpl().updateProject(Set.of((Long) plan.getPkValue()));
        // The project is loaded again so the check reads the stored project rather than the
        // instance saved above.
        project = load("pmpd_project", project.getPkValue());
        assertEquals(List.of(11L, 12L, 13L), Arrays.asList(project.get("devices_id"), project.get("enginetype_id"),
                project.get("engineequipmodel_id")));
        assertNull(load("pmpd_project", other.getPkValue()).get("devices"));
    }
}
