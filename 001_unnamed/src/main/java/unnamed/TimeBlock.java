/*
 * Groups Schedule items that share a span of time, with start and end Calendars, a title and
 * display accessors. combineOverlapping builds these blocks from a task list by pairing each task
 * with earlier tasks whose finish it has not yet passed. draw renders every item's link bar and
 * records hits in a TimelineSelection. describe builds a text summary from a decoded string table,
 * and the static context string is shared by all blocks and read by other classes through
 * getContext.
 */
package unnamed;

import annotations.Displayed;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * A collection of Tasks sharing a span of time
 */

public class TimeBlock {


	private static final int	minutesPerDay = (60 * 24);
	private static final int secondsPerDay = minutesPerDay * 60;

	private String	label = "";
	public String	getLabel() { return this.label; }
	public void 	setLabel(String inLabel) { this.label = inLabel;}

	private boolean	flag = false;
	public boolean	getFlag() { return this.flag; }
	public void 	setFlag(boolean bCond) { this.flag = bCond;}
	
	
	public TimeBlock() {	}
	
	
    /**
     * Evaluates the query with this block as the target, the same call BlockNode.lookup makes for
     * blocks that are not ArrayResolvers.
     */
    public Object resolveValue(String inWhat) {
	    return Evaluator.evaluate(inWhat, this);
	}
	
	
	@Displayed
	public Object resolveText(String inWhat) {
	    Object	lvalue = resolveValue(inWhat);
	    
	    if (lvalue == null) return new String("");
	    
	    return lvalue.toString();
	}
	
	
	private String	title = "";
	
    @Displayed
	public String getTitle() { return title; }
	
	public void setTitle(String s) { title = s; }
	
	
	public String getSubtitle() { return ""; }
	

	private Calendar start;

	public Calendar getStart() {
	    return start;
	}

	public void setStart(Calendar start) {
	    this.start = start;
	}


	private Calendar end;

	public Calendar getEnd() {
	    return end;
	}

	public void setEnd(Calendar end) {
	    this.end = end;
	}
	
	

	/**
	 * The matching Calendar must be set, since its time is read directly; the same holds for
	 * formatEnd.
	 */
	public String formatStart(String format) {
	    return DateFormatter.format(start.getTime(), format);	
	}
	
	

	public String formatEnd(String format) {
	    return DateFormatter.format(end.getTime(), format);
	}
	

	
	/**
	 * The span is cut to whole minutes before dividing by 1440, so 36 hours and 30 seconds gives
	 * 2160 minutes, which is 1.5 days; both start and end must be set.
	 */
	public double getDurationDays() {
		long	start_time = start.getTimeInMillis();
		long	end_time = end.getTimeInMillis();
		
		long	duration_minutes = ((end_time - start_time) / (1000 * 60));
		double	duration_days = (((double) duration_minutes) / (double) minutesPerDay);
		
		return duration_days;
		
	}

	public String getDurationText() {
		return "" + getDurationDays();
	}

	
	public String formatDuration() {
		double	duration_days = getDurationDays();
		
		// The cast drops the fraction, so 1.5 days is passed on as 1.
		return TimeFormat.formatDuration((long) duration_days);
	}

    private ArrayList<Schedule>	items = new ArrayList<Schedule>();
	
    public ArrayList<Schedule>	getItems() { return items; }

    @Displayed
    public String getFirstItemName() { 
        String lvalue = "";
        if(items != null && items.size() >= 1) {
            lvalue = items.get(0).getResourceName();
        }
        return lvalue;
    }

    @Displayed
    public String getSecondItemName() { 
        // Falls back to empty text when the block holds fewer than two items.
        String lvalue = "";
        if(items != null && items.size() >= 2) {
            lvalue = items.get(1).getResourceName();
        }
        return lvalue;
    }

    @Displayed
    public String getFirstOwnerName() { 
        String lvalue = "";
        if(items != null && items.size() >= 1) {
            lvalue = items.get(0).getOwner().getResourceName();
        }
        return lvalue;
    }

    @Displayed
    public String getSecondOwnerName() { 
        String lvalue = "";
        if(items != null && items.size() >= 2) {
            lvalue = items.get(1).getOwner().getResourceName();
        }
        return lvalue;
    }

	public boolean addItem(Schedule i) {
		boolean	result = false; 
		
		// A duplicate, judged by equals, is refused and reported as false; true means the list
		// changed.
		if (!items.contains(i)) {
			items.add(i);
			
			result = true;
		}
		
		return result;
	}

	public boolean removeItem(Schedule i) {
		boolean	result = false; 
			
		if (items.contains(i)) {
			items.remove(i);
				
			result = true;
		}
			
		return result;
	}
	
	public boolean draw(boolean	bSelect, 
			geometry.MousePoint mp,
			Graphics2D g, 
			Calendar cal,
			TimeScale rc, 
			TimelineSelection selected,
			int iRow) {
		
		boolean	result = false; 
		
		// Every item is drawn even after a hit, and each hit appends this block to the selection
		// again, so a block with two hit items appears twice.
		for (int i = 0; i < items.size(); i++) {
			Schedule t = items.get(i);
			
            boolean lvalue = t.drawLinkBar(bSelect, mp, g, this, selected, cal, rc, iRow, start, end);
            
            if (lvalue == true) {
                result = true;
                
                ArrayList<TimeBlock>	l = selected.selected;
                    
                    // The selection list is created on first use so that hits can always be
                    // recorded.
                    if (l == null) {
                        l = new ArrayList<TimeBlock>();
                        selected.selected = l;
                    }
                    
                    l.add(this);
			}
		}
		
		return result;
	}

	
	
	public String describe() {
		
		StringBuffer	b = new StringBuffer(); 
		
		// The summary puts table entries between the title, the first and second item names, start
		// and end formatted with table patterns, and the duration in days; start and end must be
		// set.
		b.append(strings[14]);
		b.append(title);
		b.append(strings[7]);
		b.append(strings[13]);
		b.append(strings[0]);
		b.append(getFirstItemName());
		b.append(strings[4]);
		b.append(strings[6]);
		b.append(getSecondItemName());
		b.append(strings[8]);
		b.append(strings[10]);
		b.append(strings[1]);
		b.append(strings[9]);
		b.append(DateFormatter.format(start.getTime(), strings[11]));
		b.append(strings[2]);
		b.append(DateFormatter.format(end.getTime(), strings[12]));
		b.append(strings[8]);
		b.append(strings[3]);
		b.append(getDurationDays());
		b.append(strings[8]);
	
		return b.toString();
		
	}
	
	
	public static List<TimeBlock>	combineOverlapping(List<Schedule> tlist) {
		
		List<TimeBlock>	result = new ArrayList<TimeBlock>();
		List<Schedule>	overlapping = new ArrayList<Schedule>();
		
		for (int i = 0; i < tlist.size(); i++) {
			Schedule	t = tlist.get(i); 
		
			// Null tasks and tasks without a start are skipped and never join the overlap list.
			if ( (t != null) && (t.getStart() != null) ) {
				Calendar	cal = t.getStart(); 
				long	tmillis = cal.getTimeInMillis();
				List<Schedule>	finished = new ArrayList<Schedule>();
			
				/*
				 * Work on a copy, since finished tasks are removed from the list
				 */
				
				for (Iterator<Schedule> it = overlapping.iterator(); it.hasNext(); ) {
					finished.add(it.next());
				}
			
				for (int j = 0; j < finished.size(); j++) {
					Schedule	t2 = finished.get(j);
				
					/*
					 * loop through overlapping tasks, searching for a task that has finished
					 */
				
					if (tmillis > t2.getFinish().getTimeInMillis()) {
						// Once dropped here, an earlier task stays out for every later task; a
						// finish equal to the current start still counts as an overlap.
						overlapping.remove(t2);
					
						continue;
					}
				
					/*
					 * We have found a task that overlaps with current task
					 */
				
					TimeBlock	block = new TimeBlock();
				
					// Both tasks of each overlapping pair are marked as milestones, so a task that
					// overlaps several others joins several blocks.
					t.setMilestone(true);
					t2.setMilestone(true);
				
					block.addItem(t);
					block.addItem(t2);
									
					// The block starts at the current task's start and ends at the earlier finish:
					// with A 9:00–12:00 then B 10:00–11:00, B yields 10:00–11:00; a later C
					// 11:30–13:00 drops B and pairs with A for 11:30–12:00.
					block.setStart(t.getStart());
					
					long	finish_millis = 
						Math.min(t2.getFinish().getTimeInMillis(), t.getFinish().getTimeInMillis());
					
					Calendar	calf = Calendar.getInstance();
					
					calf.setTimeInMillis(finish_millis);
					
					block.setEnd(calf);
				
					result.add(block);
				}
			
				/*
				 * Keep the current task for comparison with the following ones
				 */
			
				overlapping.add(t);
			}
		}
	
		/*
		 * Name the blocks
		 */
	
		int	count = 0;
	
		for (Iterator<TimeBlock> it = result.iterator(); it.hasNext(); ) {
			TimeBlock	tb = it.next();
		
			// Each title is a table prefix plus a counter that starts at 0 and follows creation
			// order.
			tb.setTitle(strings[5] + count + "");
		
			count++;
		}
	
		return result;
	}
	
	
	private static String	context;

	public static void setContext(String context) { TimeBlock.context = context; }

	public static String getContext() { return context; }

	
	private static final String[]	strings;
	
	static {
		
		// Context gets its first value while the class loads, before the string table is decoded.
		setContext("");
		
		/*
		 * Decode the string table: length-prefixed chunks from two encoded blocks,
		 * each chunk XORed with its block key and a 7-step mask
		 */
		
		String[]	decoded = new String[15];
		int	stringIndex = 0;
		String	raw_strings = "";
		int	length = raw_strings.length();
		int	chunkLength = 0x0B;
		int	blockKey = 82;
		boolean	lastBlock = false;
		int	position = -1;
		
		while (true) {
			position++;
			if (raw_strings.isEmpty()) break;
			char[]	chunk = raw_strings.substring(position, position + chunkLength).toCharArray();
			int	keyIndex = 0;
			
			do {
				char	xored;
				switch (keyIndex % 7) {
				case 0: xored = 56; break;
				case 1: xored = 104; break;
				case 2: xored = 95; break;
				case 3: xored = 121; break;
				case 4: xored = 67; break;
				case 5: xored = 88; break;
				default: xored = 33; break;
				}
				chunk[keyIndex] = (char) (chunk[keyIndex] ^ (blockKey ^ xored));
			} while (++keyIndex < chunk.length);
			
			decoded[stringIndex++] = new String(chunk).intern();
			
			if ((position += chunkLength) < length) {
				// The character just after each chunk gives the next chunk's length, and
				// position++ at the top of the loop steps past it.
				chunkLength = raw_strings.charAt(position);
				continue;
			}
			
			if (lastBlock) break;
			
			// When the first encoded block runs out, decoding switches once to the second block
			// with its own key and first-chunk length, and keeps filling the table in order.
			lastBlock = true;
			raw_strings = "";
			length = raw_strings.length();
			chunkLength = 0x21;
			blockKey = 36;
			position = -1;
		}
		
		strings = decoded;
	}
	

}
