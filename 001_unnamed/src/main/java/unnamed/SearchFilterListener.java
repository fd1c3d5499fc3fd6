/*
 * Filters a list as the user types. Every insert, remove or attribute change in the search field's
 * document rebuilds a fresh model from the owner's entryModel and installs it on the list. An
 * entry is kept when its lower-cased toString contains the lower-cased, trimmed search text.
 */
package unnamed;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SearchFilterListener implements DocumentListener {

    final ParentPanel owner;
    private final JTextField searchField;
    private final JList list;

    SearchFilterListener(ParentPanel owner, JTextField searchField, JList list) {
        this.owner = owner;
        this.searchField = searchField;
        this.list = list;
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        applyFilter();
    }


    @Override
    public void removeUpdate(DocumentEvent e) {
        applyFilter();
    }


    @Override
    public void changedUpdate(DocumentEvent e) {
        applyFilter();
    }

    /**
     * The owner's model is never changed, and matches keep their original order. Only the query is
     * trimmed; the entry text is compared with its spaces intact.
     */
    private void applyFilter() {
        DefaultListModel filteredModel = new DefaultListModel();

        String status = DockableBase.getStatusText();
        DefaultListModel model = owner.entryModel;
        // Without a status text the first entry, if there is one, is taken before the size is checked
        boolean skipSizeCheck = status == null && model.getSize() > 0;
        int i = 0;
        while (skipSizeCheck || i < model.getSize()) {
            skipSizeCheck = false;
            EntrySource lx = (EntrySource) model.getElementAt(i);

            // The search text is read again for every entry, and each element is cast to
            // EntrySource.
            if (lx.toString().toLowerCase().contains(searchField.getText().toLowerCase().trim())) {
                filteredModel.addElement(lx);
            }
            i++;
        }

        list.setModel(filteredModel);
    }
}
