/*
 * Mirrors a table's selection into the panel's label: on each selection change it formats the
 * selected view row and its model row into the label text, and it clears the label when nothing is
 * selected.
 */
package unnamed;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class RowSelectionListener implements ListSelectionListener {
    
    final ConfigTablePanel panel;
    
    private final static String rowFormat = decode("", 22);
    
    /**
     * Constructor
     */
    RowSelectionListener(final ConfigTablePanel panel) {
        this.panel = panel;
    }
    
    @Override
    public void valueChanged(final ListSelectionEvent event) {
        final int[] indexes = LayoutUtil.current();
        final int selectedViewRow = panel.table.getSelectedRow();
        if (selectedViewRow < 0) {
            panel.label.setText("");
            if (indexes != null) return;
        }
        // The model index can differ from the view row when the table is sorted or filtered, so
        // view row 0 may show model row 3.
        final int selectedModelRow = panel.table.convertRowIndexToModel(selectedViewRow);
        final String text = String.format(rowFormat, selectedViewRow, selectedModelRow);
        panel.label.setText(text);
    }

    /** Unmasks a literal by XOR with the key and a rotating table. */
    private static String decode(final String raw, final int key) {
        final int[] masks = {54, 13, 123, 55, 61, 20, 39};
        final char[] chars = raw.toCharArray();
        for (int i = 0; i < chars.length; i++) chars[i] = (char)(chars[i] ^ (key ^ masks[i % 7]));
        return new String(chars).intern();
    }
    
}
