package notifications;

/**
 * A notification about work in progress.
 */
public interface IRvNotifProgress extends IRvNotification
{
	void setPercent(int percent);

	void addInfo(String info);
}
