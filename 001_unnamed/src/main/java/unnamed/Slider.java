package unnamed;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The editor of a measurement field: the value typed in the unit of the measurement shown, taken on Enter or when
 * the focus leaves, if the validator accepts it.
 */
public class Slider extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField editor = new JTextField(8);
	private final ValueValidator validator;
	private final Supplier<Measurement2<NumberFormatter>> source;
	private final Consumer<Measurement2<NumberFormatter>> target;
	private Measurement2<NumberFormatter> measure;

	public Slider(ValueValidator validator, LayoutBuilder settings, Supplier<Measurement2<NumberFormatter>> source,
			Consumer<Measurement2<NumberFormatter>> target) {
		super(new BorderLayout());
		this.validator = validator;
		this.source = source;
		this.target = target;
		if (settings != null)
			settings.applyTo(editor);
		add(editor);
		editor.addActionListener(e -> commitEdit());
		editor.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commitEdit();
			}
		});
	}

	public JTextField getEditor() {
		return editor;
	}

	public Measurement2<NumberFormatter> getMeasure() {
		return measure;
	}

	/** Shows the measurement. */
	public void setValue(Measurement2<NumberFormatter> value) {
		measure = value;
		editor.setText(value == null ? "" : value.toDisplayString());
		fireStateChanged();
	}

	/** Takes the number typed, in the unit shown, and hands it on; a text that is no valid value is dropped. */
	public void commitEdit() {
		if (measure == null)
			return;
		String text = editor.getText().trim().replace(',', '.');
		Object unit = measure.getUnit();
		String symbol = unit instanceof Measurement2.Unit u ? u.getSymbol() : "";
		if (!symbol.isEmpty() && text.endsWith(symbol))
			text = text.substring(0, text.length() - symbol.length()).trim();
		Measurement2<NumberFormatter> value;
		try {
			value = Measurement2.from(new Measurement2<>(unit, Double.parseDouble(text)));
		} catch (NumberFormatException e) {
			setValue(measure);
			return;
		}
		if (validator != null && !validator.isValid(value)) {
			setValue(measure);
			return;
		}
		setValue(value);
		if (target != null)
			target.accept(value);
	}

	/** Shows the field's value again. */
	public void refreshState() {
		setValue(source.get());
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		editor.setEnabled(enabled);
	}

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	private void fireStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : listenerList.getListeners(ChangeListener.class))
			listener.stateChanged(event);
	}
}
