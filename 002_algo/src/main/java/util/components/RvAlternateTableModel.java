/*
 * Adapts a tree of RvAlternateTableNode rows to the SwingX tree table. The tree methods read each
 * node's children list. Column 1 reports the node's check flag as a Boolean, and every other
 * column returns the node itself, shown through its toString. The column count and headers come
 * from the names array.
 */
package util.components;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * Tree table model of RvAlternateTableNode rows: the node in the first column, its check box in
 * the second.
 */
public class RvAlternateTableModel extends AbstractTreeTableModel
{
	private final String[] m_columnNames;

	public RvAlternateTableModel(RvAlternateTableNode root, String[] columnNames)
	{
		super(root);
		m_columnNames = columnNames;
	}

	public RvAlternateTableNode getRootEntry()
	{
		return (RvAlternateTableNode) getRoot();
	}

	@Override
	public int getColumnCount()
	{
		return m_columnNames.length;
	}

	@Override
	public String getColumnName(int column)
	{
		return m_columnNames[column];
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		// Declaring Boolean for column 1 lets the table render that column as a check box.
		return column == 1 ? Boolean.class : super.getColumnClass(column);
	}

	@Override
	public Object getValueAt(Object node, int column)
	{
		RvAlternateTableNode n = (RvAlternateTableNode) node;
		return column == 1 ? n.isCheck() : n;
	}

	@Override
	public Object getChild(Object parent, int index)
	{
		return ((RvAlternateTableNode) parent).getChildren().get(index);
	}

	@Override
	public int getChildCount(Object parent)
	{
		return ((RvAlternateTableNode) parent).getChildren().size();
	}

	@Override
	public int getIndexOfChild(Object parent, Object child)
	{
		// Returns -1 when child is not in the list; the node class does not override equals, so
		// the match is by identity.
		return ((RvAlternateTableNode) parent).getChildren().indexOf(child);
	}

	@Override
	public boolean isLeaf(Object node)
	{
		return ((RvAlternateTableNode) node).isLeaf();
	}
}
