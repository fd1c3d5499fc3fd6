/*
 * Models a labelled span between two Calendar instants that groups Keyframes, and finds such spans
 * by pairing keyframes whose times overlap. groupOverlaps creates the ranges and addItem fills
 * their item lists. draw, the name getters and toDebugString read them back, and the duration and
 * formatting methods need start and end set first. A static context key, shared with RangeGroup,
 * is read before each loop, and a static string table supplies the pieces of debug text and
 * generated keys.
 */
package unnamed;

import annotations.Stable;
import elements.PointF;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class TimeRange {
	
	private static final int SECONDS_PER_DAY = 86400;
	private static final int MINUTES_PER_DAY = 1440;

	private String label = "";
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	
	private boolean selected = false;
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	

	public Object evaluate(String operand) {
		return Evaluator2.evaluate(operand, this);
	}
	
	@Stable
	public Object evaluateAsString(String operand)
	{
		Object result = evaluate(operand);
		if(result==null)
			return new String("");
		
		return result.toString();
	}

	
	private String key = "";
	@Stable
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	/**
	 * @return The timerange's title
	 */
	public String getTitle() {
		// Always empty, whatever the key or label.
		return "";
	}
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

	public String formatStart(String dateFormat)
	{
		return DateFormatter.format(start.getTime(),dateFormat);
	}
	public String formatEnd(String dateFormat)
	{
		return DateFormatter.format(end.getTime(),dateFormat);
	}

	
	public double getDurationDays()
	{
		// truncate to whole minutes
		long mra = start.getTimeInMillis();
		long mre = end.getTimeInMillis();
		long dist = mre - mra;
		// Integer division drops leftover seconds before the fractional day is taken. For example,
		// 36 hours 30 seconds is 129630000 ms, which becomes 2160 minutes, and 2160/1440 gives
		// 1.5. An end before the start gives a negative result.
		dist /= 60000;
		return dist/(double)(MINUTES_PER_DAY);
	}
	
	public String getDurationString()
	{
		return (getDurationDays())+"";
	}
	
	public String getDurationText()
	{
		// The cast truncates toward zero, so 1.5 days is passed on as 1.
		return SwingFormUtils.formatDuration((long)getDurationDays());
	}
	
	private ArrayList<Keyframe> items = new ArrayList<Keyframe>() ;
	private static String contextKey;
	public static void setContextKey(String contextKey) {
		TimeRange.contextKey = contextKey;
	}
	public static String getContextKey() {
		return contextKey;
	}
	private static final String[] s;
	static {
		// Sets the shared context key to an empty, non-null string before any instance exists.
		setContextKey("");
		// decode the packed string constants, two blocks with different keys
		String[] p = new String[15];
		int n = 0;
		String enc = "";
		int lenny = enc.length();
		char b = 4;
		int u = 53;
		int i = -1;
		while (true) {
			i += 1;
			if (enc.isEmpty()) break;
			char[] c = enc.substring(i, i + b).toCharArray();
			int t = c.length;
			int x = 0;
			do {
				c[x] = (char) (c[x] ^ (u ^ new int[] { 103, 37, 54, 96, 53, 91, 35 }[x % 7]));
				x++;
			} while (x < t);
			final String intermediateString = new String(c);
			p[n++] = intermediateString.intern();
			if ((i += b) < lenny) {
				b = enc.charAt(i);
			} else if (u == 53) {
				enc = "";
				lenny = enc.length();
				b = 11;
				u = 69;
				i = -1;
			} else {
				break;
			}
		}
		s = p;
	}
	public ArrayList<Keyframe> getItemList()
	{
		return items;
	}
	/** Get the name of the first item in the list
	 * 
	 */
	@Stable
	public String getFirstItemName()
	{
		if(items == null || items.size() < 1)
			return "";
		
		return items.get(0).getName();
	}
	/** Get the name of the second item in the list
	 * 
	 */
	@Stable
	public String getSecondItemName()
	{		
		if(items == null || items.size() < 2)
				return "";
		
		return items.get(1).getName();

	}

	@Stable
	public String getFirstItemAltName()
	{
		if(items == null || items.size() < 1)
			return "";
		
		return items.get(0).getAlternate().getName();
	}
	/** Get the alternate name of the second item in the list
	 * 
	 */
	@Stable
	public String getSecondItemAltName()
	{		
		if(items == null || items.size() < 2)
				return "";
		
		return items.get(1).getAlternate().getName();

	}
	/**
	 * Add an item to the time range
	 * @param c
	 * @return whether the add succeeded
	 */
	public boolean addItem(Keyframe c) {
		// Duplicates, as judged by equals, are refused with false, so each keyframe appears at
		// most once per range.
		if (!(items.contains(c))) {
			items.add(c);
			return true;
		}
		return false;
	}
	public boolean removeItem(Keyframe m) {
		if (items.contains(m)) {
			items.remove(m);
			return true;
		}
		return false;
	}
	public boolean draw(
			boolean drawItems,
			PointF screenPos,
			Graphics2D g,
			Calendar ymark,
			Viewport vp,
			SelectionState2 div,
			int xmark
			) {

		String context = TimeRange.getContextKey();
		boolean gotOne = false;
		boolean b = context != null;
		for (int k = 0; !b || k < items.size(); k++) {
			b = true;
			Keyframe l = items.get(k);
			// Each keyframe is drawn against this range's start and end. Every one that reports
			// true appends this range to div.ranges again, so a range with two drawn keyframes is
			// listed twice. That list is created on first need.
			if(l.draw(drawItems,screenPos,g,this,div,ymark, vp, xmark, this.start,this.end))
			{
				gotOne = true;
				if(div.ranges==null)
					div.ranges = new ArrayList<>();
				div.ranges.add(this);
			}
		}
		return gotOne;
	}
	public String toDebugString()
	{
		// Built from string table entries placed around the key, both item names, the formatted
		// start and end and the day count. Start and end must be set.
		String m =  s[9] + this.key + s[2];
		m += s[10];
		String context = TimeRange.getContextKey();
		m += s[13] + this.getFirstItemName() + s[0];
		m += s[12] + this.getSecondItemName() + s[8];
		m += s[3];
		m += s[11];
		m += s[1]
		+ DateFormatter
				.format(start.getTime(),s[7]) 
		+ s[6] + DateFormatter.format(end.getTime(),s[14]) + s[8];
		m += s[4] + getDurationDays() + s[8];
		if (context == null)
			FlowState.mark(new int[1]);
		return m;
	}
	/** Group overlapping keyframes into time ranges
	 * @param kfarray the keyframes to group
	 * @return the time ranges found
	 */
	public static List<TimeRange> groupOverlaps(List<Keyframe> kfarray)
	{
		Keyframe kfa,kfo;
		TimeRange tra;
		String m = TimeRange.getContextKey();
		List<TimeRange> ret = new ArrayList<TimeRange>() ;
		List<Keyframe> candidates = new ArrayList<Keyframe>();
		// Select each keyframe and see if it overlaps any of the ones we've got
		// in our queue already
		boolean b = m != null;
		for(int k=0;!b || k<kfarray.size();k++)
		{
			b = true;
			kfa = kfarray.get(k);
			// Keyframes without a start are skipped and never become candidates. The others must
			// also have an end, which is read when they are paired.
			if(kfa == null || kfa.getStart() == null)
				continue;
			long atime = kfa.getStart().getTimeInMillis();
			// A copy of the candidates is walked, so removing from candidates does not disturb the
			// iteration.
			List<Keyframe> dropFrom = new ArrayList<Keyframe>();
			boolean c = m != null;
			for(Iterator<Keyframe> people = candidates.iterator();!c || people.hasNext();)
			{
				c = true;
				dropFrom.add(people.next());
			}
			// Remove each keyframe if it is not still overlapping
			boolean d = m != null;
			for(int q=0;!d || q<dropFrom.size();q++)
			{
				d = true;
				kfo = dropFrom.get(q);
				long dropTime = kfo.getEnd().getTimeInMillis();
				// A candidate ending strictly before the new start is dropped for good. An end
				// equal to the start still counts as overlap.
				if(atime>dropTime)
				{
					candidates.remove(kfo);
					if(m != null)
						continue;
				}
				// It still overlaps; lets hook them together
				tra = new TimeRange();
				kfa.setOverlapping(true);
				kfo.setOverlapping(true);
				tra.addItem(kfa);
				tra.addItem(kfo);
				tra.setStart(kfa.getStart());
				dropTime = Math.min(kfo.getEnd().getTimeInMillis(), kfa.getEnd().getTimeInMillis());
				Calendar ent = Calendar.getInstance();
				ent.setTimeInMillis(dropTime);
				tra.setEnd(ent);
				ret.add(tra);
			}
				
			candidates.add(kfa);
		}
		int num = 0;
		boolean e = m != null;
		for(Iterator<TimeRange> riter=ret.iterator();!e || riter.hasNext();)
		{
			e = true;
			tra = riter.next();
			// Keys number the ranges 0, 1, 2 in creation order, after a fixed prefix taken from
			// the string table.
			tra.setKey(s[5]+(num++)+"");
		}
		return ret;
	}
}
