package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/** The window that shows the problem report page; closing it hides it. */
public final class AppFrame {

	private static JFrame frame;
	private static final WindowListener closer = new WindowAdapter() {
		@Override
		public void windowClosing(WindowEvent event) {
			if (frame != null)
				frame.setVisible(false);
		}
	};

	private AppFrame() {
	}

	/** @return the window, made on first use */
	public static synchronized JFrame getFrame() {
		if (frame == null) {
			frame = new JFrame();
			frame.setSize(750, 500);
			frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			frame.addWindowListener(closer);
		}
		return frame;
	}

	/** @return what closes the window */
	public static WindowListener getWindowListener() {
		return closer;
	}
}
