package notifications;

/**
 * A message shown to the user about some work.
 */
public interface IRvNotification
{
	void addError(String error);
}
