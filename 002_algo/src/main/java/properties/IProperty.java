package properties;

/**
 * A property of an element, shown and edited in the property panel.
 */
public interface IProperty
{
	/** Whether a property can be edited now */
	enum EditableState
	{
		ENABLED,
		READ_ONLY,
		DISABLED
	}

	/** Kind of field that shows the property, null when it names none */
	default TypeField getTypeField()
	{
		return null;
	}

	/** This property as a c, or null when it is not one */
	default <T> T as(Class<T> c)
	{
		return c.isInstance(this) ? c.cast(this) : null;
	}
}
