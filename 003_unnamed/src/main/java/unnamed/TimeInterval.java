/*
 * Models a named span between two Calendars, linked to a list of events and a list of participants
 * that each reject duplicates, plus text getters used for display. render asks each event to draw
 * itself and records the interval in the shared RenderState for every event that draws. The static
 * findAllOverlaps sweeps a list of events and keeps a working set of events that may still
 * overlap. It calls findOverlaps for each pair and creates one interval per shared participant
 * pair, then numbers the results through their labels. A string table decoded at class load
 * supplies the fixed text pieces, and a static Diagnostics array is replaced as a side effect of
 * the overlap sweep.
 */
package unnamed;

import annotations.Stable;
import geometry.Point3;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

//Also includes coincidence calculation where two events are overlapping with same participant

public class TimeInterval implements Buildable{

	private String name = "";
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private boolean active = false;
	
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public Object evaluate(String expression) {
		// Evaluates against this interval, so expressions can refer to its getters.
		return Evaluator2.evaluate(expression, this);
	}

	@Stable
	public Object evaluateString(String expression) {
		Object result = evaluate(expression);
		if(result == null){
			return new String("");
		}
		return result.toString();
	}

	private String label = "";
	
	@Stable
	public String getLabel() {
		return label;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}

	@Stable
	public String getDescription() {
		return "";
	}

	public String getTitle() {
		return "";
	}

	@Stable
	public String formatTitle(String formatStr) {
		return "";
	}
	
	@Stable
	public String formatDescription(String formatStr) {
		return "";
	}

	/**
	 * Used as the divisor in getDurationHours.
	 */
	private static final int MINUTES_PER_DAY = 1440;
	
	private static final int SECONDS_PER_DAY = 60 * 60 * 24;
	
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

	public String formatStart(String formatStr){
		// Requires start to be set; formatEnd likewise requires end.
		return DateFormatter.format(start.getTime(), formatStr);
	}
	
	public String formatEnd(String formatStr){
		return DateFormatter.format(end.getTime(), formatStr);
	}
	
	public double getDurationHours(){
		
		long startMillis = start.getTimeInMillis();
		
		long endMillis = end.getTimeInMillis();
		
		long diffMillis = endMillis - startMillis;
		
		// Integer division drops leftover seconds: a span of 150 seconds counts as 2 minutes.
		long diffMinutes = diffMillis / (60 * 1000);
		
		// Whole minutes are divided by 1440, so a span of 2160 minutes returns 1.5.
		return ((double) diffMinutes) / (double) MINUTES_PER_DAY;
	}
	

	
	public String getDurationText(){
		return "" + getDurationHours();
	}
	
	@Stable
	public String getDurationLabel(){
		double duration = getDurationHours();
		// The cast truncates toward zero, so 1.9 becomes 1 before formatting.
		long durationLong = (long) duration;
		return AmountFormatter.formatDuration(durationLong);
	}
	
	private ArrayList<ItemData> events = new ArrayList<ItemData>();
	
	public ArrayList<ItemData> getEvents() {
		return events;
	}
	@Stable
	public String getFirstEventName(){
		if(events != null && events.size() >= 1){
			return events.get(0).getName();
		}
		
		return "";
	}
	
	@Stable
	public String getSecondEventName(){
		if(events != null && events.size() >= 2){
			return events.get(1).getName();
		}
		
		return "";
	}
	
	private ArrayList<Item5> participants = new ArrayList<Item5>();
	
	public ArrayList<Item5> getParticipants() {
		return participants;
	}
	
	@Stable
	public String getFirstParticipantName(){
		if(participants != null && participants.size() >= 1){
			// Shows the display name of the participant's owner, not of the participant itself.
			return participants.get(0).getOwner().getDisplayName();
		}
		
		return "";
	}
	
	@Stable
	public String getSecondParticipantName(){
		if(participants != null && participants.size() >= 2){
			return participants.get(1).getOwner().getDisplayName();
		}
		
		return "";
	}
	
	
	public boolean addParticipant(Item5 participant){
		// contains uses equals, so an equal participant is rejected and false is returned.
		if(!participants.contains(participant)){
			participants.add(participant);
			return true;
		}
		return false;
	}
	
	public boolean removeParticipant(Item5 participant){
		if(participants.contains(participant)){
			participants.remove(participant);
			return true;
		}
		return false;
	}
	
	public boolean addEvent(ItemData event){
		if(!events.contains(event)){
			events.add(event);
			return true;
		}
		return false;
	}
	
	public boolean removeEvent(ItemData event){
		if(events.contains(event)){
			events.remove(event);
			return true;
		}
		return false;
	}

	public boolean render(boolean selected, Point3 position,
			Graphics2D graphics, Calendar calendar, Viewport viewport, RenderState state, int dayNum){
		
		boolean found = false;
		
		for(int i = 0; i < events.size(); i++){
			// Every event gets a draw call even after one has drawn.
			if(events.get(i).draw(selected, position, 
					graphics, this, state, calendar,
					viewport, dayNum, start, end)){
				found = true;
				// The shared list is created on first use and receives this interval once for
				// every event that draws, so it can hold the same interval more than once.
				ArrayList<TimeInterval> rl = state.intervals;
				if(rl == null){
					rl = new ArrayList<TimeInterval>();
					state.intervals = rl;
				}
				rl.add(this);
			}
		}
		return found;
	}
	
	public String describe(){
		// The text is put together from decoded table pieces around the label, both event names,
		// both participant names, the formatted start and end, and the duration.
		String text = strings[7] + label + strings[6];
		text += strings[1];
		
		text += strings[10] + getFirstEventName() + strings[13];
		text += strings[4] + getSecondEventName() + strings[8];
		text += strings[9];
		
		text += strings[4] + getFirstParticipantName() + strings[8];
		text += strings[4] + getSecondParticipantName() + strings[8];
		
		text += strings[2];
		
		text += strings[11] + DateFormatter.format(start.getTime(), strings[14]) + 
		strings[3] + DateFormatter.format(end.getTime(), strings[5]) + strings[8];
		
		text += strings[12] + getDurationHours() + strings[8];
		
		// Only reports when the static buffers array has been set to null.
		if(getBuffers() == null){
			Diagnostics.report(new int[1]);
		}
		
		return text;
	}
	
	/**
	 * Returns null rather than an empty list when the two events share no participant.
	 */
	public static List<TimeInterval> findOverlaps(ItemData e1, ItemData e2){
		// Check if coincidence has been found for two events
		// Coincidences must contain at least one common participant.
		List<TimeInterval> output = null;
		
		for(int i = 0; i < e1.getParticipants().size(); i++){
			
			Item5 p1 = (Item5) e1.getParticipants().get(i);
			
			for(int j = 0; j < e2.getParticipants().size(); j++){
				
				Item5 p2 = (Item5) e2.getParticipants().get(j);
				
				// Two participants match when they are the same object or their owners match by
				// id; each matching pair yields its own interval.
				if(p1 == p2 || 
						p1.getOwner().matches(p2.getOwner().getId())){
					
					// Generate coincidence
					
					TimeInterval coinc = new TimeInterval();
					
					// Both events are flagged as overlapping before the interval is built.
					e1.setOverlapping(true);
					e2.setOverlapping(true);
					
					coinc.addEvent(e1);
					coinc.addEvent(e2);
					
					coinc.addParticipant(p1);
					coinc.addParticipant(p2);
					
					// The interval runs from the second argument's start to the earlier of the two
					// ends.
					Calendar coincStart = e2.getStart();
					
					coinc.setStart(coincStart);
					
					long millis = Math.min(e1.getEnd().getTimeInMillis(), 
							e2.getEnd().getTimeInMillis());
					
					// A new Calendar is used because the end is a computed instant, not either
					// event's own Calendar.
					Calendar coincEnd = Calendar.getInstance();
					coincEnd.setTimeInMillis(millis);
					
					coinc.setEnd(coincEnd);
					
					if(output == null){
						output = new ArrayList<TimeInterval>();
					}
					
					output.add(coinc);
					
				}
				
			}
		}
		
		return output;
	}
	
	public static List<TimeInterval> findAllOverlaps(List<ItemData> events){
		
		List<TimeInterval> output = new ArrayList<TimeInterval>();
		
		List<ItemData> currentEvents = new ArrayList<ItemData>();
		
		// First reset the overlap flag of every event
		
		for(ItemData e1 : events){
			// Flags from an earlier sweep are cleared, so only overlaps found in this call stay
			// marked.
			e1.setOverlapping(false);
		}
		
		// Sweep through the events, keeping those that may still overlap later ones
		
		for(int i = 0; i < events.size(); i++){
			
			ItemData e1 = events.get(i);
			
			Calendar c1 = e1.getStart();
			
			long millis1 = c1.getTimeInMillis();
			
			// The loop below works on a copy because it removes entries from currentEvents.
			List<ItemData> current2 = new ArrayList<ItemData>();
			
			for(ItemData current : currentEvents){
				
				current2.add(current);
			}
			
			for(int j = 0; j < current2.size(); j++){
				
				ItemData e2 = current2.get(j);
				
				Calendar c2 = e2.getEnd();
				
				long millis2 = c2.getTimeInMillis();
				
				// The comparison is strict, so an event ending exactly when the current one starts
				// is still paired and gives a zero-length interval.
				if(millis1 > millis2){
					// No longer overlapping
					currentEvents.remove(e2);
					continue;
				}
				
				// Find coincidences for two events
				
				List<TimeInterval> coincs = TimeInterval.findOverlaps(e2, e1);
				
				if(coincs != null && coincs.size() > 0){
					output.addAll(coincs);
				}
				
			}
			
			// Added only after the comparisons, so an event is never paired with itself.
			currentEvents.add(e1);
			
		}
		
		int i = 0;
		
		for(TimeInterval interval : output){
			// Labels take a table prefix and a running index starting at 0, following the order of
			// the output.
			interval.setLabel(strings[0] + i + "");
			i++;
		}
		
		if(Diagnostics.getInstance() != null){
			// Replaces the static buffers whenever a Diagnostics instance exists.
			setBuffers(new Diagnostics[5]);
		}
		
		return output;
	}

	/**
	 * Shared across all instances; describe checks it for null.
	 */
	private static Diagnostics[] buffers;
	
	private static final String[] strings;
	
	// Decodes the string table: every chunk after the first is preceded by a char holding its length
	static{
		String[] table = new String[15];
		Diagnostics[] buffers = new Diagnostics[1];
		int count = 0;
		// Buffers are set to a one-element array before the string table is decoded.
		TimeInterval.setBuffers(buffers);
		String[] blobs = {"", ""};
		int[] firstLengths = {3, 4};
		int[] keys = {115, 125};
		int[] mask = {35, 22, 38, 87, 57, 84, 28};
		for(int part = 0; part < blobs.length; part++){
			String blob = blobs[part];
			int pos = 0;
			int len = firstLengths[part];
			while(true){
				char[] chars = blob.substring(pos, pos + len).toCharArray();
				for(int n = 0; n < chars.length; n++){
					// Each char is XORed with the blob's key and a mask value picked by its
					// position inside the chunk.
					chars[n] ^= keys[part] ^ mask[n % 7];
				}
				table[count++] = new String(chars).intern();
				pos += len;
				if(pos >= blob.length()){
					break;
				}
				len = blob.charAt(pos);
				pos++;
			}
		}
		strings = table;
	}

	public static void setBuffers(Diagnostics[] buffers) {
		TimeInterval.buffers = buffers;
	}

	public static Diagnostics[] getBuffers() {
		return buffers;
	}
}
