/*
 * Static helpers that move Group objects and PropertyMap rows in and out of one database table
 * through DbUtil and ConnectionManager. Most of them take a ConnectionManager and a statement-set
 * string and pass both straight on, together with table identifiers and the shared columnNames
 * array. That array and the string table are filled once by the static initializer. Row reads go
 * from queryRows through readRow into loadRecords, which wraps each row in a Group. Writes go
 * through updateBatch, insertRecord or DbUtil.updateRow, and deletes go through deleteRecords.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class RecordStore2
{
	public static boolean updateFlags(ConnectionManager con, String changes)
	{
		// The table is altered first, then each column is checked in turn; the results of the
		// earlier checks are dropped and only the last one is returned.
		DbUtil.alterTable(con, changes, stringTable[13], stringTable[2], columnNames, new String[] { stringTable[33] });
		DbUtil.hasColumn(con, changes, stringTable[13], stringTable[2], columnNames, stringTable[38]);

		boolean wasRelease = ConnectionManager.isReleaseMode();
		DbUtil.hasColumn(con, changes, stringTable[13], stringTable[2], columnNames, stringTable[35]);
		DbUtil.hasColumn(con, changes, stringTable[13], stringTable[2], columnNames, stringTable[47]);
		DbUtil.hasColumn(con, changes, stringTable[13], stringTable[2], columnNames, stringTable[6]);
		DbUtil.hasColumn(con, changes, stringTable[13], stringTable[2], columnNames, stringTable[30]);
		DbUtil.hasColumn(con, changes, stringTable[13], stringTable[2], columnNames, stringTable[20]);
		DbUtil.hasColumn(con, changes, stringTable[13], stringTable[2], columnNames, stringTable[40]);
		boolean updated = DbUtil.hasColumn(con, changes, stringTable[13], stringTable[2], columnNames, stringTable[0]);
		if (Diagnostics.getInstance() != null)
		{
			ConnectionManager.setDebugMode(wasRelease);
		}

		return updated;
	}

	public static void clearTable(ConnectionManager con, String changes)
	{
		DbUtil.createTableWithKey(con, changes, stringTable[26], stringTable[25], columnNames, stringTable[33]);
	}

	public static boolean updateRecord(ConnectionManager con, String changes, PropertyMap kv)
	{
		return DbUtil.updateRow(con, changes, stringTable[2], columnNames, kv);
	}
	
	public static boolean updateValue(ConnectionManager con, String changes, Group changedValue)
	{
		if (changedValue == null) return false;
		PropertyMap kv = changedValue.toKeyedList();
		return DbUtil.updateRow(con, changes, stringTable[2], columnNames, kv);
	}

	public static int deleteRecord(ConnectionManager con, String deletes, int id, Entity selectedNode)
	{
		// Wraps the single id in a one-element list so the batching and selection handling in
		// deleteRecords applies.
		return deleteRecords(con, deletes, CollectionUtils.asList(new Integer[] { id }), selectedNode);
	}

	public static int deleteRecords(ConnectionManager con, String deletes, List<Integer> ids, Entity selectedNode)
	{
		boolean debug = ConnectionManager.isReleaseMode();

		// An empty id list returns 0 before selectedNode is touched.
		if (CollectionUtils.isEmpty(ids)) return 0;
		// -1 stands for no current selection; if a selection exists, its id is compared with every
		// id being deleted.
		int actualDelete = -1;
		if (selectedNode.getSelection(false) != null)
		{
			actualDelete = (int)selectedNode.getSelection(false).getId();
		}

		// ids are sent in batches of limited size
		List<List<String>> partitions = new ArrayList<List<String>>();
		List<String> currBatch = new ArrayList<String>();
		partitions.add(currBatch);
		for (Integer id : ids)
		{
			if (id == actualDelete)
			{
				// Clears the selection when the selected item is among the deleted ids.
				selectedNode.setSelection(null, true);
			}
			// A new batch starts only once the current one holds more than 10000 ids, so a batch
			// holds at most 10001; for 25000 ids the batches are 10001, 10001 and 4998.
			if (currBatch.size() > 10000)
			{
				currBatch = new ArrayList<String>();
				partitions.add(currBatch);
			}
			currBatch.add(String.valueOf(id));
		}

		int rowsDeleted = 0;
		for (List<String> partition : partitions)
		{
			// Each batch runs as its own statement, and the returned row counts are summed.
			rowsDeleted += ConnectionManager.updateWithNames(con, deletes, stringTable[46], partition);
		}
		AppLog.logger.debug(stringTable[23] + ids.size() + stringTable[36]);
		return rowsDeleted;
	}

	private static boolean insertRecord(ConnectionManager con, String inserts, PropertyMap kv)
	{
		return DbUtil.insert(con, inserts, stringTable[2], columnNames, stringTable[33], kv);
	}

	public static boolean insertRow(ConnectionManager con, String inserts, Group changedValue)
	{
		// A null group inserts nothing and reports false.
		if (changedValue == null) return false;
		assert changedValue.getId() != 1;
		boolean isInserted = changedValue.getId() == 1;
		assert !isInserted || Boolean.TRUE;
		PropertyMap kv = changedValue.toKeyedList();
		return insertRecord(con, inserts, kv);
	}

	public static ResultSet queryRows(ConnectionManager con, String queries, int rows, boolean forward)
	{
		// Rows are ordered by an integer-typed column; rows limits the count and forward sets the
		// direction.
		return DbUtil.queryByColumn(con, queries, stringTable[13], stringTable[2], columnNames, stringTable[14], rows, ValueType.INT, forward, stringTable[33]);
	}

	/**
	 * Returns null when the query yields no ResultSet, and otherwise a list with one map per row.
	 */
	public static List<PropertyMap> loadRecords(ConnectionManager con, String queries, int rows)
	{
		boolean debug = ConnectionManager.getDebugMode();
		List<PropertyMap> records = null;
		ResultSet rs = queryRows(con, queries, rows, true);
		if (rs != null)
		{
			records = new ArrayList<PropertyMap>();
			try
			{
				while (rs.next())
				{
					PropertyMap commonData = readRow(rs);
					Group balance = Group.fromKeyedList(commonData);
					PropertyMap result = new PropertyMap();
					result.put(stringTable[8], balance);
					// If that column is null or not an Integer, the cast throws. The catch below
					// then stops reading, and the rows read so far are kept.
					result.put(stringTable[12], ((Integer) commonData.get(stringTable[38])).intValue());
					records.add(result);
				}
			}
			catch (Exception e)
			{
				AppLog.logger.fatal(stringTable[16] + e.getMessage());
			}
			// Closing sits in its own try, so the ResultSet is closed even after a read error.
			try
			{
				rs.close();

			}

			catch (Exception e)
			{
				AppLog.logger.fatal(stringTable[10] + e.getMessage());
			}
		}
		return records;
	}
	
	public static PropertyMap readRow(ResultSet rs)
	{
		return DbUtil.readRow(rs, columnNames);
	}

	/**
	 * Returns null when no calculator is found for the group, or when columnName matches none of
	 * the known columns.
	 */
	public static String formatField(Group balance, String columnName)
	{
		String value = null;
		boolean releaseMode = ConnectionManager.isReleaseMode();
		Calculator row = AppContext4.findCalculator(balance);
		if (row == null)
		{
			AppLog.logger.error(stringTable[37] + balance.getName() + stringTable[17]);
			return null;
		}
		if (columnName.equals(stringTable[15]))
		{
			value = String.valueOf(row.getOwner().getId());
		}
		else if (columnName.equals(stringTable[42]))
		{
			value = balance.getDescription();
			// Null text fields become empty strings here and in the comment and name branches, so
			// callers get a non-null value.
			if (value == null) value = "";
		}
		else if (columnName.equals(stringTable[4]))
		{
			value = String.valueOf(balance.getValue());
		}
		else if (columnName.equals(stringTable[28]))
		{
			// A group without a parent is written with parent id 0.
			value = String.valueOf(balance.getParent() != null ? balance.getParent().getId() : 0L);
		}
		else if (columnName.equals(stringTable[11]))
		{
			value = balance.getComment();
			if (value == null) value = "";
		}
		else if (columnName.equals(stringTable[1]))
		{
			value = balance.getCategory().getName();
		}
		else if (columnName.equals(stringTable[48]))
		{
			value = String.valueOf(balance.getId());
		}
		else if (columnName.equals(stringTable[9]))
		{
			// The active flag is written as "1" or "0".
			value = String.valueOf(balance.isActive() ? 1 : 0);
		}
		else if (columnName.equals(stringTable[3]))
		{
			value = String.valueOf(balance.getLevel());
		}
		else if (columnName.equals(stringTable[22]))
		{
			// falls back to the creation time when no modification time is set
			value = (balance.getModified() == null ? new Timestamp((balance.getCreated().getTime())) : new Timestamp(balance.getModified().getTime())).toString();
		}
		else if (columnName.equals(stringTable[49]))
		{
			value = new Timestamp(balance.getCreated().getTime()).toString();
		}
		else if (columnName.equals(stringTable[41]))
		{
			value = balance.getName();
			if (value == null) value = "";
		}
		else if (columnName.equals(stringTable[45]))
		{
			// The colour becomes three space-separated components, for example "255 128 0".
			value = balance.getColor().getRed() + " " + balance.getColor().getGreen() + " " + balance.getColor().getBlue();
		}
		return value;
	}

	public static boolean updateBatch(ConnectionManager cm, String changes, List<Group> balances, PropertyMap commonData)
	{
		boolean debug = ConnectionManager.getDebugMode();
		// A null or empty group list updates nothing and returns false.
		if (balances == null || balances.size() == 0) return false;
		String[] columns = new String[commonData.size()];
		String[] values = new String[commonData.size()];
		int i = 0;
		// Column names and values are paired in the map's iteration order; each value goes through
		// String.valueOf, so a null value becomes the text "null".
		for (Object entry : commonData.entrySet())
		{
			Map.Entry col = (Map.Entry) entry;
			String column = (String) col.getKey();
			String value = String.valueOf(col.getValue());
			columns[i] = column;
			values[i] = value;
			i++;
		}
		String[] keys = new String[balances.size()];

		i = 0;
		for (Group balance : balances)
		{
			// Each group's id becomes a key; for groups with ids 4 and 9 the keys are {"4", "9"},
			// and every matching row gets the same column values.
			keys[i] = String.valueOf(balance.getId());

			i++;
		}
		return DbUtil.updateColumns(cm, changes, stringTable[13], stringTable[2], columnNames, columns, values, stringTable[33], keys);
	}

	public static boolean updateWithValue(ConnectionManager cm, String changes, Group balance, PropertyMap commonData)
	{
		// Reuses updateBatch with a one-element list, so the single row is written the same way as
		// a batch.
		List<Group> balances = new ArrayList<Group>();
		balances.add(balance);
		return updateBatch(cm, changes, balances, commonData);
	}

	public static boolean importWorkbook(ConnectionManager con, String inserts, XSSFWorkbook workbook)
	{

		return DbUtil.importWorkbook(con, inserts, stringTable[13], stringTable[2], columnNames, workbook);
	}

	private static String[] columnNames;

	private static final String[] stringTable;

	static
	{
		// the string table is stored in two pools of length-prefixed encoded segments
		String[] table = new String[50];
		int count = 0;
		// Each pool is read as segments: the first has a fixed length (8 in the first pool, 2 in
		// the second), and the char after each segment gives the length of the next one.
		String pool = "";
		int poolLength = "".length();
		int segmentLength = 8;
		int pos = -1;
		while (true)
		{
			pos++;
			if (pool.isEmpty()) break;
			table[count++] = decodeString(pool.substring(pos, pos + segmentLength), 82);
			pos += segmentLength;
			if (pos >= poolLength) break;
			segmentLength = pool.charAt(pos);
		}
		pool = "";
		poolLength = "".length();
		segmentLength = 2;
		pos = -1;
		while (true)
		{
			pos++;
			if (pool.isEmpty()) break;
			table[count++] = decodeString(pool.substring(pos, pos + segmentLength), 30);
			pos += segmentLength;
			if (pos >= poolLength) break;
			segmentLength = pool.charAt(pos);
		}
		stringTable = table;
		// This order is the column order handed to DbUtil by every read, insert, update and import
		// in this class.
		columnNames = new String[]
		{
			table[33],
			table[5],
			table[14],
			table[31],
			table[19],
			table[31],
			table[29],
			table[27],
			table[43],
			table[21],
			table[38],
			table[44],
			table[35],
			table[18],
			table[47],
			table[34],
			table[6],
			table[39],
			table[30],
			table[7],
			table[20],
			table[32],
			table[40],
			table[24],
			table[0],
			table[39]
		};
	}

	private static String decodeString(String s, int key)
	{
		char[] chars = s.toCharArray();
		int i = 0;
		do
		{
			// Each char is XORed with the key and with a constant chosen by its position modulo 7,
			// so the pattern repeats every seven chars.
			chars[i] ^= key ^ (i % 7 == 0 ? 0x51 : (i % 7 == 1 ? 0x36 : (i % 7 == 2 ? 0x62 : (i % 7 == 3 ? 0x58 : (i % 7 == 4 ? 0x63 : (i % 7 == 5 ? 0x36 : 0x31))))));
			i++;
		}
		while (i < chars.length);
		// Interning lets equal decoded strings share one instance.
		return new String(chars).intern();
	}
}
