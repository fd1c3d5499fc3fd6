/*
 * Property with no owner; its text form is only its key.
 */
package unnamed;

class PlainProperty extends Property
{
	PlainProperty(String key)
	{
		super(key);
	}

	@Override
	public String toString()
	{
		return getKey();
	}
}
