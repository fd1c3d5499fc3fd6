package unnamed;

import javax.swing.JPanel;

/**
 * A panel that lists scan files in a table; {@link #columns} gives the column of each table position.
 */
class FileListPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    static final ColumnId[] columns = ColumnId.values();
}
