package unnamed;

/** Hides the progress view of the detection-results window once the job is done. */
class HideProgressRunner implements Runnable {

	final MainWindow4 view;

	HideProgressRunner(final MainWindow4 view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.progressDialog.setVisible(false);
	}
}
