/*
 * Hosts one ViewerPanel inside a dockable, keeps its title and toolbar actions in step with the
 * viewer's state, and shows or closes the docked view. The constructor builds the action source
 * and its check and button actions first, then attaches the viewer with setPov, which registers
 * this object as the viewer's listener. Viewer events then drive refreshUi, which reads lock, slot
 * and visibility state from the viewer's target into the cached flags and pushes them to the
 * actions. The updating flag is raised while that sync runs so the pin action's listener ignores
 * selection changes the code makes itself. unbindTarget, showPanel and restoreState share
 * cachedTarget to detach a scan and later bind it again.
 */
package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.util.Path;

import annotations.NotNull;
import annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.w3c.dom.Element;

/**
 * Acts both as the listener for the hosted viewer's events and as the provider of that viewer,
 * which is also returned as its audio source and its view component.
 */
public class ObjectDockable extends DockableBase implements ViewerEventListener, PovProvider {
    private static final String emptyText = "";
    private static final String emptyValue = "";
    private static final String titleLabel;
    private static final String noneText;
    private static final String tooltipPrefix;
    private static final String actionPrefix;
    /**
     * The hosted viewer; null until setPov is given a panel, and hasPov is the guard used before
     * most uses.
     */
    @Nullable
    private ViewerPanel pov = null;
    @Nullable
    private SimpleSelectableAction pinAction = null;
    /**
     * Recomputed by refreshActionStates as "target accepts the secondary slot and the viewer is
     * not locked"; it gates enabling in applyToggle and the pin action's enabled state.
     */
    private boolean canEdit = false;
    SimpleSelectableAction lookAction = null;
    /**
     * Derived from canMove and the viewer's rename support; syncCheckStates shows it as the look
     * action's selected state.
     */
    private boolean canRename = false;
    private boolean canMove = false;
    SimpleSelectableAction hideAction = null;
    /**
     * Mirror of the viewer's hidden state, refreshed by refreshActionStates; toggleHidden flips
     * this cached copy.
     */
    private boolean hidden = false;
    SimpleSelectableAction autoFitAction = null;
    /**
     * Inverse of the viewer's fit-disabled setting; it is only re-read from the viewer while
     * autoFitAction exists.
     */
    private boolean autoFit = true;
    /**
     * True while state is being pushed to the actions, so the pin listener does not treat those
     * changes as user toggles.
     */
    boolean updating;
    private SimpleButtonAction prevAction;
    private SimpleButtonAction nextAction;
    /**
     * Target saved by unbindTarget; showPanel uses it in preference to looking up a scan, and
     * nothing here clears it.
     */
    private BaseScan cachedTarget;
    /**
     * Dock key passed to the constructor; getStoragePath uses it as the prefix of a panel property
     * name.
     */
    private String key;
    private static final String[] STRINGS;

    // Decodes the string table from its length-prefixed, XOR-masked segments
    static {
        String[] table = new String[43];
        int count = 0;
        String data = "";
        int length = data.length();
        int segment = 15;
        int pos = -1;
        int key = 74;
        boolean secondPart = false;
        while (true) {
            pos++;
            if (data.isEmpty()) break;
            String part = data.substring(pos, pos + segment);
            char[] chars = part.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 121;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 77;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                // Each character is XORed with the current key combined with a mask picked by its
                // position modulo 7, so the mask pattern repeats every seven characters.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            pos += segment;
            if (pos < length) {
                // The character right after a segment gives the length of the next segment, which
                // is why pos is advanced past the segment before reading it.
                segment = data.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // After the first block the loop restarts on a second block with its own segment
            // length and key; secondPart makes the loop stop once that block is exhausted.
            data = "";
            length = data.length();
            segment = 7;
            pos = -1;
            key = 60;
            secondPart = true;
        }
        STRINGS = table;
        noneText = STRINGS[10];
        actionPrefix = STRINGS[36];
        titleLabel = STRINGS[32];
        tooltipPrefix = STRINGS[26];
    }

    @Nullable
    public ViewerPanel getPov() {
        return pov;
    }

    /**
     * Guard used by most methods before they touch the viewer.
     */
    protected boolean hasPov() {
        return null != getPov();
    }

    public ViewerPanel getPovComponent() {
        return getPov();
    }

    public boolean getCanEdit() {
        return canEdit;
    }

    public boolean getCanRename() {
        return canRename;
    }

    public boolean getCanMove() {
        return canMove;
    }
    /**
     * Actions must exist before setPov runs, because setPov calls refreshUi, which reads and
     * updates the action fields; the dock path is built from a table prefix plus the number.
     */
    public ObjectDockable(@NotNull AppContext5 app, int number, String dockKey) {
        super(app, new Path(STRINGS[41] + number));
        updating = false;
        key = dockKey;
        setLayout(new BorderLayout());
        configureDockable();

        DefaultDockActionSource actions = createActionSource();
        createActions(actions);
        setActionOffers(actions);
        // The panel from the base class becomes the viewer, so it is added as a child component
        // and starts sending events here.
        setPov(getPanel());
    }

    /**
     * On touch screens no actions are built, so every action field stays null and refreshUi skips
     * its action sync.
     */
    private void createActions(DefaultDockActionSource actions) {
        if (Feature.TOUCH_SCREEN.isEnabled()) {
            return;
        }
        createLookAction(actions);
        createPinAction(actions);
        createSomeAction(actions);
        createOpenAction(actions);
        createOpenActionButton(actions);
        createButtons(actions);
    }

    /**
     * The guard hint placed left of all others fixes where this action group appears among the
     * dockable's actions.
     */
    @Override
    protected final DefaultDockActionSource createActionSource() {
        return new DefaultDockActionSource(
                new LocationHint(LocationHint.ACTION_GUARD, LocationHint.LEFT_OF_ALL));
    }

    /**
     * Saves the current target so showPanel can bind it again, clears it from the viewer, then
     * runs updateDockable on the event thread, which closes the view if it is open; the update
     * still runs when there is no viewer.
     */
    public void unbindTarget() {
        if (!hasPov()) {
            Log.LOGGER.error(STRINGS[21]);
        } else {
            cachedTarget = getPov().getTarget();
            getPov().setTarget(null);
        }
        runOnEventThread();
    }

    /**
     * Stops listening to the old viewer before attaching the new one, so events from a replaced
     * viewer no longer reach this dockable.
     */
    public void setPov(@Nullable ViewerPanel panel) {
        if (hasPov())
            getPov().removeListener(this);
        if (null != panel) {
            panel.addListener(this);
            add(panel);
        }
        pov = panel;
        updateTitle();
        refreshUi();
    }

    /**
     * Without a viewer the title is empty; without a target only the viewer title plus a suffix is
     * shown; otherwise it is the viewer title, a separator, the owner file name joined to the
     * target's display name, then the zoom property if present.
     */
    public void updateTitle() {
        if (!hasPov()) {
            setTitleText("");
            return;
        }
        BaseScan target = getPov().getTarget();
        if (null == target) {
            setTitleText(getPov().getViewerTitle() + STRINGS[25]);
            return;
        }
        String fileName = target.getOwner().getFile().getName() + STRINGS[3] + target.getDisplayName();
        // In multi-session mode the label of the session owning the target is put before the file
        // name.
        if (AppContext4.isMultiSession()) {
            fileName = AppContext4.lookup(target).getLabel() + STRINGS[17] + fileName;
        }
        String title = getPov().getViewerTitle() + STRINGS[33] + fileName;
        Object zoom = target.getProperty(ScanProperty.ZOOM);
        if (zoom != null) {
            String zoomText = String.valueOf(zoom);
            title += STRINGS[18] + zoomText + "";
        }
        title += " " + (getPov().isLinked() ? "" : "");
        setTitleText(title);
    }

    /**
     * Bound to nextAction; moves the viewer forward in its history.
     */
    private void runFirstAction() {
        if (hasPov()) {
            getPov().historyForward();
        }
    }

    /**
     * Bound to prevAction; moves the viewer back in its history.
     */
    private void runSecondAction() {
        if (hasPov()) {
            getPov().historyBack();
        }
    }

    /**
     * Without a viewer or a target the flags keep their previous values. For example, a target
     * that supports the primary slot on an unlocked viewer with rename support gives canMove and
     * canRename true; locking the viewer turns canMove, canRename and canEdit false.
     */
    public void refreshActionStates() {
        ViewerPanel activePov = getPov();
        if (activePov == null) {
            return;
        }
        BaseScan bf = activePov.getTarget();
        if (bf == null) {
            return;
        }
        boolean locked = activePov.isLocked();
        canMove = bf.supports(FileSlot.PRIMARY) && !locked;
        canRename = getCanMove() && activePov.isRenameSupported();
        if (lookAction != null) {
            lookAction.setEnabled(getCanMove());
        }
        if (autoFitAction != null) {
            autoFit = !activePov.isFitDisabled();
        }
        hidden = activePov.isHidden();
        canEdit = bf.accepts(FileSlot.SECONDARY) && !locked;
        if (pinAction != null) {
            pinAction.setEnabled(getCanEdit());
        }
    }

    /**
     * Exceptions are caught and logged so that updating is still reset afterwards; the title is
     * refreshed even on touch screens.
     */
    public void refreshUi() {
        updating = true;
        try {
            if (!Feature.TOUCH_SCREEN.isEnabled()) {
                refreshActionStates();
                syncCheckStates();
            }
            updateTitle();
        } catch (Exception e) {
            Log.LOGGER.error(e.getStackTrace());
        }
        updating = false;
    }

    /**
     * The auto-fit check is selected when fitting is disabled, i.e. the inverse of autoFit, while
     * the look check shows canRename.
     */
    private void syncCheckStates() {
        if (pinAction != null) {
            pinAction.setSelected(isPovPinned());
        }
        if (lookAction != null) {
            lookAction.setSelected(canRename);
        }
        if (autoFitAction != null) {
            autoFitAction.setSelected(!autoFit);
        }
        if (hideAction != null) {
            hideAction.setSelected(hidden);
        }
    }

    /**
     * Both buttons start with fixed labels; onViewerEvent replaces their text, tooltip and enabled
     * state whenever the viewer's history changes.
     */
    private void createButtons(DefaultDockActionSource actions) {
        nextAction = DockActions.createButton(actions, STRINGS[14], STRINGS[1], 18,
                (event) -> {
                    runFirstAction();
                });
        prevAction = DockActions.createButton(actions, STRINGS[16], STRINGS[4], 18,
                (event) -> {
                    runSecondAction();
                });
    }

    /**
     * Resets the viewer's view.
     */
    private void createSomeAction(DefaultDockActionSource actions) {
        DockActions.createButton(actions, STRINGS[28], STRINGS[5], 18,
                (event) -> getPov().resetView());
    }

    /**
     * The label comes from a panel property, with a table string as fallback when the property is
     * unset.
     */
    private void createOpenAction(DefaultDockActionSource actions) {
        PropertyMap properties = getPanel().getProperties();
        DockActions.createButton(actions, properties.getString(STRINGS[11], STRINGS[38]), STRINGS[31], 18, (event) -> {
            ViewerPanel vp = getPov();
            BaseScan bf = vp != null ? vp.getTarget() : null;
            if (bf != null) {
                // Opens the viewer's current target through the panel; nothing happens when there
                // is no viewer or target.
                getPanel().open(bf, true, true);
            }
        });

    }

    private void createPinAction(DefaultDockActionSource actions) {
        pinAction = new SimpleSelectableAction.Check();
        pinAction.setText(Messages.get(STRINGS[7], new Object[0]));
        pinAction.setIcon(IconLoader.load(STRINGS[15], STRINGS[13], 18));
        pinAction.setSelectedIcon(IconLoader.load(STRINGS[37], STRINGS[34], 18));
        // The initial deselect is wrapped in updating so the listener below does not call
        // applyToggle for it.
        updating = true;
        pinAction.setSelected(false);
        updating = false;
        pinAction.addSelectableListener((action, dockables) -> {
            if (updating) {
                return;
            }
            applyToggle(pinAction.isSelected());
        });
        actions.add(pinAction);

    }

    /**
     * Enabling needs canEdit, while disabling is always attempted. A locked viewer only gets a
     * refresh, which puts the checkbox back to the viewer's state. A missing slot is logged and
     * treated as the primary slot. The UI is refreshed before the new slot is set on the viewer.
     */
    private void applyToggle(boolean enable) {
        if (enable && !getCanEdit()) {
            return;
        }
        if (getPov().isLocked()) {
            refreshUi();
            return;
        }
        FileSlot slot = getPov().getSlot();
        if (slot == null) {
            Log.LOGGER.error(STRINGS[42]);
            slot = FileSlot.PRIMARY;
        }
        Object toggle = null;
        FileSlot toggled = slot.withFlag(enable);
        refreshUi();
        if (toggled != null) {
            getPov().setSlot(toggled);
        }
    }

    /**
     * Enables the flag when there is no slot or the slot lacks it, otherwise disables it.
     */
    public void toggleFlagOne() {
        applyToggle(getPov().getSlot() == null || !getPov().getSlot().hasFlag());
    }

    private boolean isPovPinned() {
        return pov != null && pov.isPinned() ? true : false;
    }

    private void createLookAction(DefaultDockActionSource actions) {
        lookAction = new SimpleSelectableAction.Check();
        lookAction.setText(Messages.get(STRINGS[35], new Object[0]));
        lookAction.setIcon(IconLoader.load(STRINGS[37], STRINGS[39], 18));
        lookAction.setSelectedIcon(IconLoader.load(STRINGS[37], STRINGS[12], 18));

        // Toggles are handled by LookToggleListener, which receives this dockable.
        lookAction.addSelectableListener(new LookToggleListener(this));

        actions.add(lookAction);

    }

    /**
     * Enabling needs canMove, and a slot that already has the ability returns early. A locked
     * viewer only gets a refresh. A missing slot is logged and treated as the primary slot before
     * toggleAbility produces the new slot.
     */
    public void setAbility(boolean allowed) {
        if (allowed && !getCanMove()) {
            return;
        }
        if (getPov().isLocked()) {
            refreshUi();
            return;
        }
        FileSlot slot = getPov().getSlot();
        if (slot == null) {
            Log.LOGGER.error(STRINGS[40]);
            slot = FileSlot.PRIMARY;
        }
        if (allowed && slot.hasAbility()) {
            return;
        }
        Object toggle = null;
        FileSlot toggled = slot.toggleAbility();
        refreshUi();
        if (toggled != null) {
            getPov().setSlot(toggled);
        }
    }

    /**
     * Passes true only when a slot exists and lacks the ability; with no slot it passes false.
     */
    public void toggleAbility() {
        setAbility(getPov().getSlot() != null && !getPov().getSlot().hasAbility());
    }

    private void createHideAction(DefaultDockActionSource actions) {
        hideAction = new SimpleSelectableAction.Check();
        hideAction.setText(Messages.get(STRINGS[23], new Object[0]));
        hideAction.setIcon(IconLoader.load(STRINGS[37], STRINGS[8], 18));
        hideAction.setSelectedIcon(IconLoader.load(STRINGS[37], STRINGS[20], 18));

        // Toggles are handled by HideToggleListener, which receives this dockable.
        hideAction.addSelectableListener(new HideToggleListener(this));

        actions.add(hideAction);

    }

    /**
     * The hidden field is not set here; refreshUi reads it back from the viewer.
     */
    public void setHidden(boolean value) {
        getPov().setHidden(value);
        refreshUi();
    }

    public void toggleHidden() {
        setHidden(!hidden);
    }

    private void createAutoFitAction(DefaultDockActionSource actions) {
        autoFitAction = new SimpleSelectableAction.Check();
        autoFitAction.setText(Messages.get(STRINGS[30], new Object[0]));
        autoFitAction.setIcon(IconLoader.load(STRINGS[37], STRINGS[0], 18));
        autoFitAction.setSelectedIcon(IconLoader.load(STRINGS[37], STRINGS[24], 18));

        // Toggles are handled by AutoFitToggleListener, which receives this dockable.
        autoFitAction.addSelectableListener(new AutoFitToggleListener(this));

        actions.add(autoFitAction);

    }

    private void createOpenActionButton(DefaultDockActionSource actions) {
        SimpleButtonAction openAction = new SimpleButtonAction();
        openAction.setText(Messages.get(STRINGS[2], new Object[0]));
        openAction.setIcon(IconLoader.load(STRINGS[37], STRINGS[6], 18));
        openAction.addActionListener((event) -> {
            ActionKind actionName = ActionKind.OPEN_FILE;
            // Asks the panel to perform the open-file action with this dockable as its source.
            getPanel().perform(actionName, this);
        });
        actions.add(openAction);

    }

    /**
     * Stores the flag and gives the viewer its inverse, since the viewer tracks whether fitting is
     * disabled.
     */
    public void setAutoFit(boolean value) {
        autoFit = value;
        getPov().setFitDisabled(!autoFit);
        refreshUi();
    }

    public void toggleAutoFit() {
        setAutoFit(!autoFit);
    }

    /**
     * After the base update, an open viewer is marked closed and its view closed; synchronized
     * together with showPanel, so the two do not interleave on one instance.
     */
    @Override
    public synchronized void updateDockable() {
        super.updateDockable();
        if (hasPov() && getPov().isOpen()) {
            getPov().setOpen(false);
            getPov().closeView();
        }
    }

    @Override
    public void showDockable() {
        showPanel(true);
    }

    /**
     * Uses cachedTarget first; only when it is null and rebind is true does it ask AppContext4 for
     * a scan, returning false if none is found. With rebind false the viewer keeps its current
     * target. For example, after unbindTarget, showPanel(true) binds the saved target again.
     */
    public synchronized boolean showPanel(boolean rebind) {
        BaseScan source = cachedTarget;
        if (null == source && rebind) {
            source = AppContext4.getInstance().findScan(true);
            if (null == source) {
                Log.LOGGER.error(STRINGS[27]);
                return false;
            }
            Log.LOGGER.warn(STRINGS[29] + source.getDisplayName());
        }
        // The view is shown, marked open and brought to the front, and the show-window action is
        // performed before the target is set.
        super.showDockable();
        getPov().setOpen(true);
        getDockParent().setFrontDockable(this);
        ActionKind noActInfo = ActionKind.SHOW_POV_WINDOW;
        getPanel().perform(noActInfo, this);
        if (rebind) {
            getPov().setTarget(source);
        }
        return true;
    }

    @Override
    public void onViewerEvent(ViewerEvent ge) {
        String titPrevEmpty = STRINGS[32];
        String titPrevNonEmpty = Messages.get(titPrevEmpty, new Object[0]);
        String titNextEmpty = STRINGS[10];
        String titNextNonEmpty = Messages.get(titNextEmpty, new Object[0]);
        switch (ge.getType()) {
            default -> {
                return;
            }
            case EVT_TYPE_HISTORY_CHANGE -> {
                String[] history = getPov().getForwardHistory();
                if (0 == history.length) {
                    nextAction.setEnabled(false);
                    nextAction.setText(titNextNonEmpty);
                    nextAction.setTooltip(null);
                } else {
                    nextAction.setEnabled(true);
                    nextAction.setText(titNextNonEmpty + STRINGS[22] + history[0]);
                    nextAction.setTooltip(titNextNonEmpty + STRINGS[33] + history[0]);
                }

                history = getPov().getBackHistory();
                if (0 == history.length) {
                    prevAction.setEnabled(false);
                    prevAction.setText(titPrevNonEmpty);
                    prevAction.setTooltip(null);
                } else {
                    prevAction.setEnabled(true);
                    prevAction.setText(titPrevNonEmpty + STRINGS[33] + history[0]);
                    prevAction.setTooltip(titPrevNonEmpty + STRINGS[33] + history[0]);
                }

            }
            case EVT_TYPE_IMAGE_OK, EVT_TYPE_FINISHED -> {
                ViewerPanel vp = getPov();
                if (null == vp) {
                    return;
                }
                vp.getController().getView().refresh();
                refreshUi();
            }
        }
    }

    /**
     * Returns false without a viewer. After restoring the viewer from the element, an open viewer
     * is shown without rebinding, and otherwise updateDockable runs on the event thread to close
     * it.
     */
    public boolean restoreState(Element view, ProgressWorker task) {
        ViewerPanel vp = getPov();
        if (null == vp) {
            return false;
        }
        vp.restore(view, task);
        updateTitle();
        refreshUi();
        if (vp.isOpen()) {
            showPanel(false);
        } else {
            runOnEventThread();
        }
        return true;
    }

    /**
     * Runs updateDockable directly on the event dispatch thread, otherwise blocks until it has run
     * there; after an interrupt the thread's interrupt flag is set again.
     */
    private void runOnEventThread() {
        if (SwingUtilities.isEventDispatchThread()) {
            updateDockable();
        } else {
            try {
                SwingUtilities.invokeAndWait(this::updateDockable);
            } catch (InvocationTargetException ex) {
                Log.LOGGER.error(ex.toString());
            } catch (InterruptedException ex) {
                Log.LOGGER.error(ex.toString());
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns emptyText unless the viewer has a target, in which case the target's display name is
     * added after a prefix.
     */
    public String describe() {
        String dspl = emptyText;
        ViewerPanel panel = getPov();
        if (panel != null && panel.getTarget() != null) {
            String fileName = panel.getTarget().getDisplayName();
            dspl = STRINGS[9] + fileName + "";
        }
        return dspl;
    }

    /**
     * Looks up a panel property named by the dock key plus a suffix; returns null when it is
     * absent, otherwise the value's string form as a path.
     */
    @Override
    protected java.nio.file.Path getStoragePath() {
        String key = getKey() + STRINGS[19];
        Object pathObj = getPanel().getProperties().get(key);
        if (null == pathObj) {
            return null;
        }
        String s = pathObj.toString();
        return Paths.get(s);
    }

    private String getKey() {
        return key;
    }

    @Override
    @Nullable
    public AudioSource getAudioSource() {
        return getPov();
    }

    @Override
    public Component getViewComponent() {
        return getPovComponent();
    }
}
