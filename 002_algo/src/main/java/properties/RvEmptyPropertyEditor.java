package properties;

/**
 * A field with a caption and no value.
 */
public class RvEmptyPropertyEditor extends RvPropertyEditor<Object>
{
	public RvEmptyPropertyEditor(PM_FieldDescriptor desc)
	{
		super(desc);
	}

	@Override
	protected void show(Object value)
	{
	}
}
