package unnamed;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

/** Shows the {@link MainPanel} in a window of its own. */
class AppLauncher implements Runnable {

	@Override
	public void run() {
		JFrame frame = new JFrame();
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		frame.getContentPane().add(new MainPanel());
		frame.pack();
		frame.setVisible(true);
	}
}
