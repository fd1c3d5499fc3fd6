/*
 * Static helpers for one database table whose name, three column name/type pairs and key column
 * are looked up by index in a string table that a static initializer decodes before any other
 * field is set. Every SQL helper call receives the same tableName and filterPairs, so the create,
 * insert, select and export calls share one column layout. Rows read back are turned into
 * PropertyMap objects by mapRow, which both queryList and findById use. updateRecord and findById
 * get their statements from the ConnectionManager and bind or build their SQL here instead.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Static utility quản lý một bảng: tạo bảng, lưu, cập nhật, truy vấn,
 * export ra workbook, plus helper map ResultSet -> PropertyMap.
 */
public class RecordQueries {

    /**
     * Filled once by the static block; tableName and filterPairs read it, so that block has to
     * stay above them.
     */
    private final static String[] strings;

    static {
        // Giải mã bảng chuỗi từ hai khối mã hóa, mỗi khối một khóa riêng
        String[] ds = new String[20];
        int dsIdx = 0;

        String encoded = "";
        int len = encoded.length();
        // Length of the first chunk; after that, each chunk's length is read from the character
        // that follows the previous chunk.
        int chunkLen = '\f';
        int pos = -1;
        int key = 11;
        boolean secondBlock = false;
        while (true) {
            pos++;
            if (encoded.isEmpty()) break;
            String chunkEncoded = encoded.substring(pos, pos + chunkLen);

            char[] arr = chunkEncoded.toCharArray();
            int n = 0;
            do {
                int pad;
                // The pad value cycles with period seven over the chunk's character positions.
                int rem = n % 7;
                if (rem == 0) {
                    pad = 119;
                } else if (rem == 1) {
                    pad = 22;
                } else if (rem == 2) {
                    pad = 65;
                } else if (rem == 3) {
                    pad = 102;
                } else if (rem == 4) {
                    pad = 45;
                } else if (rem == 5) {
                    pad = 110;
                } else {
                    pad = 102;
                }

                // Each character is XORed with the block key combined with the position pad, so
                // the two blocks decode differently even at the same position.
                arr[n] = (char) (arr[n] ^ (key ^ pad));
                n++;
            } while (n < arr.length);

            ds[(dsIdx++)] = new String(arr).intern();

            // If more text follows, the character here gives the next chunk's length and pos moves
            // past it on the next pass.
            if ((pos += chunkLen) < len) {
                chunkLen = encoded.charAt(pos);
                continue;
            }
            // Once the first block ends, the second block is decoded with its own text, first
            // length and key; after the second block the loop ends.
            if (secondBlock) {
                break;
            }
            secondBlock = true;
            encoded = "";
            len = encoded.length();
            chunkLen = '\u001f';
            pos = -1;
            key = 87;
        }

        strings = ds;
    }

    private static final String tableName = strings[13];

    /**
     * Cặp tên cột + kiểu cột.
     */
    private static String[] filterPairs = new String[] {
        strings[11], strings[1],
        strings[16], strings[5],
        strings[12], strings[4]
    };

    /**
     * Tạo bảng với cột khóa. Không trả kết quả.
     */
    public static void execute(ConnectionManager connection, String dbName) {
        // Creates the table and passes the key column as a single string.
        SqlGeneratorUtils.createTable(connection, dbName, strings[0], tableName,
                filterPairs, strings[9]);
    }

    /**
     * Tạo bảng rồi trả về kết quả kiểm tra cột.
     */
    public static boolean exists(ConnectionManager connection, String dbName) {
        // Same table creation, but with the key given as a one-element array, before the column
        // check.
        SqlGeneratorUtils.createTable(connection, dbName, strings[0], tableName,
                filterPairs, new String[] { strings[9] });
        // The result comes only from the column check on strings[8], not from table creation.
        return SqlGeneratorUtils.ensureColumn(connection, dbName, strings[0],
            tableName, filterPairs, strings[8]);
    }

    /**
     * Lưu một dòng từ PropertyMap.
     */
    public static boolean save(ConnectionManager connection, String dbName, PropertyMap values) {
        // Inserts one row, with values taken from the map according to filterPairs.
        return SqlGeneratorUtils.insert(connection,
                dbName, tableName, filterPairs, values);
    }

    /**
     * Truy vấn danh sách dòng. Returns null nếu không có ResultSet.
     */
    public static List<PropertyMap> queryList(ConnectionManager connection, String dbName, boolean ordered) {
        // Sets whether the loop below calls next() before reading the first row or reads first.
        boolean releaseMode = ConnectionManager.isReleaseMode();

        List<PropertyMap> dList = null;
        ResultSet resultSet = SqlGeneratorUtils.select(connection, dbName,
                strings[6], strings[15], filterPairs, ordered, strings[9]);
        // A null ResultSet gives null, while a ResultSet with no rows gives an empty list.
        if (resultSet != null) {
            dList = new ArrayList<PropertyMap>();
            try {
                // Cờ quyết định gọi next() trước hay đọc dòng trước
                boolean consumed = releaseMode;
                // The flag alternates, so each successful next() is followed by one mapRow; an
                // exception ends the loop, and the rows read up to then are kept.
                java.sql.ResultSet rs = resultSet;
                while (true) {
                    if (consumed) {
                        if (!rs.next()) {
                            break;
                        }
                        consumed = false;
                    } else {
                        consumed = true;
                        dList.add(mapRow(rs));
                    }
                }
            } catch (Exception e) {
                Log.logger.fatal(strings[14] + e.getMessage());
            }

            // Close is attempted whether or not reading failed.
            try {
                resultSet.close();
            } catch (Exception e) {
                Log.logger.fatal(strings[19] + e.getMessage());
            }
        }

        return dList;
    }

    /**
     * Update 1 dòng theo primary key. Không raise.
     * Nếu statement null trả về false.
     */
    public static boolean updateRecord(ConnectionManager connection, String dbName, Item3 item) {
        // The four parameters are bound in order: id, name, amount, then id again.
        java.sql.PreparedStatement statement = (java.sql.PreparedStatement) connection
            .getStatement(dbName, ((StatementType) StatementKind.UPDATE_DE));

        if (statement == null) {
            return false;
        }

        int idx = 1;
        boolean ok = true;
        try {
            statement.setInt(idx++, item.getId());
            statement.setString(idx++, item.getName());

            Balance tx = item.getBalance(false);
            // A missing balance is stored as 0; the amount is narrowed to int by the cast.
            int amountVal = tx != null ? (int) tx.getAmount() : 0;
            statement.setInt(idx++, amountVal);
            // The fourth parameter takes the id a second time.
            statement.setInt(idx++, item.getId());
            statement.executeUpdate();
        } catch (Exception e) {
            Log.logger.fatal(strings[10] + e.getMessage());
            ok = false;
        }

        return ok;
    }

    /**
     * Chuyển dòng ResultSet hiện tại thành PropertyMap.
     * Returns null nếu rs null.
     */
    public static PropertyMap mapRow(java.sql.ResultSet rs) {
        // A null rs gives null; if a read fails partway, the partly filled map is returned.
        PropertyMap res = null;
        if (rs == null) {
            return res;
        }
        try {
            res = new PropertyMap();
            // Columns are read by position, so the select's column order must be key, then the
            // strings[17] value, then the strings[8] value.
            res.put(strings[9], Integer.valueOf(rs.getInt(1)));
            res.put((Object) strings[17], (Object) rs.getString(2));
            res.put(strings[8], Integer.valueOf(rs.getInt(3)));
        } catch (Exception e) {
            Log.logger.debug(Log.getStackTrace(e));
        }
        return res;
    }

    /**
     * Tìm dòng theo id. Không throw nếu không tìm thấy.
     * Returns null khi không có ResultSet.
     */
    public static PropertyMap findById(ConnectionManager connection, String dbName, int id) {
        boolean debugMode = ConnectionManager.getDebugMode();
        Statement st = connection.getStatement(dbName,
                ((StatementType) StatementKind.SIMPLE));
        ResultSet resultSet = null;

        // The query text is built by string concatenation from this prefix.
        String sql = strings[2];

        boolean debug = debugMode;
        // filterPairs holds name/type pairs, so with six entries filters is 3 and names are taken
        // from indexes 0, 2 and 4.
        for (int i = 0, filters = filterPairs.length / 2; i < filters; ++i) {
            if (i == 0) {
                // When debug is off, the first column name is appended with no separator in front
                // of it.
                sql += filterPairs[(i * 2)];
                if (!debug) {
                    continue;
                }
            }
            // Every later column name is appended after the strings[3] separator, and in debug
            // mode the first one is too.
            sql += strings[3]
                    + filterPairs[(i * 2)];
        }
        // The id is appended to the SQL as plain text.
        sql += strings[18] + id;

        try {
            resultSet = st.executeQuery(sql);
        } catch (Exception e) {
            Log.logger.fatal(strings[7] +
                e.getMessage());
        }

        // A failed query returns null, while a query with no rows returns an empty PropertyMap.
        if (resultSet == null) {
            return null;
        }

        PropertyMap res = null;
        try {
            res = new PropertyMap();
            // Cờ quyết định gọi next() trước hay đọc dòng trước
            boolean advance = !debug;
            // Each row overwrites res, so the last row read is the one returned.
            while (true) {
                if (advance) {
                    if (!resultSet.next()) {
                        break;
                    }
                    advance = false;
                } else {
                    res = mapRow(resultSet);
                    advance = true;
                }
            }
        } catch (Exception e) {
            Log.logger.debug(Log.getStackTrace(e));
        }

        return res;
    }

    /**
     * Export bảng ra workbook.
     */
    public static boolean exportWorkbook(ConnectionManager connection, String dbName, XSSFWorkbook workbook) {
        // Export uses the same table and column layout as the other helpers.
        return SqlGeneratorUtils.exportToWorkbook(connection, dbName,
            strings[0], tableName, filterPairs, workbook);
    }
}
