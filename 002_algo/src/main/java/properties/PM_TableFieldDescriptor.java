package properties;

import unnamed.Messages;

/**
 * A field that shows a list (vertices, providers, campaigns) as a table.
 */
public class PM_TableFieldDescriptor extends PM_FieldDescriptor
{
	public PM_TableFieldDescriptor(Messages caption, IProperty property, IRvPropertyProvider provider, RvConstraints.Mig constraints)
	{
		super(caption, property, provider, constraints);
	}
}
