/*
 * Builds the Swing property panel for an object reached through an Accessor, as a tree of
 * PanelNode groups. The top level always has three parts in order: a main group (color, flag and
 * name items plus an extra-items group), a group built from the current ObjectSelector match, and
 * a creator/date group. describe walks the same tree and turns it into text lines, so the panel
 * and its text come from one build path. Static layout settings and two AtomicBoolean flags are
 * shared by every instance and subclass. Subclasses can change the result by overriding the
 * item-state methods, the choice lists or emptyItems.
 */
package unnamed;

import annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.apache.logging.log4j.Logger;

public abstract class BaseItemProvider implements ItemProvider {

    /**
     * Placeholder added wherever a slot is hidden or has no matching mode, so the slot still takes
     * a place in its group's child list.
     */
    public static final Item EMPTY_ITEM;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    /**
     * These statics are mutable and shared by all providers, so a change made through one subclass
     * is seen by every other.
     */
    protected static MigConstraints sharedConfig;
    protected static int toggleSize;
    static ComponentSpec menuConfig;
    /**
     * Passed to the extra-items group in buildMainGroup; it starts false.
     */
    private static AtomicBoolean instanceFlag;
    /**
     * Passed to the selection group in buildChildGroup; it starts true.
     */
    private static AtomicBoolean isReady;
    /**
     * Read by fixed index all through the class; the table has 55 slots and the highest index used
     * is 54.
     */
    private static final String[] decodedStrings;

    static {
        // Decodes the string table in two passes, each with its own key.
        String[] strings = new String[55];
        // count is the next free slot in strings; index is advanced once at the top of each loop
        // pass, so setting it to -1 makes the first chunk start at 0.
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first chunk; the length of each later chunk is read from the character
        // just after the previous one.
        char partLength = '\u001f';
        int index = -1;
        int size = 71;
        boolean secondPart = false;
        while (true) {
            index++;
            if (encoded.isEmpty()) break;
            // Takes the next partLength characters as one chunk; each chunk becomes one table
            // entry.
            String substring = encoded.substring(index, index + partLength);
            char[] array = substring.toCharArray();
            int defaultIndex = 0;
            do {
                int xorKey;
                switch (defaultIndex % 7) {
                    case 0:
                        xorKey = 9;
                        break;
                    case 1:
                        xorKey = 98;
                        break;
                    case 2:
                        xorKey = 52;
                        break;
                    case 3:
                        xorKey = 62;
                        break;
                    case 4:
                        xorKey = 68;
                        break;
                    case 5:
                        xorKey = 79;
                        break;
                    default:
                        xorKey = 78;
                        break;
                }
                // Each character is XORed with size XOR a key picked by its position modulo 7, so
                // the key pattern repeats every seven characters inside a chunk.
                array[defaultIndex] = (char) (array[defaultIndex] ^ (size ^ xorKey));
                defaultIndex++;
            } while (defaultIndex < array.length);
            // Interning makes equal entries share one String instance.
            strings[count++] = new String(array).intern();
            index += partLength;
            if (index < encodedLength) {
                // The length character sits at index, and the index++ at the top of the loop steps
                // past it before the next substring is taken.
                partLength = encoded.charAt(index);
                continue;
            }
            if (secondPart) {
                break;
            }
            // Starts the second pass with its own source, first chunk length and size value; the
            // secondPart flag stops the loop after that pass runs out.
            encoded = "";
            encodedLength = encoded.length();
            partLength = '\u0016';
            index = -1;
            size = 91;
            secondPart = true;
        }
        decodedStrings = strings;
        // Must come after decoding, because the label reads from the filled local table.
        EMPTY_ITEM = new Item(new Messages(strings[44]), Accessor.NONE, new EmptyAccessor(null), null);
        sharedConfig = new MigConstraints().setPrimary(strings[36]);
        toggleSize = 32;
        // Layout handed to the outer ItemGroup built in buildMainGroup.
        menuConfig = new MigConstraints().setPrimary(strings[11]).setSecondary(strings[20]).setTertiary("").setText("");
        instanceFlag = new AtomicBoolean(false);
        isReady = new AtomicBoolean(true);
    }

    @Override
    public JComponent buildComponent(Accessor accessor) {
        // Uses buildItemGroups, so an override there changes both the Swing component and the text
        // from describe.
        return ComponentFactory.build(buildItemGroups(accessor));
    }

    @Override
    public PanelNode[] buildItemGroups(Accessor accessor) {
        // Each of the three parts is wrapped in an untitled ItemGroup; buildChildGroup already
        // returns a list, while the other two parts are wrapped in one-element arrays.
        return new PanelNode[]{
                new ItemGroup(null, new PanelNode[]{buildMainGroup(accessor)}),
                new ItemGroup(null, buildChildGroup(accessor)),
                new ItemGroup(null, new PanelNode[]{buildCreatorGroup(accessor)})
        };
    }

    @Override
    public String describe(@NotNull Accessor accessor) {
        // The lines are a header block, then a title line from the accessor, then every node's own
        // lines starting at depth 0. They are joined with newlines and no trailing newline.
        List<String> lines = new ArrayList<>();
        addHeaderLines(lines);
        lines.add(decodedStrings[14]+accessor.getTitle());
        PanelNode[] panelNodes = buildItemGroups(accessor);
        for (PanelNode panelNode : panelNodes) {
            panelNode.addLines(lines, 0);
        }
        return String.join("\n", lines);
    }

    private static void addHeaderLines(List<String> lines) {
        lines.add(decodedStrings[31]);
        lines.add(decodedStrings[35]);
        lines.add(decodedStrings[21]);
        lines.add(decodedStrings[23]);
        lines.add(decodedStrings[8]);
    }

    @Override
    public ItemGroup buildMainGroup(Accessor accessor) {
        // 25 is only the starting capacity; the list grows as needed.
        List<PanelNode> panelNodes = new ArrayList<>(25);
        Messages title = new Messages(decodedStrings[40]);
        panelNodes.addAll(buildBaseItems(accessor));
        List<PanelNode> extraItems = buildExtraItems(accessor);
        ItemGroup extraGroup = new ItemGroup(title, extraItems);
        // The extra items go under a titled group tied to the shared instanceFlag, and that group
        // is always the last child of the main group.
        PanelNode withFlag = extraGroup.withFlag(instanceFlag);
        panelNodes.add(withFlag);
        PanelNode[] nodes = panelNodes.toArray(new PanelNode[panelNodes.size()]);
        return new ItemGroup(null, 0, menuConfig, nodes);
    }

    public List<PanelNode> buildBaseItems(Accessor accessor) {
        ActionState hiddenState = ActionState.HIDDEN;
        ActionState enabledState = ActionState.ENABLED;
        // Argument order is transparency, color, drawn, drawn-in-map, drawn-in-3D, localize,
        // propagate, name. By default transparency, color and propagate are hidden, and the rest
        // are enabled.
        return buildItems(accessor, hiddenState, hiddenState, enabledState, enabledState, enabledState, enabledState, hiddenState, enabledState);
    }

    public List<PanelNode> buildItems(Accessor accessor, ActionState transparencyState, ActionState colorState, ActionState drawnState, ActionState drawnMapState, ActionState drawn3DState, ActionState localizeState, ActionState propagateState, ActionState nameState) {
        ColorOptions colorOptions = new ColorOptions(colorState, drawnState, drawnMapState, drawn3DState, localizeState, nameState);
        FlagOptions flagOptions = new FlagOptions(transparencyState, propagateState);
        List<PanelNode> items = new ArrayList<>();
        addColorItems(accessor, colorOptions, items);
        // A TopLevelObject gets only the color group; the flag group and the name item are
        // skipped.
        if (accessor instanceof TopLevelObject) {
            return items;
        }
        addFlagItems(accessor, flagOptions, items);
        addNameItem(accessor, nameState, items);
        return items;
    }

    private void addFlagItems(Accessor accessor, FlagOptions flagOptions, List<PanelNode> items) {
        List<PanelNode> fflagItems = collectFlagItems(accessor, flagOptions);
        MigConstraints flagLayout = ComponentUtil.flagLayout();
        // The layout's text is cleared before the group uses it.
        flagLayout.setText("");
        items.add(new ItemGroup(null, 1, flagLayout, fflagItems.toArray(new PanelNode[fflagItems.size()])));
    }

    private void addColorItems(Accessor accessor, ColorOptions colorOptions, List<PanelNode> items) {
        List<PanelNode> cflagItems = collectColorItems(accessor, colorOptions);
        MigConstraints colorLayout = ComponentUtil.colorLayout();
        colorLayout.setText("");
        items.add(new ItemGroup(null, 1, colorLayout, cflagItems.toArray(new PanelNode[cflagItems.size()])));
    }

    private void addNameItem(Accessor accessor, ActionState nameState, List<PanelNode> items) {
        // When ComponentSpec.getModels() is non-null, hidden items are still built after their
        // placeholder; otherwise a hidden item leaves only the placeholder.
        boolean debug = ComponentSpec.getModels() != null;
        if (nameState == ActionState.HIDDEN) {
            // A hidden name adds a null entry, not EMPTY_ITEM, so later code walking this list
            // must accept null.
            items.add(null);
            if (!debug) return;
        }

        Messages nullMessages = Messages.EMPTY;
        List<String> actions = ButtonFactory.list(decodedStrings[13], decodedStrings[38], decodedStrings[15], decodedStrings[42]);
        // Toggle button with four action names at size 16; the text field uses the name's own
        // state.
        ButtonFactory actionButton = new ButtonFactory(nullMessages, nullMessages, null, actions, 16, ActionState.ENABLED, false, JToggleButton.class, null, null, FieldConfig.DEFAULT);
        FieldConfig fieldConfig = new FieldConfig(nullMessages, nullMessages, nameState, JTextField.class, 0, true);
        MigConstraints config = ComponentUtil.plainLayout();
        items.add(new AttributeItem(new Messages(decodedStrings[26]), AttributeKind.NAME, ItemCommand.SHOWNAME, accessor, config, fieldConfig, actionButton));
    }

    protected List<PanelNode> collectColorItems(Accessor accessor, ColorOptions colorOptions) {
        boolean debug = ComponentSpec.getModels() != null;
        List<PanelNode> items = new ArrayList<>();
        // A TopLevelObject gets a null placeholder in the color slot. In debug mode the color item
        // follows it, and with a hidden color state that item is EMPTY_ITEM anyway, because
        // createDrawnItem returns it for HIDDEN.
        if (accessor instanceof TopLevelObject) {
            items.add(null);
            if (debug) items.add(createDrawItem(accessor, DrawMode.COLOR, colorOptions.colorState));
        } else {
            items.add(createDrawItem(accessor, DrawMode.COLOR, colorOptions.colorState));
        }
        // The three drawn slots always take a list entry, either a toggle item or EMPTY_ITEM when
        // their state is HIDDEN.
        items.add(createDrawItem(accessor, DrawMode.DRAWN, colorOptions.drawnState));
        items.add(createDrawItem(accessor, DrawMode.DRAWN_IN_MAP, colorOptions.drawnInMapState));
        items.add(createDrawItem(accessor, DrawMode.DRAWN_IN_3D, colorOptions.drawnIn3dState));
        // A hidden localize state adds EMPTY_ITEM. Only in debug mode is the localize item added
        // after it.
        if (colorOptions.localizeState == ActionState.HIDDEN) {
            items.add(EMPTY_ITEM);
            if (!debug) return items;
        }
        items.add(createLocalizeItem(accessor, colorOptions.localizeState));
        return items;
    }

    private List<PanelNode> collectFlagItems(Accessor accessor, FlagOptions flagOptions) {
        boolean debug = ComponentSpec.getModels() != null;
        List<PanelNode> items = new ArrayList<>();
        // With the default HIDDEN transparency, the list gets EMPTY_ITEM, and in debug mode also
        // the real transparency item, so debug lists can be one entry longer.
        if (flagOptions.transparencyState == ActionState.HIDDEN) {
            items.add(EMPTY_ITEM);
            if (debug) addTransparencyItem(accessor, flagOptions.transparencyState, items);
        } else {
            addTransparencyItem(accessor, flagOptions.transparencyState, items);
        }
        if (flagOptions.propagateState == ActionState.HIDDEN) {
            items.add(EMPTY_ITEM);
            if (!debug) return items;
        }
        addPropagateItem(accessor, flagOptions.propagateState, items);
        return items;
    }

    private void addTransparencyItem(Accessor accessor, ActionState transparencyState, List<PanelNode> items) {
        items.add(new TransparencyItem(new Messages(decodedStrings[16]), DrawMode.TRANSPARENCY, accessor,
                new MigConstraints().setPrimary(decodedStrings[50]).setSecondary(decodedStrings[51]).setTertiary("").setText(decodedStrings[2])));
    }

    private void addPropagateItem(Accessor accessor, ActionState propagateState, List<PanelNode> items) {
        // Propagate is shown as a check box that uses the given state.
        ButtonFactory actionButton = new ButtonFactory(
                new Messages(decodedStrings[34]),
                Messages.EMPTY,
                (String) null,
                0,
                propagateState,
                false,
                JCheckBox.class
        );
        items.add(new ActionItem(new Messages(decodedStrings[54]), ActionKind.PROPAGATE, accessor, actionButton, null));
    }

    private Item createDrawnItem(Accessor accessor, DrawMode drawMode, ActionState actionState, Messages label, Messages tooltip) {
        // HIDDEN wins over every mode. For example, buildBaseItems passes HIDDEN for color, so a
        // non-top-level object gets EMPTY_ITEM in its color slot.
        if (actionState == ActionState.HIDDEN) return EMPTY_ITEM;
        // The three drawn modes differ only in their choice list and label; each builds a toggle
        // button at the shared toggleSize.
        switch (drawMode) {
            case DRAWN: {
                List<String> names = drawnChoices();
                ButtonFactory actionButton = new ButtonFactory(label, tooltip, names, toggleSize, actionState, false, JToggleButton.class);
                return new ActionItem(new Messages(decodedStrings[17]), drawMode, accessor, actionButton, null);
            }
            case DRAWN_IN_3D: {
                List<String> names = drawnIn3dChoices();
                ButtonFactory actionButton = new ButtonFactory(label, tooltip, names, toggleSize, actionState, false, JToggleButton.class);
                return new ActionItem(new Messages(decodedStrings[0]), drawMode, accessor, actionButton, null);
            }
            case DRAWN_IN_MAP: {
                List<String> names = drawnInMapChoices();
                ButtonFactory actionButton = new ButtonFactory(label, tooltip, names, toggleSize, actionState, false, JToggleButton.class);
                return new ActionItem(new Messages(decodedStrings[22]), drawMode, accessor, actionButton, null);
            }
            case COLOR: {
                // Balance accessors get a different color label from all others; this item has no
                // button and no layout.
                String colorLabel = accessor instanceof Balance ? decodedStrings[19] : decodedStrings[28];
                return new Item(new Messages(colorLabel), DrawMode.COLOR, accessor, null);
            }
            // Any other mode, such as TRANSPARENCY, gives the placeholder here.
            default:
                return EMPTY_ITEM;
        }
    }


    protected Item createDrawItem(Accessor accessor, DrawMode drawMode, ActionState actionState) {
        return createDrawnItem(accessor, drawMode, actionState, Messages.EMPTY, Messages.EMPTY);
    }

    /**
     * Each choice method returns three names for the matching toggle button; subclasses can
     * override them to change the choices.
     */
    protected List<String> drawnChoices() {
        return ButtonFactory.list(decodedStrings[27], decodedStrings[10], decodedStrings[48]);
    }

    protected List<String> drawnInMapChoices() {
        return ButtonFactory.list(decodedStrings[7], decodedStrings[24], decodedStrings[47]);
    }

    protected List<String> drawnIn3dChoices() {
        return ButtonFactory.list(decodedStrings[18], decodedStrings[46], decodedStrings[25]);
    }

    public Item createLocalizeItem(Accessor accessor, ActionState actionState) {
        // The callback gets this provider, so the localize button can call back into it.
        LocalizeAction callback = new LocalizeAction(this, "");
        List<String> actions = ButtonFactory.list(decodedStrings[37], decodedStrings[43]);
        ButtonFactory actionButton = new ButtonFactory(Messages.EMPTY, new Messages(decodedStrings[41]), null, actions, toggleSize, actionState, false, JButton.class, null, null, callback);
        // NamedObject accessors get their own label; the item uses the shared sharedConfig layout.
        String labelText = accessor instanceof NamedObject ? decodedStrings[30] : decodedStrings[12];
        return new ActionItem(new Messages(labelText), ItemCommand.LOCALIZE, accessor, actionButton, sharedConfig);
    }

    public List<PanelNode> buildExtraItems(Accessor accessor) {
        ActionState allowed = ActionState.ENABLED;
        // Passes ENABLED for all four states, but the base emptyItems ignores them.
        return emptyItems(accessor, allowed, allowed, allowed, allowed);
    }

    public List<PanelNode> emptyItems(Accessor accessor, ActionState editState, ActionState actionState, ActionState resizeState, ActionState propagateState) {
        // Returns a new mutable list on each call, because the caller wraps it in a group.
        return new ArrayList<>();
    }

    @Override
    public List<PanelNode> buildChildGroup(Accessor accessor) {
        // Filled by the selector callback. If the selector is not ready, nothing is added and the
        // selection group has no children.
        ArrayList<PanelNode> items = new ArrayList<>();
        addItemsForObject(items, accessor);
        List<PanelNode> children = new ArrayList<>();
        // The selection group is tied to the shared isReady flag and is the only element of the
        // returned list.
        ItemGroup selectionGroup = new ItemGroup(new Messages(decodedStrings[3]), 0, items.toArray(new PanelNode[0]));
        PanelNode withFlag = selectionGroup.withFlag(isReady);
        children.add(withFlag);
        return children;
    }

    public boolean addItemsForObject(List<PanelNode> list, Accessor accessor) {
        ObjectSelector selector = ObjectSelector.instance();
        // Returns false at once and leaves the list untouched when the selector is not ready.
        if (!selector.isReady()) {
            return false;
        }
        // Each Selection is cast to Selectable before its items are added, so a selection of
        // another type would throw ClassCastException here.
        Consumer<Selection> consumer = selection -> addItemsForType((Selectable) selection, accessor, list);
        // More than one candidate is only logged, with the accessor's name; select still decides
        // which ones reach the consumer.
        if (selector.count() > 1) {
            Logger logger = Log.LOGGER;
            logger.debug(decodedStrings[39] + accessor.get(AttributeKind.NAME));
        }
        return selector.select(consumer, accessor);
    }

    private boolean addItemsForType(Selectable selectable, Accessor accessor, List<PanelNode> items) {
        boolean debug = ComponentSpec.getModels() != null;
        Match match = ObjectSelector.match(selectable, accessor);
        // No match, or a match without an action, adds nothing and returns false.
        if (match == null || match.action == null) {
            return false;
        }
        ObjectProperty action = match.action;
        addItems: {
            // For BINDINGS, every binding that is enabled or already has a value gets a plain
            // item. Outside debug mode the action itself is not checked after that.
            if (action == ObjectProperty.BINDINGS) {
                NamedBinding.all().forEach(binding -> {
                    if (binding.state(accessor) == ActionState.ENABLED || ObjectSelector.hasValue(accessor.read(binding))) {
                        items.add(new Item(binding.label(), binding, accessor, ComponentUtil.plainLayout()));
                    }
                });
                if (!debug) break addItems;
            }
            // An action is shown when it is enabled or already holds a value; otherwise nothing is
            // added, but the method still returns true.
            if (accessor.state(action, (Object) null) == ActionState.ENABLED || ObjectSelector.hasValue(accessor.read(action))) {
                // A HYPERPATH action gets a follow-link item with its own callback. Outside debug
                // mode that is its only item; in debug mode a plain item is added too.
                if (action.type() == ActionType.HYPERPATH) {
                    HyperPathAction callback = new HyperPathAction(this, "", accessor, action);
                    items.add(ActionType.create(action.label(), action, ItemCommand.FOLLOW_LINK, accessor, callback));
                    if (!debug) break addItems;
                }
                Item attribute = new Item(action.label(), action, accessor, ComponentUtil.plainLayout());
                items.add(attribute);
            }
        }
        // Runs for every match that has an action, whether or not any item was added.
        Log.LOGGER.debug(decodedStrings[5] + action.name());
        return true;
    }

    @Override
    public PanelNode buildCreatorGroup(Accessor accessor) {
        // By default the creator and date fields are read-only and the remove button is enabled.
        return buildCreatorDateGroup(accessor, ActionState.READ_ONLY, ActionState.ENABLED, ActionState.READ_ONLY);
    }


    public PanelNode buildCreatorDateGroup(Accessor accessor, ActionState creatorState, ActionState buttonState, ActionState dateState) {
        MigConstraints layoutConfig = new MigConstraints(decodedStrings[33], decodedStrings[53], decodedStrings[29]);
        MigConstraints plainLayout = ComponentUtil.plainLayout();
        // The remove button has its own layout with text set, while both fields share the plain
        // layout.
        MigConstraints removeLayout = new MigConstraints(decodedStrings[52], decodedStrings[45], "");
        removeLayout.setText(decodedStrings[49]);
        List<String> imageNames = ButtonFactory.list(decodedStrings[4], decodedStrings[6]);
        FieldConfig creatorFieldConfig = new FieldConfig(Messages.EMPTY, Messages.EMPTY, creatorState, JTextField.class);
        ButtonFactory actionButton = new ButtonFactory(Messages.EMPTY, Messages.EMPTY, imageNames, 32, buttonState, false, JButton.class);
        FieldConfig dateFieldConfig = new FieldConfig(Messages.EMPTY, Messages.EMPTY, dateState, JTextField.class);
        // The group always has three children in the order creator, remove, date; a null state
        // puts EMPTY_ITEM in that slot.
        return new ItemGroup(
                Messages.EMPTY,
                2,
                layoutConfig,
                (creatorState != null)
                        ? new AttributeItem(new Messages(decodedStrings[1]), AttributeKind.CREATOR, accessor, creatorFieldConfig, plainLayout)
                        : BaseItemProvider.EMPTY_ITEM,
                (buttonState != null)
                        ? new ActionItem(new Messages(decodedStrings[9]), ItemCommand.REMOVE, accessor, actionButton, removeLayout)
                        : BaseItemProvider.EMPTY_ITEM,
                (dateState != null)
                        ? new AttributeItem(new Messages(decodedStrings[32]), AttributeKind.DATE_CREATED, accessor, dateFieldConfig, plainLayout)
                        : BaseItemProvider.EMPTY_ITEM
        );
    }
}
