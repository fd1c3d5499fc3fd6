package unnamed;

/** Sets the bar of the deviation-results window's progress view. */
class WindowProgressTask implements Runnable {

	private final int value;
	final MainWindow5 window;

	WindowProgressTask(MainWindow5 window, int value) {
		this.window = window;
		this.value = value;
	}

	@Override
	public void run() {
		window.state.setProgress(value);
	}
}
