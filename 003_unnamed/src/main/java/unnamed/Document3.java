package unnamed;

import java.util.Map;

/**
 * The document of the running program: its main window, which takes the command lines of later starts.
 */
public class Document3 {

	private final AppContext3 worker;

	public Document3(AppContext3 worker) {
		this.worker = worker;
	}

	/**
	 * Takes the command line of a later start: the main window comes to the front.
	 *
	 * @return whether the running program took it
	 */
	public boolean handle(Map<String, String> request) {
		MainFrame frame = getFrame();
		if (frame == null) {
			return false;
		}
		javax.swing.SwingUtilities.invokeLater(() -> {
			frame.setVisible(true);
			frame.toFront();
		});
		return true;
	}

	public MainFrame getFrame() {
		return worker.getMainFrame();
	}

	/**
	 * Lays the main window out again, after a change of the licence.
	 */
	public void reload() {
		MainFrame frame = getFrame();
		if (frame != null) {
			frame.revalidate();
			frame.repaint();
		}
	}
}
