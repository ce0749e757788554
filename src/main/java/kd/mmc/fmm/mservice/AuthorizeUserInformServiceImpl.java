/*
 * Looks up user IDs in the fmm_authorizeinform entity and returns them in a JSON object with a
 * success flag, a message, an error code and the data. The incoming filter is split into its
 * parts, and each part is checked. Only if every part passes is the entity queried and its userid
 * values collected without duplicates. Status text is kept in instance fields that both validation
 * and the query write, and that are read after the query returns.
 */
package kd.mmc.fmm.mservice;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.mmc.fmm.mservice.api.AuthorizeUserInformService;

/**
 * 拱互通接口实现类
 */
public class AuthorizeUserInformServiceImpl implements AuthorizeUserInformService {

    private final static String ENTITY_NUM = "fmm_authorizeinform";
    /**
     * The only comparison operators a filter part may use.
     */
    private final static String[] CP = new String[]{"=", "in"};
    /**
     * Set in isValidate and overwritten by a failed query in getUserIdList before being copied
     * into the result.
     */
    private String msg;
    private String isSuccess;
    private String errorcode;

    @Override
    public JSONObject getUserId(QFilter qFilter) {
        return isValidate(qFilter);
    }

    private JSONObject isValidate(QFilter qFilter) {
        JSONObject result = new JSONObject();
        List<Long> dataList = null;
        QFilter[] qFilters = qFilter.recombine();
        // When validation fails, dataList stays null, so the caller receives a null data entry
        // rather than an empty list.
        if (!validateParam(qFilters)) {
            isSuccess = "false";
            msg = ResManager.loadKDString("参数不合法，请传入正确的参数。", "AuthorizeUserInformServiceImpl_0", "mmc-fmm-mservice");
            errorcode = "9999";
        } else {
            isSuccess = "true";
            msg = ResManager.loadKDString("接口调用成功。", "AuthorizeUserInformServiceImpl_1", "mmc-fmm-mservice");
            errorcode = "0000";
            dataList = getUserIdList(qFilter);
        }

        result.put("successful", isSuccess);
        result.put("message", msg);
        result.put("errorcode", errorcode);
        // After a query exception this holds an empty or partial list alongside the failure codes.
        result.put("data", dataList);
        return result;
    }

    /**
     * 校验接口参数
     *
     * @param qFilters 查询条件
     * @return 是否合法
     */
    private Boolean validateParam(QFilter[] qFilters) {
        Set<String> cpSet = new HashSet<>(Arrays.asList(CP));
        Boolean isLegal = Boolean.TRUE;
        // Checks every part without stopping early; an empty array counts as legal.
        for (QFilter qFilter : qFilters) {
            String cp = qFilter.getCP();
            String property = qFilter.getProperty();
            // Counts the dots in the property: "org.id" gives 1 and passes, "org.parent.id" gives
            // 2 and fails.
            int split = property.split("\\.").length - 1;
            if (!cpSet.contains(cp) || split > 1) {
                isLegal = Boolean.FALSE;
            }
        }
        return isLegal;
    }

    /**
     * 获得 userId 列表
     *
     * @param qFilter 查询条件
     * @return userId 列表
     */
    private List<Long> getUserIdList(QFilter qFilter) {
        // The set drops repeated user IDs, so the returned list has no defined order.
        Set<Long> userIdSet = new HashSet<>();
        try {
            DynamicObjectCollection authorInformCollection = QueryServiceHelper.query(ENTITY_NUM, "id,userid", qFilter.recombine());
            for (DynamicObject dynObj : authorInformCollection) {
                Long userId = dynObj.getLong("userid");
                userIdSet.add(userId);
            }
        } catch (Exception exception) {
            isSuccess = "false";
            msg = ResManager.loadKDString("参数不合法，请传入正确的参数。", "AuthorizeUserInformServiceImpl_0", "mmc-fmm-mservice");
            errorcode = "9999";
        }
        return new ArrayList<>(userIdSet);
    }
}
