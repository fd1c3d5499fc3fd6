package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/** Dragging the mouse sideways over a measurement field's label changes its value, a hundredth a pixel. */
public class DragHandler extends MouseAdapter {

	private final Slider slider;
	private int lastX;

	public DragHandler(Slider slider, JLabel label) {
		this.slider = slider;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		lastX = e.getX();
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		Measurement2<NumberFormatter> value = slider.getMeasure();
		if (value == null || !slider.isEnabled())
			return;
		double step = (e.getX() - lastX) * 0.01;
		lastX = e.getX();
		slider.getEditor().setText(String.valueOf(value.doubleValue() + step));
		slider.commitEdit();
	}
}
