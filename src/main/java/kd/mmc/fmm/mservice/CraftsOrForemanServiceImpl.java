/*
 * Answers a batch of user and industry pairs with the journeyman and qualified foreman flags held
 * for each pair. getInformation rejects an empty array, or one whose elements lack any of userid,
 * industryid and uniqueid, and otherwise wraps a status, message, error code and data array into
 * one response. getInform gives each element a combined key with both flags preset to false and
 * runs one query over fmm_craftsorforeman. resetResult then copies the flags of the matching row
 * onto each element and drops the key.
 */
package kd.mmc.fmm.mservice;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.fmm.mservice.api.CraftsOrForemanService;

/**
 * <p>This class is used to query the journeyman and qualified foreman flags of users per industry.
 * Tips: 1. jsonArray is essential.</p>
 */
public class CraftsOrForemanServiceImpl implements CraftsOrForemanService {
    /**
     * <p> get the journeyman and qualified foreman information.</p>
     *
     * @param jsonArray Json Array列表 {userid,industryid,uniqueid(每个对象之间的id唯一})
     * @return result
     */
    @Override
    public JSONObject getInformation(JSONArray jsonArray) {
        JSONObject result = new JSONObject();
        String isSuccess;
        String msg;
        String errorcode;
        JSONArray jsonArr = new JSONArray();
        // An empty array skips the query entirely and returns error code 9999 with an empty data
        // array.
        if (jsonArray.isEmpty()) {
            isSuccess = "false";
            msg = ResManager.loadKDString("参数不允许为空，请传入正确参数。", "CraftsOrForemanServiceImpl_0",
                "mmc-fmm-mservice");
            errorcode = "9999";
        } else if (!isValidate(jsonArray)) {
            isSuccess = "false";
            msg = ResManager.loadKDString("请检查传入的JSONObject对象格式是否符合要求。", "CraftsOrForemanServiceImpl_1",
                "mmc-fmm-mservice");
            errorcode = "9999";
        } else {
            isSuccess = "true";
            msg = ResManager.loadKDString("接口调用成功。", "CraftsOrForemanServiceImpl_2", "mmc-fmm-mservice");
            errorcode = "0000";
            jsonArr = getInform(jsonArray);
        }
        // The success flag is stored as the string "true" or "false", not as a boolean.
        result.put("successful", isSuccess);
        result.put("message", msg);
        result.put("errorcode", errorcode);
        result.put("data", jsonArr);

        return result;


    }

    /**
     * <p>验证参数的合法性，判断传入的JSONArray当中的对象里面是否都包含字段userid,industryid,uniqueid</p>
     *
     * @param jsonArray Json Array列表 {userid,industryid,uniqueid(每个对象之间的id唯一})
     * @return result
     */
    private Boolean isValidate(JSONArray jsonArray) {
        // Stops at the first element missing any required key, so one bad element fails the whole
        // batch.
        Boolean flag = Boolean.TRUE;
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Set<String> keySet = jsonObject.keySet();
            if (!keySet.contains("userid")
                || !keySet.contains("industryid")
                || !keySet.contains("uniqueid")) {
                flag = Boolean.FALSE;
                break;
            }
        }
        return flag;
    }

    /**
     * <p>通过参数的对象获取信息，主要包括进行拼接字段id（里面对象的key），拼接两个字段，为了后面与DataCollection
     * 对应的id做比较用（需要确定的两个字段userid和industryid），这里默认两个journeyMan和qualiforeman为
     * 默认值false，在ResetResult方法里面再做处理</p>
     *
     * @param jsonArray Json Array列表 {userid,industryid,uniqueid(每个对象之间的id唯一})
     * @return result
     */
    private JSONArray getInform(JSONArray jsonArray) {
        Set<Long> userIdSet = new HashSet<>(16);
        Set<Long> industryIdSet = new HashSet<>(16);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            Long userId = jsonObject.getLong("userid");
            Long industryId = jsonObject.getLong("industryid");
            userIdSet.add(userId);
            industryIdSet.add(industryId);
            // The key is the two ids joined as text, so userid 12 with industryid 345 gives
            // "12345"; resetResult builds query rows into the same form to compare them.
            jsonObject.put("id", userId + "" + industryId);
            // Both flags start false, so an element with no matching row still reports false for
            // each.
            jsonObject.put("journeyMan", false);
            jsonObject.put("qualiforeman", false);
            // With userid and industryid removed, each element keeps uniqueid and any other keys
            // the caller sent, plus the two flags.
            jsonObject.remove("userid");
            jsonObject.remove("industryid");
        }
        // Users and industries are filtered as two separate sets, so a row may pair a user with an
        // industry from a different element; the key comparison in resetResult discards such rows.
        // Only rows whose status is "C" and whose enable is "1" are returned.
        QFilter[] qFilters = new QFilter[]{new QFilter("userid", "in", userIdSet),
                new QFilter("entryentity.industry", "in", industryIdSet),
                new QFilter("status", "=", "C"),
                new QFilter("enable", "=", "1")};
        String selectFields = "id,userid,entryentity.industry,entryentity.journeyman,entryentity.qualiforeman";
        // Entry fields are selected, so each entry line of a matching record comes back as its own
        // row.
        DynamicObjectCollection collection = QueryServiceHelper.query("fmm_craftsorforeman", selectFields, qFilters);
        return this.resetResult(jsonArray, collection);
    }

    /**
     * <p>将Query 出来的DynamicObjectCollection对象collection集合里面的值跟对象里面拼接的字段id进行
     * 比较进行重置</p>
     *
     * @param jsonArray  待重新操作的JSONArray父对象
     * @param collection Query 出来的DynamicObjectCollection对象
     * @return result
     */
    private JSONArray resetResult(JSONArray jsonArray, DynamicObjectCollection collection) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObj = jsonArray.getJSONObject(i);
            // Every element scans the whole collection. The first row whose key matches writes its
            // flags and ends the scan, while non-matching rows only rewrite false.
            for (DynamicObject dynObj : collection) {
                Long userId = dynObj.getLong("userid");
                Long industryId = dynObj.getLong("entryentity.industry");
                boolean journeyMan = dynObj.getBoolean("entryentity.journeyman");
                boolean qualiforeMan = dynObj.getBoolean("entryentity.qualiforeman");
                String uniqueStr = userId + "" + industryId;
                // 当查出来的对象跟拼接出来的ID一样的时候，返回值直接写入数据，不等于的时候就全部都置false了
                if (StringUtils.equals(uniqueStr, jsonObj.getString("id"))) {
                    jsonObj.put("journeyMan", journeyMan);
                    jsonObj.put("qualiforeman", qualiforeMan);
                    break;
                } else {
                    jsonObj.put("journeyMan", false);
                    jsonObj.put("qualiforeman", false);
                }
            }
            // The combined key is removed once matching is done, so it never reaches the response.
            jsonObj.remove("id");
        }
        return jsonArray;
    }
}
