package unnamed;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/** Shows a short message over the top of a window for some seconds (the application's message channel). */
public class MessageChannel {

	private final JFrame frame;

	public MessageChannel(JFrame frame) {
		this.frame = frame;
	}

	/** Shows {@code text} with {@code icon} in {@code color} for {@code seconds}; the last two arguments are not used here. */
	public void show(String text, int seconds, Icon icon, Color color, Object source, Object action) {
		JLabel label = new JLabel(text, icon, SwingConstants.CENTER);
		label.setForeground(color);
		JLayeredPane layers = frame.getLayeredPane();
		label.setBounds(0, 0, layers.getWidth(), label.getPreferredSize().height);
		layers.add(label, JLayeredPane.POPUP_LAYER);
		Timer timer = new Timer(seconds * 1000, e -> {
			layers.remove(label);
			layers.repaint();
		});
		timer.setRepeats(false);
		timer.start();
	}
}
