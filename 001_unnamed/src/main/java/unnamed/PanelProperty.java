/*
 * Property owned by a parent panel; its text form is only its key.
 */
package unnamed;

class PanelProperty extends Property
{
	final ParentPanel owner;

	PanelProperty(ParentPanel owner, String key)
	{
		super(key);
		this.owner = owner;
	}

	@Override
	public String toString()
	{
		return getKey();
	}
}
