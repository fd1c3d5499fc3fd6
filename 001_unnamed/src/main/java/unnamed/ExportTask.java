/*
 * Exports one progress item in the background to either a given target path or the item's own
 * file, passing the options, entry name and overwrite flag through and handing the task itself to
 * export. The constructor paints the parent's bar orange with its text shown and registers
 * reportError through runWhenDone; finished turns true only when export returns without throwing.
 */
package unnamed;

import java.awt.Color;
import java.nio.file.Path;

public class ExportTask extends BackgroundTask {

  private Options config;
   private Progress item;
  private Path targetPath = null;   
  private boolean finished = false, overwrite = false;
  private String name = "";
private static final int width = 36;
  private static final String errorPrefix;

public boolean isFinished() { return this.finished; }

public ExportTask(Options config, Progress item, Config parent, boolean overwrite, Path path, String entry) {
    super(parent);
    this.finished = false;
    this.config = config;
    this.item = item;
    this.bar = parent; 
    this.bar.getBar().setForeground(Color.ORANGE);
    this.bar.getBar().setStringPainted(true);
	this.overwrite = overwrite; this.targetPath = path; this.name = entry; 
	PropertyMap errorError = new PropertyMap(); 
	this.runWhenDone(() -> reportError(errorError));
	} 

@Override public Integer doInBackground() {
   // Exceptions are logged and swallowed, so finished stays false and the method still returns
   // null.
   try { Path copyTo = (this.targetPath != null) ? targetPath : item.getFile().toPath();  
      this.item.export(copyTo, this.name, this.config, this.overwrite, this) ; this.finished = true; }
    catch (Exception e) { AppLog.log(e); } 
    return null; }

private void reportError(PropertyMap map) {
    this.item.setStage(1);
    System.err.println(errorPrefix + item.describe());
  }

	static { 
		// Builds errorPrefix by XOR-ing each character of the literal with 88 and a mask that
		// cycles every seven positions, then interns the result.
		char[] chars = "".toCharArray();
		int i = 0;
		if (chars.length > 0)
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 96;
					break;
				case 1:
					mask = 79;
					break;
				case 2:
					mask = 35;
					break;
				case 3:
					mask = 118;
					break;
				case 4:
					mask = 89;
					break;
				case 5:
					mask = 20;
					break;
				default:
					mask = 25;
					break;
			}
			chars[i] = (char) (chars[i] ^ (88 ^ mask));
			i++;
		} while (i < chars.length);
   	errorPrefix = new String(chars).intern();
	}
}
