/*
 * Refreshes the controller's display each time this runnable runs.
 */
package unnamed;

class RefreshRunner implements Runnable {
	
	final Controller view;
	
	RefreshRunner(final Controller view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.display.refresh();
	}
}
