package unnamed;

import annotations.Displayed;

/**
 * Wraps one Appointment as a node of an EventTreeModel and resolves attribute paths against it.
 * Paths go through ArrayResolver when the appointment implements it, and through Evaluator
 * otherwise.
 */
public class EventNode implements Resolvable
{
	private EventTreeModel owner;

	private Appointment item;

	private static final String logTag;

	static
	{
		// XOR-masked key text
		char[] chars = "".toCharArray();
		int[] masks = { 21, 85, 92, 106, 80, 95, 81 };
		int n = 0;

		if (chars.length > 0)
		do
		{
			// Each character is XORed with 17 combined with one of seven cycling masks.
			chars[ n ] = ( char )( chars[ n ] ^ ( 17 ^ masks[ n % 7 ] ) );
			n++;
		}
		while ( n < chars.length );

		logTag = new String( chars ).intern();
	}
	
	public EventTreeModel getOwner()
	{
		return( owner );
	}
	
	public Appointment getItem()
	{
		return( item );
	}
	
	public boolean isSelectable()
	{
		return( true );
	}
	
	@Displayed
	public Object getAttribute( String path )
	{
		// A node without an appointment yields null, which getAttributeText turns into an empty
		// string.
		if ( item == null )
		{
			return( null );
		}
		else if ( item instanceof ArrayResolver )
		{
			// split("") breaks the path into single characters, so "ab" becomes ["a", "b"].
			return( (( ArrayResolver )item ).resolve( logTag, path.split( "" ) ) );
		}
		
		return( Evaluator.evaluate( path, item ) );
	}
	
	@Displayed
	public Object getAttributeText( String path )
	{
		Object value = getAttribute( path );
		
		if ( value == null )
		{
			return( new String( "" ) );
		}
		else
		{
			return( value.toString() );
		}
	}
	
	public Object getExtra( String path )
	{
		return( null );
	}
	
	public String getLabel( String lang )
	{
		return( null );
	}
	
	public EventNode( EventTreeModel owner, Appointment item )
	{
		this.owner = owner;
		this.item = item;
	}
}
