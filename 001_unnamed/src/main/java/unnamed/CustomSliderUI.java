package unnamed;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/** The slider look of the forms: the thumb carries the slider's value, written by the formatter when one is set. */
public class CustomSliderUI extends BasicSliderUI {

	private Function<Integer, String> formatter;

	public CustomSliderUI(JSlider slider) {
		super(slider);
	}

	public void setFormatter(Function<Integer, String> formatter) {
		this.formatter = formatter;
		slider.repaint();
	}

	/** The text shown for the slider's value. */
	public String valueText() {
		int value = slider.getValue();
		return formatter == null ? String.valueOf(value) : formatter.apply(value);
	}

	@Override
	public void paint(Graphics g, JComponent c) {
		super.paint(g, c);
		Rectangle thumb = thumbRect;
		String text = valueText();
		int width = g.getFontMetrics().stringWidth(text);
		g.setColor(slider.getForeground());
		g.drawString(text, thumb.x + (thumb.width - width) / 2, Math.max(g.getFontMetrics().getAscent(), thumb.y));
	}
}
