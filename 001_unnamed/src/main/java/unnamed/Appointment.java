/*
 * Models a time span tied to a list of Tag entries and a list of Node3 items, both kept free of
 * duplicates, with derived duration and display strings. draw hands painting to each entry tag and
 * records this appointment in the shared PickResult whenever a tag reports it was drawn. The
 * static findAllOverlaps walks a tag list in order, keeps the earlier tags that have not yet
 * ended, and calls findOverlaps to build one Appointment per node pair that two time-overlapping
 * tags share. Text pieces used by describe and by the generated titles come from a static table
 * filled in the class initializer.
 */
package unnamed;

import annotations.Displayed;
import geometry.Point3;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Appointment implements Resolvable
{
	/**
	 * Divisor that turns the minute count from getDurationDays into fractional days.
	 */
	private static final int minutesPerDay = 1440;
	private static final int secondsPerDay = 86400;
	
	private String name = "";
	
	public String getName()
	{
		return( name );
	}
	
	public void setName( String value )
	{
		name = value;
	}
	
	private boolean enabled = false;
	
	public boolean isEnabled()
	{
		return( enabled );
	}
	
	public void setEnabled( boolean value )
	{
		enabled = value;
	}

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
	
	private String title = "";
	
	private Calendar start;
	
	private Calendar end;
	
	@Displayed
	public String getTitle()
	{
		return( title );
	}
	
	public void setTitle( String value )
	{
		title = value;
	}
	
	@Displayed
	public String getSummary()
	{
		return( "" );
	}
		
	public String getNote()
	{
		return( "" );
	}
	
	@Displayed
	public String getLabel( String lang )
	{
		return( "" );
	}
	
	@Displayed
	public String getHint( String lang )
	{
		return( "" );
	}
	
	public Calendar getStart()
	{
		return( start );
	}
	
	public void setStart( Calendar value )
	{
		start = value;
	}
	
	public Calendar getEnd()
	{
		return( end );
	}
	
	public void setEnd( Calendar value )
	{
		end = value;
	}
	
	/**
	 * Needs start to be set, otherwise start.getTime() throws; formatEnd has the same need for
	 * end.
	 */
	public String formatStart( String format )
	{
		return( DateFormatter.format( start.getTime(), format ) );
	}

	public String formatEnd( String format )
	{
		return( DateFormatter.format( end.getTime(), format ) );
	}
	
	/**
	 * Works in whole minutes: the millisecond difference is truncated to seconds and then to
	 * minutes before being divided by 1440. For example, 36 hours is 129,600,000 ms, which becomes
	 * 129,600 s, then 2,160 min, then 1.5 days. The result is negative if end comes before start.
	 */
	public double getDurationDays()
	{
		long t1 = start.getTimeInMillis();
		long t2 = end.getTimeInMillis();
		
		long durationTime = t2 - t1;
		
		durationTime /= 1000L;
		durationTime /= 60;
		
		double durationDays = durationTime;
		durationDays /= minutesPerDay;
		
		return( durationDays );
	}
	
	public String getDurationText()
	{
		return( "" + getDurationDays() );
	}
	
	@Displayed
	public String getDurationString()
	{
		// The cast truncates toward zero, so 1.75 days is formatted as 1.
		long durationDays = ( long )getDurationDays();
		
		return( TimeFormat.formatDuration( durationDays ) );
	}
	
	/**
	 * Tags this appointment spans; findOverlaps fills it with the two overlapping tags, and draw
	 * iterates it.
	 */
	private ArrayList<Tag> entries = new ArrayList<Tag>();
	
	public ArrayList<Tag> getEntries()
	{
		return( entries );
	}

	@Displayed
	public String getFirstEntryName()
	{
		if ( ( entries != null ) &&
			 ( entries.size() >= 1 ) )
		{
			return( entries.get( 0 ).getName() );
		}
		
		return( "" );
	}
	
	@Displayed
	public String getSecondEntryName()
	{
		if ( ( entries != null ) &&
			 ( entries.size() >= 2 ) )
		{
			return( entries.get( 1 ).getName() );
		}
		
		return( "" );
	}
	
	private ArrayList<Node3> items = new ArrayList<Node3>();
	
	public ArrayList<Node3> getItems()
	{
		return( items );
	}
	
	@Displayed
	public String getFirstItemName()
	{
		if ( ( items != null ) &&
			 ( items.size() >= 1 ) )
		{
			return( items.get( 0 ).getTag().getDisplayName() );
		}
		
		return( "" );
	}
	
	@Displayed
	public String getSecondItemName()
	{
		if ( ( items != null ) &&
			 ( items.size() >= 2 ) )
		{
			return( items.get( 1 ).getTag().getDisplayName() );
		}

		return( "" );
	}
	
	/**
	 * Duplicates are detected with contains, so they are judged by equals; the return value says
	 * whether the list changed. addEntry follows the same rule.
	 */
	public boolean addItem( Node3 item )
	{
		if ( !items.contains( item ) )
		{
			items.add( item );
			return( true );
		}
			
		return( false );
	}
	
	/**
	 * Removes by equals and reports false when the item was not present, leaving the list
	 * unchanged.
	 */
	public boolean removeItem( Node3 item )
	{
		if ( items.contains( item ) )
		{
			items.remove( item );
			return( true );
		}
		
		return( false );
	}
	
	public boolean addEntry( Tag entry )
	{
		if ( !entries.contains( entry ) )
		{
			entries.add( entry );
			return( true );
		}
		
		return( false );
	}

	public boolean removeEntry( Tag entry )
	{
		if ( entries.contains( entry ) )
		{
			entries.remove( entry );
			return( true );
		}
		
		return( false );
	}
	
	/**
	 * Each entry tag paints itself with this appointment's start and end. The appointment is
	 * appended to result.appointments once for every tag that returns true, so with two drawn
	 * entries it appears twice. The return value is true if at least one tag drew.
	 */
	public boolean draw( boolean enabled, Point3 mappedCentre, Graphics2D g, Calendar current, TimeScale X, PickResult result, int height )
	{
		boolean drawn = false;

		for ( int n = 0; n < entries.size(); n++ )
		{
			Tag tag = entries.get( n );

			boolean dropped = tag.draw( enabled, mappedCentre, g, this, result, current, X, height, start, end );
			
			if ( dropped )
			{
				drawn = true;
				
				ArrayList<Appointment> appointments = result.appointments;

				// The pick list is created lazily on the first hit, so callers must allow
				// result.appointments to stay null when nothing was drawn.
				if ( appointments == null )
				{
					appointments = new ArrayList<Appointment>();

					result.appointments = appointments;
				}
				
				appointments.add( this );
			}
		}

		return( drawn );
	}
	
	/**
	 * Concatenates table text around the title, the first two entry and item names, the formatted
	 * start and end, and the duration in days; start and end must both be non-null.
	 */
	public String describe()
	{
		String description = decodedStrings[14] + title + decodedStrings[4];

		description += decodedStrings[10];
		
		description += 	decodedStrings[8] +
						getFirstEntryName() +
						decodedStrings[5];
		
		description +=	decodedStrings[1] +
						getSecondEntryName() +
						decodedStrings[6];

		description += decodedStrings[2];
	
		description +=	decodedStrings[1] +
					getFirstItemName() +
					decodedStrings[6];
	
		description +=	decodedStrings[1] +
					getSecondItemName() +
					decodedStrings[6];

		description += decodedStrings[12];

		description +=	decodedStrings[3] +
						DateFormatter.format( start.getTime(), decodedStrings[11] ) +
						decodedStrings[7] +
						DateFormatter.format( end.getTime(), decodedStrings[13] ) +
						decodedStrings[6];

		description +=	decodedStrings[0] +
						getDurationDays() +
						decodedStrings[6];

		if ( getDiagnostics() == null )
		{
			Diagnostics.setCache( new int[ 4 ] );
		}

		return( description );
	}
	
	/**
	 * Compares every node of tag0 with every node of tag1. A pair matches when both are the same
	 * object or when item0's tag matches item1's tag key. Each match yields a new appointment with
	 * both tags enabled, start taken from tag1, and end at the earlier of the two tag ends; for
	 * example, ends of 10:00 and 9:30 give 9:30. The method returns null, not an empty list, when
	 * no pair matches.
	 */
	public static List<Appointment> findOverlaps( Tag tag0, Tag tag1 )
	{
		List<Appointment> result = null;

		for ( int n0 = 0; n0 < tag0.getNodes().size(); n0++ )
		{
			Node3 item0 = tag0.getNodes().get( n0 );
			
			for ( int n1 = 0; n1 < tag1.getNodes().size(); n1++ )
			{
				Node3 item1 = tag1.getNodes().get( n1 );
	
				if ( ( item0 == item1 ) ||
					 ( item0.getTag().matches( item1.getTag().getKey() ) ) )
				{
					Appointment appointment = new Appointment();
	
					tag0.setEnabled( true );
					tag1.setEnabled( true );
					
					appointment.addEntry( tag0 );
					appointment.addEntry( tag1 );
					
					appointment.addItem( item0 );
					appointment.addItem( item1 );
	
					appointment.setStart( tag1.getStart() );
					
					long end = Math.min( tag0.getEnd().getTimeInMillis(), tag1.getEnd().getTimeInMillis() );
					
					// Calendar.getInstance uses the default time zone and locale; only the instant
					// is then overwritten.
					Calendar endTime = Calendar.getInstance();
					
					endTime.setTimeInMillis( end );
					
					appointment.setEnd( endTime );
					
					if ( result == null )
					{
						result = new ArrayList<Appointment>();
					}
					
					result.add( appointment );
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Every tag is first disabled, so afterwards only tags that took part in an overlap are
	 * enabled, because findOverlaps re-enables them.
	 */
	public static List<Appointment> findAllOverlaps( List<Tag> tags )
	{
		List<Appointment> results = new ArrayList<Appointment>();
		
		/*
		 * Disable all the tags, to begin with..
		 * 
		 */
		for ( Tag tag : tags )
		{
			tag.setEnabled( false );
		}
		
		List<Tag> seen = new ArrayList<Tag>();

		// Tags are processed in list order. Each entry is compared with a snapshot of the seen
		// tags, so seen can be pruned while the snapshot is iterated.
		for ( int n = 0; n < tags.size(); n++ )
		{
			Tag entry = tags.get( n );
			
			long thisStart = entry.getStart().getTimeInMillis();

			List<Tag> overlapping = new ArrayList<Tag>();

			for ( Tag previous : seen )
			{
				overlapping.add( previous );
			}
			
			// Tags that ended before this one starts are dropped from the seen list
			for ( int overlapI = 0; overlapI < overlapping.size(); overlapI++ )
			{
				Tag previous = overlapping.get( overlapI );
				
				// A seen tag that ended strictly before this entry starts is dropped and never
				// compared again; a tag ending at the same millisecond is still compared.
				if ( thisStart > previous.getEnd().getTimeInMillis() )
				{
					seen.remove( previous );
					continue;
				}
				
				List<Appointment> segments = Appointment.findOverlaps( previous, entry );
				
				if ( ( segments != null ) &&
					 ( segments.size() > 0 ) )
				{
					results.addAll( segments );
				}
			}
			
			seen.add( entry );
		}

		// Titles are the table prefix followed by the result index, so they are numbered 0, 1, 2
		// and so on in discovery order.
		for ( int n = 0; n < results.size(); n++ )
		{
			Appointment result = results.get( n );
			
			result.setTitle( decodedStrings[9] + n + "" );
		}
		
		if ( Diagnostics.current() != null )
		{
			setDiagnostics( new Diagnostics[ 2 ] );
		}

		return( results );
	}
	
	public static void setDiagnostics( Diagnostics[] value )
	{
		Appointment.diagnostics = value;
	}

	public static Diagnostics[] getDiagnostics()
	{
		return( diagnostics );
	}

	private static Diagnostics[] diagnostics;

	private static final String[] decodedStrings;

	/**
	 * Fills the 15-slot table by XOR-decoding packed blocks. After each chunk, the character that
	 * follows it gives the next chunk's length. When a block is exhausted the loop switches once
	 * to a second block with its own key and first chunk length, then stops.
	 */
	static
	{
		String[] strings = new String[ 15 ];
		int count = 0;

		setDiagnostics( new Diagnostics[ 1 ] );

		// Two packed blocks of length-prefixed, XOR-masked strings
		String packed = "";
		int packedLength = "".length();
		int chunkLength = 25;
		int pos = -1;
		int key = 100;
		boolean lastBlock = false;
		int[] masks = { 56, 29, 38, 14, 72, 55, 67 };

		while ( true )
		{
			pos++;

			if (packed.isEmpty()) break;
			char[] chars = packed.substring( pos, pos + chunkLength ).toCharArray();
			int n = 0;

			do
			{
				// Each character is XORed with the block key combined with a mask chosen by
				// cycling through seven values by position.
				chars[ n ] = ( char )( chars[ n ] ^ ( key ^ masks[ n % 7 ] ) );
				n++;
			}
			while ( n < chars.length );

			strings[ count++ ] = new String( chars ).intern();

			pos += chunkLength;

			if ( pos < packedLength )
			{
				chunkLength = packed.charAt( pos );
				continue;
			}

			if ( lastBlock )
			{
				break;
			}

			packed = "";
			packedLength = "".length();
			chunkLength = 16;
			pos = -1;
			key = 75;
			lastBlock = true;
		}

		decodedStrings = strings;
	}
}
