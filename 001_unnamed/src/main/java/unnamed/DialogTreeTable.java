package unnamed;

import org.jdesktop.swingx.JXTreeTable;

/** The tree table shown by a {@link TreeTableDialog}. */
class DialogTreeTable extends JXTreeTable {
    final TreeTableDialog dialog;

    DialogTreeTable(TreeTableDialog dialog, TreeModel model) {
        super(model);
        this.dialog = dialog;
    }
}
