package tasks;

import java.util.List;

import javax.swing.SwingWorker;

import notifications.IRvNotifProgress;

import unnamed.Config;

import util.logging.Rvlog;

/**
 * Background work reporting its progress to a progress view; cancelled on request between steps
 * while it declares itself cancellable.
 */
public class RvTask extends SwingWorker<Integer, Integer>
{
	protected Config m_progressBar;
	private volatile boolean m_bCancellationRequested;
	private volatile boolean m_bCancellable = true;

	private final IRvNotifProgress m_notif = new IRvNotifProgress()
	{
		public void setPercent(int percent)
		{
			int p = Math.max(0, Math.min(100, percent));
			setProgress(p);
			Config.setProgress(m_progressBar, p);
		}

		public void addInfo(String info)
		{
			Rvlog.logger.info(info);
		}

		public void addError(String error)
		{
			Rvlog.logger.error(error);
		}
	};

	public RvTask(Config progressBar)
	{
		m_progressBar = progressBar;
	}

	/** Subclasses call it first: names the worker thread after the task */
	@Override
	public Integer doInBackground()
	{
		Thread.currentThread().setName(getClass().getName());
		return null;
	}

	/** Called on the event thread once the task is over; does nothing unless overridden */
	public void then()
	{
	}

	@Override
	protected void done()
	{
		then();
	}

	@Override
	protected void process(List<Integer> chunks)
	{
		if (!chunks.isEmpty())
			Config.setProgress(m_progressBar, chunks.get(chunks.size() - 1));
	}

	public Config getProgressBar()
	{
		return m_progressBar;
	}

	public IRvNotifProgress getNotif()
	{
		return m_notif;
	}

	public int getTaskProgress()
	{
		return getProgress();
	}

	/** Whether a cancellation can be requested now; the cancel button of the view follows it */
	public void setCancellable(boolean bCancellable)
	{
		m_bCancellable = bCancellable;
		if (m_progressBar != null)
			m_progressBar.getButton().setEnabled(bCancellable);
	}

	public boolean isCancellable()
	{
		return m_bCancellable;
	}

	/** Asks the task to stop at its next check */
	public void cancelMe()
	{
		m_bCancellationRequested = true;
	}

	public boolean isRequestingCancellation()
	{
		return m_bCancellationRequested || Config.isCancelled(m_progressBar);
	}
}
