/*
 * Keeps the notifications shown to the user in a copy-on-write list. The createAndAddNotification
 * methods build one with no percentage (-1) or no action, log its text and append it.
 * updateNotification and the notification's own setters then change it, and deleteNotification
 * removes it. The text and percentage are volatile, so a write made through the returned handle is
 * seen by a thread that reads the list.
 */
package notifications;

import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.logging.Rvlog;

/**
 * The notifications shown to the user: a text, a percentage of progress (-1 for none) and an
 * action run when the user opens it.
 */
public class RvNotificationsManager
{
	public static class RvNotification implements IRvNotifProgress
	{
		private volatile String m_text;
		private volatile int m_percent;
		private final ActionListener m_action;

		RvNotification(String text, int percent, ActionListener action)
		{
			m_text = text;
			m_percent = percent;
			m_action = action;
		}

		public String getText()
		{
			return m_text;
		}

		public int getPercent()
		{
			return m_percent;
		}

		public ActionListener getAction()
		{
			return m_action;
		}

		public void setPercent(int percent)
		{
			m_percent = percent;
		}

		public void addInfo(String info)
		{
			// Each line is appended after a newline, so the text grows with every info and every
			// error.
			m_text += "\n" + info;
		}

		public void addError(String error)
		{
			m_text += "\n" + error;
			Rvlog.logger.error(error);
		}
	}

	/**
	 * Copy-on-write: iterating getNotifications walks a snapshot and does not throw while another
	 * thread adds or deletes.
	 */
	private final List<RvNotification> m_notifications = new CopyOnWriteArrayList<>();

	public List<RvNotification> getNotifications()
	{
		return m_notifications;
	}

	private IRvNotification add(RvNotification n)
	{
		m_notifications.add(n);
		Rvlog.logger.info(n.getText());
		return n;
	}

	public IRvNotification createAndAddNotification(String text)
	{
		return add(new RvNotification(text, -1, null));
	}

	public IRvNotification createAndAddNotification(String text, int percent)
	{
		return add(new RvNotification(text, percent, null));
	}

	public IRvNotification createAndAddNotification(String text, ActionListener action)
	{
		return add(new RvNotification(text, -1, action));
	}

	public void updateNotification(IRvNotification notif, String text, int percent)
	{
		// Only notifications made by this manager are changed; any other implementation, such as
		// the null notification, or a null argument, is left as it is.
		if (notif instanceof RvNotification n)
		{
			n.m_text = text;
			n.m_percent = percent;
		}
	}

	public void deleteNotification(IRvNotification notif)
	{
		// RvNotification does not override equals, so only that same instance is removed; an
		// unknown one leaves the list unchanged.
		m_notifications.remove(notif);
	}
}
