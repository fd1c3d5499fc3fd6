package properties;

/**
 * A caption and the list of the vertices of a polygon or a line.
 */
public class RvVertexTablePropertyEditor extends RvMultipleEditor<Object>
{
	public RvVertexTablePropertyEditor(PM_TableFieldDescriptor desc)
	{
		super(desc);
	}
}
