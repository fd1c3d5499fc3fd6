/*
 * Builds a Swing option panel and a matching text description for one record context, both from
 * the same tree of row items. createItems puts together three top-level groups in a fixed order:
 * the main group, a context-menu group filled from ContextRegistry, and an audit row. The main
 * group is the base rows followed by a collapsed group of extra rows. Hidden rows are not dropped;
 * they become the shared EMPTY item or a null entry. The labels table, styles, button width and
 * the two expand flags are static, set once by the static initializer and shared by every
 * instance. Subclasses change content by overriding the protected and public builder methods.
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

public abstract class AbstractRowBuilder implements RowSource
{
    /**
     * One ItemAction, built in the static block from strings[8] and OptionFactory.NO_KEY, is added
     * to every slot whose row is hidden, so the same object can sit in many lists at once.
     */
    public static final ItemAction EMPTY;
    /**
     * Mode values passed to GroupOption: the grid and panel groups use MODE_SINGLE and the audit
     * group uses MODE_PAIR, while the main and context groups pass a literal 0.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_PAIR = 2;
    public static final int MODE_TRIPLE = 3;

    /**
     * Set by the static block: defaultIcon is the layout of the localize row, and defaultWidth
     * (32) is the width of the flag and localize buttons.
     */
    protected static LayoutBuilder defaultIcon;
    protected static int defaultWidth;
    /**
     * Layout of the outer group that createGroup returns.
     */
    static RecordSource baseMenu;
    /**
     * collapsedFlag starts false and goes to every extras group; expandedFlag starts true and goes
     * to every context group. Each is one object shared by all groups that any instance builds.
     */
    private static AtomicBoolean collapsedFlag;
    private static AtomicBoolean expandedFlag;

    @Override
    public JComponent createComponent(OptionFactory context)
    {
        // Rows are built anew on each call and are not cached.
        RowItem[] options = createItems(context);

        return ItemFactory.buildComponent(options);
    }

    @Override
    public RowItem[] createItems(OptionFactory context)
    {
        // The order is fixed: main group, context group, audit row. Each is wrapped in an
        // unlabelled GroupOption.
        return new RowItem[] {
            new GroupOption(null, new RowItem[] {createGroup(context)}),
            new GroupOption(null, createMenuItems(context)),
            new GroupOption(null, new RowItem[] {createAuditItem(context)})
            };
    }

    @Override
    public String describe(@NotNull OptionFactory context)
    {
        // The result is five header lines, then strings[6] joined to the context's type name, then
        // the lines each top-level item appends starting at depth 0, all joined by newline.
        // context must not be null because getTypeName is called on it directly.
        List<String> lines = new ArrayList();
        addHeaders(lines);
        lines.add(strings[6] + context.getTypeName());

        // A fresh item tree is built here, separate from any component already made by
        // createComponent.
        RowItem[] items = createItems(context);

        for (RowItem option : items)
            option.appendLines(lines, 0);

        return String.join("\n", lines);
    }
    private static void addHeaders(List<String> arrlist)
    {
        arrlist.add(strings[47]);
        arrlist.add(strings[45]);
        arrlist.add(strings[9]);
        arrlist.add(strings[1]);
        arrlist.add(strings[48]);
    }

    /**
     * Creates the main group for a defined {@link OptionFactory}:
     * the base rows followed by a collapsed group of the extra rows.
     * @param context the record context(OptionFactory) the rows are created for
     * @return a group containing all sub rows
     */
    @Override
    public GroupOption createGroup(OptionFactory context)
    {
        // The capacity of 25 only sizes the list. With the default base rows it ends up holding
        // four entries: grid group, panel group, name row and the extras group.
        List<RowItem> rowItems = new ArrayList(25);
        Messages messages = new Messages(strings[35]);
        rowItems.addAll(createBaseItems(context));
        List<RowItem> groups = createExtraItems(context);
        // The extras are wrapped in a group labelled strings[35], which is given the shared
        // collapsedFlag.
        rowItems.add(new GroupOption(messages, groups).withExpandedState(collapsedFlag));
        RowItem[] items = new RowItem[rowItems.size()];
        // Everything is placed in one unlabelled mode-0 group that uses the baseMenu layout.
        return new GroupOption((Messages)null, 0, baseMenu, rowItems.toArray(items));
    }

    public List<RowItem> createBaseItems(OptionFactory context)
    {
        // Slider, color and propagate are hidden; drawn, map, 3D, localize and name are enabled.
        // For a context that is not a SubRowMarker, this gives a grid group, a panel group holding
        // two EMPTY items, and the name row.
        Access sliderAccess = Access.HIDDEN;
        return buildItems(context, sliderAccess, Access.HIDDEN, Access.ENABLED, Access.ENABLED, Access.ENABLED, Access.ENABLED, Access.HIDDEN, Access.ENABLED);
    }
    public List<RowItem> buildItems(OptionFactory context, Access sliderAccess, Access colorAccess, Access drawnAccess, Access drawnInMapAccess, Access drawnIn3dAccess, Access localizeAccess, Access propagateAccess, Access nameAccess)
    {
        // The eight access values are split into two holders: six for the grid rows and two for
        // the panel rows.
        GridOptions grid = new GridOptions(colorAccess, drawnAccess, drawnInMapAccess, drawnIn3dAccess, localizeAccess, nameAccess);
        PanelOptions panelFlags = new PanelOptions(sliderAccess, propagateAccess);
        List<RowItem> options = new ArrayList();
        addGridItems(context, grid, options);
        // A SubRowMarker context gets only the grid group. The panel group and the name row are
        // never built for it.
        if (context instanceof SubRowMarker)
            return options;

        addPanelItems(context, panelFlags, options);
        addNameItem(context, nameAccess, options);
        return options;
    }
    private void addPanelItems(OptionFactory context, PanelOptions panelFlags, List<RowItem> options)
    {
        List<RowItem> panelItems = createPanelItems(context, panelFlags);
        LayoutBuilder iconConfig = TitledBorders.panelStyle();
        iconConfig.title("");
        options.add(new GroupOption(null, MODE_SINGLE, iconConfig, panelItems.toArray(new RowItem[panelItems.size()])));
    }
    private void addGridItems(OptionFactory context, GridOptions GridFlags, List<RowItem> options)
    {
        List<RowItem> gridItems = createGridItems(context, GridFlags);
        LayoutBuilder iconConfig = TitledBorders.gridStyle();
        iconConfig.title("");
        options.add( new GroupOption(null, MODE_SINGLE, iconConfig, gridItems.toArray(new RowItem[gridItems.size()])));
    }
    private void addNameItem(OptionFactory context, Access nameAccess, List<RowItem> options)
    {
        // A hidden name still adds one entry, a null, so the list has the same length as with a
        // visible name.
        if (nameAccess == Access.HIDDEN)
        {
            options.add(null);
            return;
        }

        Messages defaultLabel = Messages.NONE;
        List<String> nameOptions = ButtonFactory.listOf(strings[23], strings[3], strings[24], strings[43]);
        // The name row pairs a text field that uses nameAccess with a 16-wide toggle button
        // offering four choices. That button is always ENABLED, whatever nameAccess is.
        TextOptions nameField = new TextOptions(defaultLabel, defaultLabel, nameAccess, JTextField.class, Integer.valueOf(0), Boolean.TRUE);

        ButtonFactory customButton = new ButtonFactory(defaultLabel, defaultLabel, null, nameOptions, Integer.valueOf(16), Access.ENABLED, Boolean.FALSE, JToggleButton.class, null, null, TextOptions.DEFAULT_ACTION);
        LayoutBuilder baseStyle = TitledBorders.defaultStyle();
        TextItem nameItem = new TextItem(new Messages(strings[10]), PropertyKind.NAME, ActionKind2.SHOWNAME, context, baseStyle, nameField, customButton);
        options.add(nameItem);
    }

    protected List<RowItem> createGridItems(OptionFactory context, GridOptions GridFlags)
    {
        List<RowItem> gridItems = new ArrayList();
        // The list always has five entries: color slot, drawn, in map, in 3D, then localize slot.
        // A SubRowMarker context gets null in the color slot instead of a row.
        if (context instanceof SubRowMarker)
        {
            gridItems.add(null);
        }
        else
        {
            gridItems.add(createFlagItemDefault(context, ItemKind.COLOR, GridFlags.colorAccess));
        }
        gridItems.add(createFlagItemDefault(context, ItemKind.DRAWN, GridFlags.drawnAccess));
        gridItems.add(createFlagItemDefault(context, ItemKind.DRAWN_IN_MAP, GridFlags.drawnInMapAccess));
        gridItems.add(createFlagItemDefault(context, ItemKind.DRAWN_IN_3D, GridFlags.drawnIn3dAccess));
        // createLocalizeItem does not check for HIDDEN itself, so the test is made here.
        if (GridFlags.localizeAccess != Access.HIDDEN)
        {
            gridItems.add(createLocalizeItem(context, GridFlags.localizeAccess));
        } else {
            gridItems.add(EMPTY);
        }
        return gridItems;
    }

    private List<RowItem> createPanelItems(OptionFactory context, PanelOptions panelFlags)
    {
        // The list always has two entries: the transparency slot, then the propagate slot.
        List<RowItem> panelItems = new ArrayList();

        if (panelFlags.transparencyAccess != Access.HIDDEN)
            addTransparencyItem(context, panelFlags.transparencyAccess, panelItems);
        else
            panelItems.add(EMPTY);

        if (panelFlags.propagateAccess != Access.HIDDEN)
            addPropagateItem(context, panelFlags.propagateAccess, panelItems);
        else
            panelItems.add(EMPTY);

        return panelItems;
    }
    private void addTransparencyItem(OptionFactory context, Access access, List<RowItem> options)
    {
        // The transparency row builds its own layout with its own icon, layout and title instead
        // of using a shared style.
        LayoutBuilder iconConfig = new LayoutBuilder().icon(strings[22]).layout(strings[54]).constraints("").title(strings[34]);
        options.add(new SliderItem(new Messages(strings[27]), ItemKind.TRANSPARENCY, context, iconConfig));
    }
    private void addPropagateItem(OptionFactory context, Access access, List<RowItem> options)
    {
        // The propagate row is a checkbox of width 0 that carries the given access.
        ButtonFactory customButton = new ButtonFactory(new Messages(strings[15]), Messages.NONE, (String)null, Integer.valueOf(0), access, Boolean.FALSE, JCheckBox.class);
        options.add(new ChoiceItem(new Messages(strings[14]), PropagateKind.PROPAGATE, context, customButton, (LayoutBuilder)null));
    }

    /**
     * Creates an {@link ItemAction} row for an {@link ItemKind}.
     * <p>DRAWN, DRAWN_IN_3D and DRAWN_IN_MAP get a toggle button row, COLOR gets a plain row;
     * a hidden access or any other kind gives {@link #EMPTY}.
     *
     * @param context the {@link OptionFactory} providing the data source
     * @param kind the kind of the row
     * @param access the access of the row
     * @param sLabel the label of the button
     * @param description the description of the button
     * @return a GUI row configured
     */
    private ItemAction createFlagItem(OptionFactory context, ItemKind kind, Access access, Messages sLabel, Messages description)
    {
        if(access == Access.HIDDEN)
            return EMPTY;

        // The three DRAWN cases differ only in option list and label. Note the mapping: DRAWN uses
        // firstOptions, DRAWN_IN_MAP uses secondOptions and DRAWN_IN_3D uses thirdOptions.
        switch(kind) {
            case DRAWN:
            {
                List<String> options = firstOptions();
                ButtonFactory customButton = new ButtonFactory(sLabel, description, options, Integer.valueOf(defaultWidth), access, Boolean.FALSE, JToggleButton.class);
                return new ChoiceItem(new Messages(strings[16]), kind, context, customButton, (LayoutBuilder)null);
            }
            case DRAWN_IN_3D:
            {
                List<String> options = thirdOptions();
                ButtonFactory customButton = new ButtonFactory(sLabel, description, options, Integer.valueOf(defaultWidth), access, Boolean.FALSE, JToggleButton.class);
                return new ChoiceItem(new Messages(strings[41]), kind, context, customButton, (LayoutBuilder)null);
            }
            case DRAWN_IN_MAP:
            {
                List<String> options = secondOptions();
                ButtonFactory customButton = new ButtonFactory(sLabel, description, options, Integer.valueOf(defaultWidth), access, Boolean.FALSE, JToggleButton.class);
                return new ChoiceItem(new Messages(strings[11]), kind, context, customButton, (LayoutBuilder)null);
            }
            case COLOR:
            {
                // The color label depends on whether the context is a Document2. This row has no
                // button, so no access value other than HIDDEN affects it.
                String label = (context instanceof Document2) ? strings[26] : strings[33];
                return new ItemAction(new Messages(label), ItemKind.COLOR, context, (LayoutBuilder)null);
            }
            default:
                return EMPTY;
        }
    }
    /**
     * Flag rows made through this method get Messages.NONE for both the button label and the
     * description.
     */
    protected ItemAction createFlagItemDefault(OptionFactory context, ItemKind kind, Access access)
{
        return createFlagItem(context, kind, access, Messages.NONE, Messages.NONE);
        }
        /**
         * Each of these three option lists has three entries. They are protected so a subclass can
         * replace the choices of one flag row.
         */
        protected List<String> firstOptions()
{
        return ButtonFactory.listOf(strings[36], strings[0], strings[5]);
        }
        protected List<String> secondOptions()
{
        return ButtonFactory.listOf(strings[29], strings[46], strings[42]);
        }
        protected List<String> thirdOptions()
{
        return ButtonFactory.listOf(strings[32], strings[19], strings[52]);
        }
        public ItemAction createLocalizeItem(OptionFactory context, Access access)
{
        // The action is bound to this builder. The button is a plain JButton with two options,
        // defaultWidth wide, with strings[7] as its description.
        LocalizeAction localize = new LocalizeAction(this, "");
        List<String> options = ButtonFactory.listOf(strings[21], strings[38]);
        Messages messages1 = Messages.NONE;
        Messages messages2 = new Messages(strings[7]);

        ButtonFactory customButton = new ButtonFactory(messages1, messages2, null, options, Integer.valueOf(defaultWidth), access, Boolean.FALSE, JButton.class, null, null, localize);
        // The label depends on whether the context is a Profile. The row uses the static
        // defaultIcon layout.
        String label = (context instanceof Profile) ? strings[37] : strings[44];
        return new ChoiceItem(new Messages(label), ActionKind2.LOCALIZE, context, customButton, defaultIcon);
        }
    public List<RowItem> createExtraItems(OptionFactory context)
{
    // All four access values are ENABLED here. createEmptyItems hands back a new empty list, so
    // the default extras group has no rows unless a subclass overrides one of these methods.
    return createEmptyItems(context, Access.ENABLED, Access.ENABLED, Access.ENABLED, Access.ENABLED);
}
    public List<RowItem> createEmptyItems(OptionFactory context, Access copyAccess, Access addAccess, Access editAccess, Access deleteAccess)
{
    ArrayList<RowItem> extraItems = new ArrayList();
    return extraItems;
}

    @Override
    public List<RowItem> createMenuItems(OptionFactory context)
{
    // The boolean from addContextItems is ignored. A disabled registry still yields the labelled
    // group, only with no rows in it.
    ArrayList<RowItem> contextItems = new ArrayList();
    addContextItems(contextItems, context);

    List<RowItem> subContext = new ArrayList();
    Messages defaultLabel = new Messages(strings[39]);
    // A one-element list is returned: a group labelled strings[39], given the shared expandedFlag.
    subContext.add(new GroupOption(defaultLabel, 0, (RowItem[])contextItems.toArray(new RowItem[0])).withExpandedState(expandedFlag));
    return subContext;
}
    public boolean addContextItems(List<RowItem> context, OptionFactory content)
    {
        // Returns false without touching the list when the registry is disabled. Otherwise it
        // returns whatever forEachTarget reports.
        ContextRegistry registry = ContextRegistry.getInstance();
        if(!registry.isEnabled())
            return false;

        // Each event is cast to ContextTarget, which throws ClassCastException for any other type.
        // The boolean from addItemFor is discarded, and rows are appended to the caller's list in
        // visit order.
        Consumer<ContextEvent> consumer = record -> addItemFor((ContextTarget) record, content, context);

        // The record name is logged only above level 1. String.valueOf turns a null name into the
        // text "null".
        if(registry.getLogLevel() > 1)
        {
            Object object = content.getProperty(PropertyKind.NAME);
            String recordName = String.valueOf(object);

            AppLog.LOGGER.debug(strings[40] + recordName);
        }
        return registry.forEachTarget(consumer, content);
    }
    private boolean addItemFor(ContextTarget record, OptionFactory content, List<RowItem> items)
    {
        // A missing result or key returns false and logs nothing.
        ContextResult call = ContextRegistry.resolve(record, content);
        if(call == null || call.key == null)
            return false;

        ExportKey exportKey = call.key;
        // ALL adds one row for each property that is enabled for the content or already holds a
        // value, in stream order.
        if(exportKey == ExportKey.ALL)
        {
            // every property that is enabled or has a value
            Property.streamAll().forEach((Property p) -> {
                if(p.getAccess(content) == Access.ENABLED || ContextRegistry.hasValue(content.getValue(p)))
                {
                    ItemAction action = new ItemAction(p.getLabel(), p, content, TitledBorders.defaultStyle());
                    items.add(action);
                }
            });
        }
        else if(content.getAccess(exportKey, (Object)null) == Access.ENABLED || ContextRegistry.hasValue(content.getValue(exportKey)))
        {
            // A key whose position is HYPERPATH gets a link row that carries a HyperlinkAction.
            // Any other key gets a plain row with the default style.
            if(exportKey.getPosition() == PositionEnum.HYPERPATH)
            {
                HyperlinkAction ai = new HyperlinkAction(this, "", content, exportKey);
                items.add(PositionEnum.createLinkItem(exportKey.getLabel(), exportKey, ActionKind2.FOLLOW_LINK, content, ai));
            }
            else
            {
                ItemAction action = new ItemAction(exportKey.getLabel(), exportKey, content, TitledBorders.defaultStyle());
                items.add(action);
            }
        }
        // This is logged and true is returned even when the key was neither enabled nor valued, so
        // no row was added.
        AppLog.LOGGER.debug(strings[2] + exportKey.name());
        return true;
    }

        @Override
        public RowItem createAuditItem(OptionFactory context)
    {
        // By default the creator and date fields are read-only and the remove button is enabled.
        return createAuditRow(context, Access.READ_ONLY, Access.ENABLED, Access.READ_ONLY);
    }

    public RowItem createAuditRow(OptionFactory context, Access creatorAccess, Access deleteEditsAccess, Access dateAccess)
    {
        // The audit group has three slots in MODE_PAIR; a null access puts EMPTY in its slot. The
        // remove button uses a separate style titled strings[53] and a literal width of 32, not
        // defaultWidth.
        LayoutBuilder auditConfig = new LayoutBuilder(strings[17], strings[25], strings[50]);
        LayoutBuilder baseStyle = TitledBorders.defaultStyle();
        LayoutBuilder dangerStyle = new LayoutBuilder(strings[51], strings[12], "");
        dangerStyle.title(strings[53]);
        List<String> iconOptions = ButtonFactory.listOf(strings[4], strings[18]);

        TextOptions creatorOption = new TextOptions(Messages.NONE, Messages.NONE, creatorAccess, JTextField.class);
        ButtonFactory iconOption = new ButtonFactory(Messages.NONE, Messages.NONE, iconOptions, Integer.valueOf(32), deleteEditsAccess, Boolean.FALSE, JButton.class);
        TextOptions dateOption = new TextOptions(Messages.NONE, Messages.NONE, dateAccess, JTextField.class);

        return new GroupOption(Messages.NONE, MODE_PAIR, auditConfig, new RowItem[]
        {
            creatorAccess != null? new TextItem(new Messages(strings[30]), PropertyKind.CREATOR, context, creatorOption, baseStyle)   : EMPTY,
            deleteEditsAccess != null? new ChoiceItem(new Messages(strings[13]), ActionKind2.REMOVE, context, iconOption, dangerStyle) : EMPTY,
            dateAccess != null? new TextItem(new Messages(strings[28]), PropertyKind.DATE_CREATED, context, dateOption, baseStyle)   : EMPTY
        });
    }
    /**
     * Filled once by the static block. Every label and layout string in the class is read from it
     * by index.
     */
    private static final String[] strings;

    // decodes the string table from two packed pools: the first pool with key 57, the second with key 4
    static
    {
        String[] decoded = new String[55];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first chunk is 12 chars long. After each chunk, the next char gives the length of
        // the following one. Trace: position goes from -1 to 0, chars 0 to 11 are read, position
        // becomes 12, charAt(12) is the new length L, then position becomes 13 and chars 13 up to
        // 13+L are read.
        char chunkLength = 12;
        int position = -1;
        int key = 57;
        boolean lastPool = false;
        while (true)
        {
            // This increment skips the length char that ended the previous chunk.
            position++;
            if (packed.isEmpty()) break;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // The mask cycles through seven values by index. For example, index 9 gives 9 % 7
                // = 2, which selects 25, and each char is XORed with key ^ mask.
                switch (index % 7)
                {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 106;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 115;
                        break;
                    case 4:
                        mask = 25;
                        break;
                    case 5:
                        mask = 70;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Each chunk fills the next slot in order, so a chunk's position in the pools decides
            // its index.
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength)
            {
                chunkLength = packed.charAt(position);
                continue;
            }
            // Once the first pool is used up, the state is reset for the second pool with key 4.
            // Once the second is used up, the loop ends.
            if (lastPool)
                break;
            packed = "";
            packedLength = packed.length();
            chunkLength = 12;
            position = -1;
            key = 4;
            lastPool = true;
        }

        // strings must be assigned before the fields below, since each of them reads entries from
        // it.
        strings = decoded;
        EMPTY = new ItemAction(new Messages(strings[8]), OptionFactory.NO_KEY, new ItemLabel(null), null);
        defaultIcon = new LayoutBuilder().icon(strings[31]);
        defaultWidth = 32;
        baseMenu = new LayoutBuilder().icon(strings[49]).layout(strings[20]).constraints("").title("");
        collapsedFlag = new AtomicBoolean(false);
        expandedFlag = new AtomicBoolean(true);
    }
}
