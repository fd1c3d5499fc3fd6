package unnamed;

/** Empties the progress view of the detection-results window for the next job. */
class ResetProgressRunner implements Runnable {

	final MainWindow4 view;

	ResetProgressRunner(final MainWindow4 view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.progressDialog.getBar().setValue(0);
		view.progressDialog.setMessage("");
	}
}
