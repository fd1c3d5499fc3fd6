package unnamed;

/** Shows the progress view of the deviation-results window, from an empty bar, while the analysis runs. */
class ClearTask implements Runnable {

	final MainWindow5 window;

	ClearTask(MainWindow5 window) {
		this.window = window;
	}

	@Override
	public void run() {
		if (!window.state.isVisible()) {
			window.state.setProgress(0);
			window.state.setVisible(true);
		}
	}
}
