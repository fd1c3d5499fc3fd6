package util.components;

import javax.swing.Icon;

/**
 * An entry of the popup shown over an element in the views: a text, an image or a title.
 */
public class BubbleEntry
{
	public enum BubbleEntryType
	{
		TEXT,
		TITLE,
		IMAGE
	}

	public final Object m_element;
	public final String m_text;
	public BubbleEntryType m_bubbleEntryType;
	private Icon m_icon;

	/** An entry about element: a title when bTitle, else a text */
	public BubbleEntry(Object element, String text, Icon icon, boolean bTitle)
	{
		m_element = element;
		m_text = text;
		m_icon = icon;
		m_bubbleEntryType = bTitle ? BubbleEntryType.TITLE : BubbleEntryType.TEXT;
	}

	public void setIcon(Icon icon)
	{
		m_icon = icon;
	}
}
