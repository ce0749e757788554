package kd.bos.servicehelper;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the platform's business data service: the data lives in memory by entity and id.
 * Loading hands out copies, so only saving writes back.
 */
public class BusinessDataServiceHelper {

    private static final Map<String, Map<String, DynamicObject>> DATA = new HashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return heads(entityName).stream()
                .filter(head -> QueryServiceHelper.rows(head, QueryServiceHelper.paths(filters)).stream()
                        .anyMatch(row -> QueryServiceHelper.matches(row, filters)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pkArray, String entityName) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (Object pk : pkArray) {
            DynamicObject object = DATA.getOrDefault(entityName, Map.of()).get(String.valueOf(pk));
            if (object != null) {
                result.put(pk, object.copy());
            }
        }
        return result;
    }

    static Collection<DynamicObject> heads(String entityName) {
        return DATA.getOrDefault(entityName, Map.of()).values();
    }

    /** Stores a copy of the object under its entity and id. */
    public static void store(DynamicObject object) {
        DATA.computeIfAbsent(object.getEntityName(), name -> new LinkedHashMap<>())
                .put(String.valueOf(object.getPkValue()), object.copy());
    }
}
