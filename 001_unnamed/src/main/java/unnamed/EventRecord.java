package unnamed;

import annotations.Displayed;

import java.io.DataOutputStream;

/**
 * Represents one event row with code, name and label, and reads primary and secondary values from
 * an EventSource. buildLine joins the fields with semicolons and writeTo writes that line to a
 * data stream.
 */
public class EventRecord
{
	private static final String separator = ";";
	private static final String lineBreak = "\n";
	
	public Object resolve( String path )
	{
		return( Evaluator.evaluate( path, this ) );
	}

	@Displayed
	public Object resolveString( String path )
	{
		Object value = resolve( path );
		
		if ( value == null )
		{
			return( new String( "" ) );
		}
		else
		{
			return( value.toString() );
		}
	}
	
	private String code = "";
	
	@Displayed
	public String getCode()
	{
		return( code );
	}
	
	public void setCode( String value )
	{
		code = value;
	}

	private String name = "";
	
	@Displayed
	public String getName()
	{
		return( name );
	}
	
	String label = "";
	EventSource source;

	private static int[] cache;

	static
	{
		if ( getCache() != null )
		{
			setCache( new int[ 3 ] );
		}
	}
	
	@Displayed
	public String getLabel()
	{
		return( label );
	}
	
	@Displayed
	public String getPrimary()
	{
		// Delegates to source, so a record built with a null source throws here and in buildLine.
		return( source.getPrimary() );
	}
	
	@Displayed
	public String getSecondary()
	{
		return( source.getSecondary() );
	}
	
	public EventSource getSource()
	{
		return( source );
	}
	
	public EventRecord( String code, String name, String label, EventSource source )
	{
		this.code = code;
		this.name = name;
		this.label = label;

		this.source = source;
	}
	
	/**
	 * Field order is code, secondary, primary, name, label, each followed by a separator and then
	 * a newline. For example, A1, S, P, n, l gives "A1;S;P;n;l;\n".
	 */
	public String buildLine()
	{
		String line = "";

		line += code;
		
		line += separator;
		
		line += getSecondary();

		line += separator;
		
		line += getPrimary();
		
		line += separator;
		
		line += name;
		
		line += separator;
		
		line += label;
		
		line += separator;
		
		line += lineBreak;

		if ( getCache() != null )
		{
			Diagnostics.setCache( new int[ 2 ] );
		}
		
		return( line );
	}
	
	/**
	 * writeBytes writes only the low eight bits of each char. Any exception is logged and
	 * swallowed, so the result is true even when nothing was written.
	 */
	public boolean writeTo( DataOutputStream writeFile )
	{
		try
		{
			String line = buildLine();

			writeFile.writeBytes( line );
		}
		catch ( Exception e )
		{
			AppLog.verbose.error( AppLog.format( e ) );
		}
		
		return( true );
	}

	/**
	 * Static, so the array is shared by every record.
	 */
	public static void setCache( int[] levels )
	{
		cache = levels;
	}

	public static int[] getCache()
	{
		return( cache );
	}
}
