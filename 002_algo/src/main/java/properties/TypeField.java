package properties;

/**
 * Kinds of fields of the property panel.
 */
public enum TypeField
{
	BOOLEAN,
	STRING,
	BUTTON
}
