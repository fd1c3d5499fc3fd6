/*
 * A Swing panel where the user types or browses to a file path. It shows a status icon and a field
 * colour for whether that path is usable, and tells registered listeners each time it
 * re-evaluates. The browse button and setPath both end in refresh. refresh calls validatePath to
 * set the icon and colour, then derives path from the field text plus suffix and fires one
 * ImportEvent to every listener. The initialized and updating flags keep refresh from running
 * before construction finishes or re-entering while listeners react. Labels and layout constraints
 * are read from the STRINGS table that the static initializer fills.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

public class PathInputPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JPanel panel;
	private AppContext3 controller;
	private AppContext context;
	/**
	 * refresh is a no-op until the constructor sets this, just before its own first refresh call.
	 */
	private boolean initialized = false;
	/**
	 * Re-entry guard: set while refresh validates and notifies, so a listener that triggers
	 * refresh again is ignored.
	 */
	private boolean updating = false;
	private JTextField pathField;
	private JButton browseButton;
	/**
	 * The field text captured by the latest refresh, before the suffix is appended.
	 */
	private String currentText;
	private JLabel statusLabelImportFrom;
	/**
	 * Selects the validation branch in validatePath: the file must exist, or its folder must be
	 * writable.
	 */
	private boolean requireExisting;
	/**
	 * Indexed table of UI texts, icon names and layout constraints, filled once by the static
	 * initializer.
	 */
	private static final String[] STRINGS;

	// Decodes the string table used by this panel.
	static {
		// Decoded entries are stored in order, so count is also the next free slot out of the 31.
		String[] decoded = new String[31];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		// Length of the first chunk; each later chunk length is read from the character just after
		// the previous chunk.
		char chunkLength = '\u0017';
		int pos = -1;
		outer: while (true) {
			int key = 86;
			pos++;
			if (packed.isEmpty()) { STRINGS = decoded; break; }
			String chunk = packed.substring(pos, pos + chunkLength);
			int pass = -1;
			while (true) {
				int passCopy = pass;
				int passUnused = pass;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int keyCopy = key;
				int mixing;
				if (charCount <= 1) {
					mixing = 0;
				} else {
					mixing = 1;
				}
				while (true) {
					if (mixing != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int keyUnused = keyCopy;
						limit = limitCopy;
						if (limitCopy <= index) {
							String value = new String(buffer).intern();
							int limitUnused = limit;
							// The first source runs with pass -1 (default branch) and resumes the
							// outer loop per chunk; when it is exhausted, a second source is set
							// up with key 113 and pass 0, whose end publishes STRINGS.
							switch (passCopy) {
								case 0:
									decoded[count++] = value;
									if ((pos += chunkLength) < packedLength) {
										chunkLength = packed.charAt(pos);
										break;
									}
									STRINGS = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((pos += chunkLength) < packedLength) {
										chunkLength = packed.charAt(pos);
										continue outer;
									}
									packed = "";
									packedLength = ""
											.length();
									chunkLength = '\u0017';
									pos = -1;
									break;
							}
							key = 113;
							pos++;
							chunk = packed.substring(pos, pos + chunkLength);
							pass = 0;
							break;
						}
						mixing = 0;
						continue;
					}
					int mixKey = keyCopy;
					char[] target = buffer;
					int targetIndex = index;
					while (true) {
						char[] targetChars = target;
						int slot = targetIndex;
						int mixBase = mixKey;
						char original = target[targetIndex];
						int salt;
						// The mask is the key XOR a salt picked by position mod 7; for index 9
						// with key 86, 9 % 7 = 2 gives salt 10 and mask 86 ^ 10 = 92.
						switch (index % 7) {
							case 0:
								salt = 64;
								break;
							case 1:
								salt = 10;
								break;
							case 2:
								salt = 10;
								break;
							case 3:
								salt = 77;
								break;
							case 4:
								salt = 44;
								break;
							case 5:
								salt = 79;
								break;
							default:
								salt = 70;
								break;
						}
						targetChars[slot] = (char) (original ^ (mixBase ^ salt));
						index++;
						if (keyCopy != 0) {
							mixing = 1;
							break;
						}
						mixKey = keyCopy;
						target = buffer;
						targetIndex = keyCopy;
					}
				}
			}
		}
	}
	
  /**
   * Returns the value computed by the latest refresh, not the raw field text, so it includes the
   * suffix or is empty.
   */
  public String getPath() {
		return path;
	}
	/**
	 * refresh recomputes path from the field, so the stored value can be replaced at once by field
	 * text plus suffix or by an empty string.
	 */
	public void setPath(String path) {
		this.path = path;
		pathField.setText(path);
		refresh();
	}
	
	
	private String path = "";
	private String suffix = "";
	private String title = "";
	private String tooltip = "";
	

  private final EventListenerList listeners = new EventListenerList();
  
  /**
   * Registered listeners each receive an ImportEvent on every refresh that passes its guards.
   */
  public void addPathListener(ImportEventListener listener) {
    listeners.add(ImportEventListener.class, listener);
  }      
  
  /**
   * Removes the specified ImportListener.
   * param listener is an ImportListener; may be null
   * return void
   */
  public void removePathListener(ImportEventListener listener) {
    listeners.remove(ImportEventListener.class, listener);
  }
  
  /**
   * Returns an array of ImportListener.
   * return an array of ImportListener
   */
  public ImportEventListener[] getPathListeners() {
    return listeners.getListeners(ImportEventListener.class);
  }



	private JLabel label;
	
  private JPopupMenu popupMenu;
  private JMenuItem mntmEdit;
  private JMenuItem mntmDelete;
  private JMenuItem mntmRename;

	/**
	 * Creates the panel with a path field, a status icon and a browse button.
	 */
	public PathInputPanel(JDialog dialog, AppContext3 controller, AppContext context,
			String title, String suffix, String toolTip, boolean requireExisting) {
		// Any exception is only logged; initialized then stays false, so the partly built panel
		// never refreshes.
		try {
			panel = new JPanel();
			this.context = context;
			this.controller = controller;
			this.suffix = suffix;
			this.title = title;
			this.tooltip = toolTip;
			this.requireExisting = requireExisting;
			setLayout(new MigLayout(STRINGS[22], STRINGS[11], STRINGS[3]));
			setPreferredSize(new Dimension(425, 57));
			
			// An empty title leaves the inner panel without a titled border.
			if(!this.title.equals("")) {
	      panel.setBorder(new TitledBorder(null, this.title, TitledBorder.LEADING,
					TitledBorder.TOP, null, null));
      }
			
	    popupMenu = new JPopupMenu();
	    attachPopupMenu(panel, popupMenu);
	    
	    mntmEdit = new JMenuItem(STRINGS[12]);
	    popupMenu.add(mntmEdit);
	    
	    mntmRename = new JMenuItem(STRINGS[24]);
	    popupMenu.add(mntmRename);
	    
	    mntmDelete = new JMenuItem(STRINGS[4]);
	    popupMenu.add(mntmDelete);
        
	    panel.setLayout(new MigLayout("", STRINGS[1], STRINGS[30]));
			add(panel, STRINGS[10]);
		

			label = new JLabel(STRINGS[2]);
			panel.add(label, STRINGS[7]);
			statusLabelImportFrom = new JLabel(STRINGS[16]);
			panel.add(statusLabelImportFrom, STRINGS[17]);

			pathField = new JTextField();
			panel.add(pathField, STRINGS[23]);
			pathField.setColumns(10);
			pathField.addKeyListener(new PathKeyListener(this));
			pathField.setToolTipText(this.tooltip);
			pathField.setFont(new Font(STRINGS[19], Font.PLAIN, 11));
			pathField.setColumns(10);
			
			browseButton = new JButton();
			browseButton.setIcon(IconLoader.load(STRINGS[9], STRINGS[18], 16));
			browseButton.setMaximumSize(new Dimension(30, 30));
			browseButton.setFocusPainted(false);
			panel.add(browseButton, STRINGS[20]);
			
			// The chooser opens at the current field text; on approval an existing file is used as
			// is, otherwise its parent folder is used.
			browseButton.addActionListener(event -> {
						this.controller.beforeBrowse(); 
							String fileString = pathField.getText();

							File dirFile = new File(fileString);
							
							FileChooser chooser = new FileChooser();
							chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
							chooser.setCurrentDirectory(dirFile.getAbsoluteFile());
							chooser.setSelectedFile(dirFile.getAbsoluteFile());
							chooser.setDialogTitle(Messages.translate(STRINGS[6]));
							chooser.setApproveButtonText(Messages.translate(STRINGS[26]));
									
							JFileChooser c = null;
							int choice = chooser.showOpenDialog(dialog);
							
							dialog.requestFocus();
							
							switch (choice) {
							case JFileChooser.APPROVE_OPTION:
								
								if (chooser.getSelectedFile() != null) {
									File f  = null;
									if(chooser.getSelectedFile().exists()) {
											f =chooser.getSelectedFile();
										}
									else {
										f = new File(chooser.getSelectedFile().getParent());
									}
									pathField.setText(f.getAbsolutePath());
								}
								break;
							case JFileChooser.CANCEL_OPTION:
								break;
							case JFileChooser.ERROR_OPTION:
								break;
							}
						  chooser.removeAll();
							// Runs however the dialog closed, so the status icon and listeners are
							// updated even after cancel.
							refresh();
			});
		// Must be set before the refresh below, or that first validation and notification would be
		// skipped.
		initialized = true;
		
		ComponentStyler.style(panel, popupMenu);
		refresh();
		}
		catch (Exception e) {
			AppLog.LOG.error(e);
		}
	}
	
  

  
  
    /**
     * Checks the path in the field, sets the status icon, its tooltip and the
     * field colour, and returns whether the path is usable; null when the
     * parent folder is not writable.
     */
  	public static Boolean validatePath(JTextField pathField, JLabel pathStatusIcon,String path, String exportSuffix, boolean requireExisting) {
  	 // Returns true or false from the existence checks, null when the folder is not writable, and
  	 // stays null if an exception is caught.
  	 boolean isSeparatorTrimmed = PathChooser.isSeparatorTrimmed();
  	 Boolean result = null;
     try {
  		  String temp = path;
  		  boolean trimSuffix = true;

         // With no explicit path, the field text is used and a trailing separator is dropped, e.g.
         // "/tmp/out/" becomes "/tmp/out"; suffix trimming then depends on isSeparatorTrimmed.
         if(temp.equals("")) {
  			  temp = pathField.getText();
  			  trimSuffix = false;
  			  if(temp.endsWith(File.separator)) {
  				  temp = temp.substring(0, temp.lastIndexOf(File.separator));
  				  trimSuffix = isSeparatorTrimmed;
  			  }
         }
         // A missing file ending in exportSuffix is cut back to its folder, e.g. "/tmp/out/a.csv"
         // with ".csv" becomes "/tmp/out"; refresh passes "", which every string ends with.
         if(trimSuffix) {
  			  File testTemp = new File(temp);
  			  if(!testTemp.exists() && temp.endsWith(exportSuffix)) {
  			    temp = temp.substring(0, temp.lastIndexOf(File.separator));  
  			  }
         }
  
         
  		
  			String icon="", tooltip="";
  			File res = new File(temp);
  	
  			
  			pathStatusIcon.setText(""); 
  			// Only the raw field text is checked here; the trimmed temp is used just by the
  			// writable branch.
  			if(requireExisting) {
  				File f = new File(pathField.getText());
  				
  				if(f.exists()) {
  					icon = STRINGS[5]; 
  					tooltip = Messages.translate(STRINGS[29]);
  					pathField.setForeground(Color.BLACK);
            result = true;
  					
  				}
  				else {
  					icon = STRINGS[15]; 
  					tooltip = Messages.translate(STRINGS[21]);
  					pathField.setForeground(Color.RED);
  					result = false;
  				}
  				
  			}
  			else {
  				// Writability is tested on the trimmed folder, and existence on the full field
  				// text.
  				if (res.canWrite()) { 
  					File f = new File(pathField.getText());
  					if(f.exists()) {
  						icon = STRINGS[25];
  						tooltip = Messages.translate(STRINGS[27]);
  						pathField.setForeground(Color.BLACK);
              result = true;
  					}
  					else { 
  						icon = STRINGS[13];
  						tooltip = Messages.translate(STRINGS[0]);
  						pathField.setForeground(Colors.ERROR);
  						result = false;
  					}
  				} else { 
  					
  					// An unwritable folder leaves result null, which refresh treats like false.
  					icon = STRINGS[14];
  					tooltip = Messages.translate(STRINGS[8]);
  					pathField.setForeground(Color.RED);
  				}
  			}
  			pathStatusIcon.setIcon(IconLoader.load("",icon, 16));
  			pathStatusIcon.setToolTipText(tooltip);
  		
  		} catch (Exception e) {
  			AppLog.LOG.error(AppLog.describe(e));
  		}
  		return result;

  	 }
 
    

	final void refresh() {
		boolean isPathKept = PathChooser.isPathKept();

		try {
			// Runs only with a context, after construction and outside a refresh already in
			// progress.
			if (context != null && initialized  && !updating) {
				
					
					updating = true;
					Boolean ok = false;
					
								
					currentText = pathField.getText();
					
					ok = validatePath(pathField, statusLabelImportFrom, currentText, "", requireExisting);
					// When isPathKept is false, path becomes field plus suffix whatever the
					// validation says, e.g. "/data/in" plus ".xml" gives "/data/in.xml"; only when
					// it is true does an unusable path become empty.
					if(ok == null || ok == false) {
					  path = "";
					  if(!isPathKept) {
					    path = currentText + suffix;
					  }
					}
					else {
					  path = currentText + suffix;
					}
					
					pathField.setToolTipText(pathField.getText());
					
	         // The event is created lazily, only when there is a listener, and one instance is
	         // shared by all of them.
	         ImportEvent changeEvent = null;
	         for (ImportEventListener listener : getPathListeners()) {
	           if (changeEvent == null) {
	             changeEvent = new ImportEvent(this);
	           }
	           listener.onImportEvent(changeEvent);
	         }
					
					
					updating = false;
				
				
			}
		} catch (Exception e1) {
			AppLog.LOG.error(STRINGS[28] + e1.getMessage());
		}
		// Cleared again here so an exception thrown mid-refresh cannot block every later refresh.
		updating = false;

	}


	/**
	 * Attach a popupMenu to the component
	 */
	private static void attachPopupMenu(Component component,
			final JPopupMenu popupMenu) {

		// The popup opens through this listener only on mouse events on the inner panel.
		MouseListener popupListener = new PopupTriggerListener(popupMenu);

		component.addMouseListener(popupListener);

	}

}
