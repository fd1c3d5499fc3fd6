package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A report read as a table: where it comes from, its rows of text cells (the first cell names the row), and
 * the number of rows it announces. Also the report trace switch of the exports.
 */
public class ReportContext {
    /** Set while the exports trace their steps; null otherwise. */
    static String traceFlag;

    private final Object source;
    private final List<String[]> rows;
    private final int count;

    public ReportContext(Object source, List<String[]> rows, int count) {
        this.source = source;
        this.rows = rows;
        this.count = count;
    }

    public Object getSource() {
        return source;
    }

    /** The name of each row: its first cell, null for an empty row. */
    public List<String> getNames() {
        List<String> names = new ArrayList<>();
        for (String[] row : rows) {
            names.add(row.length > 0 ? row[0] : null);
        }
        return names;
    }

    public int getCount() {
        return count;
    }

    /** The cell, empty when the row is shorter. */
    public String getValue(int row, int column) {
        String[] cells = rows.get(row);
        return column < cells.length ? cells[column] : "";
    }

    static String onRadiusChanged() {
        return traceFlag;
    }

    static void trace(String message) {
        AppLog.logger.trace(message);
    }
}
