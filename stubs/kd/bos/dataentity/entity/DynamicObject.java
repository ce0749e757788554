package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in of the platform's data object: named properties in memory, no entity metadata.
 * A property holds a plain value, another DynamicObject (a reference) or a DynamicObjectCollection (an entry).
 * "a.b" reads through reference a; "x_id" reads and sets the id of reference x.
 */
public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            Object ref = get(name.substring(0, dot));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
        }
        return name.endsWith("_id") ? plain(get(name.substring(0, name.length() - 3))) : null;
    }

    public void set(String name, Object value) {
        values.put(name.endsWith("_id") ? name.substring(0, name.length() - 3) : name, value);
    }

    public long getLong(String name) {
        Object value = plain(get(name));
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && (Boolean.parseBoolean(value.toString()) || "1".equals(value.toString()));
    }

    public Object getPkValue() {
        return get("id");
    }

    /** A reference gives its id, any other value itself. */
    public static Object plain(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
    }

    /** A copy with its own entries; references are shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        values.forEach((name, value) -> copy.values.put(name, value instanceof DynamicObjectCollection
                ? ((DynamicObjectCollection) value).copy() : value));
        return copy;
    }
}
