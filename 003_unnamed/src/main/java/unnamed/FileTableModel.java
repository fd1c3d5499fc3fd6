/*
 * Presents a list of Progress entries as a ten-column read-only Swing table. Column labels and
 * classes come from ColumnId. getValueAt and setValueAt map a column index to a ColumnId through
 * FileListPanel.columns, then call the matching Progress getter or setter. Adding and removing
 * rows through this model fires a table event for each change. Failures while reading or writing a
 * cell are logged through AppLog instead of being thrown.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class FileTableModel extends AbstractTableModel {

	private static final long serialVersionUID = -1849750454719642016L;

	/**
	 * This is the backing list; a row's index in the table is its index here.
	 */
	List<Progress> rows = new ArrayList<>();
	/**
	 * Labels follow the same ColumnId order as columnClasses, and both arrays have ten entries, so
	 * getColumnCount reports ten.
	 */
	String[] columnNames = { ColumnId.FILETYPE.getLabel(), ColumnId.FILEPATH.getLabel(), ColumnId.FILENAME.getLabel(),
			ColumnId.FILEEXT.getLabel(), ColumnId.ID.getLabel(), ColumnId.OUTPUTNAME.getLabel(),
			ColumnId.POSITION.getLabel(), ColumnId.STATUS.getLabel(), ColumnId.STATE.getLabel(),
			ColumnId.COMMENT.getLabel() };

	Class<?>[] columnClasses = { ColumnId.FILETYPE.getType(), ColumnId.FILEPATH.getType(), ColumnId.FILENAME.getType(),
			ColumnId.FILEEXT.getType(), ColumnId.ID.getType(), ColumnId.OUTPUTNAME.getType(),
			ColumnId.POSITION.getType(), ColumnId.STATUS.getType(), ColumnId.STATE.getType(),
			ColumnId.COMMENT.getType() };

	final FileListPanel owner;

	FileTableModel(FileListPanel owner) {
		super();
		this.owner = owner;
	}

	/**
	 * Lets callers that changed Progress entries directly tell the view to repaint rows start
	 * through end.
	 */
	public void updateRows(int start, int end) {
		fireTableRowsUpdated(start, end);
	}

	public void refresh() {
		fireTableDataChanged();
	}

	/**
	 * Fires a full data-changed event, so views reread every row after the later rows shift up by
	 * one.
	 */
	public void removeRow(int ix) {
		this.rows.remove(ix);
		fireTableDataChanged();
	}

	@Override
	public int getRowCount() {
		return this.rows.size();
	}

	@Override
	public int getColumnCount() {
		return this.columnNames.length;
	}

	// @f:0
	@Override
	public Object getValueAt(int rowIndex, int colIndex) {
		try {
			// Any exception, such as a row or column index out of range, is caught below, logged,
			// and turned into a null cell value.
			switch (FileListPanel.columns[colIndex]) {
			case FILETYPE:		return this.rows.get(rowIndex).getFileType();
			case FILEPATH:		return this.rows.get(rowIndex).getFilePath();
			case FILENAME:		return this.rows.get(rowIndex).getFileName();
			case FILEEXT:		return this.rows.get(rowIndex).getFileExt();
			case ID:			return this.rows.get(rowIndex).getId();
			case OUTPUTNAME:	return this.rows.get(rowIndex).getOutputName();
			case POSITION:		return this.rows.get(rowIndex).getPosition();
			case STATUS:		return this.rows.get(rowIndex).getStatus();
			case STATE:			return this.rows.get(rowIndex).getState();
			case COMMENT:		return this.rows.get(rowIndex).getComment();
			}
		} catch (Exception e) {
			AppLog.logger.error(strings[0] + e.toString());
		}
		// Reached after a logged exception, or for a column with no matching case.
		return null;
	}
	// @f:1

	public List<Progress> getRows() {
		// Returns the live list, not a copy; changes made through it fire no events, so callers
		// follow them with refresh or updateRows.
		return this.rows;
	}
	
	public Progress getRow(int row) {
		return this.rows.get(row);
	}
	
	/**
	 * The new entry's index is the size minus one, taken before the event fires; with three rows
	 * already present, the entry lands at index 3, and 3 is returned.
	 */
	public int addRow(Progress entry) {
		this.rows.add(entry);
		int row = getRowCount()-1;
		fireTableDataChanged();
		return row;
	}
 
	@Override
	public String getColumnName(int colIndex) {
		return this.columnNames[colIndex];
	}

	@Override
	public Class<?> getColumnClass(int colIndex) {
		return this.columnClasses[colIndex];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int colIndex) {
		// A JTable never opens an editor for this model; setValueAt serves code that updates
		// entries directly.
		return false;
	}
		

	 @Override
	 public void setValueAt(Object value, int rowIndex, int colIndex) {
	        try {
	        	boolean split = true;
	        	// Each value is cast to the type its Progress setter takes. ID, STATUS and STATE
	        	// unbox an Integer. A wrong type throws ClassCastException, which is caught and
	        	// logged below, and the entry stays unchanged.
	        	switch (FileListPanel.columns[colIndex]) {
	        	case FILETYPE:
	        		this.rows.get(rowIndex).setFileType((FileType) value);
	        		break;
				case FILEPATH:
					this.rows.get(rowIndex).setPath((String) value);
	        		break;
				case FILENAME:
					this.rows.get(rowIndex).setPath((String) value);
	        		break;
				case FILEEXT:
					this.rows.get(rowIndex).setPath((String) value);
	        		break;
				case ID:
					this.rows.get(rowIndex).setId(((Integer) value).intValue());
	        		break;
				case OUTPUTNAME:
					this.rows.get(rowIndex).setOutputName((String) value);
	        		break;
	        	case POSITION:
					this.rows.get(rowIndex).setPosition((String) value);
	        		break;
				case STATUS:
					this.rows.get(rowIndex).setStatus(((Integer) value).intValue());
	        		break;
				case STATE:
					this.rows.get(rowIndex).setState(((Integer) value).intValue());
	        		break;
				case COMMENT:
					this.rows.get(rowIndex).setComment((String) value);
	        		break;
				default:
					// split is false only for an unmatched column, and in that case no update
					// event fires.
					split = false;
					break;
				}
	        	if (split) {
	        		fireTableRowsUpdated(rowIndex, colIndex);
	        	}
	        } catch (Exception e) {
	        	AppLog.logger.error(strings[1] + e.toString());
	        }
	    }

	// Decodes the packed string constants.
	static {
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// This is the length of the first chunk; the length of each later chunk is the character
		// that comes before it.
		char chunkLength = '\u0016';
		int pos = -1;
		while (true) {
			pos++;
			if (packed.isEmpty()) {
				strings = decoded;
				break;
			}
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 120;
					break;
				case 1:
					mask = 78;
					break;
				case 2:
					mask = 50;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 63;
					break;
				case 5:
					mask = 12;
					break;
				default:
					mask = 77;
					break;
				}
				// Each character is XORed with 72 combined with a mask chosen by its index mod 7;
				// results are interned and stored in order until the packed text is used up.
				chars[index] = (char) (chars[index] ^ (72 ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			strings = decoded;
			break;
		}
	}

	private static final String[] strings;
}
