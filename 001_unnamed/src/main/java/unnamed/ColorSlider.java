/*
 * A labelled chooser panel that holds either a slider over a number range or a spinner over a list
 * of names. The constructor used decides which control exists, and the other field stays null.
 * Every value method branches on which one exists. Each change of the control reaches all
 * registered listeners as an action event whose source is this panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;

/** A labelled value chooser: a slider over a range of numbers, or a spinner over a list of names (value = index). */
public class ColorSlider extends JPanel {
	private final JSlider slider;
	private final JSpinner spinner;
	private final List<String> names;
	private final List<ActionListener> listeners = new ArrayList<>();

	public ColorSlider(String label, int min, int max, int value) {
		add(new JLabel(label));
		// The start value is clamped into the range: with min 0, max 10 and value 15, the slider
		// starts at 10.
		slider = new JSlider(min, max, Math.max(min, Math.min(max, value)));
		spinner = null;
		names = null;
		slider.addChangeListener(e -> fire());
		add(slider);
	}

	public ColorSlider(String label, String[] values, int selected) {
		add(new JLabel(label));
		names = List.of(values);
		slider = null;
		spinner = new JSpinner(new SpinnerListModel(names));
		// Selected must be a valid index into values, or List.get throws.
		spinner.setValue(names.get(selected));
		spinner.addChangeListener(e -> fire());
		add(spinner);
	}

	private void fire() {
		ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
		for (ActionListener listener : listeners) {
			listener.actionPerformed(event);
		}
	}

	public int getCurrentValue() {
		// In spinner mode the value is the index of the shown name: with names a, b showing b, it
		// is 1.
		return slider != null ? slider.getValue() : names.indexOf(spinner.getValue());
	}

	public void setCurrentValue(int value) {
		if (slider != null) {
			slider.setValue(value);
		} else {
			spinner.setValue(names.get(value));
		}
	}

	public Integer getLevel() {
		return getCurrentValue();
	}

	public void setLevel(int value) {
		setCurrentValue(value);
	}

	/**
	 * Works on the slider, so it applies only to a panel built with a number range.
	 */
	public void setUpperLimit(int max) {
		slider.setMaximum(max);
	}

	public void addValueListener(ActionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Shares the list with addValueListener, so both kinds of listener hear every change.
	 */
	public void addLevelListener(ActionListener listener) {
		listeners.add(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		(slider != null ? slider : spinner).setEnabled(enabled);
	}
}
