/*
 * Keeps one JDBC connection per route key in a static map, opened on first use and never closed,
 * so data written through a route lasts for the whole JVM and every caller shares it. Queries are
 * read fully into memory before the statement closes, each row a case-insensitive map. SQL errors
 * surface as IllegalStateException.
 */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;

/**
 * Stand-in of the platform's database access: an embedded in-memory H2 database per route name, whose
 * tables (tables.sql beside this file) are created when it is first opened. Row fields are read
 * case-insensitively.
 */
public class DB {

    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    private static synchronized PreparedStatement prepare(DBRoute route, String sql, Object... params) throws SQLException {
        Connection connection = CONNECTIONS.get(route.getRouteKey());
        if (connection == null) {
            connection = DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey()
                    + ";INIT=RUNSCRIPT FROM 'classpath:kd/bos/db/tables.sql'");
            CONNECTIONS.put(route.getRouteKey(), connection);
        }
        PreparedStatement statement = connection.prepareStatement(sql);
        bind(statement, params);
        return statement;
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i] instanceof Date ? new Timestamp(((Date) params[i]).getTime()) : params[i]);
        }
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        return queryDataSet(algoKey, route, sql, new Object[0]);
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql, Object[] params) {
        try (PreparedStatement statement = prepare(route, sql, params); ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData meta = resultSet.getMetaData();
            String[] names = new String[meta.getColumnCount()];
            for (int i = 0; i < names.length; i++) {
                names[i] = meta.getColumnLabel(i + 1);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> row = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (int i = 0; i < names.length; i++) {
                    row.put(names[i], resultSet.getObject(i + 1));
                }
                rows.add(row);
            }
            return new DataSet(names, rows);
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        try (PreparedStatement statement = prepare(route, sql)) {
            for (Object[] params : paramsList) {
                bind(statement, params);
                statement.addBatch();
            }
            return statement.executeBatch();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean execute(DBRoute route, SqlBuilder sql) {
        try (PreparedStatement statement = prepare(route, sql.getSql(), sql.getParams())) {
            return statement.execute();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public static boolean exitsTable(DBRoute route, String tableName) {
        try (DataSet tables = queryDataSet("exitsTable", route,
                "select 1 from information_schema.tables where upper(table_name) = upper(?)", new Object[]{tableName})) {
            return tables.hasNext();
        }
    }

    public static long genLongId(String tableName) {
        return IDS.incrementAndGet();
    }

    public static String genStringId(String tableName) {
        return String.valueOf(genLongId(tableName));
    }
}
