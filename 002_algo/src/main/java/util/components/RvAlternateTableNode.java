package util.components;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * A row of a tree table: an object shown in the first column and a check box (with an optional
 * colour) in the second.
 */
public class RvAlternateTableNode
{
	private final Object m_object;
	private boolean m_bCheck;
	private final boolean m_bLeaf;
	private Color m_checkColor;
	private final List<RvAlternateTableNode> m_children = new ArrayList<>();

	/**
	 * @param bLeaf the row has no children
	 */
	public RvAlternateTableNode(Object object, boolean bCheck, boolean bLeaf)
	{
		m_object = object;
		m_bCheck = bCheck;
		m_bLeaf = bLeaf;
	}

	public Object getObjet()
	{
		return m_object;
	}

	public boolean isCheck()
	{
		return m_bCheck;
	}

	public void setCheck(boolean bCheck)
	{
		m_bCheck = bCheck;
	}

	public Color getCheckColor()
	{
		return m_checkColor;
	}

	public void setCheckColor(Color color)
	{
		m_checkColor = color;
	}

	public boolean isLeaf()
	{
		return m_bLeaf;
	}

	public List<RvAlternateTableNode> getChildren()
	{
		return m_children;
	}

	/** The child whose object is name, or null */
	public RvAlternateTableNode contains(String name)
	{
		for (RvAlternateTableNode c : m_children)
			if (name.equals(c.m_object))
				return c;
		return null;
	}

	@Override
	public String toString()
	{
		return String.valueOf(m_object);
	}
}
