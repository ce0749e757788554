package kd.mmc.fmm.mservice.api;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * 拱互通接口：人员是否有启用状态的印章
 */
public interface AuthorizeinformService {

    /**
     * @param userIdList 人员列表
     * @return successful, message, errorcode 与 data（每个人员是否有印章）
     */
    JSONObject isInspectors(List<Long> userIdList);
}
