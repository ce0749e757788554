/*
 * Looks values up by its map's key and converts numbers through their text.
 */
package kd.bos.algo;

import java.util.Map;

/**
 * Stand-in of the platform's data set row: values by field name.
 */
public class Row {

    private final Map<String, Object> values;

    public Row(Map<String, Object> values) {
        this.values = values;
    }

    public Long getLong(String field) {
        Object value = values.get(field);
        return value == null ? null : Long.valueOf(value.toString());
    }

    public String getString(String field) {
        Object value = values.get(field);
        return value == null ? null : value.toString();
    }

    public Integer getInteger(String field) {
        Object value = values.get(field);
        return value == null ? null : Integer.valueOf(value.toString());
    }
}
