package unnamed;

/** Opens the file copy frame on the event thread. */
class FrameLauncher implements Runnable {
	@Override
	public void run() {
		try {
			new FileCopyFrame().setVisible(true);
		} catch (Exception e) {
			AppLog.log.error(e.toString());
		}
	}
}
