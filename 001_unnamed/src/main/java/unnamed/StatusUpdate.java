package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/** The action of a progress view's cancel button: asks its task to stop. */
public class StatusUpdate extends AbstractAction
{
	private static final long serialVersionUID = 1L;

	private final BackgroundTask task;

	public StatusUpdate(BackgroundTask task, String name)
	{
		super(name);
		this.task = task;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		task.cancel();
	}
}
