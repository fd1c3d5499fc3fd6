package util.components;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of the popup shown over an element in the views, in order.
 */
public class RvPopupContent
{
	private final List<BubbleEntry> m_entries = new ArrayList<>();

	/** @return whether the entry was added */
	public boolean addContent(BubbleEntry entry)
	{
		return m_entries.add(entry);
	}
}
