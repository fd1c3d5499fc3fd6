package unnamed;

/** Builds and shows the page browser's docking layout on the event thread once its project is open. */
class OpenProjectTask implements Runnable {
	private final PageBrowser browser;

	OpenProjectTask(PageBrowser browser) {
		this.browser = browser;
	}

	@Override
	public void run() {
		LayoutLauncher.createLayout(browser);
	}
}
