package unnamed;

import java.util.Date;

/** Opens a {@link TimeEntryDialog} on today's schedule day. */
class AppLauncher3 implements Runnable {
	@Override
	public void run() {
		new TimeEntryDialog(new Project3(null), new Bond(new Date()));
	}
}
