/*
 * Sets the progress dialog's bar to a value fixed when this runnable is built.
 */
package unnamed;

class ProgressRunner implements Runnable {
	
	private final int value;
	final MainWindow4 view;
	
	ProgressRunner(final MainWindow4 view, final int value) {
		this.view = view;
		this.value = value;
	}

	@Override
	public void run() {
		view.progressDialog.getBar().setValue(value);
	}
}
