/*
 * Converts item objects to and from rows of a database table and passes the SQL work to
 * SqlExecutor and DbConnection helpers. Every column name, query text and log prefix comes from
 * the static strings table, which the static initializer fills before any method can run. The
 * shared columnNames array built from that table goes with almost every SqlExecutor call. Write
 * paths build a ParamMap, either from an ItemView via toRow or from a ResultSet via
 * rowFromResultSet, and end in updateRow or saveRow. importRecord and importItemFile also copy an
 * attached file inside the source folder under the new id. The count and verify methods run their
 * own queries and report failures through ErrorLog.v.fatal instead of throwing.
 */
package unnamed;

import java.io.IOException;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Has only static members, so no instance is needed and all state is the two arrays filled once at
 * class load.
 */
public class RecordExporter {

    /**
     * Column list used by most calls here; built once from table entries, with some indexes
     * repeated (strings[13] five times, strings[39] three times), for 58 entries in total.
     */
    private static String[] columnNames;
    /**
     * Holds 99 slots shared by every method; each method reaches entries by fixed index, so the
     * order in which chunks are decoded decides what every index means.
     */
    private final static String[] strings;

    static {
        // The string table is stored packed and XOR-encoded in two parts, each chunk prefixed by its length
        String[] decoded = new String[99];
        // Each decoded chunk takes the next slot, so an entry's index is the chunk's position
        // counted across both parts.
        int count = 0;
        String str = "";
        int length = str.length();
        // Only the first chunk of each part has a fixed length; each later length is read from the
        // character that follows the previous chunk.
        int chunkLength = 4;
        // Starts one before the text because the loop increments first. Trace: position goes from
        // -1 to 0 and chunk 0..4 is read; position += 4 gives 4, the length L is read at 4, and
        // the next increment reads from 5 to 5+L.
        int position = -1;
        int key = 106;
        boolean secondPart = false;
        while (true) {
            position++;
            if (str.isEmpty()) break;
            char[] charArray = str.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask repeats every seven characters and is chosen by the index within the
                // chunk, not within the whole text; cases 3 and 4 use the same value.
                switch (index % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 63;
                        break;
                    default:
                        mask = 116;
                }
                // XOR with key ^ mask undoes itself, so applying the same step to plain text would
                // produce the stored form; the key differs between the two parts.
                charArray[index] = (char) (charArray[index] ^ (key ^ mask));
                ++index;
            } while (index < charArray.length);
            // intern() returns the pooled instance, so equal decoded entries share one String
            // object.
            decoded[count++] = new String(charArray).intern();
            position += chunkLength;
            // Text left after the chunk means the character at position gives the next chunk's
            // length; otherwise the current part is used up.
            if (position < length) {
                chunkLength = str.charAt(position);
                continue;
            }
            // There are only two parts, so running out of the second one ends the loop.
            if (secondPart) {
                break;
            }
            // Moving to the second part resets the cursor, the first chunk length and the key,
            // while count keeps going so its entries follow the first part's.
            str = "";
            length = str.length();
            chunkLength = 12;
            position = -1;
            key = 96;
            secondPart = true;
        }
        // strings must be assigned before the array below, because that initializer reads from it.
        strings = decoded;
        columnNames = new String[]{
                strings[63], strings[95], strings[79], strings[38], strings[47],
                strings[46], strings[94], strings[66], strings[64], strings[46],
                strings[97], strings[39], strings[43], strings[20], strings[44],
                strings[39], strings[45], strings[29], strings[55], strings[5],
                strings[23], strings[65], strings[4], strings[58], strings[52],
                strings[82], strings[98], strings[40], strings[19], strings[13],
                strings[24], strings[13], strings[73], strings[13], strings[87],
                strings[13], strings[18], strings[57], strings[1], strings[48],
                strings[25], strings[13], strings[49], strings[90], strings[59],
                strings[3], strings[68], strings[3], strings[15], strings[29],
                strings[62], strings[61], strings[81], strings[32], strings[88],
                strings[28], strings[56], strings[39]
        };
    }

    /**
     * Hands SqlExecutor.a the connection, table, strings[30], strings[70], the shared columns and
     * strings[63] as a single column; dropTables starts with the same call shape but passes a
     * two-element array there instead.
     */
    public static void clearRecords(DbConnection dbc, String table) {
        SqlExecutor.a(dbc, table, strings[30], strings[70], columnNames, strings[63]);
    }

    /**
     * Makes one SqlExecutor.a call and then five SqlExecutor.b calls, each naming a different
     * column from the shared list, in a fixed order. The return value comes only from the last b
     * call.
     */
    public static boolean dropTables(DbConnection dbc, String table) {
        String[] whereColumns = new String[]{strings[63], strings[47]};
        SqlExecutor.a(dbc, table, strings[30], strings[70], columnNames, whereColumns);
        SqlExecutor.b(dbc, table, strings[30], strings[70], columnNames, strings[15]);
        SqlExecutor.b(dbc, table, strings[30], strings[70], columnNames, strings[62]);
        SqlExecutor.b(dbc, table, strings[30], strings[70], columnNames, strings[81]);
        SqlExecutor.b(dbc, table, strings[30], strings[70], columnNames, strings[88]);
        return SqlExecutor.b(dbc, table, strings[30], strings[70], columnNames, strings[56]);
    }

    /**
     * Runs the fixed query strings[33] and, for each returned row, passes column 2 (parsed by
     * NumberParser.a) and column 1 to SqlExecutor.a along with column strings[56]. If the query
     * fails, rs stays null and both the loop and close are skipped. If a row fails, the remaining
     * rows are abandoned, but close is still attempted in its own try.
     */
    public static void verifyTable(DbConnection dbc, String table) {
        ResultSet rs = null;
        Statement statement = dbc.a(table, StatementType.SIMPLE);
        String query = strings[33];
        try {
            rs = statement.executeQuery(query);
        }
        catch (Exception ex) {
            String err = ex.getMessage();
            ErrorLog.v.fatal(strings[26] + err);
            ErrorLog.v.fatal(strings[12] + query);
        }
        if (rs != null) {
            try {
                while (rs.next()) {
                    int iid = rs.getInt(1);
                    int idde = NumberParser.a(rs.getString(2));
                    SqlExecutor.a(dbc, table, strings[70], columnNames, strings[56], idde, iid);
                }
            }
            catch (Exception ex) {
                String err = ex.getMessage();
                ErrorLog.v.fatal(strings[8] + err);
            }
            try {
                rs.close();
            }
            catch (Exception ex) {
                String err = ex.getMessage();
                ErrorLog.v.fatal(strings[8] + err);
            }
        }
    }

    /**
     * When TextUtils.a(idList) is true it returns 0 without touching the connection; otherwise the
     * count comes from DbConnection.a with query text strings[51].
     */
    public static int countIdList(DbConnection dbc, String table, List<Integer> idList) {
        if (TextUtils.a(idList)) {
            return 0;
        }
        return DbConnection.a(dbc, table, strings[51], idList);
    }

    /**
     * Wraps the single id in a one-element array and turns it into a list with TextUtils.b so the
     * list overload does the work.
     */
    public static int countIds(DbConnection dbc, String table, int iid) {
        Integer[] array = new Integer[]{iid};
        return RecordExporter.countIdList(dbc, table, TextUtils.b(array));
    }

    public static boolean insertItems(DbConnection dbc, String table, List<ItemView> items, ParamMap _map) {
        // Both arrays are sized by _map.b(), and the entry set from _map.c() fills them in step.
        // More entries than that would overflow the arrays, and fewer would leave trailing null
        // slots.
        String[] keys = new String[_map.b()];
        String[] values = new String[_map.b()];
        int count = 0;
        Set<?> entries = _map.c();
        Iterator<?> entryIterator = entries.iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<?, ?> _eset = (Map.Entry<?, ?>) entryIterator.next();
            String key = (String) _eset.getKey();
            // String.valueOf turns a null value into the text "null", not a null slot.
            String val = String.valueOf(_eset.getValue());
            keys[count] = key;
            values[count] = val;
            ++count;
        }
        // Counts the items with a first pass and then fills idList in a second one. The list must
        // not change between the passes, or the array size and the filled slots disagree.
        count = 0;
        Iterator<ItemView> countIterator = items.iterator();
        while (countIterator.hasNext()) {
            countIterator.next();
            ++count;
        }
        String[] idList = new String[count];
        count = 0;
        Iterator<ItemView> idIterator = items.iterator();
        while (idIterator.hasNext()) {
            ItemView iv = idIterator.next();
            idList[count] = String.valueOf(iv.ao());
            ++count;
        }
        // Key and value arrays stay index-aligned, and idList keeps list order; all three go to
        // SqlExecutor.a with strings[63] as the column that goes with the ids.
        return SqlExecutor.a(dbc, table, strings[37], strings[70], columnNames, keys, values, strings[63], idList);
    }

    /**
     * Wraps one item in a new list so the bulk path handles it; a null item fails in insertItems
     * at iv.ao().
     */
    public static boolean insertItem(DbConnection dbc, String table, ItemView item, ParamMap _map) {
        ArrayList<ItemView> oneItemList = new ArrayList<ItemView>();
        oneItemList.add(item);
        return RecordExporter.insertItems(dbc, table, oneItemList, _map);
    }

    /**
     * toRow returns null when no Session is found for the item, and that null is passed on to
     * saveRow unchanged.
     */
    public static boolean saveItem(DbConnection dbc, String table, ItemView item) {
        return RecordExporter.saveRow(dbc, table, RecordExporter.toRow(item));
    }

    /**
     * Differs from updateRow only in the extra strings[16] and strings[9] arguments and the
     * SqlExecutor.a overload chosen.
     */
    public static boolean saveRow(DbConnection dbc, String table, ParamMap _map) {
        return SqlExecutor.a(dbc, table, strings[16], columnNames, strings[9], _map);
    }

    /**
     * updateItem, importRecord and importItemFile all end in this call.
     */
    public static boolean updateRow(DbConnection dbc, String table, ParamMap _map) {
        return SqlExecutor.a(dbc, table, strings[70], columnNames, _map);
    }

    public static boolean updateItem(DbConnection dbc, String table, ItemView item) {
        ParamMap _map = RecordExporter.toRow(item);
        return RecordExporter.updateRow(dbc, table, _map);
    }

    /**
     * The ResultSet from SqlExecutor.a is returned open; closing it is left to the caller, unlike
     * countRowsFiltered, which closes its own.
     */
    public static ResultSet queryFiltered(DbConnection dbc, String table, String fieldName, Object fieldValue, FilterMode fm, boolean selectAll) {
        return SqlExecutor.a(dbc, table, strings[30], strings[70], columnNames, fieldName, fieldValue, fm, selectAll, strings[63]);
    }

    /**
     * Builds a map from the current row of rs, then calls _map.a with strings[63] and the new id.
     * If _map.b(strings[94]) is above 0, its replacement is source3DIds.b of that value; otherwise
     * it is -1 with no lookup. The strings[64] value is always passed through
     * sourceConstituants.b. A null result from either map throws NullPointerException when unboxed
     * to int. Example: strings[94] = 7, with source3DIds giving 12 for 7, is written back as 12.
     */
    public static boolean importRecord(DbConnection dbc, String table, ResultSet rs, int id, int idde, ParamMap sourceConstituants, ParamMap source3DIds, String sourcePath) {
        ParamMap _map = RecordExporter.rowFromResultSet(rs);
        _map.a(strings[63], Integer.valueOf(id));
        int idData3D;
        if ((Integer) _map.b(strings[94]) > 0) {
            idData3D = (Integer) source3DIds.b((Integer) _map.b(strings[94]));
        } else {
            idData3D = -1;
        }
        _map.a(strings[94], Integer.valueOf(idData3D));
        int gid = (Integer) sourceConstituants.b((Integer) _map.b(strings[64]));
        _map.a(strings[64], Integer.valueOf(gid));
        // The attached file named in the row is copied inside sourcePath to id followed by
        // strings[74] (id 42 gives "42" plus that suffix). The copy replaces any existing target
        // and keeps attributes, and an IOException is only logged, so the row update below still
        // runs.
        String attachedFile = (String) _map.b(strings[59]);
        if (!TextUtils.e(attachedFile)) {
            Path filePath = Paths.get(sourcePath, attachedFile);
            Path newFilePath = Paths.get(sourcePath, id + strings[74]);
            CopyOption[] options = new CopyOption[]{StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES};
            try {
                Files.copy(filePath, newFilePath, options);
            }
            catch (IOException ex) {
                ErrorLog.v.error(ErrorLog.a(ex));
            }
        }
        return RecordExporter.updateRow(dbc, table, _map);
    }

    public static boolean importItemFile(DbConnection dbc, String table, ItemView updatedItem, int id, String sourcePath) {
        // Unlike importRecord, no ids are remapped: only strings[63] is set to id. If toRow found
        // no Session, _map is null and the next call throws.
        ParamMap _map = RecordExporter.toRow(updatedItem);
        _map.a(strings[63], Integer.valueOf(id));
        String attachedFile = (String) _map.b(strings[85]);
        // Copies the file named under strings[85] the same way importRecord does, but with the
        // suffix strings[78]; a failed copy is logged and the update still happens.
        if (!TextUtils.e(attachedFile)) {
            Path filePath = Paths.get(sourcePath, attachedFile);
            Path newFilePath = Paths.get(sourcePath, id + strings[78]);
            CopyOption[] options = new CopyOption[]{StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES};
            try {
                Files.copy(filePath, newFilePath, options);
            }
            catch (IOException ex) {
                ErrorLog.v.error(ErrorLog.a(ex));
            }
        }
        return RecordExporter.updateRow(dbc, table, _map);
    }

    /**
     * idst -1 makes countRowsFiltered leave out the extra filter, since only values above 0 add
     * one.
     */
    public static int countRows(DbConnection dbc, String table, int idde) {
        return RecordExporter.countRowsFiltered(dbc, table, -1, idde);
    }

    public static int countRowsFiltered(DbConnection dbc, String table, int idst, int idde) {
        int iRows = 0;
        ResultSet rs = null;
        Statement statement = dbc.a(table, StatementType.SIMPLE);
        // Both numbers are ints, so only digits and a possible minus sign are concatenated into
        // the query. Example: idst 5 and idde 3 give strings[27] + "3" + strings[34] + "5"; idst 0
        // gives strings[27] + "3".
        String filter = idst > 0 ? strings[34] + idst : "";
        String query = strings[27] + idde + filter;
        try {
            rs = statement.executeQuery(query);
        }
        catch (Exception ex) {
            String err = ex.getMessage();
            ErrorLog.v.fatal(strings[76] + err);
            ErrorLog.v.fatal(strings[86] + query);
        }
        // iRows stays 0 when the query fails, returns no row, or the first column can't be read;
        // close is attempted whenever a ResultSet was obtained.
        if (rs != null) {
            try {
                if (rs.next()) {
                    iRows = rs.getInt(1);
                }
            }
            catch (Exception ex) {
                String err = ex.getMessage();
                ErrorLog.v.fatal(strings[60] + err);
            }
            try {
                rs.close();
            }
            catch (Exception ex) {
                String err = ex.getMessage();
                ErrorLog.v.fatal(strings[71] + err);
            }
        }
        return iRows;
    }

    /**
     * importRecord relies on the map returned here having values for strings[94] and strings[64],
     * since it unboxes them without a null check.
     */
    public static ParamMap rowFromResultSet(ResultSet rs) {
        ParamMap _map = SqlExecutor.a(rs, columnNames);
        return _map;
    }

    /**
     * Returns null when no Session is found for the item, when fieldName matches no case, or when
     * its hash matches but equals fails. Several text branches replace a null getter result with
     * "", but the others can't give null because String.valueOf or toString builds their value.
     */
    public static String getFieldValue(ItemView item, String fieldName) {
        String value = null;
        Session session = ItemLookup.a(item);
        if (session == null) {
            ErrorLog.v.error(strings[84] + item.aA() + strings[77]);
            return null;
        }
        // Each case constant must equal String.hashCode of the table entry checked by equals in
        // that case, so changing an entry without its constant makes that branch unreachable.
        switch (fieldName.hashCode()) {
            case -2080517778: {
                if (!fieldName.equals(strings[68])) break;
                value = item.eJ();
                if (value != null) break;
                value = "";
                break;
            }
            // Boolean getters are written as "1" or "0", matching the 1/0 integers that toRow
            // stores.
            case -1843731212: {
                if (!fieldName.equals(strings[19])) break;
                value = String.valueOf(item.dw() ? 1 : 0);
                break;
            }
            // java.sql.Date.toString gives the date alone in yyyy-mm-dd form, while the Timestamp
            // branches also add the time of day with fractional seconds.
            case -1829521267: {
                if (!fieldName.equals(strings[55])) break;
                value = new Date(item.cy().getTime()).toString();
                if (value != null) break;
                value = "";
                break;
            }
            case -1696704951: {
                if (!fieldName.equals(strings[73])) break;
                value = String.valueOf(item.fW() ? 1 : 0);
                break;
            }
            case -1528310836: {
                if (!fieldName.equals(strings[62])) break;
                value = new Timestamp(item.cy().getTime()).toString();
                break;
            }
            case -1517307933: {
                if (!fieldName.equals(strings[79])) break;
                value = item.getClass().getName();
                break;
            }
            case -1093237514: {
                if (!fieldName.equals(strings[24])) break;
                value = String.valueOf(item.dx() ? 1 : 0);
                break;
            }
            case -909688281: {
                if (!fieldName.equals(strings[44])) break;
                value = String.valueOf(item.eQ());
                break;
            }
            case -757077946: {
                if (!fieldName.equals(strings[1])) break;
                value = item.e0();
                if (value != null) break;
                value = "";
                break;
            }
            case 2331: {
                if (!fieldName.equals(strings[63])) break;
                value = String.valueOf(item.ao());
                break;
            }
            // The only branch that reads from the Session rather than the item, which is why the
            // Session check above runs before the switch.
            case 2242268: {
                if (!fieldName.equals(strings[47])) break;
                value = String.valueOf(session.aw().t());
                break;
            }
            case 2388619: {
                if (!fieldName.equals(strings[4])) break;
                value = item.aA();
                if (value != null) break;
                value = "";
                break;
            }
            case 180211188: {
                if (!fieldName.equals(strings[18])) break;
                value = item.eZ();
                if (value != null) break;
                value = "";
                break;
            }
            case 273118746: {
                if (!fieldName.equals(strings[87])) break;
                value = String.valueOf(item.fX() ? 1 : 0);
                break;
            }
            case 332622639: {
                if (!fieldName.equals(strings[88])) break;
                value = item.cA().e();
                if (value != null) break;
                value = "";
                break;
            }
            case 479484429: {
                if (!fieldName.equals(strings[23])) break;
                value = new Date(item.cu().getTime()).toString();
                if (value != null) break;
                value = "";
                break;
            }
            // These branches always return "", matching the constant empty values toRow stores for
            // several fields.
            case 546553149: {
                if (!fieldName.equals(strings[52])) break;
                value = "";
                break;
            }
            case 652994848: {
                if (!fieldName.equals(strings[59])) break;
                value = item.eK();
                if (value != null) break;
                value = "";
                break;
            }
            case 1011411898: {
                if (!fieldName.equals(strings[64])) break;
                value = String.valueOf((int) item.eT());
                break;
            }
            case 1112594396: {
                if (!fieldName.equals(strings[49])) break;
                value = item.ff();
                if (value != null) break;
                value = "";
                break;
            }
            // Falls back to cy() when cu() is null, so a never-modified item reports its creation
            // time as the last change.
            case 1223038284: {
                if (!fieldName.equals(strings[81])) break;
                value = item.cu() == null ? new Timestamp(item.cy().getTime()).toString() : new Timestamp(item.cu().getTime()).toString();
                break;
            }
            case 1342532541: {
                if (!fieldName.equals(strings[43])) break;
                value = item.eV();
                if (value != null) break;
                value = "";
                break;
            }
            case 1360216514: {
                if (!fieldName.equals(strings[25])) break;
                value = String.valueOf(item.fV() ? 1 : 0);
                break;
            }
            case 1511673444: {
                if (!fieldName.equals(strings[15])) break;
                value = "";
                break;
            }
            case 1571603571: {
                if (!fieldName.equals(strings[56])) break;
                value = String.valueOf(item.fa());
                break;
            }
            case 1807097495: {
                if (!fieldName.equals(strings[98])) break;
                value = String.valueOf(item.dv() ? 1 : 0);
                break;
            }
            case 1963038871: {
                if (!fieldName.equals(strings[45])) break;
                value = item.cp();
                if (value != null) break;
                value = "";
                break;
            }
            case 2110891725: {
                if (!fieldName.equals(strings[97])) break;
                value = "";
                break;
            }
            default:
                break;
        }
        return value;
    }

    /**
     * strings[63] and strings[72] are set before the Session check, but a missing Session still
     * returns null, so callers never get a partial map.
     */
    public static ParamMap toRow(ItemView item) {
        ParamMap _map = new ParamMap();
        _map.a(strings[63], Integer.valueOf((int) item.ao()));
        _map.a((Object) strings[72], (Object) item.getClass().getName());
        Session session = ItemLookup.a(item);
        if (session == null) {
            ErrorLog.v.error(strings[41] + item.aA() + strings[69]);
            return null;
        }
        _map.a(strings[10], Integer.valueOf(session.aw().t()));
        _map.a(strings[14], Integer.valueOf(-1));
        _map.a(strings[67], Integer.valueOf((int) item.eU()));
        _map.a(strings[89], Integer.valueOf(0));
        // Text getters are stored as returned, nulls included, unlike getFieldValue, which turns
        // them into "".
        _map.a((Object) strings[75], (Object) item.eV());
        _map.a(strings[2], Integer.valueOf(item.eQ()));
        _map.a((Object) strings[17], (Object) item.cp());
        _map.a(strings[21], new Date(item.cy().getTime()));
        // The key depends on cu(): when it is null, the cy() value goes under strings[80] instead
        // of strings[23], and below under strings[50] instead of strings[81].
        if (item.cu() == null) {
            _map.a(strings[80], new Date(item.cy().getTime()));
        } else {
            _map.a(strings[23], new Date(item.cu().getTime()));
        }
        _map.a((Object) strings[0], (Object) item.aA());
        _map.a((Object) strings[92], (Object) "");
        // Boolean flags are stored as Integer 1 or 0.
        _map.a(strings[53], Integer.valueOf(item.dv() ? 1 : 0));
        _map.a(strings[22], Integer.valueOf(item.dw() ? 1 : 0));
        _map.a(strings[93], Integer.valueOf(item.dx() ? 1 : 0));
        _map.a(strings[7], Integer.valueOf(item.fW() ? 1 : 0));
        _map.a(strings[11], Integer.valueOf(item.fX() ? 1 : 0));
        _map.a((Object) strings[42], (Object) item.eZ());
        _map.a((Object) strings[36], (Object) item.e0());
        _map.a(strings[35], Integer.valueOf(item.fV() ? 1 : 0));
        _map.a((Object) strings[91], (Object) item.ff());
        _map.a((Object) strings[59], (Object) item.eK());
        _map.a((Object) strings[96], (Object) item.eJ());
        _map.a((Object) strings[54], (Object) "");
        _map.a(strings[83], new Timestamp(item.cy().getTime()));
        if (item.cu() == null) {
            _map.a(strings[50], new Timestamp(item.cy().getTime()));
        } else {
            _map.a(strings[81], new Timestamp(item.cu().getTime()));
        }
        // vf.a must receive item.cA() before vf.e() is read; only this value is defaulted to ""
        // when null.
        ValueFormatter vf = new ValueFormatter();
        vf.a(item.cA());
        String specificData = vf.e();
        if (specificData == null) {
            specificData = "";
        }
        _map.a((Object) strings[31], (Object) specificData);
        _map.a(strings[6], Integer.valueOf(item.fa()));
        return _map;
    }

    /**
     * Returns an empty EnumMap when item is null or TextUtils.a(src) is true. It returns null
     * instead if IDDE is requested and no Session is found, and the fields already gathered are
     * discarded, so callers must handle both outcomes. Booleans stay Boolean here, rather than the
     * 1/0 used by toRow.
     */
    public static Map<FieldId, Object> extractFields(ItemView item, Set<FieldId> src) {
        Map<FieldId, Object> result = new EnumMap<FieldId, Object>(FieldId.class);
        if (item == null || TextUtils.a(src)) {
            return result;
        }
        // Each case ends in continue nextField, so the switch never falls through; return null is
        // the only other way out. UNKNOW and any unlisted id add nothing.
        nextField : for (FieldId fid : src) {
            switch (fid) {
                case UNKNOW: continue nextField;
                case ID: {
                    result.put(fid, item.ao());
                    continue nextField;
                }
                case CLASSNAME: {
                    result.put(fid, item.getClass().getName());
                    continue nextField;
                }
                case IDDE: {
                    Session session = ItemLookup.a(item);
                    if (session != null) {
                        result.put(FieldId.IDDE, session.aw().t());
                        continue nextField;
                    }
                    ErrorLog.v.error(strings[84] + item.aA() + strings[77]);
                    return null;
                }
                case CONSTITUANTID: {
                    // Fixed values mirror toRow: -1 here and 0 for SRCLOCATORID, whatever the item
                    // holds.
                    result.put(FieldId.CONSTITUANTID, -1);
                    continue nextField;
                }
                case GROUPID: {
                    result.put(FieldId.GROUPID, (int) item.eU());
                    continue nextField;
                }
                case SRCLOCATORID: {
                    result.put(fid, 0);
                    continue nextField;
                }
                case SRCLOCATORNAME: {
                    result.put(fid, item.eV());
                    continue nextField;
                }
                case CREATORID: {
                    result.put(fid, item.eQ());
                    continue nextField;
                }
                case CREATORNAME: {
                    result.put(fid, item.cp());
                    continue nextField;
                }
                case DATECREATION: {
                    result.put(fid, new Date(item.cy().getTime()));
                    continue nextField;
                }
                case DATELASTMODIFIED: {
                    result.put(fid, item.cu() == null ? new Date(item.cy().getTime()) : new Date(item.cu().getTime()));
                    continue nextField;
                }
                case NAME: {
                    result.put(fid, item.aA());
                    continue nextField;
                }
                case STATIONDRAWORDERS:
                case SRCLOCATORACQUISITIONKEY: {
                    result.put(fid, "");
                    continue nextField;
                }
                case DISPLAYEDIN3D: {
                    result.put(fid, item.dv());
                    continue nextField;
                }
                case DISPLAYEDINTOPVIEW: {
                    result.put(fid, item.dw());
                    continue nextField;
                }
                case DISPLAYEDINPOVVIEW: {
                    result.put(fid, item.dx());
                    continue nextField;
                }
                case DISPLAYEDBYDEFAULT: {
                    result.put(fid, item.fW());
                    continue nextField;
                }
                case PICKINGCONTRIBUTOR: {
                    result.put(fid, item.fX());
                    continue nextField;
                }
                case COMMENTS: {
                    result.put(fid, item.eZ());
                    continue nextField;
                }
                case HYPERLINK: {
                    result.put(fid, item.e0());
                    continue nextField;
                }
                case ALLOWCOMMENTEDITING: {
                    result.put(fid, item.fV());
                    continue nextField;
                }
                case SPECIFICDATA: {
                    result.put(fid, item.ff());
                    continue nextField;
                }
                case ATTACHEDFILE: {
                    result.put(fid, item.eK());
                    continue nextField;
                }
                case SITENODEPATH: {
                    result.put(fid, item.eJ());
                    continue nextField;
                }
                case DATECREATIONTS: {
                    result.put(fid, new Timestamp(item.cy().getTime()));
                    continue nextField;
                }
                case DATELASTMODIFIEDTS: {
                    result.put(fid, item.cu() == null ? new Timestamp(item.cy().getTime()) : new Timestamp(item.cu().getTime()));
                    continue nextField;
                }
                // Unlike toRow, a null result from vf.e() is stored as is, not replaced with "".
                case METADATA: {
                    ValueFormatter vf = new ValueFormatter();
                    vf.a(item.cA());
                    result.put(fid, vf.e());
                    continue nextField;
                }
                case CLASSID: {
                    result.put(fid, item.fa());
                    continue nextField;
                }
                default:
                    continue nextField;
            }
        }
        return result;
    }

    public static List<ParamMap> toRows(List<ItemView> items) {
        List<ParamMap> result = new ArrayList<ParamMap>(items.size());
        // Null items are skipped, but toRow can still return null for an item without a Session,
        // and that null is added. The result can therefore be shorter than items and can also
        // contain nulls.
        for (ItemView item : items) {
            if (item == null) continue;
            result.add(RecordExporter.toRow(item));
        }
        return result;
    }

    /**
     * Uses the same leading arguments as clearRecords and queryFiltered (strings[30], strings[70]
     * and the shared columns), with the workbook passed as the last argument to SqlExecutor.a.
     */
    public static boolean writeWorkbook(DbConnection dbConector, String nameset, XSSFWorkbook workbook) {
        return SqlExecutor.a(dbConector, nameset, strings[30], strings[70], columnNames, workbook);
    }

}
