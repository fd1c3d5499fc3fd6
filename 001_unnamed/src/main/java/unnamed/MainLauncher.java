package unnamed;

/** Opens the file conversion window on the event thread. */
class MainLauncher implements Runnable {
	@Override
	public void run() {
		try {
			new MainFrame5().frame.setVisible(true);
		} catch (Exception e) {
			AppLog.logger.debug(AppLog.stackTrace(e));
		}
	}
}
