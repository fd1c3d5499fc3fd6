/*
 * Wraps one Operation panel in a dockable and keeps its toolbar actions, title and navigation
 * buttons in step with the panel's current file and CacheFlag. The constructor fills an action
 * source, then calls setContent, which registers this viewer as the panel's listener so panel
 * events come back through onEvent. refresh is the central sync step: it recomputes the
 * can/selected fields from the panel, pushes them into the actions and rebuilds the title, while
 * the updating flag stops the lock listener from treating those programmatic changes as user
 * input. Dock lifecycle calls route to openView and onDockClosed, which are synchronized so
 * showing and closing one viewer do not interleave. UI texts come from a static string table built
 * once when the class loads.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.util.Path;

import imaging.ConvertResult;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

/**
 * A dockable viewer that hosts an {@link Operation} content panel together
 * with its dock actions (lock, snap, navigation) and restores its state from
 * XML.
 */

public class DockableViewer extends DockableBase implements DockLifecycle, ViewerContract
{
    /**
     * Returned by getDisplayName when there is no panel or the panel has no file.
     */
    private static final String EMPTY_NAME = "";
    /**
     * Title used by updateTitle while no panel is set.
     */
    private static final String EMPTY_TITLE = "";

    public @Nullable Operation getContent() { return content; }
    /**
     * Every other accessor and action goes through getContent, so this is the one null test for
     * the panel.
     */
    protected boolean hasContent()          { return getContent() != null; }
    public Operation getPanel()             { return getContent(); }
    public boolean isCanEdit()              { return canEdit; }
    public boolean isSnapSelected()         { return snapSelected; }
    public boolean isCanSnap()              { return canSnap; }

    /**
     * Replaced only through setContent, which also moves the listener registration from the old
     * panel to the new one.
     */
    private @Nullable Operation content = null;
    /**
     * Stays null when touch-screen mode skips all actions, so each use checks for null.
     */
    private @Nullable SimpleSelectableAction lockAction = null;

    // Lock mode
    private boolean canEdit = false;

    // Snap mode
    SimpleSelectableAction snapAction = null;
    /**
     * Derived in updateState: true only when snapping is possible and the panel also allows it.
     */
    private boolean snapSelected = false;
    private boolean canSnap = false;

    // Autofit
    SimpleSelectableAction autoFitAction = null;
    /**
     * Copy of panel.isAutoFit taken in updateState; toggleAutoFit flips this copy, so it is only
     * as current as the last refresh.
     */
    private boolean autoFit = false;

    // Hidden in PovManager
    SimpleSelectableAction hideAction = null;
    /**
     * Records the intended hidden state; updateState overwrites it from the panel only when the
     * hide action exists.
     */
    private boolean visible = true;
    /**
     * True while refresh or lock setup changes selections, so the lock listener ignores those
     * changes instead of calling applyLockMode.
     */
    boolean updating = false;

    // Navigation
    private SimpleButtonAction nextButton;
    private SimpleButtonAction prevButton;
    /**
     * File remembered by clearSelection; openView prefers it over the file the ActionManager
     * reports as current.
     */
    private FileTask pendingSelection;

    /**
     * Prefix of the property key that getStoragePath reads.
     */
    private String storageKey;

    /**
     * Creates a new dockable viewer with navigation and lock/snap actions.
     */
    public DockableViewer(@NotNull AppContext4 context, int i,
                          String storageKey)
    {
        // The viewer index i is appended to a table string, so each index gives its own dock path.
        super(context, new Path(strings[25] + i));

        this.storageKey = storageKey;

        setLayout(new BorderLayout());

        initialize();

        // The source is built, filled and only then offered; on touch screens it is offered empty.
        DefaultDockActionSource source = createActionSource();

        addActions(source);
        setActionOffers(source);

        // Setting the panel last means the actions already exist when the first refresh syncs
        // their selection and enabled state.
        setContent(new Operation());
    }

    /**
     * Adds all dock actions to the given source.
     */
    private void addActions(DefaultDockActionSource source)
    {
        // No actions on touch screens
        if(Feature.TOUCH_SCREEN.isEnabled())
        {
            // Returning here leaves every action field null, which is why refresh and its helpers
            // check each one.
            return;
        }

        // Actions are added in this order; the autofit and visibility actions are not added here.
        addSnapAction(source);
        addLockAction(source);
        addRefreshAction(source);
        addShowAction(source);
        addCommandButton(source);

        addNavigationActions(source);
    }

    /**
     * Creates an empty dock action source placed left of all other actions.
     */
    @Override
    protected final DefaultDockActionSource createActionSource()
    {
        // The guard origin combined with LEFT_OF_ALL puts these actions before any other actions
        // on the dockable.
        return new DefaultDockActionSource(
            new LocationHint(LocationHint.ACTION_GUARD,
                             LocationHint.LEFT_OF_ALL));
    }

    /**
     * Clears the panel's file but keeps it in pendingSelection so openView can restore it, then
     * runs onDockClosed on the event thread through refreshOnEdt, which deactivates and closes the
     * panel if it is open; without a panel it only logs an error before that step.
     */
    public void clearSelection()
    {
        if(!hasContent())
        {
            AppLog.logger.error(strings[40]);
        }
        else
        {
            // Remember the current file so it can be reopened later
            pendingSelection = getContent().getFile();
            // Clear selection
            getContent().setFile(null);
        }

        refreshOnEdt();
    }

    /**
     * Sets the displayed content panel and updates its state.
     */
    public void setContent(@Nullable Operation table)
    {
        // Unhooking first stops the old panel's events from still reaching onEvent after the swap.
        if(hasContent())
        {
            getContent().removeListener(this);
        }

        if(table != null)
        {
            table.addListener(this);
            add(table);
        }

        // Stored after the listener and layout work so updateTitle and refresh below read the new
        // panel; a null table leaves the viewer empty with the empty title.
        this.content = table;

        updateTitle();

        refresh();
    }

    /**
     * Refreshes visual title of this viewer.
     */
    public void updateTitle()
    {
        // Builds the title from the panel title, an optional action label, the document and file
        // names, and an optional sheet label, joined by table separators; without a panel or file
        // it uses the short forms below.
        if(!hasContent())
        {
            setTitleText(EMPTY_TITLE);
            return;
        }

        FileTask cache = getContent().getFile();

        if(cache == null)
        {
            setTitleText(getContent().getTitle() + strings[1]);
            return;
        }

        ProjectData project = cache.getDocument().getInfo();
        String docName = project.getName();
        String cacheName = cache.getName();
        String text = docName + strings[35] + cacheName;

        // The action label prefix is only added when the ActionManager reports more than one
        // entry.
        if(ActionManager.hasMultiple())
        {
            String label = ActionManager.forObject(cache).getLabel();
            text = label + strings[14] + text;
        }

        text = getContent().getTitle() + strings[7] + text;

        // Add sheet label if it is defined
        Object sheetLabel = cache.get(ProjectKeys.LABEL);

        // String.valueOf lets a non-string label value still be appended.
        if(sheetLabel != null)
        {
            text += strings[17] + String.valueOf(sheetLabel) + "";
        }

        text += " " + (getContent().isReadOnly() ? "" : "");

        setTitleText(text);
    }

    /** Moves back in the content history. */
    private void goPrevious()
    {
        // Both navigation moves are no-ops without a panel; the buttons' enabled state is handled
        // in onEvent on history changes.
        if(hasContent())
        {
            getContent().previous();
        }
    }

    /** Moves forward in the content history. */
    private void goNext()
    {
        if(hasContent())
        {
            getContent().next();
        }
    }

    /**
     * Updates internal state variables based on the current file.
     */
    public void updateState()
    {
        // Returns early without a panel or file, so the flags keep the values computed for the
        // previous file.
        Operation panel = getContent();

        if(panel == null)
        {
            return;
        }

        FileTask file = panel.getFile();

        if(file == null)
        {
            return;
        }

        boolean busy = panel.isBusy();

        // A busy panel disables both snap and edit: a file flagged SNAP while the panel is busy
        // gives canSnap false, so snapSelected is false and the snap action is disabled.
        canSnap = file.hasFlag(CacheFlag.SNAP) && !busy;
        snapSelected = isCanSnap() && panel.isSnapAllowed();

        if(snapAction != null)
        {
            snapAction.setEnabled(isCanSnap());
        }

        // Make sure our intended visibility reflects actual state
        if(hideAction != null)
        {
            // Visibility is read back only when the hide action exists, so without it the stored
            // intent is kept.
            this.visible = !panel.isHidden();
        }

        autoFit = panel.isAutoFit();

        canEdit = file.hasFlag(CacheFlag.EDIT) && !busy;

        if(lockAction != null)
        {
            lockAction.setEnabled(isCanEdit());
        }

    }

    /**
     * Exceptions are logged and swallowed so a failing sync does not break the caller, and
     * updating is reset after the catch so later user clicks are handled again.
     */
    public void refresh()
    {
        updating = true;

        try
        {
            // Touch-screen mode has no actions, so only the title is updated there.
            if(!Feature.TOUCH_SCREEN.isEnabled())
            {
                updateState();
                updateActionStates();
            }

            updateTitle();
        }
        catch(Exception ex)
        {
            AppLog.logger.error(ex.getStackTrace());
        }

        updating = false;
    }

    /**
     * Pushes the fields computed by updateState into the check actions, skipping any action that
     * was never created.
     */
    private void updateActionStates()
    {
        if(lockAction != null)
        {
            // The lock selection comes from the panel's own lock state, not from canEdit.
            lockAction.setSelected(isContentLocked());
        }

        if(snapAction != null)
        {
            snapAction.setSelected(snapSelected);
        }

        if(hideAction != null)
        {
            // A selected hide action means hidden, so the stored visibility is inverted.
            hideAction.setSelected(!visible);
        }

        if(autoFitAction != null)
        {
            autoFitAction.setSelected(autoFit);
        }
    }
    
    /**
     * The buttons are kept in fields so onEvent can later change their enabled state, text and
     * tooltip.
     */
    private void addNavigationActions(DefaultDockActionSource source)
    {
        prevButton = Buttons.add(source,
                strings[6],
                strings[20],
                18,
                e -> goPrevious());

        nextButton = Buttons.add(source,
                strings[33],
                strings[22],
                18,
                e -> goNext());
    }

    private void addRefreshAction(DefaultDockActionSource source)
    {
        Buttons.add(source,
                strings[24],
                strings[32],
                18,
                e -> getContent().showPovWindow());
    }

    private void addShowAction(DefaultDockActionSource source)
    {
        // The label is read from the context properties, with a table string as fallback when the
        // key is missing.
        Buttons.add(source,
                getContext().getProperties().
                        getString(strings[36], strings[0]),
                strings[29],
                18,
                e -> showCurrentInView());

    }

    /**
     * Opens the panel's current file through the context; does nothing when there is no panel or
     * no file.
     */
    private void showCurrentInView()
    {
        Operation panel = getContent();
        FileTask sheet = panel != null ? panel.getFile() : null;

        if(sheet != null)
        {
            getContext().openFile(sheet, true, true);
        }
    }

    /**
     * Adds lock mode toggle action as standalone action.
     */
    private void addLockAction(DefaultDockActionSource source)
    {
        lockAction = new SimpleSelectableAction.Check();
        lockAction.setText(Messages.get(strings[27]));
        lockAction.setIcon(IconLoader.load(strings[9],
                strings[12], 18));
        lockAction.setSelectedIcon(IconLoader.load(strings[9],
                strings[2], 18));

        // The initial deselection happens before the listener is attached and inside the updating
        // guard.
        updating = true;
        lockAction.setSelected(false);
        updating = false;

        // Reads the button's own state and applies it only for changes made outside refresh.
        lockAction.addSelectableListener((simpleSelectableAction,set) ->
        {
            if(!updating)
            {
                applyLockMode(lockAction.isSelected());
            }
        });

        // Add these to the action source
        source.add(lockAction);
    }

    /**
     * Updates content panel locking mode.
     *
     * @param buttonSelected
     *     whether the lock button is selected
     */
    private void applyLockMode(boolean buttonSelected)
    {
        // Cannot enable lock if it is not allowed
        if(buttonSelected && !isCanEdit())
        {
            return;
        }

        if(getContent().isBusy())
        {
            refresh();
            return;
        }

        // A missing flag is logged and replaced by CacheFlag.SNAP so withLock still has a base to
        // work from.
        CacheFlag flag = getContent().getCacheFlag();

        if(flag == null)
        {
            AppLog.logger.error(strings[37]);
            flag = CacheFlag.SNAP;
        }

        CacheFlag snap = null;
        CacheFlag modified = flag.withLock(buttonSelected);

        // refresh runs before the new flag is set; a null result from withLock leaves the panel's
        // flag unchanged.
        refresh();

        if(modified != null)
        {
            getContent().setCacheFlag(modified);
        }
    }

    public void toggleLock()
    {
        // Requests locking when the panel has no flag or is unlocked, and unlocking otherwise; for
        // example a locked flag gives applyLockMode(false).
        applyLockMode(getContent().getCacheFlag() == null ||
                !getContent().getCacheFlag().isLocked());
    }

    /**
     * Reads the field directly, so no panel counts as unlocked.
     */
    private boolean isContentLocked()
    {
        if(content != null && content.isLocked())
        {
            return true;
        }

        return false;
    }

    /**
     * Adds snap mode toggle action as standalone action.
     */
    private void addSnapAction(DefaultDockActionSource source)
    {
        snapAction = new SimpleSelectableAction.Check();
        snapAction.setText(Messages.get(strings[42]));
        snapAction.setIcon(IconLoader.load(strings[9],
            strings[18], 18));
        snapAction.setSelectedIcon(IconLoader.load(strings[9],
                strings[8], 18));
        snapAction.addSelectableListener(new SnapListener(this));

        source.add(snapAction);
    }

    /**
     * Updates content panel snap mode.
     *
     * @param flag
     *     whether snap mode should be enabled
     */
    public void applySnap(boolean flag)
    {
        // Cannot enable snap if it is not allowed
        if(flag && !isCanSnap())
        {
            return;
        }

        if(getContent().isBusy())
        {
            refresh();
            return;
        }

        CacheFlag cache = getContent().getCacheFlag();

        if(cache == null)
        {
            AppLog.logger.error(strings[19]);
            cache = CacheFlag.SNAP;
        }

        // Asking to enable an already snapped flag stops here; past this check the new flag always
        // comes from toggleSnap, so the argument only decides whether to return early.
        if(flag && cache.isSnapped())
        {
            return;
        }

        CacheFlag modified = null;

        modified = cache.toggleSnap();

        refresh();

        if(modified != null)
        {
            getContent().setCacheFlag(modified);
        }
    }

    public void toggleSnap()
    {
        // Passes true only when a flag exists and is not snapped; with no flag it passes false,
        // and applySnap then works from the SNAP fallback.
        applySnap(getContent().getCacheFlag() != null &&
                !getContent().getCacheFlag().isSnapped());
    }

    /**
     * Builds a check action whose selection mirrors autoFit through updateActionStates; user
     * changes go to an AutoFitListener holding this viewer.
     */
    private void addAutoFitAction(DefaultDockActionSource source)
    {
        autoFitAction = new SimpleSelectableAction.Check();
        autoFitAction.setText(Messages.get(strings[15]));
        autoFitAction.setIcon(IconLoader.load(strings[9],
                strings[31], 18));
        autoFitAction.setSelectedIcon(IconLoader.load(strings[9],
                strings[10], 18));
        autoFitAction.addSelectableListener(new AutoFitListener(this));

        source.add(autoFitAction);
    }

    /**
     * Enables or disables autofit mode.
     */
    public void setAutoFit(boolean enable)
    {
        // The panel is changed first, then refresh reads autoFit back from it.
        getContent().setAutoFit(enable);
        refresh();
    }

    public void toggleAutoFit()
    {
        setAutoFit(!autoFit);
    }

    /**
     * Builds the hide check action; selected means the content is hidden, the inverse of visible.
     */
    private void addVisibleAction(DefaultDockActionSource owner)
    {
        hideAction = new SimpleSelectableAction.Check();
        hideAction.setText(Messages.get(strings[3]));
        hideAction.setIcon(IconLoader.load(strings[5],
                    strings[16], 18));
        hideAction.setSelectedIcon(IconLoader.load(strings[9],
            strings[4], 18));
        hideAction.addSelectableListener(new VisibilityListener(this));

        owner.add(hideAction);
    }

    /**
     * Adds the command button.
     */
    private void addCommandButton(DefaultDockActionSource source)
    {
        // A plain button; clicks go to onCommand.
        SimpleButtonAction commandAction = new SimpleButtonAction();
        commandAction.setText(Messages.get(strings[28]));
        commandAction.setIcon(IconLoader.load(strings[9],
            strings[38], 18));
        commandAction.addActionListener(this::onCommand);

        source.add(commandAction);
    }

    /**
     * Lets the user choose an image file and shows it.
     */
    private void onCommand(ActionEvent event)
    {
        JFileChooser chooser = new JFileChooser();

        // hasContent is tested first, so no dialog appears without a panel; cancelling leaves the
        // file unchanged.
        if(hasContent() && chooser.showOpenDialog(getContentPane()) == JFileChooser.APPROVE_OPTION)
        {
            getContent().setFile(new FileTask(chooser.getSelectedFile().toPath()));
        }
    }

    public void setPanelVisible(boolean visibility)
    {
        // Stores the intent first, then the panel receives the inverse as its hidden flag, and
        // refresh syncs the hide action.
        visible = visibility;

        // Here, #visible records our intention to have file hidden in PovManager
        getContent().setHidden(!visible);

        refresh();
    }

    /**
     * Toggles whether the content is hidden in PovManager.
     */
    public void toggleVisible()
    {
        setPanelVisible(!visible);
    }

    /**
     * Synchronized with openView; the panel is deactivated before closing and only when it reports
     * itself open.
     */
    @Override
    public synchronized void onDockClosed()
    {
        super.onDockClosed();

        if(hasContent() && getContent().isOpen())
        {
            getContent().setActive(false);
            getContent().close();
        }
    }

    @Override
    public void onDockShown()
    {
        openView(true);
    }

    /**
     * With testCurrent the file to show is pendingSelection, else the ActionManager's current
     * file; if neither exists it logs and returns false before showing anything. Without
     * testCurrent it shows the dock and keeps the panel's file.
     */
    public synchronized boolean openView(boolean testCurrent)
    {
        FileTask selection = pendingSelection;

        if(selection == null && testCurrent)
        {
            selection = ActionManager.getInstance().getFile(true);

            if(selection == null)
            {
                AppLog.logger.error(strings[34]);
                return false;
            }

            AppLog.logger.warn(strings[11] +
                    selection.getName());
        }

        super.onDockShown();

        getContent().setActive(true);
        // After activation the viewer is brought to the front and SHOW_POV_WINDOW is fired with
        // this viewer as source.
        getDockParent().setFrontDockable(this);
        getContext().fireEvent(EventType.SHOW_POV_WINDOW, this);

        if(testCurrent)
        {
            // The file is set only after the panel is active.
            getContent().setFile(selection);
        }

        return true;
    }

    @Override
    public void onEvent(DockEvent event)
    {
        String nextLabel = Messages.get(strings[39]);
        String prevLabel = Messages.get(strings[30]);

        switch(event.getKind())
        {
            // On history change, update navigation buttons
            case EVT_TYPE_HISTORY_CHANGE:
                // An empty history disables the button and clears its tooltip; otherwise only the
                // first path is shown in the text and tooltip.
                String[] prevPaths = getContent().getPrevPaths();

                if(prevPaths.length == 0)
                {
                    prevButton.setEnabled(false);
                    prevButton.setText(prevLabel);
                    prevButton.setTooltip(null);
                }
                else
                {
                    prevButton.setEnabled(true);
                    prevButton.setText(prevLabel + strings[23] + prevPaths[0]);
                    prevButton.setTooltip(prevLabel + strings[23] + prevPaths[0]);
                }

                String[] nextPaths = getContent().getNextPaths();

                if(nextPaths.length == 0)
                {
                    nextButton.setEnabled(false);
                    nextButton.setText(nextLabel);
                    nextButton.setTooltip(null);
                }
                else
                {
                    nextButton.setEnabled(true);
                    nextButton.setText(nextLabel + strings[23] + nextPaths[0]);
                    nextButton.setTooltip(nextLabel + strings[23] + nextPaths[0]);
                }
                break;
            // Both result events share this branch: the session cache is cleared and the viewer
            // refreshed; nothing happens without a panel.
            case EVT_TYPE_IMAGE_OK:
            case EVT_TYPE_FINISHED:
                Operation panel = getContent();

                if(panel != null)
                {
                    ConvertResult access = panel.getSession().getCache();
                    access.clear();
                    refresh();
                }
        }
    }

    /**
     * Restores this dockable from a dock storage element.
     */
    public boolean loadFromXml(Element element, BackgroundTask task)
    {
        // Returns false without a panel; otherwise the panel restores itself from the element
        // before the title and actions are synced.
        Operation panel = getContent();
        if(panel != null)
        {
            panel.load(element, task);
        }
        else
        {
            return false;
        }

        updateTitle();

        refresh();

        // An open panel is shown without changing its file; a closed one goes through the closing
        // path on the event thread.
        if(panel.isOpen())
        {
            openView(false);
        }
        else
        {
            refreshOnEdt();
        }

        return true;
    }

    /**
     * Runs onDockClosed on the event dispatch thread, directly when already there, otherwise
     * blocking in invokeAndWait; failures are logged, and an interrupt also restores the thread's
     * interrupt flag.
     */
    private void refreshOnEdt()
    {
        try
        {
            if(SwingUtilities.isEventDispatchThread())
            {
                onDockClosed();
            }
            else
            {
                SwingUtilities.invokeAndWait(() -> onDockClosed());
            }
        }
        catch(InvocationTargetException ex)
        {
            AppLog.logger.error(ex.toString());
        }
        catch(InterruptedException ex)
        {
            AppLog.logger.error(ex.toString());
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Name to display in dock info header.
     */
    public String getDisplayName()
    {
        // Empty name when there is no panel or no file; otherwise a table prefix plus the file
        // name.
        Operation panel = getContent();

        if(panel == null || panel.getFile() == null)
        {
            return EMPTY_NAME;
        }

        return strings[21] + panel.getFile().getName() + "";
    }

    /**
     * Returns the path stored for this dockable or null if none is stored.
     */
    @Override
    protected java.nio.file.Path getStoragePath()
    {
        // The property key is the storage key plus a table suffix; a missing value gives null, any
        // other value becomes a path through its toString.
        String key = getStorageKey() + strings[41];
        Object value = getContext().getProperties().get(key);

        if(value == null)
        {
            return null;
        }

        return Paths.get(value.toString());
    }

    private String getStorageKey()
    {
        return storageKey;
    }

    @Override
    @Nullable
    public Operation getContentModel() { return getContent(); }

    @Override
    public Component getViewComponent() { return getPanel(); }

    /**
     * Named copies of table entries, assigned at the end of the static block.
     */
    private static final String nextLabel,prevLabel,DEFAULT_LABEL,DEFAULT_TOOLTIP;
    private static final String[] strings;
    static
    {
        // Decodes the obfuscated string table from two packed blocks
        String[] str = new String[43];
        int n = 0;
        String packed = "";
        int packedLength = packed.length();
        // A char so the next chunk length can be read straight from the packed string.
        char chunkLength = 8;
        int pos = -1;
        int key = 94;
        boolean lastBlock = false;

        while(true)
        {
            // pos starts at -1 so the first chunk begins at 0; later the increment steps over the
            // length char that precedes each chunk.
            pos++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();

            int index = 0;
            do
            {
                int mask;
                // The mask cycles with period seven over the chunk index, and each char is XORed
                // with key XOR mask.
                switch(index % 7)
                {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 17;
                        break;
                    case 2:
                        mask = 56;
                        break;
                    case 3:
                        mask = 109;
                        break;
                    case 4:
                        mask = 77;
                        break;
                    case 5:
                        mask = 107;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chars[index] = (char)(chars[index] ^ (key ^ mask));
                index++;
            }
            while(index < chars.length);

            // Entries fill the table in the order their chunks appear.
            str[n++] = new String(chars).intern();

            pos += chunkLength;
            // A further char after the chunk gives the next chunk length; otherwise the current
            // block is finished.
            if(pos < packedLength)
            {
                chunkLength = packed.charAt(pos);
                continue;
            }

            // Stops after the second block.
            if(lastBlock)
            {
                break;
            }

            // Second block has its own key and first chunk length
            packed = "";
            packedLength = packed.length();
            chunkLength = 5;
            pos = -1;
            key = 36;
            lastBlock = true;
        }

        strings = str;
        prevLabel= strings[30];
        DEFAULT_LABEL = strings[26];
        DEFAULT_TOOLTIP = strings[13];
        nextLabel = strings[39];
    }
}
