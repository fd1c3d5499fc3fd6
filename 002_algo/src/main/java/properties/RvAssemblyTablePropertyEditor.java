package properties;

/**
 * A caption and the list of the providers of an assembly.
 */
public class RvAssemblyTablePropertyEditor extends RvMultipleEditor<Object>
{
	public RvAssemblyTablePropertyEditor(PM_TableFieldDescriptor desc)
	{
		super(desc);
	}
}
