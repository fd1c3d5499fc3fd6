package unnamed;

import geometry.Point32;

import java.awt.FlowLayout;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A form field for a value of one {@link FieldKind}: a {@link FieldKind#POSITION3} shows as three number fields x, y,
 * z, any other kind as one text field. The label is shown when {@code labelled}; the access decides whether the
 * fields may be edited.
 */
public class StyledComboBox extends JPanel {

	private static final long serialVersionUID = 1L;

	private final FieldKind kind;
	private final JFormattedTextField[] fields;
	private final Runnable onChange;

	public StyledComboBox(Messages label, boolean labelled, FieldKind kind, AccessState access, Runnable onChange) {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		this.kind = kind;
		this.onChange = onChange;
		if (labelled && label != null && label.getKey() != null)
			add(new JLabel(label.toString()));
		fields = new JFormattedTextField[kind == FieldKind.POSITION3 ? 3 : 1];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = kind == FieldKind.POSITION3 ? new JFormattedTextField(0.0) : new JFormattedTextField();
			fields[i].setColumns(8);
			fields[i].setEditable(access == AccessState.ENABLED);
			fields[i].setEnabled(access != AccessState.DISABLED);
			fields[i].addPropertyChangeListener("value", e -> changed());
			add(fields[i]);
		}
		setVisible(access != AccessState.HIDDEN);
	}

	private void changed() {
		if (onChange != null)
			onChange.run();
	}

	public FieldKind getKind() {
		return kind;
	}

	public void setPosition(Point32 position) {
		fields[0].setValue(position.x);
		if (fields.length == 3) {
			fields[1].setValue(position.y);
			fields[2].setValue(position.z);
		}
	}

	/** The position the fields hold; a field without a number counts 0. */
	public Point32 getPosition() {
		return new Point32(number(0), number(1), number(2));
	}

	private double number(int i) {
		Object value = i < fields.length ? fields[i].getValue() : null;
		return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
	}
}
