package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Stand-in of the platform's collection of data objects (query results and entry rows).
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    /** A copy of each row. */
    public DynamicObjectCollection copy() {
        DynamicObjectCollection copy = new DynamicObjectCollection();
        forEach(row -> copy.add(row.copy()));
        return copy;
    }
}
