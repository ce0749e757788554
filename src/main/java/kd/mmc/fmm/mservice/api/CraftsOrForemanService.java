package kd.mmc.fmm.mservice.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * <p>Queries the journeyman and qualified foreman flags of users per industry.</p>
 */
public interface CraftsOrForemanService {

    /**
     * @param jsonArray Json Array列表 {userid,industryid,uniqueid}
     * @return successful, message, errorcode and data {uniqueid,journeyMan,qualiforeman}
     */
    JSONObject getInformation(JSONArray jsonArray);
}
