/*
 * A tree table that rebuilds its content from the row matching the model's current node, filters
 * the selected node as the user types in search mode, and builds context-menu items for a selected
 * node. Every model callback returns at once while the table is suspended. valueChanged sets that
 * flag while it pushes its own selection to AppContext2. Search mode is switched by toggleSearch.
 * While it is on, the table is registered with Application, key presses edit searchBuffer and
 * reapply it as a filter, and blinkSelection reschedules itself. Losing focus ends search mode and
 * unregisters the table.
 */
package unnamed;

import annotations.NotNull;

import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TreeSelectionEvent;

@SuppressWarnings("serial")
public class SearchableTreeTable extends TreeTable implements ViewListener, SearchListener,
                                                              KeyHandler, KeyboardHandler {
    /**
     * Alias for one entry of STRINGS, set in the static block.
     */
    private static final String firstKey;

    private static final String secondKey;

    private static final String thirdKey;

    /**
     * Filled once in the static block; the column names, property keys, log texts and menu texts
     * below are read from it by index.
     */
    private static final String[] STRINGS;

    static {
        // The second call starts writing at the count returned by the first, so both runs fill one
        // array in order.
        String[] decoded = new String[21];
        int count = decodeStrings("", 29, 35, decoded, 0);
        decodeStrings("", 20, 4, decoded, count);
        STRINGS = decoded;
        thirdKey = STRINGS[14];
        secondKey = STRINGS[7];
        firstKey = STRINGS[6];
    }

    /**
     * Supplies the selection returned by getSource.
     */
    private Model model = null;

    /**
     * While true, the model callbacks ignore their events.
     */
    private boolean suspended;

    /**
     * Model index of the column whose name equals STRINGS[1], or -1 if none matches; with several
     * matches the last one wins because the loop does not stop.
     */
    private int keyColumn;

    private boolean searching;

    /**
     * Null until the first toggleSearch; handleSearchKey logs and declines keys while it is null.
     */
    private StringBuilder searchBuffer;

    /**
     * Built once in the constructor, so blinkSelection reschedules this same Runnable.
     */
    Runnable blinkTask;

    // Decodes consecutive chunks of an encoded literal; each chunk after the first is preceded by its length.
    private static int decodeStrings(String encoded, int key, int firstLength, String[] table, int count) {
        // Chunks lie back to back: the first is firstLength chars from index 0, and each later one
        // follows a single char holding its length. Each char is XORed with key ^ mask(i), where i
        // counts from the chunk's start; for key 29 and i = 0 that is 29 ^ 65 = 92. Each result is
        // interned into table at count, and the updated count is returned once index reaches the
        // end.
        int length = firstLength;
        int index = -1;
        while (true) {
            index++;
            char[] chars = encoded.substring(index, index + length).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
                i++;
            } while (i < chars.length);
            table[count++] = new String(chars).intern();
            // Leaves index on the length char; the increment at the top of the loop steps past it.
            index += length;
            if (index >= encoded.length()) {
                return count;
            }
            length = encoded.charAt(index);
        }
    }

    /**
     * Seven-value cycle, so positions 0, 7 and 14 share the value 65.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 65;
            case 1:
                return 63;
            case 2:
                return 102;
            case 3:
                return 100;
            case 4:
                return 67;
            case 5:
                return 34;
            default:
                return 45;
        }
    }

    @Override
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    @Override
    public boolean isSuspended() {
        return this.suspended;
    }

    public int getKeyColumn() {
        return this.keyColumn;
    }

    public SearchableTreeTable(Model model, ColumnTreeModel treeModel, PropertyMap tableProps,
                               boolean headerGroups,
                               int maxGroupHeight, PropertyMap headerProps,
                               PropertyMap footerProps, List<PropertyMap> columnProps,
                               PropertyMap extraProps) {
        super(treeModel, tableProps, headerGroups, maxGroupHeight, headerProps, footerProps,
                columnProps, extraProps);
        this.suspended = false;
        this.keyColumn = -1;
        this.searching = false;
        this.blinkTask = this::blinkSelection;
        String[] colNames = treeModel.getColumnNames();
        if (colNames != null) {
            for (int i = 0; i < colNames.length; i++) {
                if (colNames[i].equals(STRINGS[1])) {
                    this.keyColumn = i;
                }
            }
        }
        this.model = model;
        int keyColumn = getKeyColumn();
        if (keyColumn != -1) {
            HighlightRenderer tableRenderer = new HighlightRenderer(this);
            // A failure is only logged, so construction completes without the highlight renderer.
            try {
                getColumnModel().getColumn(keyColumn).setCellRenderer(tableRenderer);
            } catch (Exception e) {
                Log.logger.error(STRINGS[18] + e.toString());
            }
        }
    }

    @Override
    public boolean isInlineEditable() {
        return false;
    }

    private void selectNode(RowData row) {
        // A null row clears the buildable.
        if (row != null) {
            setBuildable(buildFor(row));
        } else {
            setBuildable((Buildable) null);
        }
    }

    @Override
    protected void processFocusEvent(FocusEvent e) {
        super.processFocusEvent(e);
        // Ends search mode, then removes the listener in every case, so the table also stops
        // listening when search was already off.
        if (e.getID() == FocusEvent.FOCUS_LOST) {
            if (this.searching) {
                toggleSearch();
            }
            Application.instance().removeListener(this);
        }
    }

    @Override
    public void onStructureChanged(ModelEvent modelEvent) {
        if (isSuspended()) {
            return;
        }
        // Falls back to the tree root when nothing is selected, otherwise rebuilds for the first
        // selected node.
        RowData selection = this.getSelectedNodes().isEmpty() ?
                (RowData) getTreeModel().getRoot() : (RowData) getSelectedNodes().get(0);
        selectNode(selection);
    }

    @Override
    public void onViewChanged(ModelEvent modelEvent) {
        if (isSuspended()) {
            return;
        }
        repaint();
    }

    @Override
    public void onNodeSelected(ModelEvent modelEvent) {
        if (isSuspended()) {
            return;
        }
        Preferences node = (Preferences) modelEvent.getProperties().get((Object) STRINGS[8]);
        if (node == null) {
            return;
        }
        ColumnTreeModel treeModel = (ColumnTreeModel) this.getTreeTableModel();
        // Maps the node from the event properties to its row in this table's model.
        RowData selectedRow = treeModel.getRowFor(node, null);
        selectNode(selectedRow);
    }

    @Override
    public void onNodeDeselected(ModelEvent modelEvent) {
        if (isSuspended()) {
            return;
        }
        // Any deselection event carrying this property clears the buildable, whichever node it
        // names.
        Preferences node = (Preferences) modelEvent.getProperties().get((Object) STRINGS[19]);
        if (node == null) {
            return;
        }
        selectNode((RowData) null);
    }

    @Override
    public void onRefresh(ModelEvent modelEvent) {
        if (isSuspended()) {
            return;
        }
        repaint();
    }

    @Override
    public void onNodeRequested(ModelEvent modelEvent) {
        if (isSuspended()) {
            return;
        }
        Preferences node = (Preferences) modelEvent.getProperties().get((Object) STRINGS[8]);
        // Unlike onNodeSelected, the node is passed on without a row lookup; a missing property
        // gives null and clears the buildable.
        setBuildable((Buildable) node);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        Object selectedObject = this.getSelectedObject();
        if (selectedObject instanceof Preferences) {
            Preferences selected = (Preferences) selectedObject;
            // Callbacks that arrive while select runs are ignored, so the table does not rebuild
            // from its own selection.
            setSuspended(true);
            AppContext2.get().select(selected);
            setSuspended(false);
        }
    }

    @Override
    public boolean handleSearchKey(KeyEvent e) {
        if (this.searchBuffer == null) {
            Log.logger.error(STRINGS[15]);
            return false;
        }
        // Only key presses in search mode are handled, and each of them is consumed, even an
        // undefined char that leaves the buffer unchanged.
        if (this.searching && e.getID() == KeyEvent.KEY_PRESSED) {
            char key = e.getKeyChar();
            int kCode = e.getKeyCode();
            // Enter leaves search mode.
            if (kCode == KeyEvent.VK_ENTER) {
                toggleSearch();
                return true;
            }
            if (kCode == KeyEvent.VK_BACK_SPACE) {
                int length = this.searchBuffer.length();
                if (length > 0) {
                    this.searchBuffer.deleteCharAt(length - 1);
                }
            } else if (Character.isDefined(key)) {
                this.searchBuffer.append(key);
            }
            // Reapplies the whole buffer after every edit: with "ab" in the buffer, Backspace
            // leaves "a" and the filter becomes "a".
            Object selected = getSelectedObject();
            if (selected instanceof Preferences) {
                Preferences prefs = (Preferences) selected;
                prefs.applyFilter(this.searchBuffer.toString(), true, true);
            }
            return true;
        }
        return false;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        int col = modelColumnAt(e);
        // Double clicks on the two named columns return before super, so no default handling
        // follows; a single click in search mode ends it and is then handled normally.
        if (e.getClickCount() > 1) {
            String[] names = getTreeModel().getColumnNames();
            if (STRINGS[20].equalsIgnoreCase(names[col])) {
                toggleSearch();
                return;
            }
            if (STRINGS[12].equalsIgnoreCase(names[col])) {
                resetSelection();
                return;
            }
        } else if (this.searching) {
            toggleSearch();
        }
        super.mousePressed(e);
    }

    private void resetSelection() {
        Object selected = getSelectedObject();
        if (selected instanceof Preferences) {
            Preferences prefs = (Preferences) selected;
            // Scrolls the selected node back to the top, then lays out and repaints.
            prefs.setScrollPosition(0);
            revalidate();
            repaint();
        }
    }

    private void toggleSearch() {
        // The buffer is replaced on every switch, so no text survives from an earlier search.
        this.searchBuffer = new StringBuilder();
        this.searching = !this.searching;
        if (this.searching) {
            Object selected = getSelectedObject();
            if (!(selected instanceof Preferences)) {
                return;
            }
            Preferences prefs = (Preferences) selected;
            // Registration is paired with the removal in the off branch and in processFocusEvent.
            Application.instance().addListener(this);
            setSelectionBackground(Colors.SEARCH_BG);
            this.blinkTask.run();
            // Seeds the buffer with the node's current text, so typing extends it.
            this.searchBuffer.append(prefs.getText());
        } else {
            setSelectionBackground(Colors.DEFAULT_BG);
            Application.instance().removeListener(this);
        }
    }

    private void blinkSelection() {
        // Alternates between the default and blink colors. The search color set by toggleSearch
        // differs from the default, so the first run switches to the blink color.
        if (getSelectionBackground().equals(Colors.DEFAULT_BG)) {
            setSelectionBackground(Colors.BLINK_BG);
        } else {
            setSelectionBackground(Colors.DEFAULT_BG);
        }
        // Keeps rescheduling only while searching; the run after search ends restores the default
        // color and stops.
        if (this.searching) {
            Scheduler.schedule(this.blinkTask, 200000000L, 0L);
        } else {
            setSelectionBackground(Colors.DEFAULT_BG);
        }
    }

    private int modelColumnAt(MouseEvent e) {
        // Converts the view column to a model index so it matches the order of getColumnNames.
        return convertColumnIndexToModel(columnAtPoint(new Point(e.getX(), e.getY())));
    }

    public List<Item2> buildContextMenu(Committer source) {
        List<Item2> items = new ArrayList<>();
        Lists selected = source.getSelection();
        // Any selection other than Preferences gives an empty menu. Otherwise the order is node
        // items, separator, an optional open item, separator, then field items.
        if (selected instanceof Preferences) {
            Preferences prefs = (Preferences) selected;
            addNodeItems(items, prefs);
            items.add(new MenuSeparator());
            if (new ItemChecker(prefs).getCandidate() != null) {
                Runnable f2Action = null;
                // Favorites open with open, others with openDeep.
                if (prefs.isFavorite()) {
                    f2Action = () -> Application.instance().open(prefs);
                } else {
                    f2Action = () -> Application.instance().openDeep(prefs);
                }
                DeferredMenuItem f2 = new DeferredMenuItem(new Messages(
                        STRINGS[17]),
                        STRINGS[4], f2Action);
                items.add(f2);
            }
            items.add(new MenuSeparator());
            items.addAll(buildDefaultItems(prefs));
        }
        return items;
    }

    private void addNodeItems(@NotNull List<Item2> items, @NotNull Preferences prefs) {
        boolean allChildren = allChildrenListed(prefs);
        // init records whether an item precedes the children. The flag passed to each child item
        // is true only for the first child, and only when the path is empty and some child is
        // missing from the filter names.
        boolean init = allChildren;
        if (!"".equals(prefs.getPath()) && !allChildren) {
            addStructureItem(items, prefs);
            init = true;
        }
        items.add(new MenuSeparator());
        for (BaseScan scan : prefs.getChildren()) {
            // Each child item switches the node to UHD mode, then navigates to that child scan.
            String title = " " + scan.getName();
            DeferredMenuItem curItem = new DeferredMenuItem(new Messages(STRINGS[2], title),
                    !init, STRINGS[11], () -> {
                        if (prefs instanceof Preferences) {
                            prefs.mode = BrowseMode.UHD;
                        }
                        Application.instance().navigate(prefs, scan, null);
                    });
            init = true;
            items.add(curItem);
        }
    }

    private void addStructureItem(List<Item2> items, Preferences prefs) {
        Bundle bundle = prefs.getBundle();
        if (bundle != null) {
            BaseScan found;
            // Nothing is added when the node has no bundle or no scan matches its path.
            found = bundle.findScan(prefs.getPath());
            if (found != null) {
                // The item navigates to this copy, made when the menu is built, after setting SCAN
                // mode.
                BaseScan copy = found.copy();
                DeferredMenuItem item = new DeferredMenuItem(new Messages(
                        STRINGS[16]), true, STRINGS[9],
                        () -> {
                            if (prefs instanceof Preferences) {
                                prefs.mode = BrowseMode.SCAN;
                            }
                            Application.instance().navigate(prefs, copy, null);
                        });
                items.add(item);
            }
        }
    }

    private boolean allChildrenListed(@NotNull Preferences prefs) {
        List<String> filters = prefs.getFilterNames();
        for (BaseScan scan : prefs.getChildren()) {
            // Returns true when every child name is among the filter names, and also when there
            // are no children.
            if (!filters.contains(scan.getName())) {
                return false;
            }
        }
        return true;
    }

    private static List<DeferredMenuItem> buildDefaultItems(Preferences node) {
        // Yields an empty list for a null node or no configured fields.
        if (node == null || CollectionUtils.isEmpty(Config.fields)) {
            return Collections.emptyList();
        }
        String[] fields = Config.fields;
        List<DeferredMenuItem> items = new ArrayList<>(fields.length);
        for (String field : fields) {
            // Skips only empty entries; a blank entry trims to "".
            if (CollectionUtils.isEmpty(field)) {
                continue;
            }
            String curField = field.trim();
            Messages title = curField.equals(STRINGS[3]) ? new Messages(
                    STRINGS[5]) :
                    new Messages(STRINGS[13]);
            String font2 = STRINGS[0];
            // Marks the field equal to the node's key with STRINGS[10]; the "" check keeps a blank
            // field from matching an empty key.
            if (curField.equals(node.getKey()) && !curField.equals("")) {
                font2 = STRINGS[10];
            }
            DeferredMenuItem itemLayout = new DeferredMenuItem(title, font2,
                    () -> node.select(curField));
            itemLayout.setIcon(node.getIcon((byte) 2));
            items.add(itemLayout);
        }
        return items;
    }

    @Override
    public void onEvent(SelectionEvent event) {
        // Only the two selection types are forwarded to SelectionDispatcher; the other four are
        // ignored.
        switch (event.getType()) {
            case MULTI_SELECTION:
            case SELECTION_CHANGED: 
                SelectionDispatcher.dispatch(event, this, null, null);
                break;
            case MULTI_SELECTION_LIGHT:
            case HOVER_CHANGED:
            case UNDEFINED:
            case VIEW_CHANGED: break;
        }
    }

    @Override
    protected FileNode getSource() {
        return this.model.getSelection();
    }

}
