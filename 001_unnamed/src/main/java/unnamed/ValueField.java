package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A field of an options form: its component shows the value that the descriptor's key holds in its row, and what
 * the user enters there is written back to the row.
 */
public abstract class ValueField<T> {

	protected final FieldItem descriptor;
	protected final JLabel label;
	/** The component shown instead of the editor when the value may only be read. */
	protected JComponent readOnlyField;
	private boolean updating;

	protected ValueField(FieldItem descriptor) {
		this.descriptor = descriptor;
		this.label = new JLabel(String.valueOf(descriptor.getCaption()));
	}

	protected FieldItem getDescriptor() {
		return descriptor;
	}

	public RowContext getContext() {
		return descriptor.getContext();
	}

	public EntrySource getSource() {
		return descriptor.getSource();
	}

	public Messages getCaption() {
		return descriptor.getCaption();
	}

	public String getToolTip() {
		return descriptor.getToolTip();
	}

	/** @return whether the row lets the value be edited; enabled where the row does not say */
	public AccessState getAccess() {
		AccessState access = getContext().getAccessState(getSource(), this);
		return access == null || access == AccessState.UNKNOWN ? AccessState.ENABLED : access;
	}

	/** @return the value the row holds now */
	protected Object getRawValue() {
		return getContext().read(getSource());
	}

	protected abstract T getValue();

	/** Shows the value in the component. */
	protected abstract void setValue(T value);

	public T get() {
		return getValue();
	}

	public abstract JComponent getComponent();

	/** @return the value the component shows now */
	public abstract T getEditorValue();

	/** @return the component, showing the row's value */
	public JComponent getView() {
		JComponent component = getComponent();
		update(UpdateReason.VALUE);
		return component;
	}

	/** Shows the row's value and access again. */
	public void update(UpdateReason reason) {
		updating = true;
		try {
			setValue(get());
			refresh(reason);
		} finally {
			updating = false;
		}
	}

	/** Sets the tool tip and enabled state of the component and its label from the row. */
	protected void refresh(UpdateReason reason) {
		AccessState access = getAccess();
		JComponent component = getComponent();
		component.setToolTipText(getToolTip());
		component.setEnabled(access == AccessState.ENABLED);
		component.setVisible(access != AccessState.HIDDEN);
		label.setVisible(access != AccessState.HIDDEN);
	}

	protected void configureComponent(JComponent component) {
		component.setName(getSource().name());
		label.setLabelFor(component);
	}

	/** Writes what the user entered to the row; changes made while the field shows a value are not the user's. */
	protected void fireValueChanged() {
		if (!updating)
			commitValue(getEditorValue());
	}

	public void commitValue(T value) {
		if (getAccess() == AccessState.ENABLED)
			getContext().write(getSource(), value, true);
	}

	/** @return the entries of the field's context menu */
	public List<MenuEntry> getMenuItems() {
		return new ArrayList<>();
	}

	/** Shows the row's value again, dropping what was entered; {@code reason} is the ordinal of the {@link UpdateReason}. */
	public void reset(int reason) {
		update(UpdateReason.values()[reason]);
	}
}
