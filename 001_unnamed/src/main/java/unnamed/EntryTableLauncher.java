package unnamed;

/** Opens an empty point table (a new, unnamed layer) on the event thread. */
class EntryTableLauncher implements Runnable {
	@Override
	public void run() {
		try {
			new EntryTableFrame(null, new ItemGroup2("")).setVisible(true);
		} catch (Exception e) {
			AppLog.logger.debug(AppLog.stackTrace(e));
		}
	}
}
