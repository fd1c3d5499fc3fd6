package unnamed;

/** How a view draws its items: whether the selected ones take the selection colour. */
public class ViewSettings
{
	private final boolean enabled;

	private final ProjectStatistics service = new ProjectStatistics();

	public ViewSettings(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	/** @return what tells of the project the view shows: its groups and what they hold */
	public ProjectStatistics getService()
	{
		return service;
	}
}
