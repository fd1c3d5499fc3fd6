package unnamed;

import annotations.NotNull;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;

/**
 * Index of a spreadsheet column and row for parsing
 *
 */
public class SheetColumnIndex {
    /**
     * The starting row index of the column values
     */
    private int startRow = -1;

    /**
     * The end row index of the column values
     */
    private int endRow = -1;

    /**
     * The column index
     */
    private int columnIndex = -1;

    /**
     * The current row index
     */
    private int currentIndex;

    /**
     * The column header label
     */
    private String label = "";

    /**
     * Keys and their row indexes, stored trimmed.
     */
    private final Map<String, Integer> keyIndexes = new HashMap<String, Integer>();

    /**
     * Name keys and their row indexes, stored trimmed and cleaned
     * with {@link TextCleaner}.
     */
    private final Map<String, Integer> nameIndexes = new HashMap<String, Integer>();

    /**
     * The spreadsheet
     */
    private XSSFSheet sheet;

    public int getStartRow() {
        return startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public String getLabel() {
        return label;
    }

    public Map<String, Integer> getKeyIndexes() {
        return keyIndexes;
    }

    public Map<String, Integer> getNameIndexes() {
        return nameIndexes;
    }

    public XSSFSheet getSheet() {
        return sheet;
    }

    public SheetColumnIndex() {
    }

    public SheetColumnIndex(XSSFSheet sheet, int startRow, int endRow, int columnIndex, String label) {
        this();

        this.sheet = sheet;
        this.startRow = startRow;
        this.endRow = endRow;
        this.columnIndex = columnIndex;
        this.label = label;
    }

    /**
     * Put a name key and its corresponding row index to the map.
     * The name is trimmed and cleaned before it is stored.
     *
     * @param name  The name column value
     * @param index The row index
     */
    public void putNameIndex(@NotNull String name, int index) {
        nameIndexes.put(TextCleaner
                .clean(name.trim(), CleanOption
                        .REMOVE_BAD_FIRST_CHAR), index);
    }

    /**
     * Put a key and its corresponding row index to the map.
     * The key is trimmed; null keys and keys already present are ignored.
     *
     * @param key   The key column value
     * @param index The row index
     */
    public void putKeyIndex(String key, int index) {
        if (key == null) {
            return;
        }

        if (keyIndexes.containsKey(key.trim())) {
            return;
        }

        keyIndexes.put(key.trim(), index);
    }

    /**
     * Count the number of names registered in the index
     */
    public int countNames() {
        return nameIndexes.size();
    }

    /**
     * Get the row index of the provided name entry.
     * The name is trimmed and cleaned the same way as when it was put.
     *
     * @param name The name column value
     * @return The row index, -1 if not found
     */
    public int indexOfName(@NotNull String name) {
        String key = TextCleaner.clean(name.trim(), CleanOption.REMOVE_BAD_FIRST_CHAR);
        if (!nameIndexes.containsKey(key)) {
            return -1;
        }

        return nameIndexes.get(key);
    }
}
