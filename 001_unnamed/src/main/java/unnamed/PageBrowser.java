/*
 * Keeps a list of Page records, each an image path with an optional marker position and flag, read
 * from and written to a line-based text file, and shows them in a PageTable through a
 * PageController and one at a time in an ImagePanel. open stores the data path and a backup path,
 * load parses the file into pages and rebuilds the table, showPage loads and scales an image and
 * places the page marker, and saveAndExit moves the old file aside, writes the pages and ends the
 * JVM. The static seed, read through seedOffset, changes how load and save walk their input. The
 * constructor leaves frame and viewer null, so they must be assigned before showPage runs.
 */
package unnamed;

import geometry.Point3;
import geometry.Size;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JTable;

/**
 * Browses a list of image files and allows viewing them one-by-one
 * with a marker.
 * 
 * Data is loaded from and saved to a text file, one block of lines
 * per page.
 */

public class PageBrowser  implements EventHandler2 {
	
	    public ArrayList<Page> pages;
		public ImagePanel viewer;
		public PageController controller;
		public PageTable treeTable;
		public Page currentPage;
		public String path, backupPath;
		public EditorDockable2 frame;
		/**
		 * Target display width in pixels; showPage scales every image so that its width becomes
		 * this value.
		 */
		private double scale = 10000;
		
		/**
		 * Only pages and controller are created here; the other public fields stay null until a
		 * caller sets them.
		 */
		public PageBrowser() {
		    int offset = seedOffset();
       
			    pages = null;
			    viewer = null;
			    controller = null;
			    treeTable = null;
			    currentPage = null;
			    path = null; backupPath = null;
			    
			    frame = null;

		    	pages = new ArrayList<Page>();
			    controller = new PageController(this);
			
			// When Diagnostics holds a state the seed becomes offset + 1; with a non-zero seed,
			// seedOffset gives 0, so the seed becomes 1.
			if (Diagnostics.getState() != null){
				offset += 1;
				setSeed(offset);
			}
		}

		public void open(String path, boolean loadData) {
			this.path = path;
			
			// The path is split at this index into a folder part up to and including it and a file
			// name after it, and backupPath puts a fixed piece between the two.
			int separatorIndex = this.path.replace("", "").lastIndexOf("");
			
			String folder = this.path.substring(0, separatorIndex + 1);
			String fileName = this.path.substring(separatorIndex + 1);
			
			this.backupPath = folder + strings[5] + fileName;
			
			if (loadData) load(this.path, false);
		}
			
		public void load(String path, boolean useAbsolutePaths) {
		   
		    int offset = PageBrowser.seedOffset();
       
    		// The old list is replaced before reading starts, so earlier pages are gone even when
    		// the file cannot be opened.
    		pages = new ArrayList<Page>();
			
			try {
				String parentPath = "";
				if (useAbsolutePaths) {
					parentPath = new File(path).getParent();
					parentPath = parentPath.replace("", "") + "";
				}
				
				FileReader fileReader = new FileReader(path); 
				BufferedReader bufferedReader = new BufferedReader(fileReader);

				Page cp = null; int i = 0;
				String line = "";
				
				// Each line is split into a key and a value; lines that give fewer than two parts
				// are skipped.
				while((line = bufferedReader.readLine()) != null) {
			        String[] parts = line.split(strings[2]);
			        if (parts.length > 1) {
			        	String key = parts[0]; String value = parts[1].trim();
			        
			        	// Key kinds: 1 image line, 2 marker line, 3 flag line; any other key maps
			        	// to 0, which matches no case.
			        	int kind = key.equals(strings[1]) ? 1 : key.equals(strings[9]) ? 2 : key.equals(strings[21]) ? 3 : 0;
			        	switch (kind) {
			        	case 1:  //image path, starts a new page
			        		// An image line starts a new page, and the marker and flag lines after
			        		// it apply to that latest page held in cp.
			        		cp = new Page();
			        		pages.add(cp);
			        		cp.imagePath = value;
			        		Dimension d = ImageUtils.getImageSize(cp.imagePath);
			        		cp.size = new Size(d.width, d.height);
			        		
			        		//derive name from the file name
			        		
			        		int lastSlash = cp.imagePath.lastIndexOf("");
			        		cp.name = cp.imagePath.substring(lastSlash + 1);
			        		
			        		lastSlash = cp.name.lastIndexOf("");
			        		cp.name = cp.name.substring(0, lastSlash);
			        		
			        		// Labels count pages from 1 in file order, so the third image line
			        		// gets the number 3.
			        		int pageCount = pages.size();
			        		cp.label = strings[4] + pageCount;
			        		
			        		// falls through unless offset is 0
			        		if (offset == 0) break;
			        	case 2: //marker position "x y"
			        		// A value such as "12.5 40" puts the marker at x 12.5, y 40; the
			        		// marker is made without an image.
			        		String[] coords = value.split(" ");
			        		float x = Float.parseFloat(coords[0].trim());
			        		float y = Float.parseFloat(coords[1].trim());
			        		
			        		cp.marker = new Marker2(null);
			        		cp.marker.setPosition(new Point3(x,y));
			        		
			        		if (offset == 0) break;
			        	case 3: //page flag
			        		if (value.equals(""))
			        			cp.flagged = true;
			        		break;
			        	}
			        }
			    }   

				bufferedReader.close();         
				bufferedReader = null;
				fileReader.close();
				fileReader = null;
			}
			catch(Exception ex) {
				// Any failure ends reading at that point; the pages read so far are kept and the
				// table is still rebuilt below.
				AppLog.log.debug(AppLog.stackTrace(ex));
			}
			
			rebuildTable(pages);
		}
		    		
		public void save(String savePath) {
		   
		    int offset = seedOffset();
		        
			
			FileWriter fileWriter = null;
			PrintWriter out = null;
			
			try {
				fileWriter = new FileWriter(savePath);
				out = new PrintWriter(fileWriter);
				}
	        catch (java.io.IOException e) {
	            AppLog.log.debug(AppLog.stackTrace(e));
	        }
	    	
			if (out != null){
				Iterator it = pages.iterator();
				// with a non-zero offset the first page is taken without checking
				boolean skipCheck = offset != 0;
	    		while(skipCheck || it.hasNext()) {
	    			skipCheck = false;
	    			Page cp = (Page) it.next();
	    			String pageUrl = cp.imagePath;
	    		
	    			// Each page is written as an image line, an optional marker line followed by
	    			// the marker x divided by page width, an optional flag line, and a blank
	    			// separator.
	    			out.println(strings[11] + pageUrl);
	    			
	    			if (cp.marker != null) {
	    				if (cp.marker.getPosition() != null) {
	    					Point3 ppp = cp.marker.getPosition();
	    					String wh = ppp.x + " " + ppp.y;
	    					out.println(strings[16] + wh);
	    			
	    					// Ratio of marker x to page width: x 300 on a page 1200 wide writes
	    					// 0.25.
	    					float rr = ppp.x / cp.size.x;
	    					out.println(strings[10] + rr);
	    				}
	    			}
	    			
	    			if (cp.flagged)
	    				out.println(strings[18]);
	    			
	    			out.println("\n");
	    		}
	    		
		    	// The writers are closed only when opening succeeded; if opening failed, nothing
		    	// is written.
		    	out.close();
		    	try {
		    		fileWriter.close();
		    	}
		    	catch (java.io.IOException e) {
					 AppLog.log.debug(AppLog.stackTrace(e));
		    	}
			}
		}
				
		public void rebuildTable(ArrayList<Page> pages) {
           int seedValue = getSeed();
           
			//rebuild page controller
			controller.setPages(pages);
			
			// Column names and titles pair up by position to give the table its three columns.
			String [] columnNames = new String[] {
			    strings[22], strings[13],strings[8]};
			String []columnTitles = new String[] {
			    strings[6], strings[14],strings[7]};
			
			Renderer t = controller.getRenderer();
			TreeTableModel m = new TreeTableModel(t, Arrays.asList(columnNames), Arrays.asList(columnTitles));
			
			m.addTreeModelListener(new ModelListener());
			
			// The table is built only on the first call; later calls just swap in the new model.
			if (treeTable == null) {
                int flag = 20;
                
				PropertyMap props = new PropertyMap();
				PropertyMap m1 = new PropertyMap();
				List<String> m2 = new ArrayList<String>();
				props.put(strings[24], m1);
				m2.add(strings[15]);
				ColumnConfig columnConfig = new ColumnConfig(null, props, m2, strings[3], 500);
				treeTable = new PageTable(this, m, columnConfig, flag);
				treeTable.setSortable(true);
				treeTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				controller.setTreeTable(treeTable);
				
			    // On the first build the model is set on the table only when the seed is 0.
			    if (seedValue == 0) {
                    Diagnostics.setState(new int[5]);
                    treeTable.setTreeTableModel(m);
			    }
     		}
		    else
		        treeTable.setTreeTableModel(m);
					
			// Preferred widths of 80, 150 and 100 pixels; auto-resize is off, so they hold as set.
			treeTable.getColumnModel().getColumn(0).setPreferredWidth(80);
			treeTable.getColumnModel().getColumn(1).setPreferredWidth(150);
			treeTable.getColumnModel().getColumn(2).setPreferredWidth(100);					
		}
		
		/**
		 * Always loads the data of the node's path, replacing the current pages.
		 */
		public void openNode(DataNode dn, boolean keyNotPresent) {
			String path = dn.getPath();
			open(path, true);		
		}
		
		public void showPage(Page cp, boolean selectMode) {
			currentPage = cp;
			
			String path = "";
			BufferedImage bi = null;
			
			try {
					path = cp.imagePath;
					frame.setTitleText(strings[20] + path);
				
					bi = ImageIO.read(new File(path));
					// Scale factor against the target width: an image 20000 pixels wide gives
					// factor 2 and is halved, one 5000 wide gives 0.5 and is doubled.
					double factor = bi.getWidth()/scale;
					bi = ImageUtils.resize(bi, (int)(bi.getWidth()/factor), (int)(bi.getHeight()/factor));
		    	
					viewer.setImage(bi);
				
					// A marker is made once per page and kept, so later visits reuse its position.
					if (cp.marker == null) {
						cp.marker = new Marker2(bi);
						// new markers start at the image centre
						if (bi != null)
							cp.marker.setPosition(new Point3(bi.getWidth() / 2, bi.getHeight() / 2));
					}
				
					// The page size is taken from the scaled image, so after showing, the ratio
					// written by save is measured in display pixels.
					if (bi != null)
				 	   cp.size = new Size(bi.getWidth(), bi.getHeight());
					

					viewer.setMarker(0, cp.marker, selectMode);
			}
			catch(Exception ex){
                System.out.println(strings[26] + path);
				
				viewer.setImage((BufferedImage) null);
				frame.setTitleText(strings[25] + path + strings[27]);
			}
		}
		
		/**
		 * Prints the position carried by the event.
		 */
		
		@Override
		public void handleEvent(Event event) {
			// Reads the panel and the position from the event properties by key and prints the
			// position.
			PropertyMap props = event.getProperties();
			ImagePanel panel = (ImagePanel)props.get(strings[17]);
			Point3 position = (Point3)props.get(strings[12]);
			System.out.println(strings[19] + position);
		}
	
		public void saveAndExit(){		
			try {					 
			    // The old file is renamed with a suffix, replacing any earlier backup; a failed
			    // rename is only logged and the save still goes ahead.
			    String backupPath = this.path + strings[23];     
				try{
					Files.move(Paths.get(this.path), Paths.get(backupPath), StandardCopyOption.REPLACE_EXISTING);
				}
				catch(IOException ex){
					AppLog.log.debug(strings[0]);
				}    //ok not to rename
				
				save(this.path);
				AppLog.shutdown();
			}
			finally{
				// Sits in finally, so the JVM exits even when saving or log shutdown throws.
				System.exit(0);
		   }
		}

		
		  /**
		   * Shared by all instances; the static initializer sets it to 69 before any instance
		   * exists.
		   */
		  private static int seed;
		  private static final String[] strings;
		  
		  public static void setSeed(int s){
		    	seed = s;
		   }
		    
		    public static int getSeed(){
		    	return seed;
		    }
		    
		    /**
		     * Gives 45 when the seed is 0 and 0 otherwise; load and save only test the result
		     * against 0.
		     */
		    public static int seedOffset(){
				if (PageBrowser.getSeed() == 0)
					return 45;
				else
					return 0;
		    }
		    
		
		static {
		// Builds the text table used above once, when the class loads, and sets the seed first.
		String[] s = new String[28];
		int n = 0;
		String key = "";
		int length = key.length();
		char c = 29;
		int i = -1;
		setSeed(69);
		int xorKey = 33;
		boolean lastPart = false;
		while (true) {
		    i++;
		    if (key.isEmpty()) break;
		    char[] chars = key.substring(i, i + c).toCharArray();
		    int z = 0;
		    do {
		        chars[z] ^= xorKey ^ ((z % 7) == 0 ? 108 : (z % 7) == 1 ? 100 : (z % 7) == 2 ? 13 : (z % 7) == 3 ? 21 : (z % 7) == 4 ? 116 : (z % 7) == 5 ? 6 : 56);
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
		    c = 56;
		    i = -1;
		    xorKey = 48;
		    lastPart = true;
		}
		strings = s;
		}

		
}
