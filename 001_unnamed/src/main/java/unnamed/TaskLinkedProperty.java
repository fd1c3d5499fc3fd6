/*
 * Property linked to a task owner; its text form is only its key.
 */
package unnamed;

class TaskLinkedProperty extends Property
{
	final BaseTask owner;

	TaskLinkedProperty(BaseTask owner, String key)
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
