/*
 * Builds context-menu entries that act on a list of Document2 elements in several view modes:
 * show, hide, isolate and locate (focus, select or copy a path). buildMenus is the entry point:
 * for each ActionKind it creates one ViewMenuAction record per view mode, and each record's
 * execute call appends MenuCommand or MenuBranch objects to a shared per-kind list. Whether an
 * entry is enabled comes from isVisible, which compares the action, the target view and the view
 * the menu was opened from. Every added command captures the record's elements and runs its work
 * only when the user picks it. Labels and help texts come from a static string table that is
 * filled when the class loads.
 */
package unnamed;

import annotations.NotNull;
import annotations.Nullable;

import geometry.Point32;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.jogamp.vecmath.Tuple3f;

public record ViewMenuAction(ViewMode2 view, ActionKind action, List<MenuEntry> entries, List<Document2> elements, Component component, boolean enabled, @Nullable AppContext4 core) {
    public ViewMenuAction {
        // Only view, action, entries and elements are checked here; component and core may be
        // null, and later code tests core before using it.
        Objects.requireNonNull(view);
        Objects.requireNonNull(action);
        Objects.requireNonNull(entries);
        Objects.requireNonNull(elements);
    }

    /**
     * Convenience constructor that computes {@code enabled} with
     * {@link #isVisible} from the view the action originated in.
     */
    public ViewMenuAction(ViewMode2 view, ActionKind action, List<MenuEntry> entries, List<Document2> elements, Component component, ViewMode2 fromView, AppContext4 core) {
        // Derives the enabled flag from the action, the target view and the originating view, so
        // each menu command is created enabled or disabled from that comparison.
        this(view, action, entries, elements, component, isVisible(action, view, fromView), core);
    }

    /** Adds the entries for this action and view. */
    public boolean execute() {
        // LOCATE branches further by view. SHOW, HIDE and ISOLATE each add at most one visibility
        // command. Any other kind, such as UNKNOWN, is logged, adds nothing and returns false.
        switch (this.action) {
            case LOCATE:
                return dispatchByView();
            case SHOW:
                return runShowAction();
            case HIDE:
                return runHideAction();
            case ISOLATE:
                return runIsolateAction();
            default:
                // Unknown value - no-op
                AppLog.LOGGER.debug(strings[10], this.action);
                return false;
        }
    }

    /** Dispatches the LOCATE action by view. */
    private boolean dispatchByView() {
        // The GROUP_BROWSER and EXPLORE cases add entries only under their own conditions, and any
        // view without a case adds nothing.
        switch (this.view) {
            case POV:
                return runSingleOrMulti();
            case TOP_VIEW:
                return handleSelection();
            case VIEW3D:
                return runLocateAction();
            case GROUP_BROWSER:
                return runRefreshTarget();
            case ALL:
                return runGroupAction();
            case EXPLORE:
                return runOpenParentFolder();
            default:
                return false;
        }
    }

    // --- Selection helpers ---

    /**
     * Adds the selection entries for the elements; for several elements the
     * entries are refreshed afterwards.
     */
    private boolean handleSelection() {
        // With several elements, the refresh callback is handed over for SelectionHelper to use;
        // with one element, only that first element is passed.
        if (this.elements.size() > 1) {
            // Multi-select: pass a refresh lambda that triggers entry rebuilding.
            return SelectionHelper.addForSelection(this.enabled, this.entries,
                    () -> refreshEntries(this.elements));
        }
        // Single-select: delegate to SelectionHelper.
        return SelectionHelper.addForElement(this.elements.get(0), this.enabled, this.entries);
    }

    /**
     * Makes the elements visible in the top view and moves the viewer to
     * the combined bounds of the elements.
     */
    public void refreshEntries(List<Document2> elements) {
        // The flag is read once, before the loop, and decides both how the loop starts and whether
        // elements with invalid bounds are skipped.
        boolean multiFlag = MenuFlags.isAlternate();
        if (CollectionUtils.isEmpty(elements)) return;
        ElementBuilder bounds = new ElementBuilder();
        Iterator<Document2> iterator = elements.iterator();
        // When check starts false, the first element is taken before hasNext is tested. After
        // that, the loop runs while elements remain, so each element is visited once.
        for (boolean check = !multiFlag; !check || iterator.hasNext(); check = true) {
            Document2 element = iterator.next();
            element.setVisibleInTopView(true, true);
            ElementBuilder elementBounds = element.getBounds();
            // Elements whose bounds fail ElementBuilder.isValid are made visible but left out of
            // the combined bounds, unless the flag is set.
            if (!ElementBuilder.isValid(elementBounds) && !multiFlag) {
                continue;
            }
            // Grows the running bounds with a key built from the element's bounds centre and its
            // placement, so the final centre covers every element counted.
            bounds.extend(ConfigKey.create(elementBounds.getCenter(), element.getPlacement()));
        }
        Point32 target = bounds.getCenter();
        // The camera of the application's selection is pointed at the centre of the combined
        // bounds, so all counted elements come into view together.
        Application.getInstance().getSelection().getCamera().lookAt(target, (ConfigKey) null, -1.0);
        Application app = Application.getInstance();
        // Repainting happens only when the application is an AppContext3, because only that type
        // exposes the main frame.
        if (app instanceof AppContext3 ui) {
            ui.getMainFrame().repaint();
        }
    }

    // --- Shared action builders ---

    private boolean runShowAction() {
        // Each case adds one command that sets the elements visible in a single view. Nothing
        // changes until the command runs, and the elements list is read at that moment.
        switch (this.view) {
            case POV:
                addCommand(strings[32], strings[11],
                        () -> {
                            boolean multiFlag = MenuFlags.isDefault();
                            Iterator<Document2> iterator = elements().iterator();
                            for (boolean check = multiFlag; !check || iterator.hasNext(); check = true) {
                                iterator.next().setVisibleInPov(true, true);
                            }
                        });
                return true;
            case TOP_VIEW:
                addCommand(strings[19], strings[2],
                        () -> {
                            boolean multiFlag = MenuFlags.isDefault();
                            Iterator<Document2> iterator = elements().iterator();
                            for (boolean check = multiFlag; !check || iterator.hasNext(); check = true) {
                                iterator.next().setVisibleInTopView(true, true);
                            }
                        });
                return true;
            case VIEW3D:
                // The 3D entry is offered only when a 3D view exists. addCommand always returns
                // true, so this case returns true whenever the entry is added.
                if (getApp().has3dView()) {
                    if (addCommand(strings[26], strings[15],
                            () -> {
                                boolean multiFlag = MenuFlags.isAlternate();
                                Iterator<Document2> iterator = elements().iterator();
                                for (boolean check = !multiFlag; !check || iterator.hasNext(); check = true) {
                                    iterator.next().setVisibleIn3d(true, true);
                                }
                            }))
                        return true;
                }
                return false;
            // ALL uses setVisibleInAll, a single call, instead of setting POV, top and 3D one by
            // one.
            case ALL:
                addCommand(strings[17], strings[25],
                        () -> {
                            boolean multiFlag = MenuFlags.isAlternate();
                            Iterator<Document2> iterator = elements().iterator();
                            for (boolean check = !multiFlag; !check || iterator.hasNext(); check = true) {
                                iterator.next().setVisibleInAll(true, true);
                            }
                        });
                return true;
        }
        // GROUP_BROWSER and EXPLORE have no show entry, so no entry is added and false is
        // returned.
        return false;
    }


    private boolean runHideAction() {
        // Mirrors runShowAction: the same views and the same 3D check, but every command passes
        // false to hide the elements.
        switch (this.view) {
            case POV:
                addCommand(strings[1], strings[3],
                        () -> {
                            boolean multiFlag = MenuFlags.isDefault();
                            Iterator<Document2> iterator = elements().iterator();
                            for (boolean check = multiFlag; !check || iterator.hasNext(); check = true) {
                                iterator.next().setVisibleInPov(false, true);
                            }
                        });
                return true;
            case TOP_VIEW:
                addCommand(strings[33], strings[0],
                        () -> {
                            boolean multiFlag = MenuFlags.isDefault();
                            Iterator<Document2> iterator = elements().iterator();
                            for (boolean check = multiFlag; !check || iterator.hasNext(); check = true) {
                                iterator.next().setVisibleInTopView(false, true);
                            }
                        });
                return true;
            case VIEW3D:
                if (getApp().has3dView()) {
                    if (addCommand(strings[4], strings[35],
                            () -> {
                                boolean multiFlag = MenuFlags.isDefault();
                                Iterator<Document2> iterator = elements().iterator();
                                for (boolean check = multiFlag; !check || iterator.hasNext(); check = true) {
                                    iterator.next().setVisibleIn3d(false, true);
                                }
                            }))
                        return true;
                }
                return false;
            case ALL:
                addCommand(strings[6], strings[24],
                        () -> {
                            boolean multiFlag = MenuFlags.isDefault();
                            Iterator<Document2> iterator = elements().iterator();
                            for (boolean check = multiFlag; !check || iterator.hasNext(); check = true) {
                                iterator.next().setVisibleInAll(false, true);
                            }
                        });
                return true;
        }
        return false;
    }


    private boolean runIsolateAction() {
        // The appearance is taken from the current document model once, when the menu is built,
        // and the command lambdas capture it. The cast assumes the document model is a Group.
        Appearance2 appearance = ((Group) AppContext.getCurrentApp().getSession().getDocumentModel()).getAppearance();
        switch (this.view) {
            // Isolation first hides the group of every child appearance, then shows the target
            // elements. Hiding first means the targets end up visible even if their own groups
            // were among those hidden.
            case POV:
                addCommand(strings[23], strings[25],
                        () -> {
                            boolean multiFlag = MenuFlags.isDefault();
                            Iterator<?> iterator = appearance.getChildren().iterator();
                            for (boolean check = multiFlag; !check || iterator.hasNext(); check = true) {
                                ((Appearance2) iterator.next()).getGroup().setVisibleInPov(false, true);
                            }
                            Iterator<Document2> elementIterator = elements.iterator();
                            for (boolean check = multiFlag; !check || elementIterator.hasNext(); check = true) {
                                elementIterator.next().setVisibleInPov(true, true);
                            }
                        });
                return true;
            case TOP_VIEW:
                // The top-view case reads isAlternate and starts its loops from the negated flag,
                // where the other cases read isDefault and start from the flag itself.
                addCommand(strings[28], strings[25],
                        () -> {
                            boolean multiFlag = MenuFlags.isAlternate();
                            Iterator<?> iterator = appearance.getChildren().iterator();
                            for (boolean check = !multiFlag; !check || iterator.hasNext(); check = true) {
                                ((Appearance2) iterator.next()).getGroup().setVisibleInTopView(false, true);
                            }
                            Iterator<Document2> elementIterator = elements.iterator();
                            for (boolean check = !multiFlag; !check || elementIterator.hasNext(); check = true) {
                                elementIterator.next().setVisibleInTopView(true, true);
                            }
                        });
                return true;
            case VIEW3D:
                if (getApp().has3dView()) {
                    if (addCommand(strings[31], strings[25],
                            () -> {
                                boolean multiFlag = MenuFlags.isDefault();
                                Iterator<?> iterator = appearance.getChildren().iterator();
                                for (boolean check = multiFlag; !check || iterator.hasNext(); check = true) {
                                    ((Appearance2) iterator.next()).getGroup().setVisibleIn3d(false, true);
                                }
                                Iterator<Document2> elementIterator = elements.iterator();
                                for (boolean check = multiFlag; !check || elementIterator.hasNext(); check = true) {
                                    elementIterator.next().setVisibleIn3d(true, true);
                                }
                            }))
                        return true;
                }
                return false;
            // ALL isolates in POV, top view and 3D together, doing for each child group and each
            // element what the three single-view cases do for one view.
            case ALL:
                addCommand(strings[12], strings[25],
                        () -> {
                            boolean multiFlag = MenuFlags.isDefault();
                            Iterator<?> iterator = appearance.getChildren().iterator();
                            for (boolean check = multiFlag; !check || iterator.hasNext(); check = true) {
                                Appearance2 appearance2 = (Appearance2) iterator.next();
                                appearance2.getGroup().setVisibleInPov(false, true);
                                appearance2.getGroup().setVisibleInTopView(false, true);
                                appearance2.getGroup().setVisibleIn3d(false, true);
                            }
                            Iterator<Document2> elementIterator = elements.iterator();
                            for (boolean check = multiFlag; !check || elementIterator.hasNext(); check = true) {
                                Document2 element = elementIterator.next();
                                element.setVisibleInPov(true, true);
                                element.setVisibleInTopView(true, true);
                                element.setVisibleIn3d(true, true);
                            }
                        });
                return true;
        }
        return false;
    }


    private boolean runLocateAction() {
        SelectionModel selection = this.getApp().getSelection();
        // A locate entry needs both a selection model and a 3D view; without either, nothing is
        // added and false is returned.
        if (selection != null && this.getApp().has3dView()) {
            String tip = strings[20];
            String title = strings[13];
            List targetList = this.elements;
            // If the elements list is itself an AudioSettings, the single-or-group builder is used
            // instead. It gets title as its help argument and tip as its name, so tip stays the
            // visible label here as well.
            if (targetList instanceof AudioSettings) {
                return addSingleOrGroup((AudioSettings)targetList, this.entries, title, tip, this.enabled);
            }
            return this.addCommand(tip, title, () -> {
                boolean multiFlag = MenuFlags.isDefault();
                // With several elements, all of them are located together. Only when the flag is
                // false does the command go on to locate the first element as well. With one
                // element, only that element is located.
                if (this.elements.size() > 1) {
                    this.getApp().locateAll(selection, this.elements);
                    if (multiFlag) return;
                }
                this.getApp().locate(this.elements.get(0), selection, null);
            });
        }
        return false;
    }

    /**
     * Used when the target view differs from the origin.
     */
    private boolean runRefreshTarget() {
        TargetView target = this.getApp().getTargetView();
        // No entry is added when there is no target view or when the target is the component the
        // menu came from. Example: opened from the target view itself, target == component, so
        // false is returned.
        if (target == null || target == this.component) return false;
        return addCommand(strings[7], strings[16], () -> {
            target.activate();
            // core is optional; when it is null, activating the target is the whole effect.
            if (this.core != null) this.core.refreshUi();
        });
    }

    private boolean runGroupAction() {
        return addCommand(strings[8], strings[18], () -> {
            // The flag is read when the command runs, not when the menu is built.
            boolean multiFlag = MenuFlags.isAlternate();
            SelectionModel selection = this.getApp().getSelection();
            boolean flag = multiFlag;
            // With several elements, the command locates them all (when a selection and a 3D view
            // exist), focuses them at the first element's placement and refreshes them. It stops
            // there unless the flag is set, in which case it also runs the single-element steps
            // below.
            if (this.elements.size() > 1) {
                if (selection != null && this.getApp().has3dView()) {
                    this.getApp().locateAll(selection, this.elements);
                }
                this.getApp().focusAll(this.elements, this.elements.get(0).getPlacement());
                this.refreshEntries(this.elements);
                if (!flag) return;
            }
            if (selection != null && this.getApp().has3dView()) {
                this.getApp().locate(this.elements.get(0), selection, null);
            }
            // The single-element path locates, focuses with the global camera mode and then
            // selects the first element, in that order.
            this.getApp().focus(this.elements.get(0), null, false, GameOptions.cameraMode);
            this.elements.get(0).select();
        });
    }

    /**
     * Adds an entry acting on the parent folder of the group's file; only
     * offered when the elements are a group with a file.
     */
    private boolean runOpenParentFolder() {
        boolean multiFlag = MenuFlags.isAlternate();
        Path groupFile = null;
        List targetList = this.elements;
        // Only a list that is also a Group can carry a file. Any other list, or a set flag, leaves
        // groupFile null, and then no entry is made.
        if (targetList instanceof Group) {
            groupFile = ((Group)targetList).getFile();
            if (multiFlag) {
                groupFile = null;
            }
        }
        if (groupFile == null) return false;
        Path dir = groupFile;
        // The path is copied into an effectively final local so the lambda can capture it. The
        // command passes the file's parent directory to Clipboard2.copyPath.
        return addCommand(strings[5], strings[16], () -> Clipboard2.copyPath(dir.getParent()));
    }

    // --- Host access helper ---

    /**
     * Returns the current application instance.
     */
    @Deprecated
    private static Application getApp() {
        // The method is static, so the calls written as this.getApp() in the instance methods
        // resolve here too.
        return Application.getInstance();
    }

    // --- Entry registrar ---

    /**
     * Registers a MenuCommand with the shared `entries` list.
     * Always returns `true`; the caller signals visibility separately
     * by returning `true` or `false` from its `switch` statement.
     */
    private boolean addCommand(@NotNull String label, @Nullable String helpText, @Nullable Runnable handler) {
        // Each command takes this record's enabled flag, so every entry built from one record is
        // enabled or disabled together.
        MenuCommand cmd = new MenuCommand(new Messages(label), this.enabled, helpText, handler);
        this.entries().add(cmd);
        return true;
    }

    // --- Build helper ---

    static boolean runAction(@NotNull ViewMenuAction config) {
        // Lets buildMenus run a freshly built record in a single expression; the boolean result is
        // not used there.
        return config.execute();
    }
    /**
     * Static builder for view-mode aware menus.
     *
     * <p>Builds one submenu per action kind from the entries of every view
     * and appends a separator.
     *
     * @param entries Shared list to populate with MenuEntry objects.
     * @param elements Target elements for the action.
     * @param origin Context that supplies the originating component.
     * @param core Context refreshed by some of the commands.
     * @return true if at least one menu was added.
     */
    public static boolean buildMenus(@NotNull List<MenuEntry> entries,
            @NotNull List<Document2> elements,
            @Nullable ActionContext origin,
            @Nullable AppContext4 core) {
        // When this flag is set, the UNKNOWN kind gets no submenu at all.
        boolean multiFlag = MenuFlags.isDefault();
        // `from` identifies the view that originated the action.
        Component selected = origin != null ? origin.getComponent() : null;
        // The originating view is taken from the context's component, or from the application
        // frame when there is no context or it has no component.
        ViewMode2 from = MenuFlags.viewModeOf(selected != null ? selected : ViewMenuAction.getApp().getFrame());
        boolean any = false;
        ActionKind[] kindList = ActionKind.values();
        for (ActionKind kind : kindList) {
            if (multiFlag && kind == ActionKind.UNKNOWN) {
                continue;
            }
            MenuBranch menu = MenuFactory.createBranch(kind.getLabel(), kind.getHelp());
            List<MenuEntry> entriesList = new ArrayList<MenuEntry>();
            // In restricted mode, only the 3D, group-browser and explore records run; the POV,
            // top-view and ALL records are skipped. POV is also skipped when ActionManager has no
            // items.
            if (!Application.getInstance().isRestricted()) {
                if (!ActionManager.getInstance().getItems(true).isEmpty()) {
                    ViewMenuAction.runAction(new ViewMenuAction(ViewMode2.POV, kind, entriesList, elements, selected, from, core));
                }
                ViewMenuAction.runAction(new ViewMenuAction(ViewMode2.TOP_VIEW, kind, entriesList, elements, selected, from, core));
                ViewMenuAction.runAction(new ViewMenuAction(ViewMode2.ALL, kind, entriesList, elements, selected, from, core));
            }
            // All records of one kind write into the same entriesList, so the submenu lists their
            // entries in the order the records run.
            ViewMenuAction.runAction(new ViewMenuAction(ViewMode2.VIEW3D, kind, entriesList, elements, selected, from, core));
            // Refresh Target in group browser
            if (elements.size() == 1) {
                // The group-browser record runs only for a single element; its LOCATE entry is the
                // refresh-target command.
                ViewMenuAction.runAction(new ViewMenuAction(ViewMode2.GROUP_BROWSER, kind, entriesList, elements, selected, from, core));
            }
            // Parent folder entry, only added for group elements with a file
            ViewMenuAction.runAction(new ViewMenuAction(ViewMode2.EXPLORE, kind, entriesList, elements, selected, from, core));
            // LOCATE + single item: mark the branch and add the extra locate entries
            if (kind == ActionKind.LOCATE && elements.size() == 1) {
                // For LOCATE on one element, the branch is marked expanded, and when not
                // restricted the extra locate branch's entries are appended after the per-view
                // entries.
                menu.setExpanded(true);
                if (!Application.getInstance().isRestricted()) {
                    MenuBranch locateBranch = MenuFlags.locateBranch(elements, selected);
                    if (locateBranch != null) {
                        MenuFactory.addAll(entriesList, locateBranch.getEntries());
                    }
                }
            }
            // A submenu is added only if some record added entries. For example, UNKNOWN adds
            // nothing through execute, so it never produces a submenu.
            if (!entriesList.isEmpty()) {
                menu.setEntries(entriesList);
                entries.add(menu);
                any = true;
            }
        }
        // The separator is appended every time, even when no submenu was added and the method
        // returns false.
        entries.add(new SeparatorEntry());
        return any;
    }
    /**
     * Determines whether a submenu entry should be visible given the
     * origin action, target view mode, and original context.
     */
    public static boolean isVisible(ActionKind action, ViewMode2 to, ViewMode2 from) {
        // Example traces: LOCATE gives true for POV and false for top view. Non-LOCATE opened from
        // GROUP_BROWSER or UNKNOWN gives true only for ALL. Non-LOCATE opened from POV gives true
        // for POV. Non-LOCATE opened from TOP_VIEW gives true for TOP_VIEW.
        boolean isLocate = action == ActionKind.LOCATE;
        boolean isFromFileOrUnknown = !isLocate && (from == ViewMode2.GROUP_BROWSER || from == ViewMode2.UNKNOWN);
        boolean isSelectLocate = isLocate || !isFromFileOrUnknown && from == ViewMode2.POV;
        switch (to) {
            case POV: {
                return isSelectLocate;
            }
            case TOP_VIEW: {
                return from == to && !isSelectLocate && !isFromFileOrUnknown;
            }
            case VIEW3D: {
                // Besides the same-view case, 3D entries are also enabled in restricted mode or
                // when ActionManager has no items, the cases in which buildMenus skips the POV
                // record.
                return from == to && !isSelectLocate && !isFromFileOrUnknown || Application.getInstance().isRestricted() || ActionManager.getInstance().getItems(true).isEmpty();
            }
            case ALL: {
                return isFromFileOrUnknown;
            }
            case GROUP_BROWSER: {
                // Group-browser entries, and any view without a case such as EXPLORE, are always
                // created disabled.
                return false;
            }
        }
        return false;
    }
    // --- LOCATE composition helpers ---
    /**
     * Add single or group pivot entries for a target item
     */
    protected static boolean addSingleOrGroup(@NotNull AudioSettings inst, @NotNull List<MenuEntry> entries, String help, String name, boolean enabled) {
        boolean multiFlag = MenuFlags.isAlternate();
        Application app = ViewMenuAction.getApp();
        SelectionModel selection = app.getSelection();
        boolean flag = multiFlag;
        // Without a selection model, nothing is added and false is returned, so the caller reports
        // the entry as absent.
        if (selection == null) {
            return false;
        }
        // An open parametric shape gets a submenu of point entries. If that submenu reports
        // hidden, it is dropped and true is still returned. If the flag is set, a plain locate
        // command is also added after the submenu.
        if (inst instanceof ParametricShape shape && !shape.isClosed()) {
            MenuBranch menu = MenuFactory.createBranch(new Messages(name), help);
            ViewMenuAction.addPointItems(shape, selection, menu);
            if (menu.isHidden()) {
                return true;
            }
            entries.add(menu);
            if (!flag) return true;
        }
        // Elements that are not open shapes get one command that locates the whole item with no
        // pivot.
        Runnable action = () -> app.locate(inst, selection, null);
        entries.add(new MenuCommand(new Messages(name), enabled, help, action));
        return true;
    }

    /**
     * Add single-pivot entries for a target item
     */
    protected static boolean addSingleItem(AudioSettings inst, List<MenuEntry> entries, String nameTag, String helpTag, boolean enabled) {
        Application app = ViewMenuAction.getApp();
        // For an open shape, the result of addPointMenu is returned directly, so a shape with
        // fewer than two points adds nothing and yields false.
        if (inst instanceof ParametricShape shape && !shape.isClosed()) {
            return ViewMenuAction.addPointMenu(shape, entries, MenuFactory.createBranch(new Messages(nameTag), helpTag));
        }
        // Other items get one command that focuses the item without a pivot, using the global
        // camera mode.
        Runnable action = () -> app.focus(inst, null, false, GameOptions.cameraMode);
        entries.add(new MenuCommand(new Messages(nameTag), enabled, helpTag, action));
        return true;
    }

    /**
     * Builds a pivot point submenu for shape instances: the whole shape,
     * its first point and its last point.
     */
    protected static boolean addPointMenu(ParametricShape shape, List<MenuEntry> entries, MenuBranch menu) {
        List shapes2D = shape.getPoints(false);
        // At least two points are required so that the first and last points are distinct entries.
        // Example: points p0..p4 give pivots p0 and p4; a single point yields false and adds
        // nothing.
        if (CollectionUtils.isEmpty(shapes2D) || shapes2D.size() < 2) {
            return false;
        }
        Application app = ViewMenuAction.getApp();
        List<MenuEntry> items = new ArrayList<MenuEntry>();
        menu.setExpanded(true);
        String help = strings[36];
        // Only the whole-shape entry is enabled; the two pivot entries are created disabled.
        items.add(new MenuCommand(new Messages(strings[14]), true, help, () -> app.focus(shape, null, false, GameOptions.cameraMode)));
        // Pivots are copied into new Point32 objects when the menu is built, so each command
        // focuses on the point positions as they were at that time.
        Point32 pivot = new Point32((Tuple3f)shapes2D.get(0));
        items.add(new MenuCommand(new Messages(strings[30]), false, help, () -> app.focus(shape, pivot, false, GameOptions.cameraMode)));
        Point32 pivot2 = new Point32((Tuple3f)shapes2D.get(shapes2D.size() - 1));
        items.add(new MenuCommand(new Messages(strings[21]), false, help, () -> app.focus(shape, pivot2, false, GameOptions.cameraMode)));
        menu.setEntries(items);
        entries.add(menu);
        return true;
    }

    /**
     * Adds pivot selection items for an already-selected instance.
     */
    protected static void addPointItems(@NotNull ParametricShape item, @Nullable SelectionModel origin, @NotNull MenuBranch menu) {
        List shapes2D = item.getPoints(false);
        // With fewer than two points, the menu gets no entries. Unlike addPointMenu, this method
        // never adds the menu to a list; its caller does that.
        if (CollectionUtils.isEmpty(shapes2D) || shapes2D.size() < 2) {
            return;
        }
        List<MenuEntry> items = new ArrayList<MenuEntry>();
        Application app = ViewMenuAction.getApp();
        String help = strings[34];
        // The whole-item entry locates with no pivot, and the first and last points become
        // disabled pivot entries, as in addPointMenu.
        items.add(new MenuCommand(new Messages(strings[27]), true, help, () -> app.locate(item, origin, null)));
        Point32 pivot = new Point32((Tuple3f)shapes2D.get(0));
        items.add(new MenuCommand(new Messages(strings[9]), false, help, () -> app.locate(item, origin, pivot)));
        Point32 pivot2 = new Point32((Tuple3f)shapes2D.get(shapes2D.size() - 1));
        items.add(new MenuCommand(new Messages(strings[29]), false, help, () -> app.locate(item, origin, pivot2)));
        menu.setEntries(items);
    }

    protected boolean runSingleOrMulti() {
        String title = strings[22];
        // Several elements get one command that focuses them all at the first element's placement.
        if (this.elements.size() > 1) {
            return addCommand(title, strings[16], () -> this.getApp().focusAll(this.elements, this.elements.get(0).getPlacement()));
        }
        Document2 element;
        // A single AudioSettings element is handed to addSingleItem, which can build a pivot
        // submenu for an open shape. Any other single element gets a plain focus command.
        if ((element = this.elements.get(0)) instanceof AudioSettings) {
            return ViewMenuAction.addSingleItem((AudioSettings)element, this.entries, title, strings[16], this.enabled);
        }
        return addCommand(title, strings[16], () -> this.getApp().focus(this.elements.get(0), null, false, GameOptions.cameraMode));
    }

    @Nullable
    public AppContext4 core() { return this.core; }

    // Decodes the string table.
    private static final String sourceName;
    /**
     * Table of label and help strings indexed by position, filled once by the static block below;
     * sourceName is taken from entry 16.
     */
    private static final String[] strings;
    static {
        // There is room for 37 entries, and count is the next free slot.
        String[] decoded = new String[37];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '!';
        // The key and the starting chunk length are switched when the loop moves on to the second
        // data string.
        int key = 125;
        boolean secondPart = false;
        int pos = -1;
        while (true) {
            pos++;
            // The loop stops as soon as there is no data left to read.
            if (data.isEmpty()) break;
            // Each chunk's length is given by the character just before it, so pos steps over that
            // length character and then over the chunk.
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 110;
                        break;
                    case 1:
                        mask = 50;
                        break;
                    case 2:
                        mask = 5;
                        break;
                    case 3:
                        mask = 48;
                        break;
                    case 4:
                        mask = 33;
                        break;
                    case 5:
                        mask = 50;
                        break;
                    default:
                        mask = 83;
                        break;
                }
                // Each character is XORed with the key combined with a mask chosen by its position
                // in the chunk modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // While data remains, the character at pos gives the length of the next chunk.
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // The first string being used up switches to the second string with a new key and
            // chunk length; the second one being used up ends the loop.
            if (secondPart) {
                break;
            }
            secondPart = true;
            data = "";
            dataLength = "".length();
            chunkLength = '\u001f';
            pos = -1;
            key = 106;
        }
        // The table is published only after the loop finishes, and sourceName reuses entry 16, the
        // same entry used as help text by several commands.
        strings = decoded;
        sourceName = strings[16];
    }
}
