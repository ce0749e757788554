/*
 * Reports, for each requested user id, whether that user has an enabled seal. The public method
 * passes the list to a validator that wraps the per-user map in a JSON object with successful,
 * message, errorcode and data keys. The lookup reads fmm_authorizeinform records with status C and
 * enable 1. A null list skips the query and returns null data with code 9999.
 */
package kd.mmc.fmm.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.fmm.mservice.api.AuthorizeinformService;

/**
 * 拱互通接口实现类
 *
 */
public class AuthorizeinformServiceImpl implements AuthorizeinformService {

    @Override
    public JSONObject isInspectors(List<Long> userIdList) {
        return isValidate(userIdList);
    }

    private JSONObject isValidate(List<Long> userIdList) {
        JSONObject result = new JSONObject();
        Map<Long, Boolean> dataMap = null;
        String isSuccess;
        String msg;
        String errorcode;
        // Only null is rejected; an empty list passes and yields an empty data map.
        if (userIdList == null) {
            isSuccess = "false";
            msg = ResManager.loadKDString("参数不能为空，请传入正确的参数。", "AuthorizeinformServiceImpl_0", "mmc-fmm-mservice");
            errorcode = "9999";
        } else {
            isSuccess = "true";
            msg = ResManager.loadKDString("接口调用成功。", "AuthorizeinformServiceImpl_1", "mmc-fmm-mservice");
            errorcode = "0000";
            dataMap = isSeal(userIdList);
        }

        // The success flag is stored as the string "true" or "false", not a boolean.
        result.put("successful", isSuccess);
        result.put("message", msg);
        result.put("errorcode", errorcode);
        result.put("data", dataMap);
        return result;
    }

    /**
     * 是否有启用状态的印章
     *
     * @param userIdList 人员列表
     * @return 每个人员是否有印章
     */
    private Map<Long, Boolean> isSeal(List<Long> userIdList) {
        Set<Long> userIdSet = new HashSet<>(16);
        // Copying the ids into a HashSet drops duplicates from the query filter.
        QFilter[] qFilters = new QFilter[]{new QFilter("userid", "in", new HashSet<>(userIdList)),
                new QFilter("status", "=", "C"), new QFilter("enable", "=", "1")};
        DynamicObjectCollection manuPersonCollection = QueryServiceHelper.query("fmm_authorizeinform", "userid,seal", qFilters);
        for (DynamicObject dyn : manuPersonCollection) {
            Long seal = dyn.getLong("seal");
            // A zero seal id counts as no seal, so that record does not mark its user.
            if (seal == 0L) {
                continue;
            }
            Long userId = dyn.getLong("userid");
            userIdSet.add(userId);
        }
        Map<Long, Boolean> dataMap = new HashMap<>(16);
        // Looping over the requested ids gives every id a key, even ones with no record; for ids
        // [1,2] where only 1 has a sealed record, the result is {1:true, 2:false}.
        for (Long id : userIdList) {
            if (userIdSet.contains(id)) {
                dataMap.put(id, Boolean.TRUE);
            } else {
                dataMap.put(id, Boolean.FALSE);
            }
        }
        return dataMap;
    }

}
