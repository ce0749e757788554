package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in of the platform's base data service: plain, the new base data needs no more handling here.
 */
public class BaseDataServiceHelper {

    public static void baseDataAddnewHandler(DynamicObject[] objects) {
    }
}
