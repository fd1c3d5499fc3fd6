package unnamed;

/** The analysis is done: hides the progress view of the deviation-results window and shows the window. */
class ShowWindowTask implements Runnable {

	final MainWindow5 window;

	ShowWindowTask(MainWindow5 window) {
		this.window = window;
	}

	@Override
	public void run() {
		window.state.setVisible(false);
		window.displayWindow(true);
	}
}
