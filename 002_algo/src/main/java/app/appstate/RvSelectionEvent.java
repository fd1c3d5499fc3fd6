/*
 * Carries one selection change, its kind and the items then selected, which
 * RvSelectionManager.refreshPM sends to each listener.
 */
package app.appstate;

import app.deitem.RvDEItem;

import java.util.Set;

/**
 * A change of the selection.
 */
public class RvSelectionEvent
{
	public enum SelectionEventType
	{
		SELECTION_CHANGED
	}

	private final SelectionEventType m_type;
	/**
	 * refreshPM passes a copy taken under its lock, so later selection changes do not alter this
	 * set.
	 */
	private final Set<RvDEItem> m_selectedItems;

	public RvSelectionEvent(SelectionEventType type, Set<RvDEItem> selectedItems)
	{
		m_type = type;
		m_selectedItems = selectedItems;
	}

	public SelectionEventType type()
	{
		return m_type;
	}

	public Set<RvDEItem> getCurrentlySelectedItems()
	{
		return m_selectedItems;
	}
}
