package unnamed;

/** A condition that always holds. */
class AlwaysTrue implements Condition
{
	final AppContext3 owner;
	
	AlwaysTrue(AppContext3 owner)
	{
		this.owner = owner;
	}
	
	@Override
	public boolean isMet()
	{
		return true;
	}
}
