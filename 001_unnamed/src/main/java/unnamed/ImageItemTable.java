/*
 * Maps ImageItem objects onto one database table through DbUtil and JDBC prepared statements. The
 * static initializer fills a shared string array, and the methods take their table, key and column
 * names from that array and from the shared column list. Write paths either turn an item into a
 * column-to-value PropertyMap with toColumnMap or bind item names into a statement they build
 * themselves. Read paths run column queries and count or convert rows. Single-item methods such as
 * runUpdate and upsertRecord wrap the item in a one-element list and call the list versions.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ImageItemTable {
    /**
     * Shared column list that is passed to every DbUtil call; it is assigned once, at the end of
     * the static initializer, and the same entry strings[27] sits at four of its twenty positions.
     */
    private static String[] columnNames;

    /**
     * Holds strings[7], the same entry the methods pass to DbUtil as the table name.
     */
    private static final String tableName;
    private static final String nameKey;
    /**
     * Decoded string table of 36 slots, filled in order by the static initializer; the methods
     * read entries by fixed index.
     */
    private static final String[] strings;

    // Decodes the string table: two encoded blocks, each split into length-prefixed segments.
    static {
        // Slots are filled in decoding order, so each index used elsewhere in the class depends on
        // how many segments precede that entry.
        final String[] decoded = new String[36];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The first segment length is fixed at 2; after that, each segment's length is read from
        // the character that follows the previous segment.
        int segmentLength = 2;
        int index = -1;
        // The XOR key for each character is seed ^ mask, so the same position mask gives a
        // different key in each block.
        int seed = 15;
        boolean lastPart = false;
        while (true) {
            if (data.isEmpty()) break;
            // The pre-increment is evaluated before index + segmentLength, so both substring
            // bounds use the advanced index. Example: from index -1 with length 2, it reads
            // characters 0 and 1.
            final char[] chars = data.substring(++index, index + segmentLength).toCharArray();
            int pos = 0;
            do {
                final int mask;
                // Picks one of seven fixed masks by the character's position within the segment;
                // positions 7 and later cycle back to the first mask.
                switch (pos % 7) {
                    case 0: {
                        mask = 86;
                        break;
                    }
                    case 1: {
                        mask = 54;
                        break;
                    }
                    case 2: {
                        mask = 6;
                        break;
                    }
                    case 3: {
                        mask = 39;
                        break;
                    }
                    case 4: {
                        mask = 64;
                        break;
                    }
                    case 5: {
                        mask = 17;
                        break;
                    }
                    default: {
                        mask = 89;
                        break;
                    }
                }
                // XOR with the same key is its own inverse, so each character is restored in place
                // in the copied char array.
                chars[pos] = (char)(chars[pos] ^ (seed ^ mask));
                ++pos;
            } while (pos < chars.length);
            // Interning makes equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            // Moves index onto the length character after the segment. In the example above, index
            // goes from 0 to 2, and the next ++index skips that length character to start reading
            // at 3.
            index += segmentLength;
            if (index < dataLength) {
                // The length character's code value, not a digit it shows, becomes the length of
                // the next segment.
                segmentLength = data.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            // When the first block is used up, decoding switches once to the second block, with a
            // fixed segment length of 8 and seed 115; lastPart then stops the loop after that
            // block.
            data = "";
            dataLength = data.length();
            segmentLength = 8;
            index = -1;
            seed = 115;
            lastPart = true;
        }
        strings = decoded;
        tableName = ImageItemTable.strings[7];
        nameKey = ImageItemTable.strings[2];
        // Column order here is the order DbUtil receives for creating, reading and updating rows.
        ImageItemTable.columnNames = new String[] { ImageItemTable.strings[2], ImageItemTable.strings[24], ImageItemTable.strings[20], ImageItemTable.strings[18], ImageItemTable.strings[29], ImageItemTable.strings[27], ImageItemTable.strings[5], ImageItemTable.strings[16], ImageItemTable.strings[33], ImageItemTable.strings[27], ImageItemTable.strings[14], ImageItemTable.strings[28], ImageItemTable.strings[17], ImageItemTable.strings[9], ImageItemTable.strings[21], ImageItemTable.strings[12], ImageItemTable.strings[11], ImageItemTable.strings[27], ImageItemTable.strings[26], ImageItemTable.strings[27] };
    }

    /**
     * Despite its name, creates the table with primary key strings[4] and key column strings[2],
     * then adds indexes on columns strings[11] and strings[26]. Only the second createIndex result
     * is returned; the results of createTable and the first createIndex are discarded.
     */
    public static boolean deleteAll(final ConnectionManager dbSession, final String connectionName) {
        final String primaryKey = ImageItemTable.strings[4];
        final String table = ImageItemTable.strings[7];
        final String[] columnNames = ImageItemTable.columnNames;
        final String[] array = { ImageItemTable.strings[2] };
        DbUtil.createTable(dbSession, connectionName, primaryKey, table, columnNames, array);
        DbUtil.createIndex(dbSession, connectionName, ImageItemTable.strings[4], ImageItemTable.strings[7], ImageItemTable.columnNames, ImageItemTable.strings[11]);
        return DbUtil.createIndex(dbSession, connectionName, ImageItemTable.strings[4], ImageItemTable.strings[7], ImageItemTable.columnNames, ImageItemTable.strings[26]);
    }
    
    /**
     * Despite its name, only asks DbUtil to create the table, here in its key-column form with
     * strings[2] as the key.
     */
    public static void deleteByName(final ConnectionManager dbSession, final String connectionName) {
        final String primaryKey = ImageItemTable.strings[4];
        final String table = ImageItemTable.strings[7];
        final String[] columnNames = ImageItemTable.columnNames;
        final String keyColumn = ImageItemTable.strings[2];
        DbUtil.createTableWithKey(dbSession, connectionName, primaryKey, table, columnNames, keyColumn);
    }
    
    /**
     * Returns the update count from executeParameterized for a one-item list.
     */
    public static int runUpdate(final ConnectionManager dbSession, final String connectionName, final ImageItem imageItem) {
        return executeParameterized(dbSession, connectionName, CollectionUtils.listOf(new ImageItem[] { imageItem }));
    }
    
    /**
     * Deletes or updates by name using one "?" per list entry. For three items, three placeholders
     * are joined with strings[0] and bound to parameters 1 to 3 in list order.
     */
    @Deprecated
    public static int runUpdateList(final ConnectionManager dbSession, final String connectionName, final List<ImageItem> list) {
        if (CollectionUtils.isEmpty(list)) {
            return 0;
        }
        // The SQL prefix comes from strings[23], and the joined placeholders are appended directly
        // after it.
        final StringBuilder sb = new StringBuilder(ImageItemTable.strings[23]);
        final List<String> placeholders = new ArrayList<>(list.size());
        for (int i = 0; i < list.size(); ++i) {
            placeholders.add("?");
        }
        sb.append(String.join(ImageItemTable.strings[0], placeholders));
        sb.append("");
        final String sql = sb.toString();
        int executeUpdate = 0;
        final Connection connection = dbSession.findConnection(connectionName);
        // try-with-resources closes the statement. Any failure, including a null item whose
        // getName throws inside the loop, is caught and logged, and the method then returns 0.
        try (final PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
            int parameterIndex = 1;
            for (final ImageItem imageItem : list) {
                preparedStatement.setString(parameterIndex++, imageItem.getName());
            }
            executeUpdate = preparedStatement.executeUpdate();
        }
        catch (Exception ex) {
            // Only the exception message is logged at fatal level, not the stack trace.
            AppLog.logger.fatal(ImageItemTable.strings[35] + ex.getMessage());
        }
        return executeUpdate;
    }
    
    /**
     * Empty or null input returns 0 without touching the connection. Null entries are skipped both
     * when counting placeholders and when binding names.
     */
    public static int executeParameterized(final ConnectionManager dbSession, final String connectionName, final List<ImageItem> collection) {
        if (CollectionUtils.isEmpty(collection)) {
            return 0;
        }
        final StringBuilder sb = new StringBuilder(ImageItemTable.strings[6]);
        final List<String> placeholders = new ArrayList<>(collection.size());
        // Placeholders are counted only for non-null items, so their number matches the parameters
        // bound in the loop below.
        for (final ImageItem value : collection) {
            if (value != null) {
                placeholders.add("");
            }
        }
        sb.append(String.join(ImageItemTable.strings[0], placeholders) + "");
        int executeUpdate = 0;
        final String sql = sb.toString();
        final Connection connection = dbSession.findConnection(connectionName);
        try (final PreparedStatement preparedStatement = connection.prepareStatement(sql)) {
            // one parameter per non-null item, matching the placeholders above
            int parameterIndex = 1;
            for (int i = 0; i < collection.size(); ++i) {
                if (collection.get(i) != null) {
                    preparedStatement.setString(parameterIndex++, collection.get(i).getName());
                }
            }
            executeUpdate = preparedStatement.executeUpdate();
        }
        catch (Exception ex) {
            AppLog.logger.fatal(ImageItemTable.strings[22] + ex.getMessage());
        }
        return executeUpdate;
    }
    
    /**
     * Returns false for an empty list. Otherwise it flattens propertyMap into parallel key and
     * value arrays and collects the item names, then lets DbUtil update those columns on the rows
     * whose key column matches the names.
     */
    public static boolean upsertRecords(final ConnectionManager dbSession, final String connectionName, final ArrayList<ImageItem> list, final PropertyMap propertyMap) {
        if (CollectionUtils.isEmpty(list)) {
            return false;
        }
        // The arrays are sized from propertyMap, so a map with two entries gives two keys and two
        // values whatever the list size.
        final String[] keys = new String[propertyMap.size()];
        final String[] values = new String[propertyMap.size()];
        int count = 0;
        for (int i = 0; i < propertyMap.size(); ++i) {
            final String key = (String)propertyMap.keyAt(i);
            // String.valueOf turns a null map value into the text "null" rather than leaving it
            // null.
            final String value = String.valueOf(propertyMap.get(key));
            keys[count] = key;
            values[count] = value;
            ++count;
        }
        // One name per list item, in iteration order. A null item would throw here before DbUtil
        // is called.
        final String[] names = new String[list.size()];
        int index = 0;
        for (final ImageItem imageItem : list) {
            names[index] = "" + imageItem.getName() + "";
            ++index;
        }
        final String primaryKey = ImageItemTable.strings[4];
        final String table = ImageItemTable.strings[7];
        final String[] columnNames = ImageItemTable.columnNames;
        final String keyColumn = ImageItemTable.strings[2];
        return DbUtil.updateColumns(dbSession, connectionName, primaryKey, table, columnNames, keys, values, keyColumn, names);
    }
    
    /**
     * Wraps the item in a new one-element list so the batch path handles both cases.
     */
    public static boolean upsertRecord(final ConnectionManager dbSession, final String connectionName, final ImageItem imageItem, final PropertyMap propertyMap) {
        final ArrayList<ImageItem> list = new ArrayList<ImageItem>();
        list.add(imageItem);
        return upsertRecords(dbSession, connectionName, list, propertyMap);
    }
    
    /**
     * Despite its name, converts the item with toColumnMap and writes it through updateWhere; the
     * result is DbUtil.updateRow's boolean.
     */
    public static boolean containsRecord(final ConnectionManager dbSession, final String connectionName, final ImageItem imageItem) {
        return updateWhere(dbSession, connectionName, toColumnMap(imageItem));
    }
    
    /**
     * Updates the row matched on key column strings[2] with the values in propertyMap.
     */
    public static boolean updateWhere(final ConnectionManager dbSession, final String connectionName, final PropertyMap propertyMap) {
        final String table = ImageItemTable.strings[7];
        final String[] columnNames = ImageItemTable.columnNames;
        final String keyColumn = ImageItemTable.strings[2];
        return DbUtil.updateRow(dbSession, connectionName, table, columnNames, keyColumn, propertyMap);
    }
    
    /**
     * Deletes rows matched on the given column values.
     */
    public static boolean deleteWhere(final ConnectionManager dbSession, final String connectionName, final PropertyMap propertyMap) {
        return DbUtil.deleteRow(dbSession, connectionName, ImageItemTable.strings[7], ImageItemTable.columnNames, propertyMap);
    }
    
    /**
     * Same as deleteWhere, but the match values come from toColumnMap, so every mapped column of
     * the item takes part.
     */
    public static boolean deleteRecord(final ConnectionManager dbSession, final String connectionName, final ImageItem imageItem) {
        return DbUtil.deleteRow(dbSession, connectionName, ImageItemTable.strings[7], ImageItemTable.columnNames, toColumnMap(imageItem));
    }
    
    /**
     * Passes the column, value, value type and flag straight through to DbUtil together with this
     * table's fixed names.
     */
    public static ResultSet queryByColumn(final ConnectionManager dbSession, final String connectionName, final String column, final Object o, final ValueType valueType, final boolean flag) {
        final String primaryKey = ImageItemTable.strings[4];
        final String table = ImageItemTable.strings[7];
        final String[] columnNames = ImageItemTable.columnNames;
        final String keyColumn = ImageItemTable.strings[2];
        return DbUtil.queryByColumn(dbSession, connectionName, primaryKey, table, columnNames, column, o, valueType, flag, keyColumn);
    }
    
    /**
     * Makes exactly the same DbUtil call as queryByColumn.
     */
    public static ResultSet selectByColumn(final ConnectionManager dbSession, final String connectionName, final String column, final Object o, final ValueType valueType, final boolean flag) {
        final String primaryKey = ImageItemTable.strings[4];
        final String table = ImageItemTable.strings[7];
        final String[] columnNames = ImageItemTable.columnNames;
        final String keyColumn = ImageItemTable.strings[2];
        return DbUtil.queryByColumn(dbSession, connectionName, primaryKey, table, columnNames, column, o, valueType, flag, keyColumn);
    }
    
    /**
     * Looks up rows whose key column equals the item's name and reports whether any exist. A null
     * result set counts as no rows.
     */
    public static boolean existsRecord(final ConnectionManager dbSession, final String connectionName, final ImageItem imageItem) {
        final ResultSet resultSet = selectByColumn(dbSession, connectionName, ImageItemTable.strings[2], imageItem.getName(), ValueType.STRING, false);
        int count = 0;
        if (resultSet != null) {
            try {
                while (resultSet.next()) {
                    ++count;
                }
            }
            catch (Exception ex) {
                // An error while iterating is logged at debug level. The rows counted before the
                // error still decide the result.
                AppLog.logger.debug(AppLog.stackTrace(ex));
            }
        }
        // Any row found, even one, makes the result true.
        return count != 0;
    }
    
    public static PropertyMap readRow(final ResultSet set) {
        return DbUtil.readRow(set, ImageItemTable.columnNames);
    }
    
    /**
     * Returns one field of the item as text. Field names that no case matches give null, while
     * string fields that come back null are turned into "".
     */
    public static String getFieldValue(final ImageItem imageItem, final String field) {
        String value = null;
        final ExportSource exportSource = imageItem.getMarker().getExportSource();
        // Switching on hashCode picks a case quickly; each case then checks equals, so a different
        // string with the same hash falls through to break and returns null.
        switch (field.hashCode()) {
            case -1528310836: {
                if (field.equals(ImageItemTable.strings[32])) {
                    // The date and the index, in the next case, are formatted without a null
                    // check; a null date throws here.
                    value = new Timestamp(imageItem.getDate().getTime()).toString();
                }
                break;
            }
            case -909688281: {
                if (field.equals(ImageItemTable.strings[8])) {
                    value = String.valueOf(imageItem.getIndex());
                }
                break;
            }
            case -757077946: {
                if (field.equals(ImageItemTable.strings[15])) {
                    value = ImageItem.describe(imageItem);
                    // Repeated in each string case, so callers never receive null for a recognized
                    // string field.
                    if (value == null) {
                        value = "";
                    }
                }
                break;
            }
            case 2388619: {
                if (field.equals(ImageItemTable.strings[19])) {
                    value = imageItem.getName();
                    if (value == null) {
                        value = "";
                    }
                }
                break;
            }
            case 47858183: {
                if (field.equals(ImageItemTable.strings[3])) {
                    value = imageItem.getState().toString();
                    if (value == null) {
                        value = "";
                    }
                }
                break;
            }
            case 180211188: {
                if (field.equals(ImageItemTable.strings[30])) {
                    value = imageItem.getTitle();
                    if (value == null) {
                        value = "";
                    }
                }
                break;
            }
            case 332622639: {
                if (field.equals(ImageItemTable.strings[34])) {
                    value = imageItem.getOperator();
                    if (value == null) {
                        value = "";
                    }
                }
                break;
            }
            case 460497107: {
                if (field.equals(ImageItemTable.strings[25])) {
                    value = imageItem.getComment();
                    if (value == null) {
                        value = "";
                    }
                }
                break;
            }
            case 759388801: {
                if (field.equals(ImageItemTable.strings[1])) {
                    value = imageItem.getSourcePath().toString();
                    if (value == null) {
                        value = "";
                    }
                }
                break;
            }
            case 1458602441: {
                if (field.equals(ImageItemTable.strings[31])) {
                    value = exportSource.getLabel();
                    if (value == null) {
                        value = "";
                    }
                }
                break;
            }
            // Unmatched fields leave value as null.
            default: {
                break;
            }
        }
        return value;
    }
    
    /**
     * Builds the column-to-value map used by containsRecord and deleteRecord. Values keep their
     * types: Integer for the index and Timestamp for the date, while the source path is stored as
     * returned by getSourcePath.
     */
    public static PropertyMap toColumnMap(final ImageItem imageItem) {
        final ItemMarker marker = imageItem.getMarker();
        // Read before the map is built; when it is false, Diagnostics.mark is called with a new
        // one-element int array after all columns are put.
        final boolean active = ConnectionManager.isReleaseMode();
        final ExportSource exportSource = marker.getExportSource();
        final PropertyMap propertyMap = new PropertyMap();
        propertyMap.put(ImageItemTable.strings[2], imageItem.getName());
        propertyMap.put(ImageItemTable.strings[20], imageItem.getSourcePath());
        propertyMap.put(ImageItemTable.strings[29], exportSource.getId().toString());
        propertyMap.put(ImageItemTable.strings[5], imageItem.getTitle());
        propertyMap.put(ImageItemTable.strings[33], ImageItem.describe(imageItem));
        propertyMap.put(ImageItemTable.strings[14], Integer.valueOf(imageItem.getIndex()));
        // Converts the item's date to a JDBC Timestamp through its millisecond value; a null date
        // throws.
        propertyMap.put(ImageItemTable.strings[17], new Timestamp(imageItem.getDate().getTime()));
        String ownerName;
        // Only the operator is defaulted to "". Title, comment and source path can still be stored
        // as null.
        if ((ownerName = imageItem.getOperator()) == null) {
            ownerName = "";
        }
        propertyMap.put(ImageItemTable.strings[21], ownerName);
        propertyMap.put(ImageItemTable.strings[11], imageItem.getState().toString());
        propertyMap.put(ImageItemTable.strings[26], imageItem.getComment());
        if (!active) {
            Diagnostics.mark(new int[1]);
        }
        return propertyMap;
    }
    
    /**
     * Delegates the whole workbook import to DbUtil, passing entries strings[10] and strings[13]
     * together with this table's column list.
     */
    public static boolean importWorkbook(final ConnectionManager dbSession, final String connectionName, final XSSFWorkbook xssfWorkbook) {
        final String sheetKey = ImageItemTable.strings[10];
        final String sheetTable = ImageItemTable.strings[13];
        final String[] columnNames = ImageItemTable.columnNames;
        return DbUtil.importWorkbook(dbSession, connectionName, sheetKey, sheetTable, columnNames, xssfWorkbook);
    }
}
