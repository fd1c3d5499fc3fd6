/*
 * Keeps a MainFrame2's start button in step with its output path. Each insert, remove or attribute
 * change reported to this listener calls refresh. refresh rechecks the text of outputPathField and
 * then enables or disables the button.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class SearchFieldListener implements DocumentListener {
    final MainFrame2 owner;
    SearchFieldListener(MainFrame2 owner) {
        this.owner = owner;
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        refresh();
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        refresh();
    }

    @Override
    public void insertUpdate(DocumentEvent e) {
        refresh();
    }

    public void refresh() {
        // The validity flag is stored first, and then the button follows whatever canStart
        // reports; fieldKey is passed as validatePath's first argument.
        owner.outputValid = owner.validatePath(fieldKey, owner.outputPathField.getText(), owner.inputFreeSpace, 0L, owner.inputSizeLabel, owner.outputSizeLabel);
        owner.startButton.setEnabled(owner.canStart());
    }

    /**
     * Filled once at class load by XOR-ing each char with a key that cycles every seven positions.
     */
    private static final String fieldKey;
    // decodes the packed string
    static {
        char[] c = "".toCharArray();
        int i = 0;
        do {
            if (c.length == 0) break;
            c[i] = (char) (c[i] ^ (104 ^ (i % 7 == 0 ? 86 : i % 7 == 1 ? 76 : i % 7 == 2 ? 56 : i % 7 == 3 ? 55 : i % 7 == 4 ? 127 : i % 7 == 5 ? 73 : 70)));
            i++;
        } while (i < c.length);
        fieldKey = new String(c).intern();
    }
}
