package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/** The mouse of the entry table of an {@link AttributeTableDialog}: a right click selects the row and shows the dialog's entry menu. */
class getUnitNames extends MouseAdapter {

    private final AttributeTableDialog dialog;
    private final JTable table;

    getUnitNames(AttributeTableDialog dialog, JTable table) {
        this.dialog = dialog;
        this.table = table;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        showMenu(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showMenu(e);
    }

    private void showMenu(MouseEvent e) {
        if (!e.isPopupTrigger()) return;
        int row = table.rowAtPoint(e.getPoint());
        if (row >= 0) table.setRowSelectionInterval(row, row);
        ActionContext context = new ActionContext(table, dialog, e.getX(), e.getY());
        context.show(dialog.buildMenuItems(context));
    }
}
