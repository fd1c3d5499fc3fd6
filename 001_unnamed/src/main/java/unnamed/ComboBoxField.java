/*
 * Shows a choice item's options in a combo box that is built once, on first request. refresh loads
 * the options into a new model, picks a renderer, selects the current value and then runs the base
 * refresh. When the user picks an entry, the box fires a value change, and the editor value is
 * read back from the box's selected item.
 */
package unnamed;

import java.io.Serializable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.StringValue;

public class ComboBoxField<T> extends ValueField<T> {
    private JComboBox<T> comboBox;

    public ComboBoxField(ChoiceItem<T> descriptor) {
        super(descriptor);
    }

    @Override
    protected void setValue(T newValue) {
        // The argument is ignored; refresh rebuilds the model and reselects whatever get()
        // returns.
        this.refresh(null);
    }

    @Override
    protected T getValue() {
        return (T) super.getRawValue();
    }

    @Override
    protected ChoiceItem<T> getDescriptor() {
        return (ChoiceItem<T>) super.getDescriptor();
    }

    @Override
    protected void refresh(UpdateReason f) {
        T[] values = getDescriptor().getOptions();
        JComboBox<T> comboBox = getComponent();
        comboBox.setModel(new DefaultComboBoxModel<>(values));
        // The group renderer is used only when there are 1 to 199 options and the first one is a
        // Group; for example, 250 group options still get the formatting renderer.
        if (!(values.length > 0 && values.length < 200 && values[0] instanceof Group)) {
            // The cast to an intersection type makes the lambda serializable, like the renderer
            // that holds it.
            comboBox.setRenderer(new DefaultListRenderer((StringValue & Serializable) (t) -> {
                return getDescriptor().format((T) t);
            }));
            comboBox.setSelectedItem(this.get());
            super.refresh(f);
        } else {
            comboBox.setRenderer(new GroupListRenderer(this, true));
            comboBox.setSelectedItem(this.get());
            super.refresh(f);
        }


    }

    @Override
    public JComboBox<T> getComponent() {
        // Tooltip, listener and enabled state are set only here, when the box is first created.
        if (this.comboBox == null) {
            this.comboBox = new JComboBox<>();
            this.comboBox.setToolTipText(this.getToolTip());
            this.comboBox.addActionListener((event) -> {
                if (event.getSource() == this.comboBox) {
                    this.fireValueChanged();
                }

            });
            if (getAccess() != AccessState.ENABLED) {
                comboBox.setEnabled(false);
            }
            this.configureComponent(comboBox);
        }

        return this.comboBox;
    }

    @Override
    public T getEditorValue() {
        return (T) getComponent().getSelectedItem();
    }
}
