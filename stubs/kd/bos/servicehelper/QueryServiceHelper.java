/*
 * Answers queries from the in-memory data of BusinessDataServiceHelper. select turns each head
 * into one row per entry-row combination via rows. It keeps the rows that match every filter and
 * maps each select item to its alias.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in of the platform's query service over the business data in memory.
 * Select items are "path", "path alias" or "path as alias"; a path through an entry gives one row per entry row.
 */
public class QueryServiceHelper {

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (Map<String, Object> row : select(entityName, selectFields, filters)) {
            DynamicObject object = new DynamicObject(entityName);
            row.forEach(object::set);
            result.add(object);
        }
        return result;
    }

    /**
     * algoKey and orderBys are ignored in this stub, so rows come in stored order, unlike the
     * platform, which sorts by orderBys.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
                                       String orderBys) {
        List<String> names = items(selectFields).map(item -> item[item.length - 1]).collect(Collectors.toList());
        return new DataSet(names.toArray(new String[0]), select(entityName, selectFields, filters));
    }

    /**
     * orderBys and top are ignored in this stub, so every matching id is returned, whereas the
     * platform returns at most top ids in the given order.
     */
    public static List<Object> queryPrimaryKeys(String entityName, QFilter[] filters, String orderBys, int top) {
        return select(entityName, "id", filters).stream().map(row -> row.get("id")).distinct()
                .collect(Collectors.toList());
    }

    private static Stream<String[]> items(String selectFields) {
        return Arrays.stream(selectFields.split(",")).map(item -> item.trim().split("\\s+"));
    }

    private static List<Map<String, Object>> select(String entityName, String selectFields, QFilter[] filters) {
        List<String> paths = paths(filters);
        items(selectFields).forEach(item -> paths.add(item[0]));
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject head : BusinessDataServiceHelper.heads(entityName)) {
            for (Function<String, Object> row : rows(head, paths)) {
                if (matches(row, filters)) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    items(selectFields).forEach(item -> values.put(item[item.length - 1], row.apply(item[0])));
                    result.add(values);
                }
            }
        }
        return result;
    }

    static List<String> paths(QFilter[] filters) {
        List<String> paths = new ArrayList<>();
        Arrays.stream(filters).forEach(filter -> paths.addAll(filter.properties()));
        return paths;
    }

    static boolean matches(Function<String, Object> row, QFilter[] filters) {
        return Arrays.stream(filters).allMatch(filter -> filter.test(row));
    }

    /** The head's rows: one per combination of the rows of the entries that the paths go through. */
    static List<Function<String, Object>> rows(DynamicObject head, Collection<String> paths) {
        List<Map<String, DynamicObject>> combinations = new ArrayList<>(List.of(new HashMap<>()));
        for (String entry : paths.stream().map(path -> path.split("\\.")[0]).distinct()
                .filter(name -> head.get(name) instanceof DynamicObjectCollection).collect(Collectors.toList())) {
            List<DynamicObject> entryRows = (DynamicObjectCollection) head.get(entry);
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> combination : combinations) {
                for (DynamicObject entryRow : entryRows.isEmpty() ? Collections.<DynamicObject>singletonList(null) : entryRows) {
                    Map<String, DynamicObject> extended = new HashMap<>(combination);
                    extended.put(entry, entryRow);
                    next.add(extended);
                }
            }
            combinations = next;
        }
        return combinations.stream().map(combination -> (Function<String, Object>) path -> {
            String entry = path.split("\\.")[0];
            if (!combination.containsKey(entry)) {
                return DynamicObject.plain(head.get(path));
            }
            DynamicObject entryRow = combination.get(entry);
            return entryRow == null ? null : DynamicObject.plain(entryRow.get(path.substring(entry.length() + 1)));
        }).collect(Collectors.toList());
    }
}
