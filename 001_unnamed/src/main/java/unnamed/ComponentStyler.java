package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/** Enables, borders and colours groups of components. */
public final class ComponentStyler {

    private static volatile String[] flags;

    private ComponentStyler() {
    }

    /** Enables or disables {@code container} and all the components inside it, except those of {@code keep}. */
    public static void setEnabled(Component container, boolean enabled, Class<?> keep) {
        if (keep == null || !keep.isInstance(container)) {
            container.setEnabled(enabled);
        }
        if (container instanceof Container) {
            for (Component child : ((Container) container).getComponents()) {
                setEnabled(child, enabled, keep);
            }
        }
    }

    public static void setEnabled(Component container, boolean enabled) { setEnabled(container, enabled, null); }

    public static void setEnabledAll(Component container, boolean enabled) { setEnabled(container, enabled, null); }

    public static void setAllEnabled(Component container, boolean enabled) { setEnabled(container, enabled, null); }

    public static void setEnabledDeep(Component container, boolean enabled) { setEnabled(container, enabled, null); }

    public static void setEnabledRecursive(Component container, boolean enabled) { setEnabled(container, enabled, null); }

    public static void setEnabledRecursively(Component container, boolean enabled) { setEnabled(container, enabled, null); }

    public static void setEnabledTree(Component container, boolean enabled) { setEnabled(container, enabled, null); }

    /** Enables or disables what {@code container} holds, leaving the container itself as it is. */
    public static void setChildrenEnabled(Container container, boolean enabled) {
        for (Component child : container.getComponents()) {
            setEnabled(child, enabled, null);
        }
    }

    public static void setChildrenVisible(Container container, boolean visible) {
        for (Component child : container.getComponents()) {
            child.setVisible(visible);
        }
    }

    /** Gives {@code menu} and its items the font of {@code owner}. */
    public static void style(Component owner, JPopupMenu menu) {
        menu.setFont(owner.getFont());
        for (Component item : menu.getComponents()) {
            item.setFont(owner.getFont());
        }
    }

    /** A line border of {@code color} with {@code title} at its top left. */
    public static Border createBorder(Color color, String title) {
        return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(color, 2), title);
    }

    public static Border createHighlight(Color color, String title) { return createBorder(color, title); }

    public static Border createHighlightBorder(Color color, String title) { return createBorder(color, title); }

    public static Border styleTitle(Color color, String title) { return createBorder(color, title); }

    /** A border line of {@code color} with {@code title} in {@code font}, at {@code position} (TitledBorder.TOP ...). */
    public static TitledBorder createTitledBorder(String title, Color color, int position, Font font) {
        return BorderFactory.createTitledBorder(BorderFactory.createLineBorder(color), title, TitledBorder.LEADING, position, font);
    }

    /** Calls {@code listener} whenever the text of {@code field} changes; a text emptied on the way to the next one
     * (setText removes, then inserts) is told only once the event queue finds it still empty. */
    public static void addChangeListener(JTextComponent field, ChangeListener listener) {
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) { listener.stateChanged(new ChangeEvent(field)); }

            @Override
            public void removeUpdate(DocumentEvent e) {
                if (e.getDocument().getLength() > 0)
                    listener.stateChanged(new ChangeEvent(field));
                else
                    SwingUtilities.invokeLater(() -> {
                        if (e.getDocument().getLength() == 0)
                            listener.stateChanged(new ChangeEvent(field));
                    });
            }

            @Override
            public void changedUpdate(DocumentEvent e) { listener.stateChanged(new ChangeEvent(field)); }
        });
    }

    public static void bindChanges(JTextComponent field, ChangeListener listener) { addChangeListener(field, listener); }

    public static void onChange(JTextComponent field, ChangeListener listener) { addChangeListener(field, listener); }

    /** Repaints the open windows, so that changed colours show. */
    public static void refreshStyles() {
        for (Window window : Window.getWindows())
            window.repaint();
    }

    /** Colours the text by severity: 0 as usual, 1 a warning, 2 or more an error. */
    public static void setSeverity(JComponent component, int severity) {
        component.setForeground(severity <= 0 ? UIManager.getColor("Label.foreground") : severity == 1 ? Color.ORANGE.darker() : Color.RED);
    }

    /** The shared flags: null until set. */
    public static String[] flags() { return flags; }

    public static String[] getNames() { return flags; }

    public static void setFlags(String[] value) { flags = value; }

    /** A field editing one measurement in the given unit, starting at {@code value}; the validator may be null. */
    public static ValueTextField create(FieldKind kind, Measurement2.Unit unit, float value, String caption, ValueValidator validator) {
        Object[] held = { new Measurement2<>(unit, value) };
        EntrySource key = RowContext.create(kind, caption, row -> held[0], (row, v) -> held[0] = v, row -> AccessState.ENABLED);
        return new ValueTextField(new SliderItem(new Messages(caption), kind, new RowContext() { }, key, unit.getKind(), validator, new LayoutBuilder()));
    }

    /** Makes the label a link to the folder: a hand cursor and, on a click, the folder shown by the desktop. */
    public static void styleLabel(Component owner, javax.swing.JLabel label, java.nio.file.Path folder) {
        label.setForeground(Color.BLUE);
        label.setCursor(java.awt.Cursor.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR));
        label.addMouseListener(new java.awt.event.MouseAdapter() {
            @Override
            public void mouseClicked(java.awt.event.MouseEvent e) {
                try {
                    java.awt.Desktop.getDesktop().open(folder.toFile());
                } catch (java.io.IOException | RuntimeException ex) {
                    javax.swing.JOptionPane.showMessageDialog(owner, ex.getMessage());
                }
            }
        });
    }
}
