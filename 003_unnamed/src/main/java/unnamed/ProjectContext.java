/*
 * Builds an always-on-top frame whose content is a scroll pane holding up to three MigLayout
 * panels, chosen by bit flags. The constructor only stores collaborators and flags. The panels
 * appear when buildContentPane is called, and each panel gets its overridable onTopPanelBuilt or
 * onMiddlePanelBuilt hook right after it is added. The bottom panel gets two buttons that run
 * onConfirm or onCancel and then hide the window, plus a factory-made action button. Four scene
 * callbacks relay events to SceneListeners registered through addEventListener; the other
 * callbacks do nothing. Layout constraints and labels come from a static string table filled when
 * the class loads.
 */
package unnamed;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

 public class ProjectContext extends JFrame implements KeyHandler, MouseListener, SceneListener {
 	
 	/**
 	 * Created only in buildContentPane, so it is null until that call and the build methods must
 	 * run after it.
 	 */
 	protected JPanel contentPanel;
 	protected MainFrame context;
 	/**
 	 * Taken from context.getController() in the constructor.
 	 */
 	protected Project3 settings = null;
 	/**
 	 * Taken from the settings object's getEventBus() in the constructor.
 	 */
 	protected Application options = null;
 	protected JPanel topPanel = new JPanel();
 	protected JPanel middlePanel = new JPanel();
 	protected JPanel bottomPanel = new JPanel();
 	
 	/**
 	 * The flags are distinct bits and can be OR-ed: TOP_PANEL_FLAG | BOTTOM_PANEL_FLAG gives 5,
 	 * which builds the top and bottom panels but not the middle one.
 	 */
 	protected static final byte TOP_PANEL_FLAG = (byte) 1;
 	protected static final byte MIDDLE_PANEL_FLAG = (byte) 2;
 	protected static final byte BOTTOM_PANEL_FLAG = (byte) 4;
 	protected byte flags = (byte) 0;
 	
 	protected JButton confirmButton;
 	protected JButton cancelButton;
 	
 	/**
 	 * Holds only SceneListener entries; the relaying callbacks read a fresh array from it on each
 	 * event.
 	 */
 	private final EventListenerList listenerList = new EventListenerList();
 	private JScrollPane scrollPane;
 	
 	
 	public MainFrame getContext() { return this.context; }
 	public Project3 getSettings() { return this.settings; }
 	public Application getOptions() { return this.options; }
 	
 	protected boolean hasFlag(byte flag) {
 		// For example, flags 5 with MIDDLE_PANEL_FLAG (2) gives 5 & 2 = 0, so this returns false.
 		return (this.flags & flag) != 0;
 	}
 	
 	public void addEventListener(SceneListener listener) {
 		this.listenerList.add(SceneListener.class, listener);
 	}
 	
 	public void removeEventListener(SceneListener listener) {
 		this.listenerList.remove(SceneListener.class, listener);
 	}
 	
 	public SceneListener[] getEventListeners() {
 		// EventListenerList returns an array, empty rather than null when nothing is registered.
 		return this.listenerList.getListeners(SceneListener.class);
 	}
 	
 	/**
 	 * Launch the application.
 	 */
 	public static void main(String[] args) {
 		// Runs LaunchTask later on the AWT event dispatch thread.
 		EventQueue.invokeLater(new LaunchTask());
 	}

 	/**
 	 * Create the frame.
 	 */
 	
 	public ProjectContext(String title, final MainFrame context, byte flags) {
 		this.context = context;
 		// The context must be non-null, and so must its controller, because getEventBus is called
 		// on it at once.
 		this.settings = this.context.getController();
 		this.options = this.settings.getEventBus();
 		
 		this.setTitle(title);
 		this.setAlwaysOnTop(true);
 		this.setBounds(100, 100, 450, 300);
 		
 		this.flags = flags;
 		
 		// No components are built here; callers must call buildContentPane afterwards.
 		this.initWindowListeners();
 	}
 	
 	/*
 	 * 
 	 * Build Content Panel
 	 * 
 	 */
 	
 	public void buildContentPane() {
 		this.contentPanel = new JPanel();
 		this.scrollPane = new JScrollPane(this.contentPanel);
 		// The scroll pane becomes the frame's content pane, so contentPanel scrolls when it
 		// outgrows the 450x300 bounds.
 		this.setContentPane(this.scrollPane);
 		this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
 		this.contentPanel.setLayout(new MigLayout("", stringTable[18], stringTable[7]));
 		
 		// The checks run in this order, so the panels are added to contentPanel top, then middle,
 		// then bottom.
 		if(this.hasFlag(TOP_PANEL_FLAG)) this.buildTopPanel();
 		if(this.hasFlag(MIDDLE_PANEL_FLAG)) this.buildMiddlePanel();
 		if(this.hasFlag(BOTTOM_PANEL_FLAG)) this.buildBottomPanel();
 		
 		// validate lays out the components just added, and repaint(50) asks for a repaint within
 		// 50 ms.
 		this.validate();
 		this.repaint(50);
 	}
 	
 	
 	protected void buildTopPanel() {
 		this.topPanel.setLayout(new MigLayout("", stringTable[14], stringTable[9]));
 		this.contentPanel.add(this.topPanel, stringTable[6]);
 		// The hook runs after the panel is in contentPanel, so an override fills a panel that is
 		// already placed.
 		this.onTopPanelBuilt();
 	}
 	
 	protected void onTopPanelBuilt() {
 		
 	}
 	
 	protected void buildMiddlePanel() { 
 		this.middlePanel.setLayout(new MigLayout("", stringTable[18], stringTable[13])); 
 		this.contentPanel.add(this.middlePanel, stringTable[4]);
 		this.onMiddlePanelBuilt();
 	}
 	
 	protected void onMiddlePanelBuilt() {
 		
 	}
 	
 	protected void buildBottomPanel() { 
 		this.bottomPanel.setLayout(new MigLayout("", stringTable[19], stringTable[12]));
 		this.contentPanel.add(this.bottomPanel, stringTable[21]);
 		// The bottom panel has no hook; the button methods fill it directly.
 		this.addButtons();
 		this.addActionButton();
 	}
 	
 	
 	/**
 	 * Protected, so an override can replace the confirm and cancel pair; the action button is
 	 * still added afterwards.
 	 */
 	protected void addButtons() {
 		this.addConfirmButton();
 		this.addCancelButton();
 	}
 	
 	private void addConfirmButton() {
 		this.confirmButton = new JButton(stringTable[15]);
 		this.confirmButton.addActionListener(event -> {
 			// onConfirm runs before the window is hidden, so the hook still sees a visible frame.
 			this.onConfirm();
 			this.setVisible(false);
 		});
 		this.bottomPanel.add(this.confirmButton, stringTable[17]);
 	}
 	
 	protected void onConfirm() {
 		
 	}
 	
 	protected void addCancelButton() {
 		this.cancelButton = new JButton(stringTable[11]);
 		this.cancelButton.addActionListener(event -> {
 			// onCancel runs before the window is hidden, just as on the confirm side.
 			this.onCancel();
 			this.setVisible(false);
 		});
 		this.bottomPanel.add(this.cancelButton, stringTable[22]);
 	}
 	
 	protected void onCancel() {
 		
 	}
 	
 	private void addActionButton() {
 		// One text serves as the name, the selected and pressed names and the action command. No
 		// image name is set, and the factory gets 32 as its final argument.
 		String defaultText = stringTable[16];
 		String name = defaultText;
 		String selectedName = defaultText;
 		String pressedName = defaultText;
 		String actionCommand = defaultText;
 		String toolTip = stringTable[5];
 		String imgName = null;
 		ActionHandler actionListener = new ActionHandler(this, "");
 		Messages messages = new Messages(null, this.buildMessage());
 		JButton actionButton = ButtonFactory.createButton(null, name, selectedName, pressedName, actionCommand, toolTip, imgName, actionListener, messages, 32);
 		actionButton.setSelected(false);
 		
 		this.bottomPanel.add(actionButton, stringTable[0]);
 	}

 	/**
 	 * Joins table entries [3] and [8], then adds [2], [20] and [10] only when entry [20] is
 	 * non-null, and always ends with [1]. With entries A, B, C, M, D, E the result is ABCMDE; with
 	 * [20] null it is ABE.
 	 */
 	public String buildMessage() {
 		String resultText = null;
 		String message = stringTable[20];
 		resultText = stringTable[3] + stringTable[8];
 		if(message != null) {
 			resultText += stringTable[2] + message + stringTable[10];
 		}
 		resultText += stringTable[1];
 		return resultText;
 	}
 	
 	private void initWindowListeners() {
 		this.addWindowFocusListener(new WindowFocusHandler(this));
 	}
 	
 	@Override
 	public boolean handleKeyPress(KeyEvent event) {
 		// Every key code, VK_CONTROL included, returns true.
 		switch(event.getKeyCode()) {
 			case KeyEvent.VK_CONTROL:
	 			return true;
 			default:
 				return true;
 		}
 	}

 	@Override
 	public void mouseClicked(MouseEvent e) { }
 	@Override
 	public void mouseEntered(MouseEvent e) { }
 	@Override
 	public void mouseExited(MouseEvent e) { }
 	@Override
 	public void mousePressed(MouseEvent e) { }
 	@Override
 	public void mouseReleased(MouseEvent e) { }
 	@Override
 	public void onStoreOpened(SelectionEvent ctx) { }
 	@Override
 	public void onStoreClosed(SelectionEvent ctx) { }
 	@Override
 	public void onStoreSaved(SelectionEvent ctx) { }
 	@Override
 	public void onStoreCleared(SelectionEvent ctx) { }
 	@Override
 	public void onSelectionChanged(SelectionEvent ctx) { }
 	@Override
 	public void onObjectSelected(SelectionEvent ctx) { }
 	@Override
 	public void onObjectDeselected(SelectionEvent ctx) { }
 	@Override
 	public void onObjectRenamed(SelectionEvent ctx) { }
 	@Override
 	public void onObjectHidden(SelectionEvent ctx) { }
 	@Override
 	public void onObjectShown(SelectionEvent ctx) { }
 	@Override
 	public void onObjectLocked(SelectionEvent ctx) { }
 	@Override
 	public void onObjectUnlocked(SelectionEvent ctx) { }
 	@Override
 	public void onLayerAdded(SelectionEvent ctx) { 
 		String value = EventFrame.getCurrentName();
 		// The array is a snapshot, so listeners added or removed during the loop do not change
 		// this pass.
 		SceneListener[] listeners = this.getEventListeners();
 		int size = listeners.length;
 		
 		// a non-null root name runs the first listener before the bounds check
 		boolean checkBounds = value == null;
 		// When the name is null, checkBounds starts true and this is a plain loop: with 2
 		// listeners it calls indices 0 and 1 and breaks at i = 2; with 0 listeners it calls
 		// nothing.
 		for(int i = 0; ; i++) {
 			if(checkBounds && i >= size) { break; }
 			listeners[i].onLayerAdded(ctx);
 			checkBounds = true;
 		}
 	}
 	@Override
 	public void onLayerRenamed(SelectionEvent ctx) { }
 	@Override
 	public void onLayerRemoved(SelectionEvent ctx) { 
 		String value = EventFrame.getCurrentName();
 		SceneListener[] listeners = this.getEventListeners();
 		int size = listeners.length;
 		
 		// a non-null root name runs the first listener before the bounds check
 		boolean checkBounds = value == null;
 		for(int i = 0; ; i++) {
 			if(checkBounds && i >= size) { break; }
 			listeners[i].onLayerRemoved(ctx);
 			checkBounds = true;
 		}
 	}
 	@Override
 	public void onObjectAdded(SelectionEvent ctx) { 
 		String value = EventFrame.getCurrentName();
 		SceneListener[] listeners = this.getEventListeners();
 		
 		// Returns with no calls when no listener is registered, whatever the current name is.
 		if(this.getEventListeners() == null || listeners.length <= 0) return;
 		
 		int size = listeners.length;
 		
 		// a non-null root name runs the first listener before the bounds check
 		boolean checkBounds = value == null;
 		for(int i = 0; ; i++) {
 			if(checkBounds && i >= size) { break; }
 			listeners[i].onObjectAdded(ctx);
 			checkBounds = true;
 		}
 	}
 	@Override
 	public void onObjectMoved(SelectionEvent ctx) { }
 	@Override
 	public void onObjectRemoved(SelectionEvent ctx) { 
 		String value = EventFrame.getCurrentName();
 		SceneListener[] listeners = this.getEventListeners();
 		
 		// This uses the same early return and loop as onObjectAdded, but calls onObjectRemoved on
 		// each listener.
 		if(this.getEventListeners() == null || listeners.length <= 0) return;
 		
 		int size = listeners.length;
 		
 		// a non-null root name runs the first listener before the bounds check
 		boolean checkBounds = value == null;
 		for(int i = 0; ; i++) {
 			if(checkBounds && i >= size) { break; }
 			listeners[i].onObjectRemoved(ctx);
 			checkBounds = true;
 		}
 	}
 	@Override
 	public void onGroupAdded(SelectionEvent ctx) { }
 	@Override
 	public void onGroupRemoved(SelectionEvent ctx) { }
 	@Override
 	public void onGroupRenamed(SelectionEvent ctx) { }
 	@Override
 	public void onCameraAdded(SelectionEvent ctx) { }
 	@Override
 	public void onCameraRemoved(SelectionEvent ctx) { }
 	
 	/**
 	 * Holds 23 entries, filled once by the static block below, and supplies layout constraints,
 	 * button texts and message parts.
 	 */
 	private static final String[] stringTable;
 	
 	// Decodes two blobs of segments; each segment's length is the char after the previous one
 	static {
 		// The size 23 covers the highest index used above, 22.
 		final String[] table = new String[23];
 		int count = 0;
 		String data = "";
 		int length = ""
 				.length();
 		// This is the length of the first segment only; later lengths are read from the data
 		// itself.
 		char segmentLength = '\u001f';
 		int position = -1;
 		int key = 73;
 		boolean secondBlob = false;
 		while (true) {
 			// position starts at -1, so the first pass reads from 0; on later passes this step
 			// skips the length character read at the bottom.
 			position++;
 			if (data.isEmpty()) break;
 			char[] charData = data.substring(position, position + segmentLength).toCharArray();
 			int charDataIndex = 0;
 			do {
 				int mask;
 				// The mask cycles with period 7 over each segment's character index. For example,
 				// index 8 gives 8 % 7 = 1, mask 97, and with key 73 the XOR value 73 ^ 97 = 40.
 				switch (charDataIndex % 7) {
 					case 0:
 						mask = 37;
 						break;
 					case 1:
 						mask = 97;
 						break;
 					case 2:
 						mask = 2;
 						break;
 					case 3:
 						mask = 8;
 						break;
 					case 4:
 						mask = 69;
 						break;
 					case 5:
 						mask = 35;
 						break;
 					default:
 						mask = 25;
 						break;
 				}
 				charData[charDataIndex] = (char) (charData[charDataIndex] ^ (key ^ mask));
 				charDataIndex++;
 			} while (charDataIndex < charData.length);
 			// Each decoded segment fills the next slot, in order.
 			table[count++] = new String(charData).intern();
 			// When data remains after the segment, the character just past it gives the next
 			// segment's length.
 			if ((position += segmentLength) < length) {
 				segmentLength = data.charAt(position);
 				continue;
 			}
 			// When the first blob ends, the loop switches to the second blob, which has its own
 			// starting length and key; the end of the second blob stops the loop.
 			if (secondBlob) {
 				break;
 			}
 			secondBlob = true;
 			data = "";
 			length = ""
 					.length();
 			segmentLength = '\u001b';
 			position = -1;
 			key = 7;
 		}
 		stringTable = table;
 	}
 }
