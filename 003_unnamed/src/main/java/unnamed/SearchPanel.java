/*
 * A Swing search bar: a text field with a localized placeholder, a toggle that shows or hides a
 * row of filter checkboxes, and search and clear buttons. The constructor turns each filter
 * descriptor string into a PropertyMap, and the layout code then stores a checkbox in each map.
 * performSearch turns the checked filters into a chain of CriterionGroups joined by OR and sends
 * it in a SearchEvent to every registered SearchListener. It also switches the field to active
 * styling and binds Escape. resetSearch notifies searchCleared and restores the idle state; the
 * active flag records which of the two states the panel is in.
 */
package unnamed;

import annotations.NotNull;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

public class SearchPanel extends JPanel {
	
	/**
	 * Assigned in the static initializer after the string table is built, as are the key constants
	 * below.
	 */
	private static final Font defaultFont;

	private static final String inputKey;
	private static final String valueKey;
	private static final String formatKey;
	private static final String modeKey;
	private static final String typeKey;
	private static final String groupKey;

	/**
	 * May be null; every use in this class checks for null first.
	 */
	Application host;
	
	private JButton clearButton;
	private JButton searchButton;
	private JToggleButton filterToggle;
	JTextField searchField;
	
	/**
	 * Filled once by the static initializer; every string literal in the class is read from it by
	 * index.
	 */
	private static final String[] strings;

	static {
		// decode the string table
		String[] decoded = new String[47];
		// The loop reads each data segment in chunks. The length of each chunk is taken from the
		// character just before it, each character is XORed with the key XOR one of seven masks
		// chosen by its index, and each result becomes the next table entry.
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\b';
		int position = -1;
		int key = 68;
		boolean secondPart = false;
		while (true) {
			position++;
			// Stops the loop when the current segment holds no data.
			if (data.isEmpty()) break;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
					case 0:
						mask = 43;
						break;
					case 1:
						mask = 4;
						break;
					case 2:
						mask = 5;
						break;
					case 3:
						mask = 90;
						break;
					case 4:
						mask = 126;
						break;
					case 5:
						mask = 66;
						break;
					default:
						mask = 38;
						break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			// Interning makes equal entries share one String instance.
			decoded[count++] = new String(chars).intern();
			// After a chunk, position points at the next length character; the increment at the
			// top of the loop then skips past it.
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			// At the end of the first segment, the loop switches to the second segment with its
			// own key and first chunk length; the end of the second segment ends the loop.
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '\r';
			position = -1;
			key = 19;
			secondPart = true;
		}
		strings = decoded;
		inputKey = strings[23];
		formatKey = strings[17];
		valueKey = strings[34];
		groupKey = strings[3];
		modeKey = strings[36];
		typeKey = strings[14];
		defaultFont = new Font(strings[18], Font.PLAIN, 11);
	}
	
	/**
	 * Field text equal to this value counts as no query in performSearch, hasUserText and the
	 * Escape handler.
	 */
	String placeholder = Messages.get(strings[6]);
	
	Color borderColor = null;
	
	private Color idleColor = Color.GRAY;
	private Color activeColor = Color.BLUE;
	
	/**
	 * True between a successful performSearch and the next resetSearch; it keeps the restyling and
	 * the Escape binding from being applied twice.
	 */
	private boolean active = false;

	/**
	 * Each map also receives its checkbox during addFilterPanel.
	 */
	private ArrayList<PropertyMap> filterItems = null;
	
	private final EventListenerList listenerList = new EventListenerList();
	
	private String[] selectedValues = null;
	
	/**
	 * The identity check keeps a listener from being registered twice; EventListenerList itself
	 * accepts duplicates, which would make that listener fire twice per event.
	 */
	public void addSearchListener(SearchListener listener) {
		SearchListener[] existing = listenerList.getListeners(SearchListener.class);
		boolean shouldAdd = true;
		for (SearchListener l : existing) {
			if (l == listener) {
				shouldAdd = false;
				break;
			}
		}
		if (shouldAdd) {
			listenerList.add(SearchListener.class, listener);
		}
	}
	
	public void removeSearchListener(SearchListener listener) {
		listenerList.remove(SearchListener.class, listener);
	}
	
	public SearchListener[] getSearchListeners() {
		return listenerList.getListeners(SearchListener.class);
	}
	
	/**
	 * Resets only when the field holds something other than the placeholder, but tells the host
	 * about the cancellation in either case.
	 */
	ActionListener escapeListener = event -> {
		if (!searchField.getText().equals(placeholder)) { resetSearch(); searchField.setText(placeholder); }
		if (host != null) { host.onSearchCancelled(); }
	};
	
	/**
	 * WHEN_IN_FOCUSED_WINDOW lets Escape fire from anywhere in the window while a search is
	 * active.
	 */
	private void bindEscapeKey() {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.registerKeyboardAction(this.escapeListener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);	
	}
	
	private void unbindEscapeKey() {
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		this.unregisterKeyboardAction(keyStroke);
	}
	
	public SearchPanel(final Application application, final @NotNull String[] filterItems) {
		this(application, filterItems, null);
	}
	
	public SearchPanel(final Application application, final @NotNull String[] filterItems, final String[] selectedValues) {

		this.host = application;
		// Must run before initLayout, because addFilterPanel builds one checkbox per parsed map.
		this.filterItems = parseFilters(filterItems);
		this.selectedValues = selectedValues;
		
		initLayout();

	}
	
	/**
	 * Each descriptor yields exactly one map. Recognized keys are stored under the class's key
	 * constants, the input label is localized, and the format and mode are parsed by Criterion.
	 */
	private static ArrayList<PropertyMap> parseFilters(@NotNull String[] filterItems) {
		
		ArrayList<PropertyMap> filters = new ArrayList<PropertyMap>();
		
		for (String filterItem : filterItems) {
			
			// main properties bundle
			PropertyMap propertiesMap = new PropertyMap();

			// fill key-value pairs
			for (String properties : filterItem.trim().split("")) {
				String[] items = properties.trim().split("");
				
				// only entries made of exactly a key and a value are used
				if (items.length == 2) {
					String k = items[0].trim();
					String v = items[1].trim();
					
					if (k.equals(strings[15])) {
						String localisedV = Messages.get(strings[39] + v);
						if (localisedV.startsWith("")) {
							localisedV = v;
						}
						propertiesMap.put(inputKey, localisedV);
					} else if (k.equals(strings[1])) {
						propertiesMap.put(valueKey, v);
					} else if (k.equals(strings[11])) {
						propertiesMap.put(formatKey, Criterion.parseFormat(v));
					} else if (k.equals(strings[37])) {
						propertiesMap.put(modeKey, Criterion.parseMode(v));
					} else {
						// An unknown key is logged and dropped, and the rest of the descriptor is
						// still used.
						Log.logger.warn(strings[35], k);
					}

				}
			}
			
			// Added even when no pair was recognized, so the list keeps one entry per descriptor.
			filters.add(propertiesMap);
			
		}
		
		return filters;

	}

	/**
	 * The calls below add their widgets to the content panel in order: field, filter toggle,
	 * search button, clear button; the filter panel itself is added to this panel.
	 */
	private void initLayout() {
		
		// set layout
		setLayout(new MigLayout(strings[40], strings[30], strings[42]));
		
		final JPanel contentPanel = new JPanel();
		add(contentPanel, strings[5]);
		
		contentPanel.setLayout(new MigLayout(strings[20], strings[28], strings[25]));

		// add items
		addSearchField(contentPanel);
		addFilterPanel(contentPanel);
		addSearchButton(contentPanel);
		addClearButton(contentPanel);
		
	}

	private void addSearchField(JPanel contentPanel) {

		searchField = new JTextField();
		searchField.setFont(defaultFont);
		searchField.setText(placeholder);
		searchField.setToolTipText(Messages.get(strings[19]));
		// The field starts out showing the placeholder in the idle color, matching the state
		// resetSearch restores.
		searchField.setForeground(idleColor);
		
		contentPanel.add(searchField, strings[7]);
		searchField.setColumns(10);

		// responder for event when user abandons or focuses on the component
		searchField.addFocusListener(createFocusHandler());

		searchField.addKeyListener(new SearchKeyListener(this));
	}

	private FocusAdapter createFocusHandler() {
		return new SearchFocusListener(this);
	}

	private void addSearchButton(JPanel contentPanel) {

		searchButton = new JButton();
		searchButton.setFocusPainted(false);
		searchButton.setIcon(IconLoader.getIcon(strings[3], strings[10], 12));
		searchButton.setToolTipText(Messages.get(strings[4]));
		// Search is usable at once; the clear button stays disabled until a search becomes active.
		searchButton.setEnabled(true);

		// responder for event after user presses the button
		searchButton.addActionListener(event -> performSearch());
		
		contentPanel.add(searchButton, strings[45]);

	}
	
	private void addClearButton(JPanel contentPanel) {

		this.clearButton = new JButton();
		this.clearButton.setFocusPainted(false);
		this.clearButton.setIcon(IconLoader.getIcon(strings[38], strings[33], 12));
		this.clearButton.setToolTipText(Messages.get(strings[44]));
		this.clearButton.setEnabled(false);

		// Runs a full reset, which also notifies listeners with searchCleared.
		this.clearButton.addActionListener(event -> { resetSearch(); searchField.setText(placeholder); searchField.setForeground(idleColor); });
		
		contentPanel.add(this.clearButton, strings[9]);

	}

	private void addFilterPanel(JPanel contentPanel) {
		
		JPanel panel = new JPanel();
		panel.setBorder(null);
		// Stays hidden until filterToggle is selected.
		panel.setVisible(false);
		panel.setLayout(new MigLayout("", strings[24], strings[46]));
		add(panel, strings[43]);
		
		// Checkboxes created for the filters
		JCheckBox[] dynCb = new JCheckBox[filterItems.size()];
		int n = 0;
		for (PropertyMap filter : filterItems) {
			
			String filterName = (String) filter.get(strings[16]);
			String filterKey = (String) filter.get(strings[29]);
			
			// Create new JCheckBox for each filter
			dynCb[n] = new JCheckBox(filterName);
			// The checkbox is kept in the filter's own map so applyFilters can read its state
			// later.
			filter.put(strings[26], dynCb[n]);
			// Ticking or unticking a filter reruns the search; when the field holds the
			// placeholder or blank text, this resets instead.
			dynCb[n].addActionListener(event -> performSearch());
			
			dynCb[n].setSelected(isPreselected(filterKey));
			
			panel.add(dynCb[n], strings[21] + n + strings[13]);
			
			n++;
			
		}
		
		filterToggle = new JToggleButton();
		filterToggle.setFocusPainted(false);
		filterToggle.setIcon(IconLoader.getIcon(strings[3], strings[27], 12));
		filterToggle.setRolloverIcon(IconLoader.getIcon(strings[3], strings[12], 12));
		filterToggle.setSelectedIcon(IconLoader.getIcon(strings[3], strings[32], 12));
		filterToggle.setToolTipText(Messages.get(strings[8]));
		
		filterToggle.addActionListener(event -> {
			panel.setVisible(filterToggle.isSelected());
		});
		
		contentPanel.add(filterToggle, strings[22]);

	}
	
	/**
	 * Returns true when no preselection was given, otherwise whether the key is among
	 * selectedValues; e.g. {"a","b"} gives true for "b" and false for "c".
	 */
	private boolean isPreselected(String key) {
		
		if (CollectionUtils.isEmpty(this.selectedValues)) return true;
		else {
			if (Arrays.asList(this.selectedValues).indexOf(key) != -1) return true;
		}
		
		return false;
		
	}
	/**
	 * True only when the field is neither blank nor the placeholder.
	 */
	private boolean hasUserText() {
		if (!this.searchField.getText().isBlank()) {
			if (!this.searchField.getText().equals(this.placeholder))
				if (!this.searchField.getText().isBlank())
					return true;
		}
		return false;
	}
	
	final void performSearch() {
		
		// check if search is triggered thru empty search field, then check if search field contains anything, else search
		if (this.searchField.getText().equals(this.placeholder)) { this.resetSearch(); return; }
		else if (this.searchField.getText().isBlank()) { this.resetSearch(); return; }
		
		// Listeners receive the criteria on every call, including when a search is already active.
		applyFilters(searchField.getText().trim());
		
		if (!this.active) {
			
			this.searchField.setForeground(this.activeColor);
			this.searchField.setFont(new Font(strings[2], Font.BOLD, 11));
			this.active = true;
			
			this.bindEscapeKey();
			
			this.clearButton.setEnabled(true);
			
		}
		// The host refresh runs after the listeners have received the new criteria.
		if (this.host != null) { this.host.refresh(null); }
		
	}

	public void resetSearch() {
		
		// Listeners are notified before any state changes, and on every call, even when no search
		// was active.
		this.notifyCleared();
		
		this.active = false;
		
		this.searchField.setText(placeholder);
		
		this.unbindEscapeKey();
		
		this.clearButton.setEnabled(false);
		this.searchField.setForeground(this.idleColor);
		this.searchField.setFont(defaultFont);
		
		// The default cursor is restored on both the host's main component and this panel.
		Cursor com = new Cursor(Cursor.DEFAULT_CURSOR);
		
		if (host != null)
			if (host.getMainComponent() != null)
				host.getMainComponent().setCursor(com);

		this.setCursor(com);

	}
	
	/**
	 * With filters A, B and C where A and C are checked, the result is A OR C, and activeGroup
	 * holds the head A. With empty text or no checked filter, the event still goes out with a null
	 * group.
	 */
	private void applyFilters(String filterText) {
		// Build an OR-chain of criteria from the selected filters
	    CriterionGroup activeGroup = null;
	    CriterionGroup lastGroup = null;
	    
	    if (!CollectionUtils.isEmpty(filterText)) {
	    	for (PropertyMap filter : this.filterItems) {
	    		
	    		String alias = (String) filter.get(valueKey);
	    		FilterOperator format = (FilterOperator) filter.get(strings[0]);
	    		FilterMode mode = (FilterMode) filter.get(strings[41]);
	    		
	    		
	    		JCheckBox cb = (JCheckBox) filter.get(typeKey);
	    		
	    		// A map without a checkbox is skipped, as is an unchecked one.
	    		if (cb !=null) {
		    		if (cb.isSelected()) {
		    			
			    		Criterion stringCriterion = new Criterion(alias, format, filterText, mode);
			    		CriterionGroup newGroup = new CriterionGroup(stringCriterion);
			    		
			    		// The first match becomes the head; continue skips linking it to itself.
			    		if (activeGroup == null) {
							activeGroup = newGroup;
							lastGroup = activeGroup;
							continue;
			    		}
			    		
			    		// lastGroup tracks the tail, so each new group is appended after the
			    		// previous one.
			    		lastGroup.link(newGroup, Connective.L_OR);
			    		lastGroup = newGroup;
			    		
		    		}
	    		}
	    		
	    	}
	    }
	    
	    PropertyMap searchInfo = new PropertyMap();
	    searchInfo.put(strings[31], activeGroup);
	    
	    SearchEvent evt = new SearchEvent(searchInfo);
		
	    // Notify listeners
		for (SearchListener listener : this.getSearchListeners()) {
			listener.searchPerformed(evt);
		}
		
	}
	
	private void notifyCleared() {
		// A clear event carries no search data.
		SearchEvent evt = new SearchEvent(null);
		
		for (SearchListener listener : this.getSearchListeners()) {
			listener.searchCleared(evt);
		}
	}
	
	public void enableSearch() {
		
		this.searchField.setEditable(true);
		this.searchField.setEnabled(true);
		
		this.searchButton.setEnabled(true);
		this.filterToggle.setEnabled(true);
		// Clear is re-enabled only when real user text is present, so an idle field keeps it
		// disabled.
		if (this.hasUserText()) this.clearButton.setEnabled(true);
		
	}
	
	/**
	 * The Escape binding and the active state are left unchanged; only the widgets are disabled.
	 */
	public void disableSearch() {
		
		this.searchField.setEditable(false);
		this.searchField.setEnabled(false);
		
		this.searchButton.setEnabled(false);
		this.filterToggle.setEnabled(false);
		this.clearButton.setEnabled(false);
		
	}


}
