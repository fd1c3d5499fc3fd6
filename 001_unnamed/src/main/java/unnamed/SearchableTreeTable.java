/*
 * Shows rows in a Swing tree table, keeps its selection in step with tree events, runs an in-place
 * search on the selected row, and builds context menu entries for a row. The constructor finds a
 * model column by name and puts a NodeCellRenderer on it. Every tree event handler returns early
 * while paused, and valueChanged sets paused around its push to AppContext, so tree events
 * delivered during that call are ignored here. Search mode is turned on by a double-click on one
 * named column and turned off by Enter, focus loss, a single click or another such double-click.
 * While it is on, the table is registered as a key handler, typed keys edit searchText and rerun
 * the selected row's search, and blink keeps alternating the selection colour.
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

/**
 * Table with tree layout
 */
public class SearchableTreeTable extends BaseTreeTable implements TreeEventListener, SearchListener, KeyHandler, Lifecycle, SelectionChangeListener {

    /**
     * These keys are set from the decoded string table in the static initializer.
     */
    private static final String SELECTED_KEY;
    private static final String EXPANDED_KEY;
    private static final String NODE_KEY;
    /**
     * Supplies the renderer returned by getDataModel, so it must be set before that method is
     * called.
     */
    private Document2 owner = null;

    /**
     * Checked first by every tree event handler; while true those handlers do nothing.
     */
    private boolean paused = false;
    /**
     * Stays -1 when no model column matches; otherwise it holds the last matching index.
     */
    private int columnIndex = -1;
    private boolean searching = false;
    /**
     * Null until the first toggleSearch; until then handleKeyTyped logs an error and declines
     * every key.
     */
    private StringBuilder searchText;
    /**
     * One Runnable instance, which blink hands back to the Scheduler so the same task keeps
     * rescheduling itself.
     */
    Runnable blinkTask = this::blink;
    private static final String[] STRINGS;

    static {
        // The array holds 21 entries, filled by two unpack calls.
        String[] strings = new String[21];
        int count = unpackStrings(strings, 0, "", 15, 114);
        // Starts at the count returned by the first call, so its entries follow the first batch.
        unpackStrings(strings, count, "", 23, 66);
        STRINGS = strings;
        SELECTED_KEY = STRINGS[10];
        EXPANDED_KEY = STRINGS[5];
        NODE_KEY = STRINGS[3];
    }

    /**
     * Decodes the length-prefixed strings packed into one literal into <code>target</code>,
     * starting at <code>count</code>, and returns the new count.
     */
    private static int unpackStrings(String[] target, int count, String packed, int firstLength, int key) {
        // The first entry's length comes from firstLength; each later entry is preceded by one
        // char that holds its length. Each char is XORed with key ^ mask(i), where i counts from 0
        // inside the entry, so the mask pattern restarts with every entry.
        int length = firstLength;
        int start = 0;
        while (true) {
            // Empty input adds nothing and leaves count unchanged.
            if (packed.isEmpty()) return count;
            char[] chars = packed.substring(start, start + length).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
            }
            // Interned, so equal decoded strings share one instance.
            target[count++] = new String(chars).intern();
            start += length;
            // Stops once the whole packed string has been consumed.
            if (start >= packed.length()) {
                return count;
            }
            // Reads the next entry's length and steps past that length char.
            length = packed.charAt(start);
            start++;
        }
    }

    /**
     * Gives a mask with a period of 7; for example, position 8 uses the same value as position 1,
     * which is 34.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 13;
            case 1:
                return 34;
            case 2:
                return 69;
            case 3:
                return 65;
            case 4:
                return 31;
            case 5:
                return 99;
            default:
                return 68;
        }
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public boolean isPaused() {
        return this.paused;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    /**
     * Creates an instance of the <code>TreeTable</code>.
     *
     * @param treeTableModel - the <code>TreeTableModel</code>
     */
    public SearchableTreeTable(Document2 owner,
                               TreeTableModel treeTableModel,
                               PropertyMap model,
                               boolean contract,
                               int selectAreaColor,
                               PropertyMap previousBoundsPointerModel,
                               PropertyMap prevImageBoundsModel,
                               List<PropertyMap> formMasterDefinitionModels,
                               PropertyMap markupBoundsModel) {

        super(treeTableModel,
                model,
                contract,
                selectAreaColor,
                previousBoundsPointerModel,
                prevImageBoundsModel,
                formMasterDefinitionModels,
                markupBoundsModel);

        // Scans every column name without breaking, so if several match, the last one wins.
        String[] columnNames = treeTableModel.getColumnNames();
        if (columnNames != null) {
            for (int i = 0; i < columnNames.length; i++) {
                if (columnNames[i].equals(STRINGS[0])) {
                    this.columnIndex = i;
                }
            }
        }

        this.owner = owner;
        int index = getColumnIndex();
        if (index != -1) {
            NodeCellRenderer operationDetails = new NodeCellRenderer(this);
            // If installing the renderer fails, the error is only logged and the table is still
            // built.
            try {
                getColumnModel().getColumn(index).setCellRenderer(operationDetails);
            } catch (Exception e) {
                AppLog.LOGGER.error(STRINGS[19] + e.toString());
            }
        }
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    /**
     * Null clears the selection; otherwise the node is turned into a row index and that row is
     * selected.
     */
    private void selectNode(TreeRoot treeRoot) {
        if (treeRoot == null) {
            setSelectedNode((SelectableNode) null);
        } else {
            int rowIndex = getRowForNode(treeRoot);
            selectRow(rowIndex);
        }
    }

    @Override
    protected void processFocusEvent(FocusEvent focusEvent) {
        super.processFocusEvent(focusEvent);
        // On focus loss, an active search ends and the key handler is removed even when no search
        // was running.
        if (focusEvent.getID() == FocusEvent.FOCUS_LOST) { //focus lost
            if (searching) {
                toggleSearch();
            }
            Application.getInstance().removeKeyHandler(this);
        }
    }

    @Override
    public void onStructureChanged(TreeEvent e) {
        if (isPaused()) {
            return;
        }
        // After a structure change, reselects the first selected node, or the model root when
        // nothing is selected.
        TreeRoot selectedNode = getSelectedNodes().isEmpty() ?
                (TreeRoot) getTreeModel().getRoot() : (TreeRoot) getSelectedNodes().get(0);
        selectNode(selectedNode);
    }

    @Override
    public void onNodesChanged(TreeEvent e) {
        if (isPaused()) {
            return;
        }
        repaint();
    }

    @Override
    public void onSelectionRequest(TreeEvent e) {
        if (isPaused()) {
            return;
        }
        DocumentRegistry node = (DocumentRegistry) e.getData().getValue(STRINGS[9]);
        if (node == null) {
            return;
        }
        // The event's registry entry is looked up in the tree table model; if the lookup yields
        // null, selectNode clears the selection.
        TreeRoot treeNode = ((TreeTableModel) getTreeTableModel()).findNode(node, null);
        selectNode(treeNode);
    }

    @Override
    public void onNodeCleared(TreeEvent e) {
        if (isPaused()) {
            return;
        }
        DocumentRegistry node = (DocumentRegistry) e.getData().getValue(STRINGS[18]);
        if (node == null) {
            return;
        }
        // Clears the selection only when the event carries a value under that key.
        selectNode(null);
    }

    @Override
    public void onLayoutChanged(TreeEvent e) {
        if (isPaused()) {
            return;
        }
        repaint();
    }

    @Override
    public void onNodeSelected(TreeEvent e) {
        if (isPaused()) {
            return;
        }
        DocumentRegistry node = (DocumentRegistry) e.getData().getValue(STRINGS[9]);
        // The event value is selected directly, with no lookup in the model.
        setSelectedNode((SelectableNode) node);
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        Object node = getSelectedNode();
        if (node instanceof DocumentRegistry) {
            DocumentRegistry file = (DocumentRegistry) node;
            // Pausing makes this table ignore tree events raised while AppContext takes on the new
            // current row.
            setPaused(true);
            AppContext.getInstance().setCurrent(file);
            setPaused(false);
        }
    }

    @Override
    public boolean handleKeyTyped(KeyEvent event) {
        if (searchText == null) {
            AppLog.LOGGER.error(STRINGS[12]);
            return false;
        }
        // Only KEY_PRESSED events are used while searching; any other event returns false.
        if (searching && event.getID() == KeyEvent.KEY_PRESSED) {
            char character = event.getKeyChar();
            int keyCode = event.getKeyCode();
            // Enter ends the search; toggleSearch then replaces searchText with an empty builder.
            if (keyCode == KeyEvent.VK_ENTER) {
                toggleSearch();
                return true;
            }
            if (keyCode == KeyEvent.VK_BACK_SPACE) {
                // Backspace on empty text leaves it empty, but the search still runs again below.
                int length = searchText.length();
                if (length > 0) {
                    searchText.deleteCharAt(length - 1);
                }
            } else if (Character.isDefined(character)) {
                searchText.append(character);
            }

            // Each edit reruns the search with the full text; for example, "ab" followed by
            // Backspace searches for "a".
            Object o = getSelectedNode();
            if (o instanceof DocumentRegistry) {
                DocumentRegistry nodeFile = (DocumentRegistry) o;
                nodeFile.search(searchText.toString(), true, true);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void mousePressed(final MouseEvent e) {

        // Converted to a model index, so reordering columns in the view does not change which
        // column name is matched.
        int column = columnForEvent(e);
        int clickCount = e.getClickCount();
        // A double-click on one named column toggles search, and on another it resets the row
        // state; both consume the event. Other double-clicks go on to super. A single click during
        // a search ends it and is still passed to super.
        if (clickCount > 1) {
            String columnName = getTreeModel().getColumnNames()[column];
            if (STRINGS[11].equalsIgnoreCase(columnName)) {
                toggleSearch();
                return;
            } else if (STRINGS[8].equalsIgnoreCase(columnName)) {
                resetState();
                return;
            }
        } else if (searching) {
            toggleSearch();
        }
        super.mousePressed(e);
    }

    private void resetState() {
        Object o = getSelectedNode();
        if (o instanceof DocumentRegistry) {
            DocumentRegistry file = (DocumentRegistry) o;
            // Sets the row's state to 0, then revalidates and repaints so the change shows.
            file.setState(0);
            revalidate();
            repaint();
        }
    }

    private void toggleSearch() {
        // Each toggle starts with a new builder; when entering search it is seeded with the row's
        // last search text.
        searchText = new StringBuilder();
        searching = !searching;
        // If the selection is not a DocumentRegistry, searching becomes true, but no key handler
        // is registered and the colours stay as they are.
        if (searching) {
            Object o = getSelectedNode();
            if (o instanceof DocumentRegistry) {
                DocumentRegistry file = (DocumentRegistry) o;
                Application.getInstance().addKeyHandler(this);
                setSelectionBackground((Colors.SEARCH_SELECTION));
                // Runs once at once; blink then keeps scheduling itself while searching stays
                // true.
                blinkTask.run();
                String lastString = file.getLastSearch();
                searchText.append(lastString);
            }
        } else {
            setSelectionBackground(Colors.SELECTION);
            Application.getInstance().removeKeyHandler(this);
        }
    }

    private void blink() {
        // Alternates between the normal and blink selection colours on each tick.
        if (getSelectionBackground().equals(Colors.SELECTION)) {
            setSelectionBackground(Colors.SELECTION_BLINK);
        } else {
            setSelectionBackground(Colors.SELECTION);
        }
        if (searching) {
            // Reschedules with the same arguments while the search lasts; after it ends, the next
            // tick restores the normal colour and scheduling stops.
            Scheduler.schedule(blinkTask, 200_000_000L, 0L);
        } else {
            setSelectionBackground(Colors.SELECTION);
        }
    }

    private int columnForEvent(MouseEvent e) {
        int i = columnAtPoint(new Point(e.getX(), e.getY()));
        // Turns the view column under the pointer into its model column index.
        return SearchableTreeTable.this.convertColumnIndexToModel(i);
    }

    public List<MenuEntry> createMenuItems(ActionContext actionContext) {
        // The list stays empty unless the action source is a DocumentRegistry.
        List<MenuEntry> items = new ArrayList<>();

        {
            Object sourceRowAdapter = actionContext.getSource();
            if (sourceRowAdapter instanceof DocumentRegistry) {
                DocumentRegistry sourceRow = (DocumentRegistry) sourceRowAdapter;
                addNodeMenuItems(items, sourceRow);
                items.add(new SeparatorEntry());

                RowAnalyzer analyzer = new RowAnalyzer(sourceRow);
                Object firstError = analyzer.findFirstError();
                // The mark or unmark entry appears only when the analyzer finds an error, and
                // which action it runs is fixed when the menu is built, from the row's current
                // mark state.
                if (firstError != null) {
                    Runnable action;
                    if (sourceRow.isMarked()) {
                        action = () -> Application.getInstance().unmark(sourceRow);
                    } else {
                        action = () -> Application.getInstance().mark(sourceRow);
                    }
                    items.add(new MenuCommand(new Messages(STRINGS[2]),
                    STRINGS[20],
                            action));
                }

                items.add(new SeparatorEntry());
                items.addAll(createTagItems(sourceRow));
            }
        }

        return items;
    }

    private void addNodeMenuItems(@NotNull List<MenuEntry> items,
                                  @NotNull DocumentRegistry sourceRow) {
        // Only the first image entry can get a true flag: this happens when some image name is not
        // loaded and the reference is empty. After the first entry, selectable is true, so every
        // later entry gets false. A non-empty reference with unloaded names adds the related entry
        // instead and sets selectable.
        boolean selectable = containsAllItems(sourceRow);
        if (!"".equals(sourceRow.getReference()) && !selectable) {
            addRelatedItem(items, sourceRow);
            selectable = true;
        }

        items.add(new SeparatorEntry());
        for (ImageItem selectedItem : sourceRow.getImageItems()) {
            String label = " " + selectedItem.getName();
            final ImageItem theItem = selectedItem; //for lambda
            DocumentRegistry nodeFile = sourceRow;
            MenuCommand item = new MenuCommand(new Messages(STRINGS[17], label),
                    !selectable,
                    STRINGS[4],
                    () -> {
                        if (nodeFile instanceof DocumentRegistry) {
                            // The open mode is set on the row before it is opened.
                            nodeFile.openMode = OpenMode.UHD;
                        }
                        Application.getInstance().open(sourceRow, theItem, null);
                    });
            selectable = true;
            items.add(item);
        }
    }

    private void addRelatedItem(List<MenuEntry> items, DocumentRegistry row) {
        Batch batch = row.getBatch();
        // The related entry is added only when the row has a batch and that batch finds an item
        // for the reference.
        if (batch != null) {
            ImageItem item = batch.findItem(row.getReference());
            if (item != null) {
                final ImageItem relatedItem = item.getRelatedItem();
                MenuCommand command = new MenuCommand(new Messages(STRINGS[1]),
                        true,
                        STRINGS[13],
                        () -> {
                            if (row instanceof DocumentRegistry) {
                                row.openMode = OpenMode.SCAN;
                            }
                            Application.getInstance().open(row, relatedItem, null);
                        });
                items.add(command);
            }
        }
    }

    /**
     * Add selection only if all ids contained in an item
     */
    private boolean containsAllItems(@NotNull DocumentRegistry sourceRow) {
        // Returns true for a row with no image items.
        List<String> miniDbImages = sourceRow.getLoadedNames();
        for (ImageItem item : sourceRow.getImageItems()) {
            if (!miniDbImages.contains(item.getName())) {
                return false;
            }
        }
        return true;
    }

    private static List<MenuCommand> createTagItems(DocumentRegistry opener) {
        // Returns an empty list when opener is null or no tags are configured.
        if (opener != null && !CollectionUtils.isEmptyArray(TagConfig.tags)) {
            String[] tags = TagConfig.tags;
            final DocumentRegistry finalOpener = opener;

            List<MenuCommand> commands = new ArrayList<>(tags.length);
            for (final String tag : tags) {
                // Blank tags are skipped, and the rest are trimmed before use.
                if (!CollectionUtils.isEmpty(tag)) {
                    final String finalTag = tag.trim();
                    Messages name;
                    if (finalTag.equals(STRINGS[16])) {
                        name = new Messages(STRINGS[15]);
                    } else {
                        name = new Messages(STRINGS[6]);
                    }
                    String shortcut = STRINGS[7];
                    // The tag that matches the opener's current tag gets a different shortcut
                    // string; an empty tag never counts as a match.
                    if (finalTag.equals(opener.getTag()) && !finalTag.equals("")) {
                        shortcut = STRINGS[14];
                    }
                    MenuCommand tagItem = new MenuCommand(
                            name,
                            shortcut,
                            () -> finalOpener.setTag(finalTag));
                    // Each entry's enabled state comes from the opener's isAllowed check with the
                    // argument (byte) 2.
                    tagItem.setEnabled(opener.isAllowed((byte) 2));
                    commands.add(tagItem);
                }
            }
            return commands;
        }
        return Collections.emptyList();
    }

	@Override
	public void onChange(SelectionChange event) {
		ChangeKind changeKind = event.getKind();
		// Only the two selection kinds are forwarded to TargetView; every other kind is ignored.
		switch(changeKind) {
		case SELECTION_CHANGED:
		case MULTI_SELECTION:
			TargetView.update(event, this, null, null);
			break;
		default:
			//do nothing
		}
	}

	@Override
	protected Renderer getDataModel() {
		// Depends on the owner set in the constructor.
		return owner.getRenderer();
	}

}
