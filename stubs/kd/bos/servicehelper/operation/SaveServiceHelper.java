package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in of the platform's save service: gives an id to an object without one and stores it.
 */
public class SaveServiceHelper {

    public static void save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getLong("id") == 0L) {
                object.set("id", DB.genLongId(object.getEntityName()));
            }
            BusinessDataServiceHelper.store(object);
        }
    }
}
