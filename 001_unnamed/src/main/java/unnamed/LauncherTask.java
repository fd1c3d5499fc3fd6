package unnamed;

/** Opens the QA folder-check window; handed to the event queue by {@link QA#main}. */
class LauncherTask implements Runnable {
	@Override
	public void run() {
		try {
			QA frame = new QA();
			frame.setVisible(true);
		} catch (Exception e) {
			AppLog.logger.error(AppLog.stackTraceOf(e));
		}
	}
}
