package kd.mmc.fmm.mservice.api;

import com.alibaba.fastjson.JSONObject;

import kd.bos.orm.query.QFilter;

/**
 * 拱互通接口：按条件查询授权信息的人员
 */
public interface AuthorizeUserInformService {

    /**
     * @param qFilter 查询条件
     * @return successful, message, errorcode 与 data（人员 id 列表）
     */
    JSONObject getUserId(QFilter qFilter);
}
