package unnamed;

/** The tooltip text of a button: the text of its key, or the text given when it has no key. */
class ButtonDescription extends Messages
{
	private final String text;

	ButtonDescription(String key, String text)
	{
		super(key);
		this.text = text;
	}

	@Override
	public String toString()
	{
		return getKey() == null ? text : super.toString();
	}
}
