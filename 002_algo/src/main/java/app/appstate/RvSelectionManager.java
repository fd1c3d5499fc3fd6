package app.appstate;

import app.deitem.RvDEItem;
import app.project.RvProject;
import app.project.RvProjectManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import util.gen.RvUtil;
import util.geom.RvCartesianSystem;
import util.logging.Rvlog;

/**
 * The elements selected by the user, and the listeners told of its changes.
 */
public class RvSelectionManager
{
	private static final RvSelectionManager s_current = new RvSelectionManager();

	private final Set<RvDEItem> m_selectedItems = new LinkedHashSet<>();
	private final List<RvSelectionListener> m_listeners = new CopyOnWriteArrayList<>();
	/** The frame that coordinates are shown in */
	private final RvCartesianSystem m_currentCoordinateSystem = new RvCartesianSystem();

	public static RvSelectionManager getCurrent()
	{
		return s_current;
	}

	/** The project of the selected item, else the active one */
	public static RvProject getActiveProject()
	{
		RvDEItem item = getSelectedItem();
		return item != null && item.getRelatedProject() != null ? item.getRelatedProject() : RvProjectManager.getCurrent().getActiveProject();
	}

	/** The selected item when exactly one is selected, else null */
	public static RvDEItem getSelectedItem()
	{
		synchronized (s_current)
		{
			return s_current.m_selectedItems.size() == 1 ? RvUtil.getFirst(s_current.m_selectedItems) : null;
		}
	}

	public void addSelectionListener(RvSelectionListener listener)
	{
		if (!m_listeners.contains(listener))
			m_listeners.add(listener);
	}

	public void removeSelectionListener(RvSelectionListener listener)
	{
		m_listeners.remove(listener);
	}

	public RvCartesianSystem getCopyCurrentCoordinateSystem()
	{
		return new RvCartesianSystem(m_currentCoordinateSystem);
	}

	/** Selects element alone */
	public void selectElement(RvDEItem element)
	{
		synchronized (this)
		{
			m_selectedItems.clear();
			if (element != null)
				m_selectedItems.add(element);
		}
		refreshPM();
	}

	/** Tells the listeners the current selection (after it or the selected items changed) */
	public void refreshPM()
	{
		RvSelectionEvent e;
		synchronized (this)
		{
			e = new RvSelectionEvent(RvSelectionEvent.SelectionEventType.SELECTION_CHANGED, new LinkedHashSet<>(m_selectedItems));
		}
		for (RvSelectionListener l : m_listeners)
		{
			try
			{
				l.onEventSelection(e);
			}
			catch (RuntimeException ex)
			{
				Rvlog.logger.error(Rvlog.toString(ex));
			}
		}
	}
}
