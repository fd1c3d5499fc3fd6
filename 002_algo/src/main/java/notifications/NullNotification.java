package notifications;

import util.logging.Rvlog;

/**
 * Notification of work that nobody follows: its messages only go to the log.
 */
public class NullNotification implements IRvNotifProgress
{
	public static final NullNotification NULL = new NullNotification();

	public void addError(String error)
	{
		Rvlog.logger.error(error);
	}

	public void setPercent(int percent)
	{
	}

	public void addInfo(String info)
	{
		Rvlog.logger.info(info);
	}
}
