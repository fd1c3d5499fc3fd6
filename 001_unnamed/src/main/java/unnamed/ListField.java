/*
 * Shows a selectable list value as a JList in a titled scroll pane, and draws each row with its
 * own child field instead of a plain label. getComponent rebuilds one child field per element of
 * the value, with a read-only or editable binding chosen by the ListSpec's access for that index.
 * The class is its own cell renderer and looks up that row's field by index, so getComponent must
 * run before rows are painted. The constructor accepts only GENERIC_LIST descriptors whose source
 * is a ListSpec.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class ListField<T> extends ValueField<SelectableList<T>> implements RowContext, ListCellRenderer<T> {
    /**
     * Element kind taken from the ListSpec and passed to every row binding.
     */
    private final FieldKind kind;
    private AbstractListModel<T> listModel;
    /**
     * Child fields in the same order as the value's elements; getComponent fills this list and the
     * renderer reads from it.
     */
    private final List<ValueField<T>> cells;
    private static final String[] STRINGS;

    static {
        // decodes the string table: each chunk is XORed with a key and a position-dependent mask
        String[] decoded = new String[4];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u001d';
        int key = 68;
        boolean lastPart = false;
        int offset = -1;
        while (true) {
            offset++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 127;
                        break;
                    case 1:
                        mask = 8;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 92;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 31;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\u001d';
            key = 60;
            lastPart = true;
            offset = -1;
        }
        STRINGS = decoded;
    }

    protected ListField(FieldItem descriptor) {
        super(descriptor);
        this.listModel = new FieldListModel<>(this);
        // A descriptor of any other kind, or one whose source is not a ListSpec, makes the
        // constructor throw IllegalArgumentException.
        if (descriptor.getKind() != FieldKind.GENERIC_LIST) {
            throw new IllegalArgumentException(STRINGS[2]);
        } else if (!(descriptor.getSource() instanceof ListSpec)) {
            throw new IllegalArgumentException(STRINGS[0]);
        } else {
            this.kind = this.getSpec().getElementKind();
            this.cells = new ArrayList<>();
        }
    }

    @Override
    public String getTitle() {
        return STRINGS[3];
    }

    private ListSpec getSpec() {
        return (ListSpec) this.getSource();
    }

    @Override
    public JComponent getComponent() {
        JList<T> list = new JList<>(this.listModel);
        list.setCellRenderer(this);
        list.setMinimumSize(new Dimension(0, 0));
        // Height is capped at 150 pixels and width is effectively unbounded at Integer.MAX_VALUE.
        list.setMaximumSize(new Dimension(2147483647, 150));
        SelectableList<T> value = this.getValue();
        ListSpec spec = this.getSpec();
        // The list is cleared so that each call builds exactly one field per current element,
        // keeping indexes aligned with the model.
        this.cells.clear();
        int index = 0;

        while (index < value.size()) {
            T item = value.get(index);
            Binding<T> binding;
            // Access is checked per index, so one list can mix read-only and editable rows.
            if (spec.getAccess(this.getContext(), index) == AccessState.READ_ONLY) {
                binding = Bindings.readOnly(this.kind, spec.getEntry(index), (row) -> {
                    return item;
                });
            } else {
                // Copies the loop index so the lambda can capture it. The setter only logs that
                // index and returns true, so the row's value stays the captured item.
                int idx = index;
                binding = RowContext.editable(this.kind, spec.getEntry(index), (row) -> {
                    return item;
                }, (row, val) -> {
                    AppLog.LOG.info(STRINGS[1] + idx);
                    return true;
                }, (row) -> {
                    return AccessState.ENABLED;
                });
            }

            // Each binding is wrapped in an ItemAction whose createField produces the field that
            // will draw this row.
            ValueField<T> cell = new ItemAction(Messages.NONE, binding, this).createField();
            this.cells.add(cell);
            ++index;
        }

        // The JList selection comes from the index stored in the SelectableList value.
        list.setSelectedIndex(value.getSelectedIndex());
        JScrollPane pane = new JScrollPane(list);
        pane.setBorder(BorderFactory.createTitledBorder(this.getCaption().toString()));
        return pane;
    }

    @Override
    public SelectableList<T> getEditorValue() {
        // The list is never edited as a whole, so there is no editor value to read.
        throw new UnsupportedOperationException();
    }

    @Override
    protected SelectableList<T> getValue() {
        return (SelectableList) super.getRawValue();
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
        // Needs getComponent to have filled cells up to this index; a larger index makes
        // ArrayList.get throw IndexOutOfBoundsException.
        ValueField<T> cell = this.cells.get(index);
        JComponent component = cell.getView();
        if (isSelected) {
            // Selected rows get a 1-pixel orange line and other rows a 1-pixel empty border, so
            // every row keeps the same size.
            component.setBorder(BorderFactory.createLineBorder(Color.ORANGE, 1));
        } else {
            component.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }

        return component;
    }

    @Override
    protected void setValue(SelectableList<T> f) {
    }

    @Override
    public Stream<EntrySource> getChildFields() {
        // No child fields are reported, even though cells holds one field per row.
        return Stream.of();
    }
}
