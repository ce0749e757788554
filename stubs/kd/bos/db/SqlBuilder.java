package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in of the platform's SQL builder: SQL text and its parameters, appended piece by piece.
 */
public class SqlBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final List<Object> params = new ArrayList<>();

    public SqlBuilder append(String sql, Object... params) {
        this.sql.append(sql);
        this.params.addAll(Arrays.asList(params));
        return this;
    }

    public String getSql() {
        return sql.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
