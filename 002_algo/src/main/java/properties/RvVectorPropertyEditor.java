package properties;

import javax.swing.JButton;

import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;

/**
 * A direction: its coordinates, set normalized, and a button per tool (null: none) that sets it
 * to the axis of the tool.
 */
public class RvVectorPropertyEditor extends RvPointPropertyEditor
{
	public RvVectorPropertyEditor(PM_FieldDescriptor desc, ToolAxes tool, ToolAxes otherTool)
	{
		super(desc);
		for (ToolAxes t : new ToolAxes[] { tool, otherTool })
			if (t != null)
			{
				JButton b = editor(new JButton(t.axis().name()));
				b.addActionListener(e -> {
					Object v = withCoordinates(value(), new double[] { t.direction().x, t.direction().y, t.direction().z });
					if (v != null)
						commit(v);
				});
			}
	}

	@Override
	protected void commit(Object value)
	{
		if (value instanceof Vector3d v && v.length() > 0)
			v.normalize();
		else if (value instanceof Vector3f v && v.length() > 0)
			v.normalize();
		super.commit(value);
	}
}
