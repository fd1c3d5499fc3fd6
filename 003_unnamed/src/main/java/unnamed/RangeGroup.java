/*
 * Holds the time ranges of one Application and mirrors each as a RangeEntry, then flattens those
 * entries into a one-level FileNode tree. setRanges fills the two parallel lists, ranges and
 * entries, index by index. buildTree reads entries and rangesContaining reads ranges, so both
 * return empty results until setRanges has run. Each loop reads TimeRange's shared context key
 * before iterating.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RangeGroup {

	private MetadataWriter store;
	public MetadataWriter getStore() {
		return store;
	}

	private static final String debugTag;
	
	public ArrayList<RangeEntry> getEntries() {
		return entries;
	}
	/**
	 * Stays null until setRanges first runs, and until then buildTree yields a bare root.
	 */
	protected ArrayList<RangeEntry> entries = null;

	
	public RangeGroup(Application sourceApp) {
		store = new MetadataWriter();
		source = sourceApp;
	}

	public Application getSource() {
		return source;
	}
	protected Application source;
	protected ArrayList<TimeRange> ranges = new ArrayList<TimeRange>() ;
	public ArrayList<TimeRange> getRanges() {
		return ranges;
	}
	static {
		// decode the packed debug message
		final char[] p0 = "".toCharArray();
		int p3 = p0.length;
		int p = 80;
		int p2 = 0;
		do {
			p0[p2] = (char) (p0[p2] ^ (p ^ new int[] { 53, 87, 38, 19, 35, 85, 112 }[p2 % 7]));
			p2++;
		} while (p2 < p3);
		final String t = new String(p0);
		debugTag = t.intern();
	}

	
	public FileNode buildTree()
	{
		String context = TimeRange.getContextKey();
		Log.logger.debug(debugTag);
		// Create the root node
		FileNode s0 = new FileNode(), s2;
		// The root's source wraps null, so it stands for no entry. Each child's source wraps one
		// RangeEntry, in list order.
		s0.setSource(new NodeSource(null));
		if(entries!=null)
		{
			Iterator<RangeEntry> i = entries.iterator();
			boolean b = context != null;
			for(;!b || i.hasNext();)
			{
				b = true;
				RangeEntry r1 =  i.next();
				s2 = new FileNode();
				s0.addChild(s2);
				s2.setSource(new NodeSource(r1));
			}
	
		}

		return s0;
	}

	public void setRanges(List<TimeRange> mranges) {
		
		String context = TimeRange.getContextKey();
		// The old entries list is emptied before it is replaced, so a caller still holding it from
		// getEntries sees it empty rather than stale. The ranges list is instead cleared and
		// refilled in place.
		if(this.entries!=null)
			this.entries.clear();
		this.ranges.clear();
		
		this.entries = new ArrayList<RangeEntry>() ;

		// refill the entries from the ranges we got
		if(mranges!=null) {
			Iterator<TimeRange> trs = mranges.iterator();
			boolean b = context != null;
			while (!b || trs.hasNext()) {
				b = true;
				TimeRange tr = (TimeRange) trs.next();
				RangeEntry ent = new RangeEntry(this,tr);
				this.entries.add(ent);
				this.ranges.add(tr);
			}
		}
	}	public List<TimeRange> rangesContaining(Keyframe keyframe)
	{
		String context = TimeRange.getContextKey();
		List<TimeRange> retv = null;
		// A null keyframe yields null, not an empty list. Otherwise matching uses contains on each
		// range's item list, so equals decides.
		if(keyframe == null)
			return retv;
		retv = new ArrayList<TimeRange>();
		boolean b = context != null;
		for(int p=0;!b || p<ranges.size();p++)
		{
			b = true;
			TimeRange prang = ranges.get(p);
			if(prang.getItemList().contains(keyframe))
				retv.add(prang);
		}

		return retv;
	}
}
