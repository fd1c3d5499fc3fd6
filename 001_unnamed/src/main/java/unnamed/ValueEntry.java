package unnamed;

import java.awt.Color;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import options.ValueItem;

/** The editor of one {@link ValueItem} in a {@link ServiceCardPanel}: a check box and the value. */
class ValueEntry extends JPanel {
    private final JCheckBox check;
    private final JTextField field;
    private final Color normal;

    ValueEntry(ValueItem item, String label, Runnable onChange) {
        check = new JCheckBox(label, true);
        field = new JTextField(item.getValue(), 12);
        normal = field.getForeground();
        add(check);
        add(field);
        check.addActionListener(e -> changed(onChange));
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { changed(onChange); }
            public void removeUpdate(DocumentEvent e) { changed(onChange); }
            public void changedUpdate(DocumentEvent e) { changed(onChange); }
        });
    }

    private void changed(Runnable onChange) {
        if (onChange != null) {
            onChange.run();
        }
    }

    /** True when a value is set (the callers ask for the value, not the layout). */
    @Override
    public boolean isValid() {
        return field != null && !field.getText().isBlank();
    }

    /** Lays the entry out whatever {@link #isValid()} answers. */
    @Override
    public void validate() {
        doLayout();
        check.validate();
        field.validate();
    }

    public boolean isChecked() {
        return check.isSelected();
    }

    public void setValue(ValueItem value) {
        field.setText(value.getValue());
    }

    /** True when both entries are used and hold the same value. */
    public boolean matches(ValueEntry other) {
        return isChecked() && other.isChecked() && isValid() && field.getText().trim().equalsIgnoreCase(other.field.getText().trim());
    }

    /** Marks the entry as clashing with another one. */
    public void setMarked(boolean marked) {
        field.setForeground(marked ? Color.RED : normal);
    }
}
