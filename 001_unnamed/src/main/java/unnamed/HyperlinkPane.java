package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Custom hyperlink pane for text with embedded hyperlinks
 * and mouse-over hyperlink events.
 */
public class HyperlinkPane extends JEditorPane implements HyperlinkListener, MouseListener, MouseMotionListener
 {
	
	/** external reference for access to the application event bus */
	private ProjectState 	host                        = null;
	
	/** HTML editor kit for content rendering to this pane */
	private HTMLEditorKit   editorKit                   = new HTMLEditorKit();
	
	/** currently mouse-over selected image index from internal image item ordered list */
	private int 			selectedIndex 				= -1;
	
	/** diagnostic suspend flag */
	private static boolean 	suppressed								= false;

	/** unique resource keys */
	private static final String[] texts;
	static{
		String[] decoded = new String[3];
		int count = 0;
		String data = "";
		int length = data.length();
		char partLength = '\u0003';
		setSuppressed(false);
		int[] key = { 44, 27, 59, 11, 28, 23, 66 };
		int start = 0;
		while (true) {
			if (data.isEmpty()) break;
			char[] chars = data.substring(start, start + partLength).toCharArray();
			int index = 0;
			// single characters are decoded before the bound is checked
			boolean checked = chars.length > 1;
			while (!checked || index < chars.length) {
				chars[index] = (char) (chars[index] ^ (55 ^ key[index % 7]));
				index++;
				checked = true;
			}
			decoded[count++] = new String(chars).intern();
			start += partLength;
			if (start >= length) {
				break;
			}
			partLength = data.charAt(start);
			start++;
		}
		texts = decoded;
	}
	
	/**
	 * the internal single-selection image index
	 * @return managed selected image item vector index
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * the internal single-selection image index
	 * @param selectedIndex interested image item vector index
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	/**
	 * the HTML editor kit of this pane
	 * @return HTML editor kit context for pane rendering
	 */
	public HTMLEditorKit getHtmlEditorKit() {
		return editorKit;
	}
	
	/**
	 * Default constructor for HyperlinkPane
	 * @param host  external reference for access to the application event bus
	 */
	public HyperlinkPane(ProjectState host) {

		super();

		setEditorKit(editorKit);
		this.host = host;
		this.selectedIndex = -1;
		this.addHyperlinkListener(this);
		
		boolean active = isSuppressed();
		
		addMouseMotionListener(this);
		addMouseListener(this);
		setEditable(false);
		setOpaque(true);
		
		if (active) {
			Diagnostics.trace(new int[1]);
		}
	}
	
	/**
	 * repaints the whole pane regardless of the requested area
	 */
	@Override
	public void repaint(int x, int y, int width, int height) {
		super.repaint(0,0,this.getWidth(), this.getHeight());
	}
	
	@Override
	public void hyperlinkUpdate(final HyperlinkEvent e) {
		handleHyperlink(e);
	}
	
	@Override
	public void mouseDragged(MouseEvent e){}

	@Override
	public void mouseMoved(MouseEvent e){
	}

	@Override
	public void mouseClicked(MouseEvent e){}
	
	@Override
	public void mousePressed(MouseEvent e){}
	
	@Override
	public void mouseReleased(MouseEvent e){}
	
	@Override 
	public void mouseEntered(MouseEvent e){}
	
	@Override
	public void mouseExited(MouseEvent e){}
	
	public void resetHover() {
		
	}
	/**
	 * handle active hyperlink
	 * @param e capture of connected hyperlink 
	 */
	public void handleHyperlink(HyperlinkEvent e) {
		
		boolean outerActive = isSuppressed();
		HyperlinkEvent.EventType type = e.getEventType();
		boolean active = outerActive;
		URL url = e.getURL();
		final JEditorPane editor = (JEditorPane) e.getSource();
		// process project-persisted hyperlink
		String path = url.toString();
		
		String name = url.getFile().replace(texts[0], " ");
		if (name.startsWith("")) {
			name = name.substring(1);
		}

		ExportSource activeSource = this.host.getSelected();
		
		handling: {
			if (type == HyperlinkEvent.EventType.ENTERED) {
				if (path.contains(texts[2])) {
					if (activeSource != null) {
						// find the item whose file matches the link
						int index = 0;
						setSelectedIndex(-1);
						Iterator iterator = activeSource.getItems().iterator();
						// with the flag set the first item is taken without checking
						boolean skipCheck = active;
						while (skipCheck || iterator.hasNext()) {
							skipCheck = false;
							if (((ImageItem) iterator.next()).getPath().toString().equals(name)) {
								setSelectedIndex(index);
								repaint();
								if (!active) {
									break;
								}
							}
							index++;
						}
						resetHover();
					}
				}
			}
			if (type == HyperlinkEvent.EventType.ACTIVATED) {
				if (path.contains(texts[1])) {
					// open a window for the selected item
					if (activeSource == null || getSelectedIndex() == -1) {
						break handling;
					}
					this.host.getEventBus().post(EventType.CREATE_POV_WINDOW, activeSource.getItems().get(getSelectedIndex()));
					repaint();
					if (!active) {
						break handling;
					}
				}
				// rebuild the source name from the link parts
				String name2 = "";
				String[] chars = name.replace("", "").split("");
				boolean skipCheck = active;
				for (int cc = 0; skipCheck || cc < chars.length - 1; cc++) {
					skipCheck = false;
					if (cc == 0) {
						name2 = chars[cc];
						if (active) {
							name2 += "" + chars[cc];
						}
					}
					else {						
						name2 += "" + chars[cc];
					}
				}
				// look up the named source and open it
				ExportSource myDialog = AppContext.get().lookup(name2);
				this.host.openSource(myDialog,null,null,true);
			}
			if (type == HyperlinkEvent.EventType.EXITED) {
				editor.setToolTipText(null);
				if (getSelectedIndex() != -1) {
					setSelectedIndex(-1);
					repaint();
				}
			}
		}
		if (Diagnostics.current() != null) {
			setSuppressed(!outerActive);
		}
	}
	/**
	 * some diagnostic suppressed interaction
	 * @param suppressed new value of the suppression flag
	 */
	public static void setSuppressed(boolean suppressed) {
		HyperlinkPane.suppressed = suppressed;
	}
	/**
	 * suppressed for diagnostic interval
	 * @return true if suppression flag set
	 */
	public static boolean isSuppressed() {
		return suppressed;
	}
	
	/**
	 * check deactivated state
	 * @return false if suppressed
	 */
	public static boolean isActive() {
		return HyperlinkPane.isSuppressed() == false;
	}

}
