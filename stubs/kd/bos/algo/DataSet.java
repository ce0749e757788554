/*
 * An in-memory data set: a cursor for hasNext/next, a fresh iterator on each iterator() call, and
 * a left join that matches keys by their string forms.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Stand-in of the platform's data set: rows in memory, read by iterating or by hasNext/next.
 */
public class DataSet implements Iterable<Row>, AutoCloseable {

    private final String[] fieldNames;
    private final List<Map<String, Object>> rows;
    private int cursor;

    public DataSet(String[] fieldNames, List<Map<String, Object>> rows) {
        this.fieldNames = fieldNames;
        this.rows = rows;
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.stream().map(Row::new).collect(Collectors.toList()).iterator();
    }

    public boolean hasNext() {
        return cursor < rows.size();
    }

    public Row next() {
        return new Row(rows.get(cursor++));
    }

    /**
     * Closing does nothing in this stub, whereas the platform's data set releases its resources on
     * close.
     */
    @Override
    public void close() {
    }

    public DataSet copy() {
        return new DataSet(fieldNames, rows);
    }

    public RowMeta getRowMeta() {
        return new RowMeta();
    }

    public JoinDataSet leftJoin(DataSet right) {
        return new JoinDataSet(right);
    }

    /** The names of the fields. */
    public class RowMeta {

        public String[] getFieldNames() {
            return fieldNames;
        }
    }

    /** A left join of this data set with another, on one field of each. */
    public class JoinDataSet {

        private final DataSet right;
        private String leftField;
        private String rightField;
        private String[] leftSelect;
        private String[] rightSelect;

        JoinDataSet(DataSet right) {
            this.right = right;
        }

        public JoinDataSet on(String leftField, String rightField) {
            this.leftField = leftField;
            this.rightField = rightField;
            return this;
        }

        public JoinDataSet select(String[] leftSelect, String[] rightSelect) {
            this.leftSelect = leftSelect;
            this.rightSelect = rightSelect;
            return this;
        }

        public DataSet finish() {
            List<Map<String, Object>> joined = new ArrayList<>();
            for (Map<String, Object> left : rows) {
                List<Map<String, Object>> matches = right.rows.stream().filter(r -> Objects.equals(
                        Objects.toString(left.get(leftField), null), Objects.toString(r.get(rightField), null)))
                        .collect(Collectors.toList());
                if (matches.isEmpty()) {
                    matches.add(Map.of());
                }
                for (Map<String, Object> match : matches) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (String field : leftSelect) {
                        row.put(field, left.get(field));
                    }
                    for (String field : rightSelect) {
                        row.put(field, match.get(field));
                    }
                    joined.add(row);
                }
            }
            String[] names = new String[leftSelect.length + rightSelect.length];
            System.arraycopy(leftSelect, 0, names, 0, leftSelect.length);
            System.arraycopy(rightSelect, 0, names, leftSelect.length, rightSelect.length);
            return new DataSet(names, joined);
        }
    }
}
