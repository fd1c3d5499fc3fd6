package unnamed;

/** Opens the start frame on the event thread. */
class StartupTask implements Runnable {
	@Override
	public void run() {
		try {
			new MainFrame4().setVisible(true);
		} catch (Exception e) {
			AppLog.logger.error(AppLog.stackTrace(e));
		}
	}
}
