/*
 * Backs a five-column Swing table with a fixed grid of five rows whose cells come from the class's
 * string table. Values live in a two-dimensional array. getValueAt reads from it, and setValueAt
 * stores a new value and tells listeners about it. When the panel's debug flag is set, setValueAt
 * also prints the change and then the whole grid.
 */
package unnamed;

import javax.swing.table.AbstractTableModel;

class ConfigTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private String[] columnNames;
	private Object[][] data;
	/**
	 * The debug flag of this panel turns on console tracing in setValueAt.
	 */
	final ConfigTablePanel settings;

	ConfigTableModel(ConfigTablePanel settings) {
		this.settings = settings;
		this.columnNames = new String[] { strings[13], strings[21], strings[7], strings[25], strings[6] };
		// Each row holds three text cells, then an Integer, then a Boolean, in that order;
		// getColumnClass relies on row 0 keeping these types.
		this.data = new Object[][] { { strings[10], strings[18], strings[16], new Integer(5), new Boolean(false) },
				{ strings[3], strings[22], strings[9], new Integer(3), new Boolean(true) },
				{ strings[15], strings[5], strings[19], new Integer(2), new Boolean(false) },
				{ strings[11], strings[20], strings[8], new Integer(20), new Boolean(true) },
				{ strings[2], strings[1], strings[12], new Integer(10), new Boolean(false) }, };
	}

	@Override
	public int getColumnCount() {
		return this.columnNames.length;
	}

	@Override
	public int getRowCount() {
		return this.data.length;
	}

	@Override
	public String getColumnName(int col) {
		return this.columnNames[col];
	}

	@Override
	public Object getValueAt(int row, int col) {
		return this.data[row][col];
	}

	@Override
	public Class<?> getColumnClass(int colIndex) {
		// The column type is read from the first row, so column 3 reports Integer and column 4
		// reports Boolean, which lets a JTable choose matching editors and renderers.
		return getValueAt(0, colIndex).getClass();
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		// Columns 0 and 1 are fixed labels; columns 2 to 4 accept edits.
		if (col < 2) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void setValueAt(Object value, int row, int col) {
		if (settings.debug) {
			System.out.println(strings[14] + row + "" + col + strings[17] + String.valueOf(value) + strings[0]
					+ String.valueOf(value.getClass()) + "");
		}
		// The value is stored before the event fires, so listeners that react to
		// fireTableCellUpdated read the new value.
		this.data[row][col] = value;
		fireTableCellUpdated(row, col);

		if (settings.debug) {
			System.out.println(strings[26]);
			dump();
		}
	}

	/**
	 * Prints each row on its own line with a row prefix and every cell, then a closing line;
	 * setValueAt calls it only in debug mode.
	 */
	private void dump() {
		int numRows = getRowCount();
		int numCols = getColumnCount();

		for (int i = 0; i < numRows; i++) {
			System.out.print(strings[23] + i + "");
			for (int j = 0; j < numCols; j++) {
				System.out.print(strings[4] + String.valueOf(this.data[i][j]));
			}
			System.out.println();
		}
		System.out.println(strings[24]);
	}

	// Decodes the packed string constants, read from two packed blocks with different keys.
	static {
		String[] decoded = new String[27];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// This sets the length of the first chunk; the length of each later chunk is the character
		// just before it.
		char chunkLength = '\u0011';
		int pos = -1;
		int key = 119;
		boolean secondPart = false;
		while (true) {
			pos++;
			if (packed.isEmpty()) { strings = decoded; break; }
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 73;
					break;
				case 1:
					mask = 68;
					break;
				case 2:
					mask = 3;
					break;
				case 3:
					mask = 18;
					break;
				case 4:
					mask = 36;
					break;
				case 5:
					mask = 37;
					break;
				default:
					mask = 20;
					break;
				}
				// Each character is XORed with the key combined with a mask chosen by its index
				// mod 7; the result is interned and stored in order.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			// When the first block is used up, the state is reset to the second block with its own
			// first length and key; the second time a block runs out, the array is published.
			if (secondPart) {
				strings = decoded;
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\n';
			pos = -1;
			key = 13;
			secondPart = true;
		}
	}

	private static final String[] strings;
}
