package unnamed;

/** Opens the feature/edition export window on the event thread. */
class AppStarter3 implements Runnable {
	@Override
	public void run() {
		try {
			new ExportFrame().setVisible(true);
		} catch (Exception e) {
			AppLog.logger.error(AppLog.format(e));
		}
	}
}
