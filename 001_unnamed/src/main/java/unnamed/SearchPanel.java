/*
 * A search bar for the owning application: a text field, a search button, a clear button and a
 * toggle that shows or hides a row of filter checkboxes. The constructor parses each filter
 * definition string into a PropertyMap, and initFilterPanel then builds one checkbox per map and
 * stores it in that map. submit reads the field and either resets or builds an OR-linked chain of
 * Condition2 nodes from the checked filters, then sends it to every registered SearchListener.
 * While a query is active, hasQueryState keeps the bold active styling, the window-wide Escape
 * binding and the enabled clear button in step until reset undoes all three.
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
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

/**
 * Reusable search panel component providing text search
 * and a collapsible filter checkbox panel.
 * <p>
 * Fires {@link SearchEvent} to registered {@link SearchListener}s
 * when the search query changes.
 * <p>
 * Features:
 * - Escape key clears search and hands focus back to the owner
 * - Collapsible filter panel with configurable checkboxes
 * - Visual feedback for active search state (blue, bold text)
 *
 * @see SearchEvent
 * @see SearchListener
 */
public class SearchPanel extends JPanel {

    // === Constants ===
    private static final Font defaultFont;
    /** Encoded string table, decoded once when the class is loaded. */
    private static final String[] STRINGS;

    static {
        // Fills the string table from encoded blocks. Each part's length is read from the
        // character that follows the previous part; the first part of the first block has length
        // 9. Every character is XORed with key ^ mask, where mask cycles through seven constants
        // by position. The second block starts again with its own first length (13) and key (91).
        String[] table = new String[47];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int partLength = '\t';
        int pos = -1;
        int key = 30;
        boolean lastPart = false;
        while (true) {
            // pos starts at -1 or on a length character, so this step moves it onto the first
            // character of the next part.
            pos++;
            if (data.isEmpty()) break;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 103;
                        break;
                    case 1:
                        mask = 27;
                        break;
                    case 2:
                        mask = 123;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 73;
                        break;
                    default:
                        mask = 116;
                        break;
                }
                // XOR with the same value reverses itself, so this one step both encodes and
                // decodes.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            // If data remains, the character at the new pos gives the next part's length;
            // otherwise the current block is finished.
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            // lastPart is set only when the second block begins, so the loop ends after at most
            // two blocks.
            if (lastPart) {
                break;
            }
            // the second block of the table uses its own key
            data = "";
            dataLength = data.length();
            partLength = '\r';
            pos = -1;
            key = 91;
            lastPart = true;
        }
        STRINGS = table;
        // Must follow the assignment of STRINGS, because the font name is read from the table.
        defaultFont = new Font(STRINGS[37], Font.PLAIN, 11);
    }

    /**
     * May be null; every use below checks for null first.
     */
    Application owner;
    private JButton clearButton;
    private JButton searchButton;
    private JToggleButton filterToggle;
    JTextField searchField;

    // === State ===
    String placeholder = Messages.get(STRINGS[17]);
    private Color hintColor = Color.GRAY;
    Color textColor = null;
    private Color activeColor = Color.BLUE;
    /**
     * True from the first non-empty submit until reset; it makes the styling, Escape registration
     * and clear-button enabling happen once per active period.
     */
    private boolean hasQueryState = false;


    /**
     * One attribute map per filter definition, kept in input order; initFilterPanel later adds
     * each filter's checkbox to its map.
     */
    private ArrayList<PropertyMap> filters=null;
    private final EventListenerList listenerList = new EventListenerList();
    private String[] preselected = null;
    /**
     * EventListenerList accepts duplicates, so this identity check keeps one instance from being
     * notified twice per event.
     */
    public void addSearchListener(SearchListener ge) {
        for (SearchListener l : listenerList.getListeners(SearchListener.class)) {
            if (l == ge) return;
        }
        listenerList.add(SearchListener.class, ge);
    }

    public void removeSearchListener(SearchListener ge) {
        listenerList.remove(SearchListener.class, ge);
    }

    public SearchListener[] getSearchListeners() {
        return listenerList.getListeners(SearchListener.class);
    }

    /** Lets the table follow the searches of this panel. */
    public void setTable(SearchListener table) {
        addSearchListener(table);
    }

    /** Runs the current search again, as after the searched items changed. */
    public void refresh() {
        // Repeats the search with the trimmed text but leaves the styling, the Escape binding and
        // the owner alone; it does nothing when there is no query.
        if (hasQuery()) {
            fireSearch(searchField.getText().trim());
        }
    }

    private void registerEscape() {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW lets Escape fire from any component in the window, not only the
        // search field.
        registerKeyboardAction(escapeListener, keyStroke, WHEN_IN_FOCUSED_WINDOW);
    }

    private void unregisterEscape() {
        unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    public SearchPanel(Application owner, @NotNull String[] filters) {
        // With preselected null, isPreselected returns true, so every filter checkbox starts
        // checked.
        this(owner, filters, null);
    }

    /**
     * Constructs a new SearchPanel with the specified filter definitions.
     *
     * @param filters Array of filter definitions
     */
    public SearchPanel(Application owner, @NotNull
    String[] filters, String[] preselected) {
        // filters and preselected must be set before initLayout, because initFilterPanel reads
        // both.
        this.owner=owner;
        this.filters = parseFilters(filters);
        this.preselected = preselected;
        initLayout();
    }

    /**
     * Splits each definition into key/value pairs and maps the recognised keys to attributes: a
     * translated label, a plain value, a mode and an operator parsed by Condition. Unknown keys
     * are logged and skipped.
     */
    private static ArrayList<PropertyMap> parseFilters(@NotNull String[] filters) {
        final ArrayList<PropertyMap> out = new ArrayList<>();
        for (String aFilter : filters) {
            String[] foo = aFilter.trim().split("");
            PropertyMap attributes = new PropertyMap();
            for (String bar : foo) {
                bar = bar.trim();
                String[] keyval = bar.split("");
                // Pieces that do not split into exactly two parts are ignored without a log entry.
                if (keyval.length == 2) {
                    String key = keyval[0].trim(), val = keyval[1].trim();
                    if (key.equals(STRINGS[46])) {
                        String label = Messages.get(STRINGS[7] + val);
                        if (label.startsWith("")) {
                            label = val;
                        }
                        attributes.put(STRINGS[35], label);
                    } else if (key.equals(STRINGS[30])) {
                        attributes.put(STRINGS[0], val);
                    } else if (key.equals(STRINGS[14])) {
                        FilterMode mode = Condition.parseMode(val);
                        attributes.put(STRINGS[31], mode);
                    } else if (key.equals(STRINGS[3])) {
                        FilterOperator operator = Condition.parseOperator(val);
                        attributes.put(STRINGS[41], operator);
                    } else {
                        AppLog.LOG.warn(STRINGS[10], key);
                    }
                }
            }
            // A map is added even when no pair was recognised, so each definition still gets a
            // checkbox.
            out.add(attributes);
        }
        return out;
    }

    /**
     * Initializes the panel's layout and components.
     * <p>
     * Creates a horizontal layout with:
     * - Search text field
     * - Filter toggle button
     * - Search button
     * - Clear button
     * <p>
     * The filter checkbox panel is added below and shown when toggled.
     */
    private void initLayout() {
        setLayout(new MigLayout(STRINGS[11], STRINGS[28], STRINGS[6]));

        JPanel panel = new JPanel();
        // The controls go in this inner row panel; initFilterPanel adds the filter panel to the
        // outer panel.
        add(panel, STRINGS[44]);
        panel.setLayout(new MigLayout(STRINGS[39], STRINGS[22], STRINGS[4]));

        // Search text field
        initSearchField(panel);

        // Filter toggle button
        initFilterPanel(panel);

        // Search button
        initSearchButton(panel);

        // Each init method adds its component to the row panel in this call order.
        initClearButton(panel);
    }

    private void initSearchField(JPanel gridPanel) {
        searchField = new JTextField();
        searchField.setFont(defaultFont);
        // The field starts showing the placeholder in the hint color, which is the state reset
        // also restores.
        searchField.setText(placeholder);
        searchField.setToolTipText(Messages.get(STRINGS[26]));
        searchField.setForeground(hintColor);
        gridPanel.add(searchField, STRINGS[24]);
        searchField.setColumns(10);

        // Add focus listener for hint behavior
        searchField.addFocusListener(createFocusListener());
        searchField.addKeyListener(new KeyHandler2(this));

    }

    private FocusAdapter createFocusListener() {
        return new FocusHandler(this);
    }

    private void initSearchButton(JPanel gridPanel) {
        searchButton = new JButton();
        searchButton.setFocusPainted(false);
        searchButton.setIcon(IconLoader.getIcon(STRINGS[32], STRINGS[1], 12));
        searchButton.setToolTipText(Messages.get(STRINGS[40]));

        searchButton.setEnabled(true);
        // Clicking applies the field's current text, or resets when it holds only the placeholder
        // or blanks.
        searchButton.addActionListener(e1 -> submit());

        gridPanel.add(searchButton, STRINGS[45]);
    }

    private void initClearButton(JPanel gridPanel) {
        clearButton = new JButton();
        clearButton.setFocusPainted(false);
        clearButton.setIcon(IconLoader.getIcon(STRINGS[5], STRINGS[36], 12));
        clearButton.setToolTipText(Messages.get(STRINGS[33]));

        // Stays disabled until submit enters the active state; reset and disableSearch turn it off
        // again.
        clearButton.setEnabled(false);
        clearButton.addActionListener(e1 -> {
            reset();
            searchField.setText(placeholder);
            searchField.setForeground(hintColor);
        });
        gridPanel.add(clearButton, STRINGS[16]);

    }

    private void initFilterPanel(JPanel gridPanel) {
        JPanel filterPanel = new JPanel();
        filterPanel.setBorder(null);
        filterPanel.setVisible(false);
        filterPanel.setLayout(new MigLayout("", STRINGS[15], STRINGS[8]));
        add(filterPanel, STRINGS[2]);

        // i tracks each checkbox's index, which also becomes part of its layout constraint.
        JCheckBox[] boxes = new JCheckBox[filters.size()];
        int i = 0;
        for (PropertyMap filterAttributes : filters) {
            String name = (String) filterAttributes.get(STRINGS[42]);
            String value = (String) filterAttributes.get(STRINGS[25]);
            boxes[i] = new JCheckBox(name);
            // The checkbox is stored with the filter's parsed attributes so its selection can be
            // read when a search is built.
            filterAttributes.put(STRINGS[34], boxes[i]);
            // Any change to a checkbox resubmits at once; with no query, that means a reset.
            boxes[i].addActionListener(e -> submit());
            boxes[i].setSelected(isPreselected(value));
            filterPanel.add(boxes[i], STRINGS[18] + i + STRINGS[27]);
            i++;
        }

        // Filter toggle button
        filterToggle = new JToggleButton();
        filterToggle.setFocusPainted(false);
        filterToggle.setIcon(IconLoader.getIcon(STRINGS[5], STRINGS[12], 12));
        filterToggle.setRolloverIcon(IconLoader.getIcon(STRINGS[5], STRINGS[19], 12));
        filterToggle.setSelectedIcon(IconLoader.getIcon(STRINGS[5], STRINGS[38], 12));
        filterToggle.setToolTipText(Messages.get(STRINGS[9]));

        // The filter panel starts hidden and follows the toggle's selected state.
        filterToggle.addActionListener(e1 -> filterPanel.setVisible(filterToggle.isSelected()));
        gridPanel.add(filterToggle, STRINGS[13]);
    }

    /**
     * Returns true when preselected is empty or null (as CollectionUtils judges it), so everything
     * is checked by default. Otherwise membership is tested with equals: with preselected {"a"}, a
     * filter whose value is "b" starts unchecked.
     */
    private boolean isPreselected(String value) {
        if(CollectionUtils.isEmptyArray(preselected)) return true;
        if((Arrays.asList(preselected)).indexOf(value)!=-1) return true;
        return false;
    }

    /**
     * Bound only while a query is active. It resets unless the field already shows the
     * placeholder, then always returns focus to the owner's table.
     */
    ActionListener escapeListener = e -> {
        if (!searchField.getText().equals(placeholder)) {
            reset();
            searchField.setText(placeholder);
        }
        if (owner != null) {
            owner.requestTableFocus();
        }
    };

    /**
     * Text that is blank or equal to the placeholder counts as no query.
     */
    private boolean hasQuery() {
        if (searchField.getText().isBlank() || searchField.getText().equals(placeholder)) {
            return false;
        }
        return true;
    }

    final void submit() {

        // Reset also notifies listeners that the search was cleared.
        if (searchField.getText().equals(placeholder) || searchField.getText().isBlank()) {
            reset();
            return;
        }

        fireSearch(searchField.getText().trim());

        // Runs only on the first submit of an active period, so later submits do not register
        // Escape again.
        if (!hasQueryState) {
            searchField.setForeground(activeColor);
            searchField.setFont(new Font(STRINGS[29], Font.BOLD, 11));
            hasQueryState = true;
            registerEscape();
            clearButton.setEnabled(true);
        }

        if (owner != null) {
            // Called after listeners get the event, so the owner refreshes against the new search.
            owner.refresh(null);
        }
    }

    public void reset() {
        // Listeners hear of the clear before the field and buttons change.
        notifyCleared();
        hasQueryState = false;
        searchField.setText(placeholder);
        unregisterEscape();
        clearButton.setEnabled(false);
        searchField.setForeground(hintColor);
        searchField.setFont(defaultFont);
        Cursor none = new Cursor(Cursor.DEFAULT_CURSOR);
        // The default cursor is restored on both the owner's table component and this panel.
        if (owner != null && owner.getTableComponent() != null) {
            owner.getTableComponent().setCursor(none);
        }
        setCursor(none);
    }

    /**
     * Builds a linear OR chain from the checked filters in list order. For example, with three
     * filters where the first and third are checked, root holds the first condition and the third
     * is attached to it with L_OR. root stays null when the query is empty or nothing is checked,
     * and an event carrying null is still sent.
     */
    private void fireSearch(String query) {
        Condition2 root = null, last = null;
        if (!CollectionUtils.isEmpty(query)) {
            Condition cond;
            Condition2 next;
            for (var filterAttributes : filters) {
                String field = (String) filterAttributes.get(STRINGS[0]);
                FilterMode type = (FilterMode) filterAttributes.get(STRINGS[20]);
                FilterOperator operator = (FilterOperator) filterAttributes.get(STRINGS[23]);
                JCheckBox checkbox = (JCheckBox) filterAttributes.get(STRINGS[43]);
                if (checkbox != null && checkbox.isSelected()) {
                    cond = new Condition(field, type, query, operator);
                    next = new Condition2(cond);
                    if (root == null) {
                        root = next;
                        last = root;
                        // The first checked filter becomes the root, so there is nothing to attach
                        // it to yet.
                        continue;
                    }
                    // Each later condition is attached to the previous one, not to the root, so
                    // the chain grows one link at a time.
                    last.attachOperand(next, LogicOp.L_OR);
                    last = next;
                }
            }
        }
        PropertyMap map = new PropertyMap();
        map.put(STRINGS[21], root);
        SearchEvent ge = new SearchEvent(map);
        for (SearchListener l : getSearchListeners()) {
            l.searchPerformed(ge);
        }
    }

    private void notifyCleared() {
        // Cleared events have a null source map; listeners get nothing to read from it.
        SearchEvent event = new SearchEvent(null);
        for (SearchListener l : getSearchListeners()) {
            l.searchCleared(event);
        }
    }

    public void enableSearch() {
        searchField.setEditable(true);
        searchField.setEnabled(true);
        searchButton.setEnabled(true);
        filterToggle.setEnabled(true);
        // The clear button comes back only when the field holds a real query, judged from its text
        // rather than hasQueryState.
        if (hasQuery()) {
            clearButton.setEnabled(true);
        }
    }

    public void disableSearch() {
        // All five controls are turned off; enableSearch restores them.
        searchField.setEditable(false);
        searchField.setEnabled(false);
        searchButton.setEnabled(false);
        filterToggle.setEnabled(false);
        clearButton.setEnabled(false);
    }
}
