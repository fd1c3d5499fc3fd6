/*
 * Progress tracker with a total fixed at construction and held in a field; position and listener
 * reporting come from ProgressTracker, and it never has a parent.
 */
package unnamed;

public class CountedProgress extends ProgressTracker
{
	protected int total;
	private static final String errorMessage;
	
	// Decodes the error message
	static
	{
		char[] chars = "".toCharArray();
		int index = 0;
		
		if (chars.length > 0) do
		{
			int mask;
			
			switch(index % 7)
			{
				case 0:
					mask = 71;
					break;
				case 1:
					mask = 107;
					break;
				case 2:
					mask = 38;
					break;
				case 3:
					mask = 34;
					break;
				case 4:
					mask = 110;
					break;
				case 5:
					mask = 79;
					break;
				default:
					mask = 64;
					break;
			}
			
			chars[index] = (char) (chars[index] ^ (107 ^ mask));
			index++;
		}
		while(index < chars.length);
		
		errorMessage = new String(chars).intern();
	}
	
	/**
	 * @param total see {@link #total}; must be at least 1.
	 */
	public CountedProgress(int total)
	{
		// Rejecting totals below 1 keeps the division by the total in getPercent away from zero.
		if(total < 1)
			throw new IllegalArgumentException(errorMessage);
		this.total = total;
	}
	
	@Override
	public int getTotal()
	{
		return total;
	}
	
	@Override
	public boolean setTotal(int newTotal)
	{
		// A new total must exceed the current position: at position 5, setTotal(5) returns false
		// and keeps the old total.
		if(newTotal <= getPosition())
			return false;
		total = newTotal;
		return true;
	}
	
	@Override
	public ColorStop resolveParent()
	{
		// With no parent link, getParent returns null.
		return null;
	}
}
