/*
 * Implements ErrorReporter for the console: messages go to AppLog at the matching level, progress
 * values are drawn as a text bar on standard output, and an optional Accessory collects tagged
 * messages. Every constructor ends in the four-argument one, which logs the optional title and
 * footer and then calls open(), so getDuration measures from construction until open() is called
 * again. The methods tied to a visible component do nothing, or return null, 0 or an empty name,
 * because this reporter has no component.
 */
package unnamed;

import annotations.Nullable;

import java.awt.Component;
import java.util.List;

import javax.swing.AbstractButton;

/**
 * Show log as well as status
 * 
 *
 */

public class ConsoleReporter implements ErrorReporter{

	/**
	 * Exists only when the reporter is built with useLogger true; isLogging checks it before each
	 * use, and getSettings hands it out.
	 */
	@Nullable
	protected final Accessory logger;
	/**
	 * Set by open(); getDuration subtracts it from the current time in milliseconds.
	 */
	protected long startTime; 
	/**
	 * Last value taken by accept, already clamped so that it never exceeds 100.
	 */
	float progress = 0;  //value from 0 to 100
	
	protected StringBuilder buffer;
	
	
	public ConsoleReporter() {
		this(false);
	}
	
	public ConsoleReporter(boolean useLogger) {
		this(useLogger, null);
	}
	
	public ConsoleReporter(boolean useLogger, @Nullable String title) {
		this(useLogger, title, null);
	}
		
	/**
	 * The title is logged through a format piece only when it is non-null, and the footer is
	 * logged as it stands only when it is not empty.
	 */
	public ConsoleReporter(boolean useLogger, @Nullable String title,
            @Nullable String footer) {
	    
		int[] cache = WidgetFactory.getCache();
	    
		buffer = new StringBuilder();
		logger = useLogger ? new Accessory() : null;
		
		if (title != null)
			AppLog.log.info(strings[4], title);
		
		if (!CollectionUtils.isEmpty(footer))
			AppLog.log.info(footer);
		
		// Runs during construction; open() is declared final, so a subclass override can never run
		// here before the subclass fields are set.
		open();
		
		if (Diagnostics.getState() != null)
            WidgetFactory.setCache(new int[4]);
	}
	
	@Override
	public void info(@Nullable String message) {
		// Only info is silenced in quiet mode; error, warn, notice, debug and log always reach
		// AppLog.
		if (! DebugFlags.isQuiet() )
			AppLog.log.info(message);
	}

	@Override
	public void infoTagged(String section, String message) {
	    int[] cache = WidgetFactory.getCache();
        
		// With a logger, the pair is stored in the Accessory and is also written to AppLog only
		// when the WidgetFactory cache is null.
		if (isLogging()){
			logger.add (section, message);
		    if (cache != null) return;
		}
		AppLog.log.info(strings[1], section, message);
	}

	@Override
	public void error(String message) {
		AppLog.log.error(message);
	}

	@Override
	public void warn(String message) {
		AppLog.log.warn(message);
	}

	@Override
	public void notice(String message) {
		AppLog.log.info(message);
	}

	@Override
	public void debug(String message) {
		AppLog.log.debug(message);
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void remove(String title) {		
	}

	@Override
	public void addAll(String[] options) {		
	}

	@Override
	public void select(String footer) {		
	}

	@Override
	public void setAll(String[] items) {	
	}

	@Override
	public Component createComponent(ViewKind viewKind) {
		return null;
	}

	@Override
	public void setLevel(int level) {		
	}
	
	@Override	
	public int getLevel() {
		return 0;
	}
	
	@Override
	public AbstractButton getButton() {
		return null;
	}
	
	@Override
	public void reset() {	
	}
	
	@Override
	public ComponentFactory2 getFactory() {
		return null;
	}
	
	@Override
	public String getName() {
		return "";
	}

	@Override
	public void log(String line) {
		AppLog.log.info(line);
	}

	@Override
	public List<String> getHistory() {
		return null;
	}

	@Override
	public void show() {
		// Prints the Accessory summary, so nothing is shown when the reporter was built without a
		// logger.
		if (isLogging())
			System.out.print(strings[2] + getSettings().getSummary());
	}
	
	@Override
	public void close(){
		if (isLogging())
			logger.flush();
	}
	
	private boolean isLogging() {
		return logger != null;
	}

	@Override
	public boolean accept(Float position) {
		// Negative positions are refused with false; larger ones are clamped, so 130 is stored and
		// drawn as 100, a full bar.
		if (position >= 0) {
			progress = Math.min(100, position);
			drawProgressBar(progress, 100);
			return true;
		}
		else
			return false;						
	}
	
	
	/**
	 * Prints a text progress bar for completed out of total.
	 */
	
	public static void drawProgressBar(float completed, int total) {
        int[] cache = WidgetFactory.getCache();
        
		// Number of the 50 bar cells to fill: 40 completed of 100 gives 40 / 100 * 50 = 20 cells.
		int percentage = (int) ((double) completed / total * 50); 
	       
	    StringBuilder progress = new StringBuilder();
	    progress.append(strings[3]);
	    
	    if (cache == null)
	    	Diagnostics.setState(new int[4]);
	       
	    // Cells below the fill count take the filled form and the rest a single space, so the bar
	    // keeps 50 cell positions for any input.
	    for(int i = 0; i < 50; i++){
	    	if (i < percentage){
	    		progress.append("");
	            if (cache == null) progress.append(" ");
	    	} else {
	    		progress.append(" ");
	    	}
	    }
	    progress.append(strings[0]);
	    // Whole percent, cut down by the int cast: 33.9 of 100 prints 33.
	    progress.append( (int) ((double) completed / total * 100.0)).append("");

	    System.out.print(progress.toString());
	       
	    // Only a bar whose completed value equals total ends the line; earlier bars are printed
	    // without a line break.
	    if (completed == total)
	    	System.out.println();
	}

	@Override
	public float getValue() {
		return progress;
	}

	@Override
	@Nullable
	public Accessory getSettings() {
		return logger;
	}

	@Override
	public final void open() {
		startTime = System.currentTimeMillis();
	}
	
	@Override
	public long getStart() {
		return startTime;
	}
	
	@Override
	public long getDuration() {
		long now = System.currentTimeMillis();
		return now - startTime;
	}
	
	@Override
	public Config getState() {
		return null;
	}
	
	  /**
	   * Text pieces indexed by the methods above, built once by the static initializer below when
	   * the class loads.
	   */
	  private static final String[] strings;
	  
	  
	  static {
	String[] s = new String[5];
	int n = 0;
	String key = "";
	int length = key.length();
	char c = 2;
	int i = -1;
	int xorKey = 25;
	boolean lastPart = false;
	while (true) {
	    i++;
	    if (key.isEmpty()) break;
	    char[] chars = key.substring(i, i + c).toCharArray();
	    int z = 0;
	    do {
	        chars[z] ^= xorKey ^ ((z % 7) == 0 ? 90 : (z % 7) == 1 ? 28 : (z % 7) == 2 ? 13 : (z % 7) == 3 ? 50 : (z % 7) == 4 ? 118 : (z % 7) == 5 ? 1 : 57);
	        z++;
	    } while (z < chars.length);
	    s[n++] = new String(chars).intern();
	    if ((i += c) < length) {
	        c = key.charAt(i);
	        continue;
	    }
	    if (lastPart)
	        break;
	    // continue with the second block
	    key = "";
	    length = key.length();
	    c = 12;
	    i = -1;
	    xorKey = 104;
	    lastPart = true;
	}
	strings = s;
	}
}
