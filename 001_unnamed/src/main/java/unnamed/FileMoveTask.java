/*
 * Moves one progress item's file in the background and records each outcome as a line in a log
 * file inside the destination directory. A static message table is decoded once. doInBackground
 * picks the destination, renames E57 file entries into it, and writes outcome lines through
 * appendLog, which reopens the log for each line. The constructor colours the parent's bar orange
 * with its text shown and registers reportError through runWhenDone.
 */
package unnamed;

import java.awt.Color;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileMoveTask extends BackgroundTask {

  private static final String[] messages;

  static {
    String[] decoded = new String[13];
    int count = 0;
    String data = "";
    int dataLength = data.length();
    int segmentLength = 24;
    int key = 113;
    boolean secondPart = false;
    int pos = -1;
    // each segment is prefixed by its length; the second part uses its own key
    while (true) {
      pos++;
      if (data.isEmpty()) break;
      // Segments are read back to back: after each one, the char at the new position gives the
      // next segment's length, and the loop's pos++ then steps past that char.
      char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
      int i = 0;
      do {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 35;
            break;
          case 1:
            mask = 35;
            break;
          case 2:
            mask = 25;
            break;
          case 3:
            mask = 119;
            break;
          case 4:
            mask = 10;
            break;
          case 5:
            mask = 51;
            break;
          default:
            mask = 52;
            break;
        }
        // Each char is XORed with key ^ mask, and the mask cycles with period seven; for example,
        // index 8 in the first part uses mask 35, so 113 ^ 35 = 82.
        chars[i] = (char) (chars[i] ^ (key ^ mask));
        i++;
      } while (i < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += segmentLength;
      if (pos < dataLength) {
        segmentLength = data.charAt(pos);
        continue;
      }
      if (secondPart) {
        break;
      }
      // Once the first part's data runs out, the loop restarts on the second part with its own key
      // and first segment length; when the second part runs out, the loop ends.
      data = "";
      dataLength = data.length();
      segmentLength = 11;
      key = 117;
      secondPart = true;
      pos = -1;
    }
    messages = decoded;
  }

  private Progress item;
  /**
   * The static initializer runs before any instance exists, so messages is already filled when
   * this field is set.
   */
  private Path directory = null; private final String logFileName = messages[9];       
  
  public FileMoveTask(Progress item, Config parent, Path path) {
    super(parent);
    this.item = item;
    this.bar = parent;
    this.bar.getBar().setForeground(Color.ORANGE);
    this.bar.getBar().setStringPainted(true);       
	this.directory = path;
	PropertyMap errorError = new PropertyMap();
	this.runWhenDone(() -> reportError(errorError));
  }

  @Override public Integer doInBackground() {
    String[] errorMessage = loadState();
    // Without a directory the item's own file path is used; a loaded state forces the directory
    // instead.
    Path destination = directory == null ? item.getFile().toPath() : directory;
    if (errorMessage != null) {
      destination = directory;
    }
       
    try {
      this.setProgress(0);
      item.advance(1);

      // only E57 entries are renamed into the destination directory
      if (item.getType().toString().startsWith(FileType.E57.toString())) {
        if (item instanceof FileEntry) {
            FileEntry moved = (FileEntry) item;
	        String oldId = moved.getName();
	        String newId = oldId + messages[4] ;
			Path target = destination.resolve(newId);
	        // err holds renameTo's result, so it is true when the rename succeeded and triggers
	        // the success log line.
	        boolean err = moved.getFile().renameTo(target.toFile()); 
	        if (err) { this.appendLog(moved.describe() + messages[7] + newId, destination); }
			if (!err || errorMessage != null) {	String filepart2 = moved.getFile().getAbsolutePath(); String pathpart2 = moved.getName(); 
					String filepart = messages[11] + filepart2; String pathpart = messages[1] + pathpart2;	
					this.appendLog(filepart + pathpart, destination);
					if (errorMessage != null) {
						this.appendLog(messages[0] + item.describe(), destination);
						this.appendLog(messages[12] + item.describe(), destination);
					}
				} 	
        } else {
          this.appendLog(messages[0] + item.describe(), destination);
          if (errorMessage != null) { this.appendLog(messages[12] + item.describe(), destination); }
        }
      } else this.appendLog(messages[12] + item.describe(), destination);
       this.setProgress(100);
    } catch (Exception e) { this.appendLog(messages[3] + item.describe(), destination); }
    return null;
  }
public void appendLog(String string, Path destination) {
    	
	    String[] errorMessage = loadState();
	    Path path = destination.resolve(messages[2]);
       // Append mode keeps earlier lines, and the file is opened and closed on each call; an
       // IOException only reaches the application logger.
       try (	FileWriter fWriter = new FileWriter(path.toFile(), true)) {
    			PrintWriter logWriter = new PrintWriter(fWriter);
  		  		logWriter.println(string);
    			logWriter.flush(); }
  		catch (IOException ioe) { AppLog.LOGGER.error(messages[5] + AppLog.log(ioe)); }
    }

private void logEntry(Progress item, String string, long l, PrintWriter logWriter) {
	  // The offset l is subtracted on top of that hour, so l = 5000 gives a time one hour and five
	  // seconds before now; if a writer is given, it is closed after one line.
	  long time = Calendar.getInstance().getTimeInMillis();
	  // shifted back by one hour
      Date date = new Date(time - l - 3600000L);
	  String timestamp = DateFormat.getTimeInstance().format(date);
	  AppLog.LOGGER.info(messages[6] + timestamp + messages[10] + string);
		if (logWriter != null) { 
	        logWriter.println(timestamp + "\t");
			logWriter.close();
		}
  }

  public void reportError(PropertyMap map) {
    System.err.println(messages[8] + item.describe()) ;
  }		
}
