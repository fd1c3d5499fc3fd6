package unnamed;

import java.util.function.Function;

import javax.swing.JSlider;

/** A slider over the decimal range min to max in steps of step: its integer positions are the steps. */
public class RangeSlider extends JSlider {
	private static final long serialVersionUID = 1L;

	private final double min, step;

	public RangeSlider(double min, double max, double step) {
		super(0, (int) Math.round((max - min) / step));
		this.min = min;
		this.step = step;
	}

	/** @return the decimal value of a position */
	public Function<Integer, Double> valueConverter() {
		return position -> min + position * step;
	}

	public double getDoubleValue() {
		return valueConverter().apply(getValue());
	}

	/** Moves to the position nearest the value. */
	public void setDoubleValue(double value) {
		setValue((int) Math.round((value - min) / step));
	}
}
