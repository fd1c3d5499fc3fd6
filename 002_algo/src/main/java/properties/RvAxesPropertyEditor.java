/*
 * Shows a Matrix3d or Matrix4d value in an n by n table, where n is 3 for MATRIX3 fields and 4
 * otherwise. Editing a cell clones the current matrix, sets that one element and commits the copy,
 * so the provider's matrix is never changed in place. Text that does not parse makes the table
 * show the provider's value again.
 */
package properties;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Matrix4d;

/**
 * A caption and the table of a 3x3 or 4x4 matrix; an edited cell sets a copy of the matrix.
 */
public class RvAxesPropertyEditor extends RvPropertyEditor<Object>
{
	private final DefaultTableModel m_model;

	public RvAxesPropertyEditor(PM_FieldDescriptor desc)
	{
		super(desc);
		int n = desc.getType() == TypeField.MATRIX3 ? 3 : 4;
		m_model = new DefaultTableModel(n, n);
		editor(new JTable(m_model));
		m_model.addTableModelListener(e -> {
			Object v = value();
			// m_bRefreshing stops the setValueAt calls made by show from committing; a negative
			// row or column marks events that name no single cell.
			if (m_bRefreshing || e.getFirstRow() < 0 || e.getColumn() < 0 || !(v instanceof Matrix3d || v instanceof Matrix4d))
				return;
			try
			{
				double d = Double.parseDouble(String.valueOf(m_model.getValueAt(e.getFirstRow(), e.getColumn())));
				Object copy = v instanceof Matrix3d m ? m.clone() : ((Matrix4d) v).clone();
				if (copy instanceof Matrix3d m)
					m.setElement(e.getFirstRow(), e.getColumn(), d);
				else
					((Matrix4d) copy).setElement(e.getFirstRow(), e.getColumn(), d);
				commit(copy);
			}
			catch (NumberFormatException ex)
			{
				refresh();
			}
		});
		refresh();
	}

	@Override
	protected void show(Object value)
	{
		for (int r = 0; r < m_model.getRowCount(); r++)
			for (int c = 0; c < m_model.getColumnCount(); c++)
				m_model.setValueAt(value instanceof Matrix3d m ? m.getElement(r, c) : value instanceof Matrix4d m ? m.getElement(r, c) : null, r, c);
	}
}
