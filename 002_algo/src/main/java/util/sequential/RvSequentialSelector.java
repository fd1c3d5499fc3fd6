package util.sequential;

import unnamed.Messages;

import app.appstate.RvSelectionEvent;
import app.appstate.RvSelectionListener;
import app.appstate.RvSelectionManager;
import app.deitem.RvDEItem;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import tasks.RvTask;

import util.components.ButtonFeatures;
import util.components.popup.IRvMenuItem;
import util.components.popup.RvMenuItem;
import util.logging.Rvlog;

/**
 * A tool that, once started (from its menu item, toolbar button or button entry), takes the
 * items selected in turn, one per stage of createStages, each of a class its stage accepts, and
 * then runs compileResult in the background.
 */
public abstract class RvSequentialSelector implements RvSelectionListener
{
	protected final List<RvDEItem> m_vSelectedItems = new ArrayList<>();
	private List<RvSelectionStage> m_stages;
	private JToggleButton m_button;

	public RvSequentialSelector(List<IRvMenuItem> contextualMenuItems, int iIconSize)
	{
		contextualMenuItems.add(new RvMenuItem(getMenuCaption(), false, getMenuIcon(), this::start));
	}

	public RvSequentialSelector(JToolBar toolbar, int iIconSize)
	{
		m_button = new JToggleButton(getMenuCaption().toString());
		m_button.addActionListener(e -> {
			if (m_button.isSelected())
				start();
			else
				stop();
		});
		toolbar.add(m_button);
	}

	public RvSequentialSelector(int iIconSize, List<ButtonFeatures> vEntries)
	{
		vEntries.add(new ButtonFeatures(getMenuCaption(), getMenuIcon(), e -> start()));
	}

	public abstract Messages getMenuCaption();

	public abstract String getMenuIcon();

	public abstract List<RvSelectionStage> createStages();

	/** Does the work with the items selected, one per stage */
	public abstract Object compileResult();

	/** item is of a class that the current stage accepts and is not selected yet */
	public boolean canAddItem(Object item)
	{
		if (m_stages == null || m_vSelectedItems.size() >= m_stages.size() || m_vSelectedItems.contains(item))
			return false;
		return m_stages.get(m_vSelectedItems.size()).getClasses().stream().anyMatch(c -> c.isInstance(item));
	}

	/** Starts a selection: the next items selected fill the stages */
	public void start()
	{
		m_vSelectedItems.clear();
		m_stages = createStages();
		RvSelectionManager.getCurrent().addSelectionListener(this);
	}

	public void stop()
	{
		RvSelectionManager.getCurrent().removeSelectionListener(this);
		m_stages = null;
		if (m_button != null)
			m_button.setSelected(false);
	}

	@Override
	public void onEventSelection(RvSelectionEvent event)
	{
		for (RvDEItem item : event.getCurrentlySelectedItems())
			if (canAddItem(item))
				m_vSelectedItems.add(item);
		if (m_stages == null || m_vSelectedItems.size() < m_stages.size())
			return;
		stop();
		new RvTask(null)
		{
			@Override
			public Integer doInBackground()
			{
				super.doInBackground();
				try
				{
					compileResult();
				}
				catch (RuntimeException e)
				{
					Rvlog.logger.error(Rvlog.toString(e));
				}
				return null;
			}
		}.execute();
	}
}
