package properties;

import javax.swing.JComponent;

/**
 * A field of a panel of properties.
 */
public interface IFieldDescriptor
{
	/** The property the field shows, null for a field that shows none */
	IProperty getProperty();

	/** The component that shows the field, null when there is none */
	JComponent render();
}
