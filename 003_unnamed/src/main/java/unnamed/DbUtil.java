/*
 * Builds SQL text for table creation, insert, update, delete and select, then runs it on the
 * connection the ConnectionManager returns for the catalog. Table and column names are joined into
 * the text. Row values are bound as PreparedStatement parameters, in the same order their
 * placeholders were added. Write methods log failures and return false instead of throwing. Query
 * methods return an open ResultSet, or null on failure, which the caller has to close. Rows are
 * passed as PropertyMap objects keyed by column name, and keys that are not in the column array
 * are skipped.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * SQL on the tables of a {@link ConnectionManager}'s catalogs. A table is described by its column
 * array: name and SQL type, one pair after the other. Values always go in as parameters.
 */
public class DbUtil {

    private DbUtil() {
    }

    private static String qualified(String schema, String table) {
        // A null or empty schema leaves the bare table name: schema sales with table orders gives
        // sales.orders, while a null schema gives orders.
        return schema == null || schema.isEmpty() ? table : schema + "." + table;
    }

    private static String typeOf(String[] columns, String name) {
        // Checks the names at even indexes case-insensitively and returns the entry right after
        // the match. For {id, INT, label, TEXT}, the name "LABEL" gives TEXT. A miss gives null.
        for (int i = 0; i + 1 < columns.length; i += 2) {
            if (columns[i].equalsIgnoreCase(name)) {
                return columns[i + 1];
            }
        }
        return null;
    }

    private static boolean run(ConnectionManager cm, String catalog, String sql, List<?> values) {
        // With no connection for the catalog, no SQL runs and the failure is logged.
        Connection connection = cm.findConnection(catalog);
        if (connection == null) {
            AppLog.logger.error("No connection for " + catalog);
            return false;
        }
        // The statement is closed after execute whether or not it succeeded. An SQLException is
        // logged with the SQL text and turned into false.
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            bind(statement, values);
            statement.execute();
            return true;
        } catch (SQLException e) {
            AppLog.logger.error(sql + ": " + e.getMessage());
            return false;
        }
    }

    private static void bind(PreparedStatement statement, List<?> values) throws SQLException {
        // JDBC parameters count from 1, so list element 0 binds to the first question mark.
        for (int i = 0; i < values.size(); i++) {
            statement.setObject(i + 1, values.get(i));
        }
    }

    /** Creates the table with the given key columns unless it exists. */
    public static boolean createTable(ConnectionManager cm, String catalog, String schema, String table, String[] columns, String... keys) {
        StringJoiner definition = new StringJoiner(", ", "CREATE TABLE IF NOT EXISTS " + qualified(schema, table) + " (", ")");
        // Each name/type pair becomes "name type", and any keys add a PRIMARY KEY clause. For
        // example, {id, INT, label, TEXT} with key id gives CREATE TABLE IF NOT EXISTS t (id INT,
        // label TEXT, PRIMARY KEY (id)).
        for (int i = 0; i + 1 < columns.length; i += 2) {
            definition.add(columns[i] + " " + columns[i + 1]);
        }
        if (keys.length > 0) {
            definition.add("PRIMARY KEY (" + String.join(", ", keys) + ")");
        }
        return run(cm, catalog, definition.toString(), List.of());
    }

    public static boolean alterTable(ConnectionManager cm, String catalog, String schema, String table, String[] columns, String[] keys) {
        // Hands straight over to createTable, so a table that already exists is left as it is.
        return createTable(cm, catalog, schema, table, columns, keys);
    }

    /** Drops the table and creates it empty again, keyed by {@code keyColumn}. */
    public static boolean createTableWithKey(ConnectionManager cm, String catalog, String schema, String table, String[] columns, String keyColumn) {
        // Because of &&, the table is created again only if the drop succeeded. keyColumn is
        // passed as the single key.
        return run(cm, catalog, "DROP TABLE IF EXISTS " + qualified(schema, table), List.of())
                && createTable(cm, catalog, schema, table, columns, keyColumn);
    }

    /** Adds the column, with its type from the column array, when the table lacks it. */
    public static boolean hasColumn(ConnectionManager cm, String catalog, String schema, String table, String[] columns, String column) {
        Connection connection = cm.findConnection(catalog);
        if (connection == null) {
            return false;
        }
        try (Statement statement = connection.createStatement()) {
            // Selecting the column under a condition that is always false tests whether it exists
            // without reading any rows. Any SQLException here leads to the ALTER TABLE.
            statement.executeQuery("SELECT " + column + " FROM " + qualified(schema, table) + " WHERE 1 = 0").close();
            return true;
        } catch (SQLException missing) {
            return run(cm, catalog, "ALTER TABLE " + qualified(schema, table) + " ADD COLUMN " + column + " " + typeOf(columns, column), List.of());
        }
    }

    /** Indexes the table on the column. */
    public static boolean createIndex(ConnectionManager cm, String catalog, String schema, String table, String[] columns, String column) {
        // The index is named table_column, for example orders_status. The name uses the bare table
        // name even when a schema is given.
        return run(cm, catalog, "CREATE INDEX IF NOT EXISTS " + table + "_" + column + " ON " + qualified(schema, table) + " (" + column + ")", List.of());
    }

    /** Inserts the row given by column name. */
    public static boolean insert(ConnectionManager cm, String catalog, String table, String[] columns, PropertyMap row) {
        StringJoiner names = new StringJoiner(", ", "INSERT INTO " + table + " (", ")");
        StringJoiner marks = new StringJoiner(", ", " VALUES (", ")");
        List<Object> values = new ArrayList<>();
        // Names, marks and values are added in the same pass over the map, so each value stays at
        // its own placeholder whatever order the map iterates in.
        for (Map.Entry<Object, Object> entry : row.entrySet()) {
            if (typeOf(columns, String.valueOf(entry.getKey())) != null) {
                names.add(String.valueOf(entry.getKey()));
                marks.add("?");
                values.add(entry.getValue());
            }
        }
        // Joining the two joiners gives INSERT INTO t (a, b) VALUES (?, ?).
        return run(cm, catalog, names + marks.toString(), values);
    }

    /** Inserts the row, leaving out the generated key column. */
    public static boolean insert(ConnectionManager cm, String catalog, String table, String[] columns, String keyColumn, PropertyMap row) {
        PropertyMap values = new PropertyMap();
        // The work is done on a copy, so removing the key does not change the caller's map.
        values.putAll(row);
        values.remove(keyColumn);
        return insert(cm, catalog, table, columns, values);
    }

    /** Sets the columns of the row whose key is {@code keyColumn}'s value; inserts the row when none has it. */
    public static boolean updateRow(ConnectionManager cm, String catalog, String table, String[] columns, String keyColumn, PropertyMap row) {
        StringJoiner assignments = new StringJoiner(", ", "UPDATE " + table + " SET ", " WHERE " + keyColumn + " = ?");
        List<Object> values = new ArrayList<>();
        for (Map.Entry<Object, Object> entry : row.entrySet()) {
            String name = String.valueOf(entry.getKey());
            // The key column is left out of the SET list and bound last, so it lines up with the
            // WHERE placeholder at the end.
            if (!name.equalsIgnoreCase(keyColumn) && typeOf(columns, name) != null) {
                assignments.add(name + " = ?");
                values.add(entry.getValue());
            }
        }
        // The key is looked up by its exact name. A missing entry binds null, which matches no
        // row, so the row is inserted.
        values.add(row.get(keyColumn));
        Connection connection = cm.findConnection(catalog);
        if (connection == null) {
            return false;
        }
        try (PreparedStatement statement = connection.prepareStatement(assignments.toString())) {
            bind(statement, values);
            // Zero changed rows means no row has the key, so control falls through to insert the
            // whole row, key included.
            if (statement.executeUpdate() > 0) {
                return true;
            }
        } catch (SQLException e) {
            AppLog.logger.error(e.getMessage());
            return false;
        }
        return insert(cm, catalog, table, columns, row);
    }

    /** Sets the same column values on the rows whose key is one of {@code keys}. */
    public static boolean updateColumns(ConnectionManager cm, String catalog, String schema, String table, String[] columns,
            String[] names, String[] values, String keyColumn, String[] keys) {
        StringJoiner assignments = new StringJoiner(", ", "UPDATE " + qualified(schema, table) + " SET ", "");
        List<Object> parameters = new ArrayList<>();
        // names and values are paired by index. Each entry of keys adds its own placeholder, so
        // keys {a, b} give WHERE k IN (?, ?).
        for (int i = 0; i < names.length; i++) {
            assignments.add(names[i] + " = ?");
            parameters.add(values[i]);
        }
        StringJoiner marks = new StringJoiner(", ", " WHERE " + keyColumn + " IN (", ")");
        for (String key : keys) {
            marks.add("?");
            parameters.add(key);
        }
        return run(cm, catalog, assignments + marks.toString(), parameters);
    }

    /** Sets {@code column} to {@code value} on the row whose first column is {@code id}. */
    public static boolean updateValue(ConnectionManager cm, String catalog, String table, String[] columns, String column, int value, int id) {
        // columns[0] is the first column's name. value and id bind in that order to the two
        // placeholders.
        return run(cm, catalog, "UPDATE " + table + " SET " + column + " = ? WHERE " + columns[0] + " = ?", List.of(value, id));
    }

    /** Saves the row keyed by the table's first column: updates it, or inserts it when no row has its key. */
    public static boolean updateRow(ConnectionManager cm, String catalog, String table, String[] columns, PropertyMap row) {
        // Uses the first column of the array as the key.
        return updateRow(cm, catalog, table, columns, columns[0], row);
    }

    /** Deletes the rows that hold the row's values in each of its columns. */
    public static boolean deleteRow(ConnectionManager cm, String catalog, String table, String[] columns, PropertyMap row) {
        StringJoiner conditions = new StringJoiner(" AND ", "DELETE FROM " + table + " WHERE ", "");
        List<Object> values = new ArrayList<>();
        for (Map.Entry<Object, Object> entry : row.entrySet()) {
            if (typeOf(columns, String.valueOf(entry.getKey())) != null) {
                conditions.add(entry.getKey() + " = ?");
                values.add(entry.getValue());
            }
        }
        // With no known columns in the row, no SQL runs and the result is false, so a DELETE
        // without conditions is never built.
        return !values.isEmpty() && run(cm, catalog, conditions.toString(), values);
    }

    private static ResultSet query(ConnectionManager cm, String catalog, String sql, List<?> values) {
        Connection connection = cm.findConnection(catalog);
        if (connection == null) {
            return null;
        }
        try {
            // The statement stays open so the caller can read the result. closeOnCompletion closes
            // it when the ResultSet is closed, and on an error it is closed here before the error
            // is logged.
            PreparedStatement statement = connection.prepareStatement(sql);
            try {
                bind(statement, values);
                statement.closeOnCompletion();
                return statement.executeQuery();
            } catch (SQLException e) {
                statement.close();
                throw e;
            }
        } catch (SQLException e) {
            AppLog.logger.error(sql + ": " + e.getMessage());
            return null;
        }
    }

    /** All rows, ordered by {@code orderColumn} when {@code ordered}. */
    public static ResultSet select(ConnectionManager cm, String catalog, String schema, String table, String[] columns, boolean ordered, String orderColumn) {
        return query(cm, catalog, "SELECT * FROM " + qualified(schema, table) + (ordered ? " ORDER BY " + orderColumn : ""), List.of());
    }

    /** The rows whose {@code column} holds {@code value}, ordered by {@code keyColumn} when {@code ordered}. */
    public static ResultSet queryByColumn(ConnectionManager cm, String catalog, String schema, String table, String[] columns, String column,
            Object value, ValueType type, boolean ordered, String keyColumn) {
        // INT parses the value's text, so "42" binds as 42, while text that is not a number throws
        // NumberFormatException out of this method. STRING binds the text, and any other type
        // binds the object unchanged.
        Object bound = type == ValueType.INT ? (Object) Integer.valueOf(value.toString()) : type == ValueType.STRING ? value.toString() : value;
        return query(cm, catalog, "SELECT * FROM " + qualified(schema, table) + " WHERE " + column + " = ?" + (ordered ? " ORDER BY " + keyColumn : ""),
                List.of(bound));
    }

    /** The current row of the result, by column name. */
    public static PropertyMap readRow(ResultSet result, String[] columns) {
        PropertyMap row = new PropertyMap();
        try {
            for (int i = 0; i + 1 < columns.length; i += 2) {
                // Columns are read by name. The first SQLException stops reading, so the row keeps
                // only the columns read before it.
                row.put(columns[i], result.getObject(columns[i]));
            }
        } catch (SQLException e) {
            AppLog.logger.error(e.getMessage());
        }
        return row;
    }

    /** Writes the table to a sheet of its name: a header row of column names, then a row per record. */
    public static boolean exportToWorkbook(ConnectionManager cm, String catalog, String schema, String table, String[] columns, XSSFWorkbook workbook) {
        // With ordered set to false the order column is ignored, so null is passed.
        ResultSet result = select(cm, catalog, schema, table, columns, false, null);
        if (result == null) {
            return false;
        }
        Sheet sheet = workbook.createSheet(table);
        Row header = sheet.createRow(0);
        for (int i = 0; i + 1 < columns.length; i += 2) {
            // i / 2 turns the array index of a name into its sheet column, so the name at index 4
            // goes to column 2.
            header.createCell(i / 2).setCellValue(columns[i]);
        }
        // Closing the ResultSet also closes its statement through closeOnCompletion, whether the
        // loop ends or fails.
        try (result) {
            // Data starts at sheet row 1, below the header. Null values become empty text and
            // other values their toString text.
            for (int r = 1; result.next(); r++) {
                Row row = sheet.createRow(r);
                for (int i = 0; i + 1 < columns.length; i += 2) {
                    Object value = result.getObject(columns[i]);
                    row.createCell(i / 2).setCellValue(value == null ? "" : value.toString());
                }
            }
            return true;
        } catch (SQLException e) {
            AppLog.logger.error(e.getMessage());
            return false;
        }
    }

    /** Inserts the rows of the sheet named like the table; its first row names the columns. */
    public static boolean importWorkbook(ConnectionManager cm, String catalog, String schema, String table, String[] columns, XSSFWorkbook workbook) {
        Sheet sheet = workbook.getSheet(table);
        // Without the sheet or its header row, nothing is inserted.
        if (sheet == null || sheet.getRow(0) == null) {
            return false;
        }
        DataFormatter text = new DataFormatter();
        Row header = sheet.getRow(0);
        boolean done = true;
        for (int r = 1; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            if (row == null) {
                continue;
            }
            PropertyMap values = new PropertyMap();
            // Each cell is stored under its header text, and a missing cell is stored as null.
            // insert later drops any header that is not in the column array.
            for (Cell name : header) {
                Cell cell = row.getCell(name.getColumnIndex());
                values.put(text.formatCellValue(name), cell == null ? null : text.formatCellValue(cell));
            }
            // Later rows are still inserted after a failure, but done stays false once any insert
            // fails.
            done &= insert(cm, catalog, qualified(schema, table), columns, values);
        }
        return done;
    }
}
