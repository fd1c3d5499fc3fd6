package unnamed;

/** How a view draws its items: whether the selected ones take the selection colour. */
public class ViewSettings
{
	private final boolean enabled;

	public ViewSettings(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
