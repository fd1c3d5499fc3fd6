/*
 * Builds the context-menu entry lists for the main window's views, item groups, schedule contacts,
 * bond directories and item nodes, with labels taken from a string table that a static initializer
 * fills once when the class loads. Each public method reads the selection from the ActionContext
 * and the MainFrame from the AppContext3, then wraps every command in a lambda, so the dialogs,
 * tables and commands are reached only when a user picks an entry. Feature.MY4D_EXTENDED and state
 * of the selection, read while the list is built, decide which entries appear. Most methods return
 * null when a required object is missing; createGroupActions returns an empty list instead.
 */
package unnamed;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class ActionMenuFactory {

    /**
     * Label table with 41 slots, indexed directly by the menu builders; it is assigned only at the
     * end of the static initializer.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        String[] tmp = new String[41];
        int idx = 0;
        String code = "";
        int codeLen = code.length();
        int block = 22;
        int pos = -1;
        outer:
        while (true) {
            // The first segment is decoded with key 108 and the second with key 121; each
            // character is XORed with the key combined with a mask that repeats every seven
            // positions, so position 0 of the first segment uses 108 ^ 96 = 12.
            int key = 108;
            if (code.isEmpty()) {
                strings = tmp;
                break;
            }
            // pos starts at -1, so the pre-increment makes the first chunk start at 0; on later
            // passes it steps past the length character that precedes each chunk.
            String chunk = code.substring(++pos, pos + block);
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int i = 0;
                do {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 96;
                            break;
                        case 1:
                            mask = 101;
                            break;
                        case 2:
                            mask = 1;
                            break;
                        case 3:
                            mask = 74;
                            break;
                        case 4:
                            mask = 95;
                            break;
                        case 5:
                            mask = 66;
                            break;
                        default:
                            mask = 19;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                } while (i < chars.length);
                // Interning lets equal labels share one String instance.
                String decoded = new String(chars).intern();
                // mode is -1 while reading the first segment and 0 for the second; the only
                // difference is what happens once a segment runs out.
                switch (mode) {
                    case 0:
                        tmp[idx++] = decoded;
                        // After a chunk, pos points at the next character, whose char code is read
                        // as the length of the following chunk.
                        if ((pos += block) < codeLen) {
                            block = code.charAt(pos);
                            break;
                        }
                        strings = tmp;
                        break outer;
                    default:
                        tmp[idx++] = decoded;
                        if ((pos += block) < codeLen) {
                            block = code.charAt(pos);
                            continue outer;
                        }
                        // The first segment is exhausted: switch to the second segment, reset the
                        // position and fixed first length, and fall through to the key change
                        // below.
                        code = "";
                        codeLen = code.length();
                        block = 25;
                        pos = -1;
                        break;
                }
                key = 121;
                chunk = code.substring(++pos, pos + block);
                mode = 0;
            }
        }
    }

    /**
     * Offers three entries that act on the view controller from getTableFive (show all, hide all,
     * reset); strings[33] is the second argument of all three.
     */
    public static List<MenuEntry> createViewActions(@NotNull ActionContext committer, @NotNull AppContext3 appContext) {
        MainFrame mainFrame = appContext.getMainFrame();
        // Without a main frame no entry can be built, so the caller gets null rather than an empty
        // list.
        if (mainFrame == null) return null;
        List<MenuEntry> items = new ArrayList<>();
        items.add(MenuItemFactory.create(strings[5], strings[29], true, false, () -> mainFrame.getTableFive().showAll(mainFrame)));
        items.add(MenuItemFactory.create(strings[19], strings[33], true, false, () -> mainFrame.getTableFive().hideAll(mainFrame)));
        items.add(MenuItemFactory.create(strings[11], strings[33], true, false, () -> mainFrame.getTableFive().resetView(mainFrame)));
        return items;
    }

    /**
     * Unlike the other builders this one returns an empty list when nothing is selected, and it
     * carries on when the main frame is absent.
     */
    public static List<MenuEntry> createGroupActions(@NotNull ActionContext committer, @NotNull AppContext3 appContext) {
        List<MenuEntry> items = new ArrayList<>();
        ItemGroup2 group = (ItemGroup2) committer.getSelection();
        if (group == null) return items;
        MainFrame mainFrame = appContext.getMainFrame();
        // controller stays null when there is no main frame; the lambdas capture it as is and pass
        // it on when run.
        Project3 controller = mainFrame != null ? mainFrame.getController() : null;
        items.add(MenuItemFactory.create(strings[22], "", true, false, () ->
                LayoutCommands.openDetailsDialog(controller, group)
        ));
        items.add(MenuItemFactory.create(strings[20], "", true, false, () ->
                LayoutCommands.openPropertiesDialog(mainFrame, group)
        ));
        // Delete and export entries exist only while the extended feature flag is on; they sit
        // between the properties and confirm-delete entries.
        if (Feature.MY4D_EXTENDED.isEnabled()) {
            items.add(MenuItemFactory.create(strings[36], "", true, false, () ->
                    LayoutCommands.deleteItem(controller, group)
            ));
            items.add(MenuItemFactory.create(strings[4], "", true, false, () ->
                    LayoutCommands.exportItem(mainFrame, group)
            ));
        }
        items.add(MenuItemFactory.create(strings[35], "", true, false, () ->
                LayoutCommands.confirmDelete(mainFrame, group)
        ));
        return items;
    }

    /**
     * Casts the selection to Schedule, so a selection of another type fails here with
     * ClassCastException before any entry is built.
     */
    public static List<MenuEntry> createContactActions(@NotNull ActionContext committer, @NotNull AppContext3 appContext) {
        MainFrame mainFrame = appContext.getMainFrame();
        if (mainFrame == null) return null;
        Project3 controller = mainFrame.getController();
        Schedule item = (Schedule) committer.getSelection();
        if (item == null) return null;
        // When the extended feature is on and the menu owner is a SubmenuHost, the shorter
        // attach/detach list replaces the whole standard list.
        if (Feature.MY4D_EXTENDED.isEnabled() && committer.getOwner() instanceof SubmenuHost) {
            return buildSubmenuActions(mainFrame, item);
        }
        List<MenuEntry> items = new ArrayList<>();
        items.add(MenuItemFactory.create(strings[40], "", true, false, () ->
                mainFrame.getTableFour().showContact(mainFrame, item)
        ));
        // The cast to ChartItem sits inside the lambda, so it is checked only when the entry is
        // chosen, not while the menu is built.
        items.add(MenuItemFactory.create(strings[13], "", true, false, () ->
                DialogActions.scrollToItem(mainFrame, (ChartItem) item)
        ));
        items.add(MenuItemFactory.create(strings[17], "", true, false, () ->
                DialogActions.applyAction(mainFrame, item)
        ));
        // The details entry needs the project controller, so it is skipped rather than built with
        // a null controller.
        if (controller != null) {
            items.add(MenuItemFactory.create(strings[39], "", true, false, () ->
                    LayoutCommands.openDetailsDialog(controller, item.getSchedule())
            ));
        }
        items.add(MenuItemFactory.create(strings[20], "", true, false, () ->
                DialogActions.showCreateDialog(mainFrame, item)
        ));
        items.add(MenuItemFactory.create(strings[35], "", true, false, () ->
                DialogActions.confirmRemove(mainFrame, item)
        ));
        items.add(MenuItemFactory.create(strings[16], "", true, false, () ->
                DialogActions.showDetails(mainFrame, item)
        ));
        if (Feature.MY4D_EXTENDED.isEnabled()) {
            ChangeEvent2 model = item.getResource();
            // Editor and settings entries are only offered for resources that are AudioSettings or
            // Group instances.
            if (model instanceof AudioSettings || model instanceof Group) {
                items.add(MenuItemFactory.create(strings[1], "", true, false, () ->
                        DialogActions.showEditor(mainFrame, item)
                ));
                items.add(MenuItemFactory.create(strings[0], "", true, false, () ->
                        DialogActions.showSettings(mainFrame, item)
                ));
            }
        }
        return items;
    }

    /**
     * Builds the attach, detach, details and confirm-clear entries; attach and detach go through
     * the SubmenuHost returned by getTableSeven.
     */
    private static List<MenuEntry> buildSubmenuActions(@NotNull MainFrame mainFrame, @NotNull Schedule item) {
        List<MenuEntry> items = new ArrayList<>();
        SubmenuHost submenuHost = mainFrame.getTableSeven();
        new ItemFormatter().format(strings[14], item);
        items.add(MenuItemFactory.create(strings[26], "", true, false, () ->
                submenuHost.attach(mainFrame, item)
        ));
        new ItemFormatter().format(strings[38], item);
        items.add(MenuItemFactory.create(strings[32], "", true, false, () ->
                submenuHost.detach(mainFrame, item)
        ));
        items.add(MenuItemFactory.create(strings[9], "", true, false, () ->
                DialogActions.showDetails(mainFrame, item)
        ));
        items.add(MenuItemFactory.create(strings[35], "", true, false, () ->
                DialogActions.confirmClear(mainFrame, item)
        ));
        return items;
    }

    /**
     * Casts the selection to Bond and builds print, tree, editor, directory, scroll, edit,
     * refresh, export, delete, status and update entries in that order.
     */
    public static List<MenuEntry> createDirectoryActions(@NotNull ActionContext committer, @NotNull AppContext3 appContext) {
        // Read before the main-frame check; it only influences the status entry's label.
        String key = EventFrame.getCurrentName();
        MainFrame mainFrame = appContext.getMainFrame();
        if (mainFrame == null) return null;
        Project3 controller = mainFrame.getController();
        Bond directory = (Bond) committer.getSelection();
        if (directory == null) return null;
        List<MenuEntry> items = new ArrayList<>();
        items.add(MenuItemFactory.create(strings[6], "", true, false, () ->
                DialogActions.printItem(mainFrame, directory)
        ));
        items.add(MenuItemFactory.create(strings[27], "", true, false, () ->
                DialogActions.showTreeDialog(mainFrame, directory)
        ));
        items.add(MenuItemFactory.create(strings[2], "", true, false, () ->
                DialogActions.openEditor(mainFrame, directory)
        ));
        items.add(MenuItemFactory.create(strings[30], "", true, false, () ->
                mainFrame.getTableFour().showDirectory(mainFrame, directory)
        ));
        items.add(MenuItemFactory.create(strings[21], "", true, false, () ->
                DialogActions.scrollToItem(mainFrame, (ChartItem) directory)
        ));
        items.add(MenuItemFactory.create(strings[37], "", true, false, () ->
                DialogActions.showEditDialog(mainFrame, directory)
        ));
        if (controller != null) {
            items.add(MenuItemFactory.create(strings[3], "", true, false, () ->
                    DialogActions.refreshItem(controller, directory)
            ));
        }
        if (Feature.MY4D_EXTENDED.isEnabled()) {
            items.add(MenuItemFactory.create(strings[23], "", true, false, () ->
                    DialogActions.exportToFile(mainFrame, directory)
            ));
        }
        items.add(MenuItemFactory.create(strings[28], "", true, false, () ->
                DialogActions.confirmDeleteItem(mainFrame, directory)
        ));
        // The label uses strings[12] only when the directory is active and a current name exists;
        // every other case uses strings[24].
        String title;
        if (directory.isActive()) {
            title = key != null ? strings[12] : strings[24];
        } else {
            title = strings[24];
        }
        // The new state is computed from isActive() when the entry is chosen, so it toggles the
        // state at that moment rather than the state seen when the menu was built.
        items.add(MenuItemFactory.create(title, "", true, false, () ->
                DialogActions.showStatus(mainFrame, directory, !directory.isActive())
        ));
        // Triggers an update with a null first argument and true as the second.
        items.add(MenuItemFactory.create(strings[15], "", true, false, () ->
                directory.update(null, true)
        ));
        return items;
    }

    /**
     * Starts with the same three view-controller entries as createViewActions, under different
     * labels, then adds hide/show entries for the selected node.
     */
    public static List<MenuEntry> createItemNodeActions(@NotNull ActionContext committer, @NotNull AppContext3 appContext) {
        List<MenuEntry> items = new ArrayList<>();
        MainFrame mainFrame = appContext.getMainFrame();
        if (mainFrame == null) return null;
        Project3 controller = mainFrame.getController();
        ItemNode item = (ItemNode) committer.getSelection();
        if (item == null) return null;
        items.add(MenuItemFactory.create(strings[7], strings[33], true, false, () ->
                mainFrame.getTableFive().showAll(mainFrame)
        ));
        items.add(MenuItemFactory.create(strings[8], strings[33], true, false, () -> {
            mainFrame.getTableFive().hideAll(mainFrame);
        }));
        items.add(MenuItemFactory.create(strings[31], strings[33], true, false, () ->
                mainFrame.getTableFive().resetView(mainFrame)
        ));
        items.add(MenuItemFactory.create(strings[25], "", true, false, () ->
                mainFrame.getTableFive().hideNode(mainFrame, item)
        ));
        items.add(MenuItemFactory.create(strings[34], "", true, false, () ->
                mainFrame.getTableFive().showNode(mainFrame, item)
        ));
        // The entries view is offered only when the node has at least one entry.
        if (item.getEntries().count() > 0) {
            items.add(MenuItemFactory.create(strings[10], "", true, false, () ->
                    mainFrame.getTableTwo().showEntries(mainFrame, item)
            ));
        }
        if (item.hasDetails()) {
            ViewController viewController = mainFrame.getTableFive();
            // If the node has details but the view controller or project controller is missing,
            // the whole list built so far is dropped and null is returned.
            if (viewController == null) return null;
            if (controller == null) return null;
            // Uses MenuCommand directly instead of MenuItemFactory; the cast to DetailedItemNode
            // happens only when the command runs.
            items.add(new MenuCommand(
                    strings[18],
                    "",
                    () -> viewController.openDetails(controller, (DetailedItemNode) item))
            );
        }
        return items;
    }
}
