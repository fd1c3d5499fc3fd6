/*
 * Property owned by a journal entry; its text form is only its key.
 */
package unnamed;

class JournalProperty extends Property
{
	final JournalEntry owner;

	JournalProperty(JournalEntry owner, String key)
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
