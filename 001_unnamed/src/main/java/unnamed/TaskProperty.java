/*
 * Property owned by a task; its text form is only its key.
 */
package unnamed;

class TaskProperty extends Property
{
	final BaseTask owner;

	TaskProperty(BaseTask owner, String key)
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
