/*
 * Maps BaseScan entries to rows of one table and runs deletes, updates, inserts, queries and a
 * spreadsheet import on it, mostly by handing a fixed table name, column list and key column to
 * TableAccess. A static initializer unpacks a 36-entry string table, and every table, column and
 * SQL fragment the class uses is picked from it by index. toRecord and getFieldValue turn a scan's
 * getters into column values. The update methods build their SQL from table fragments and bind
 * each scan's name as a string parameter.
 */
package unnamed;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Provides database operations on the stored records of {@link BaseScan} entries.
 */
public class RecordStore {

    /**
     * Column list handed to every TableAccess call: twenty entries, with columns[0] equal to
     * nameColumn and strings[2] appearing four times.
     */
    private static String[] columns;

    private static final String tableName;
    /**
     * Key column: updates, upserts, per-name deletes and queries use it to match rows by a scan's
     * name.
     */
    private static final String nameColumn;
    /**
     * Filled once by the static block; every method refers to its entries only by fixed index, so
     * the order of decoded chunks matters.
     */
    private static final String[] strings;

    static {
        // One slot per decoded chunk; more than 36 chunks across both parts would throw
        // ArrayIndexOutOfBoundsException.
        String[] decoded = new String[36];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 14;
        // Starts at -1 because the loop increments offset before each read; later the increment
        // skips the length character that precedes each chunk.
        int offset = -1;
        // The first part uses chunk length 14 and key 124; the second part resets to length 8 and
        // key 125.
        int key = 124;
        boolean secondPart = false;
        // strings are stored as length-prefixed, XOR-masked chunks in two packed parts
        while (true) {
            offset++;
            // A part with no text ends decoding at once, leaving the remaining slots unset.
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                // The mask cycles with period seven and is XORed with the key, e.g. j = 8 gives 8
                // % 7 = 1, mask 12, and 124 ^ 12 = 112 as the value applied to that character.
                switch (j % 7) {
                    case 0: mask = 43; break;
                    case 1: mask = 12; break;
                    case 2: mask = 91; break;
                    case 3: mask = 82; break;
                    case 4: mask = 103; break;
                    case 5: mask = 82; break;
                    default: mask = 26; break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            // Interning makes equal decoded texts share one instance.
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                // The character after a chunk gives the length of the next chunk, so chunks may
                // differ in length.
                chunkLength = packed.charAt(offset);
                continue;
            }
            // After the second part is used up the loop stops; after the first it switches parts.
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = 8;
            offset = -1;
            key = 125;
        }
        strings = decoded;
        tableName = strings[26];
        nameColumn = strings[31];
        columns = new String[] {
            strings[31]
            , strings[10]
            , strings[6]
            , strings[18]
            , strings[13]
            , strings[2]
            , strings[3]
            , strings[11]
            , strings[4]
            , strings[2]
            , strings[17]
            , strings[5]
            , strings[33]
            , strings[9]
            , strings[15]
            , strings[7]
            , strings[14]
            , strings[2]
            , strings[32]
            , strings[2]
        };
    }

    /**
     * Runs three deletes in order, one keyed on nameColumn and two with conditions strings[14] and
     * strings[32]; only the last call's result is returned.
     */
    public static boolean deleteAll(ConnectionManager connections, String entityType) {
        TableAccess.deleteWithKeys(connections, entityType, strings[27], tableName, columns, new String[] {nameColumn});
        TableAccess.deleteWithConditions(connections, entityType, strings[27], tableName, columns, strings[14]);
        return TableAccess.deleteWithConditions(connections, entityType, strings[27], tableName, columns, strings[32]);
    }
    public static void deleteByName(ConnectionManager connections, String entityType) {
        TableAccess.deleteRecordByName(connections, entityType, strings[27], tableName, columns, nameColumn);
    }

    /**
     * Wraps the scan in a one-element list, so a null scan is skipped by updatePrepared and
     * nothing is bound for it.
     */
    public static int updateSingle(ConnectionManager connections, String statement, BaseScan baseScan) {
        return updatePrepared(connections, statement, CollectionUtils.listOf(new BaseScan[] {baseScan}));
    }

    @Deprecated
    public static int updateStatement(ConnectionManager connections, String statement, List<BaseScan> baseScans) {
        boolean debugOn = ConnectionManager.isReleaseMode();
        int rc = 0;
        if(CollectionUtils.isEmpty(baseScans)) {
            return rc;
        }

        StringBuilder items = new StringBuilder(strings[20]);
        boolean first = true;

        List<String> names = new ArrayList<String>(baseScans.size());
        for(BaseScan arg : baseScans) {
            // A null name is bound as the text "null" because of the string concatenation.
            names.add("" + arg.getName());
            String val = "?";
            if(first) {
                items.append(val);
                first = false;
            } else {
                items.append("" + val);
            }
        }
        items.append("");
        try {
            // The connection comes from a statement of kind SIMPLE, not from connectionCache as in
            // updatePrepared.
            Connection conn = connections.getStatement(statement, StatementKind.SIMPLE).getConnection();
            try (PreparedStatement pStmt = conn.prepareStatement(items.toString())) {
                for(int i = 0; i < names.size(); i++) {
                    pStmt.setString(i + 1, names.get(i));
                }
                rc = pStmt.executeUpdate();
            }
        } catch(Exception e) {
            Log.logger.fatal(strings[24] + e.getMessage());
        }
        return rc;
    }


    /**
     * Runs the update with one bound parameter for each non-null scan.
     * @param connections
     * @param tableStatement
     * @return the update count, 0 when nothing was updated or the update failed
     */
    public static int updatePrepared(ConnectionManager connections, String tableStatement, List<BaseScan> baseScans) {
        boolean debugOn = ConnectionManager.isReleaseMode();
        if(CollectionUtils.isEmpty(baseScans)) {
            return 0;
        }
        // SQL starts with strings[28] and joins one entry per non-null scan with strings[29].
        StringBuilder items = new StringBuilder(strings[28]);
        int rc = 0;
        List<String> itemsAux = new ArrayList<String>(baseScans.size());
        for(BaseScan arg : baseScans) {
            if(arg!=null) {
                itemsAux.add("");
            }
        }
        items.append(String.join(strings[29],itemsAux) + "");

        String _ps = items.toString();
        // The connection is looked up in connectionCache by the tableStatement key.
        Connection conn = connections.connectionCache.get(tableStatement);
        try (PreparedStatement pStmt = conn.prepareStatement(_ps)) {
            // parameters are only bound for non-null scans, so they are numbered separately
            int paramIndex = 1;
            // For a list [a, null, b], a's name is bound to parameter 1 and b's to parameter 2.
            for(int i=0;i<baseScans.size();i++) {
                if(baseScans.get(i)!=null) {
                    pStmt.setString(paramIndex++,baseScans.get(i).getName());
                }
            }
            rc = pStmt.executeUpdate();
        } catch (Exception e) {
            // On any failure rc keeps its initial 0, so callers cannot tell an error from an
            // update of zero rows.
            Log.logger.fatal(strings[22] + e.getMessage());
        }
        return rc;
    }

    /**
     * Turns pMap into parallel key and value arrays in keyAt order and the scans' names into
     * condition values, then hands both to upsertItemRecord; an empty scan list returns false
     * without touching the database.
     */
    public static boolean updateRecords(ConnectionManager connections, String tableStatement, ArrayList<BaseScan> scanA, PropertyMap pMap) {
        boolean debugOn = ConnectionManager.getDebugMode();
        int idx = 0;
        if(CollectionUtils.isEmpty(scanA)) {
            return false;
        }
        String[] values = new String[pMap.size()];
        String[] keys = new String[pMap.size()];
        for(int i = 0; i<pMap.size(); i++) {
            String key = (String)pMap.keyAt(i);
            // String.valueOf turns a null property value into the text "null".
            String value = String.valueOf(pMap.get((Object) key));
            keys[i] = key; values[i] = value;
        }
        String[] conditionValues = new String[scanA.size()];
        idx = 0;
        for(BaseScan scan : scanA) {
            // A null name becomes the text "null" here as well.
            conditionValues[idx] = "" + scan.getName() + "";
            idx++;
        }
        return TableAccess.upsertItemRecord(connections, tableStatement, strings[27], tableName, columns, keys, values, nameColumn, conditionValues);
    }

    public static boolean updateRecord(ConnectionManager connections, String tableStatement, BaseScan scan, PropertyMap recordUpdate) {
        ArrayList<BaseScan> scans = new ArrayList<BaseScan>();
        scans.add(scan);
        return updateRecords(connections,  tableStatement,  scans, recordUpdate);
    }

    /**
     * Converts the scan with toRecord and returns insertRecord's result unchanged.
     */
    public static boolean upsertRecord(ConnectionManager connections, String statement, BaseScan baseScan) {

        PropertyMap recordMap = toRecord(baseScan);
        boolean anyFailure = insertRecord(connections, statement,recordMap);
        return anyFailure;
    }

    public static boolean insertRecord(ConnectionManager connections, String tableStatement, PropertyMap recordMap) {
        // Passes nameColumn so TableAccess can match an existing row by name.
        return TableAccess.updateItemRecord(connections, tableStatement, tableName, columns, nameColumn,recordMap);
    }

    public static boolean insertNoCheck(ConnectionManager connections, String statement, PropertyMap recordMap) {
        // Unlike insertRecord, no key column is passed.
        return TableAccess.saveItemWithoutCheckingMUID(connections, statement, tableName, columns, recordMap);
    }

    /**
     * Same as toRecord followed by insertNoCheck.
     */
    public static boolean insertEntity(ConnectionManager connections, String statement, BaseScan baseScan) {

        PropertyMap recordMap = toRecord(baseScan);
        boolean anyFailure = TableAccess.saveItemWithoutCheckingMUID(connections,  statement,  tableName,  columns, recordMap);
        return anyFailure;
    }

    /**
     * The parameter tableName shadows the static field and is passed as the second argument, while
     * the field's value reaches TableAccess as strings[26].
     */
    public static ResultSet queryByField(ConnectionManager connections, String tableName, String statement, Object value, ValueType jdbcType, boolean debugMode) {
        return TableAccess.getRecords(
                connections
                , tableName
                , strings[27]
                , strings[26]
                , RecordStore.columns
                , statement
                , value
                , jdbcType
                , debugMode
                , nameColumn
        );

    }

    /**
     * Same call shape as queryByField but with fragments strings[30] and strings[25] and the
     * statement as the second argument.
     */
    public static ResultSet queryByKey(ConnectionManager connections, String tableStatement, String key, Object queryValue, ValueType jdbcType, boolean debugMode) {
        return TableAccess.getRecords(
                connections
                , tableStatement
                , strings[30]
                , strings[25]
                , RecordStore.columns
                , key
                , queryValue
                , jdbcType
                , debugMode
                , nameColumn
        );
    }

    /**
     * Queries by key strings[19] with the scan's name; a null ResultSet yields false.
     */
    public static boolean hasRows(ConnectionManager connections, String tableStatement, BaseScan itemScan) {
        boolean debugMode = ConnectionManager.getDebugMode();
        int rowCount = 0;
        ResultSet rs = queryByKey(
            connections
            , tableStatement
            , strings[19]
            , itemScan.getName()
            , ValueType.STRING
            , false
        );
        if(rs != null) {
            try {
                if(debugMode) {
                    rowCount++;
                }
                // Counts every row although only zero versus non-zero matters; an exception
                // mid-iteration is logged at debug level and keeps the rows counted so far.
                while(rs.next()) {
                    rowCount++;
                }
            } catch(Exception exc) {
                Log.logger.debug(Log.stackTrace(exc));
            }
        }
        return rowCount== 0? false:true;
    }



    public static PropertyMap readRow(ResultSet rs) {
        // Reads the ResultSet's current row over the same column list used for writes.
        PropertyMap rsF = TableAccess.readRecord(rs,RecordStore.columns);
        return rsF;
    }

    /**
     * Returns the value of the given column for the scan as text, or null for an unknown column.
     * @param baseScan
     * @param columnName
     * @return
     */
    public static String getFieldValue(BaseScan baseScan, String columnName) {
        // Meta is fetched before the column is matched, so getCodec() must not return null even
        // for columns that do not use it.
        ItemMeta meta = baseScan.getCodec().getMeta();
        String val = null;
        // A column matching none of these indexes, e.g. strings[10] or strings[18], returns null;
        // matched text columns return "" instead of null.
        if (columnName.equals(strings[31])) { val = baseScan.getName(); val = val == null ? "" : val; }
        else if (columnName.equals(strings[6])) { val = baseScan.getKind().toString(); val = val == null ? "" : val; }
        else if (columnName.equals(strings[13])) { val = meta.getLabel(); val = val == null? "": val; }
        else if (columnName.equals(strings[3])) { val = baseScan.getTitle(); val = val == null ? "" : val; }
        else if (columnName.equals(strings[4])) { val = baseScan.getDescription(); val = val == null ? "" : val; }
        else if (columnName.equals(strings[17])) { val = String.valueOf(baseScan.getSize()); }
        else if (columnName.equals(strings[33])) { val = new Timestamp( baseScan.getDate().getTime()).toString(); }
        else if (columnName.equals(strings[15])) { val = baseScan.getRepository().getSourceId(); val = val == null ? "" : val; }
        else if (columnName.equals(strings[14])) { val = baseScan.getStatus().toString(); val=val==null ? "" : val; }
        else if (columnName.equals(strings[32])) { val =baseScan.getPath(); val=val==null ? "" : val; }
        return val;
    }

    /**
     * Generates a property store of the shape that corresponds to the table layout
     * @param baseScan
     * @return
     */
    public static PropertyMap toRecord(BaseScan baseScan) {

        // Except strings[31], the keys differ from the column names that getFieldValue matches, so
        // the two methods are not interchangeable.
        PropertyMap item = new PropertyMap();

        ItemCodec itemCodec = baseScan.getCodec();
        ItemMeta meta = itemCodec.getMeta();
        item.put((Object) strings[31], (Object) baseScan.getName());
        // The kind is stored as the object itself, not its text, unlike in getFieldValue.
        item.put(strings[12],baseScan.getKind());
        item.put((Object) strings[34], (Object) meta.getIdentifier().toString());

        // Title, description and path are stored as they are, so they may be null, while the
        // repository source id is replaced by "" when null.
        item.put((Object) strings[8], (Object) baseScan.getTitle());
        boolean debugMode = ConnectionManager.getDebugMode();

        item.put((Object) strings[16], (Object) baseScan.getDescription());
        item.put(strings[1], baseScan.getSize());
        // Built from epoch milliseconds, so the stored value keeps millisecond precision.
        item.put(strings[0], new Timestamp(baseScan.getDate().getTime()));
        String repositorySrcId = baseScan.getRepository().getSourceId();
        repositorySrcId = repositorySrcId==null ? "" : repositorySrcId;
        item.put((Object) strings[21], (Object) repositorySrcId);
        item.put((Object) strings[35], (Object) baseScan.getStatus().toString());
        item.put((Object) strings[23], (Object) baseScan.getPath());

        if(debugMode) {
            Diagnostics.check(new int[3]);
        }
        return item;
    }

    public static boolean importWorkbook(ConnectionManager connections, String tableStatement, XSSFWorkbook workbook) {
        // Imports the workbook into the same table and column list the other methods use.
        return TableAccess.importPOI(connections,tableStatement,strings[27],tableName,columns,workbook);
    }
}
