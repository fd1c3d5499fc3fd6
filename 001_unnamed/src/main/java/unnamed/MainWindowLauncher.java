package unnamed;

import javax.swing.JFrame;

/** Shows an {@link ObjectPropertiesPanel} in a frame of its own; handed to the event queue by its main. */
class MainWindowLauncher implements Runnable {
	@Override
	public void run() {
		try {
			JFrame frame = new JFrame();
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.getContentPane().add(new ObjectPropertiesPanel(null, null));
			frame.pack();
			frame.setVisible(true);
		} catch (Exception e) {
			AppLog.logger.debug(AppLog.stackTraceOf(e));
		}
	}
}
