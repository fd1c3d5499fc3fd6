/*
 * Builds a Swing window with a toolbar above a horizontal split. The left side holds six tabs of
 * filtered item tables, and the right side holds a tab pair (manual view, status panel) above a
 * secondary view. The static initializer fills an interned string table, and every key, path and
 * filter value the class uses is read from it by index. The shape predicates built from that table
 * decide which items each table lists and which items an export writes. The constructor registers
 * the window as the static instance and builds the layout. Export and item collection walk every
 * SceneTab in ParameterLoader.chains. runTasks hands items and per-item property maps to a
 * TaskSequencer, whose events drive the toolbar progress bar through runnables queued on the Swing
 * event thread.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.io.FilenameUtils;

/**
 * Window that shows the item tables next to a manual view and a secondary view,
 * with tools for exporting items and running tasks on them.
 */
@SuppressWarnings("all")
public class ViewSettings extends JFrame implements TaskChainListener, KeyHandler {

    /**
     * Like the other static finals declared without a value, this is assigned once in the static
     * initializer, after the string table is complete.
     */
    private static final String versionPrefix;

    private static final String fileSuffix;

    /**
     * Used both as the separator size and as the size argument for the export and topmost buttons;
     * the other toolbar buttons pass the same value as a literal 32.
     */
    private static final int DEFAULT_GAP = 32;
    public static final String appName;
    public static final int MODE_NONE = 0;

    /**
     * Accepts either of two type names, so it also accepts every shape that typeFilter accepts.
     */
    private static final Predicate<AbstractShape> primaryTypeFilter;
    private static final Predicate<AbstractShape> nameFilterA;
    private static final Predicate<AbstractShape> typeFilter;
    private static final Predicate<AbstractShape> typeFilterB;
    private static final Predicate<AbstractShape> typeFilterC;
    /**
     * Like excludeKeyFilter, this accepts only shapes whose type name is entry 98. This one also
     * needs property entry 64 to equal entry 49, while the other needs property entry 63 to differ
     * from entry 65. Because the keys differ, a shape of that type can pass both filters or
     * neither.
     */
    private static final Predicate<AbstractShape> dualKeyFilter;
    private static final Predicate<AbstractShape> nameFilterB;
    private static final Predicate<AbstractShape> excludeKeyFilter;

    /**
     * Set by the constructor, so getInstance returns the most recently constructed window, or null
     * before any window exists; ensureFolder uses it as the parent of its warning dialog.
     */
    private static ViewSettings instance = null;

    public static ViewSettings getInstance() {
        return instance;
    }

    Application app = null;
    SecondaryView secondaryView = null;
    private ViewPanel manualView;

    private PropertyMap initialState = null;
    /**
     * The sequencer started by the latest runTasks call; a new run disposes the previous one
     * before creating its replacement.
     */
    private TaskSequencer currentTask = null;
    /**
     * Cleared and stamped with a header entry on every runTasks call, then handed to
     * TaskFactory.create for that run.
     */
    DataSource report = new DataSource();
    private String sessionName = "";
    private ExportOptionsDialog exportSession;
    /**
     * Placed in the toolbar and hidden at build time; refreshEach and task events show it, update
     * it and hide it again.
     */
    ProgressBar progressDialog = new ProgressBar();
    ItemStatusPanel infoPanel = null;
    private PropertyMap configuration = new PropertyMap();
    /**
     * While true, consumesKey claims the Home, End and arrow keys.
     */
    boolean navigationMode = false;
    /**
     * Its initial selection mirrors isAlwaysOnTop, which the constructor sets to false before the
     * toolbar is built.
     */
    JRadioButton topmostButton = null;
    static final javax.swing.filechooser.FileFilter dataFileFilter;
    static final FileFilter imageFileFilter;
    /**
     * Wall-clock milliseconds recorded by refreshItems just before it starts the tasks.
     */
    long lastExportTime;
    /**
     * The search panel columns used for any tab whose ParameterLoader key has no raw column
     * string.
     */
    private static final String[] defaultColumns;
    /**
     * The last used export folder for each target. resolveFolder fills an entry lazily, and
     * exportDocument overwrites the project's entry with the parent folder of the chosen file.
     */
    private Map<Calculator, Path> folderByTarget = new HashMap<Calculator, Path>();

    public Application getApplication() {
        return app;
    }

    /**
     * Returns the same value as getActiveItem: null when no secondary view exists or nothing is
     * selected there.
     */
    public AbstractShape getSelectedItem() {
        return secondaryView != null ? secondaryView.getSelectedShape() : null;
    }

    public PropertyMap getSettings() {
        return configuration;
    }

    public String getSessionName() {
        return sessionName;
    }

    /**
     * Holds 131 entries read by fixed index throughout the class, so the order of the entries must
     * stay stable for every lookup to keep its meaning.
     */
    private static final String stringTable[];
    static {
        // The size must cover the highest index the class reads, which is 130.
        String[] table = new String[131];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // The length of the next chunk, held as a char value. After each chunk, the character
        // right after it gives the length of the following chunk.
        char chunkLength = '>';
        // Starts at -1 because each pass increments pos before slicing. The first chunk therefore
        // starts at 0, and each later pass steps over the length character.
        int pos = -1;
        // Combined per character with one of seven constants chosen by the character's index
        // modulo 7.
        int key = 117;
        boolean lastBlock = false;
        for (;;) {
            pos += 1;
            if (data.isEmpty()) break;
            char chars[] = data.substring(pos, pos + chunkLength).toCharArray();
            int n = 0;
            do {
                // Each character is XORed with key XOR the constant for its position. For example,
                // index 8 has 8 % 7 == 1 and so uses 86.
                chars[n] = (char)(chars[n] ^ (key ^ ((n % 7) == 0 ? 16 : ((n % 7) == 1 ? 86 :
                                  ((n % 7) == 2 ? 13 : ((n % 7) == 3 ? 115 :
                                  ((n % 7) == 4 ? 32 : ((n % 7) == 5 ? 35 : 81))))))));
                n += 1;
            } while (n < chars.length);
            // Each chunk fills exactly one slot, in order, and the resulting string is interned.
            table[count++] = (new String(chars)).intern();
            // If data remains after this chunk, the character at pos gives the next chunk's length
            // and the same block continues.
            if ((pos += chunkLength) < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            // The loop ends once the second block is used up.
            if (lastBlock) {
                break;
            }
            // the second block is decoded with another key
            data = "";
            dataLength = data.length();
            chunkLength = '0';
            // Reset to -1 so that the next pass starts at index 0 of the new data, with a new key
            // and a new first chunk length.
            pos = -1;
            key = 30;
            lastBlock = true;
        }
        stringTable = table;
        // These assignments come after the table is filled because the constants read entries
        // directly. The lambdas read stringTable only when they are tested.
        appName = stringTable[81];
        fileSuffix = stringTable[128];
        versionPrefix = stringTable[14];
        primaryTypeFilter = (AbstractShape shape) -> stringTable[48].equals(shape.getTypeName()) ||
                                                     stringTable[47].equals(shape.getTypeName());
        nameFilterA = (AbstractShape shape) -> stringTable[45].equals(shape.getCategory());
        typeFilter = (AbstractShape shape) -> stringTable[48].equals(shape.getTypeName());
        typeFilterB = (AbstractShape shape) -> stringTable[3].equals(shape.getTypeName());
        typeFilterC = (AbstractShape shape) -> stringTable[125].equals(shape.getTypeName());
        dualKeyFilter = (AbstractShape shape) -> stringTable[98].equals(shape.getTypeName()) &&
                                                  stringTable[49].equals(shape.getProperty(
                                                      stringTable[64])) ? true :
                                                  false;
        nameFilterB = (AbstractShape shape) -> stringTable[29].equals(shape.getCategory());
        excludeKeyFilter = (AbstractShape shape) -> stringTable[98].equals(shape.getTypeName()) &&
                                                     !(stringTable[65].equals(shape.getProperty(
                                                     stringTable[63]))) ? true :
                                                     false;
        // Each file filter takes its description and its single accepted extension from the table.
        dataFileFilter = new FileNameExtensionFilter(stringTable[124],
                                                            stringTable[117]);
        imageFileFilter = new FileNameExtensionFilter(stringTable[83],
                                                                 stringTable[84]);
        defaultColumns = new String[] {
            stringTable[103], stringTable[21], stringTable[78],
            stringTable[76], stringTable[118], stringTable[10],
            stringTable[39],  stringTable[9],  stringTable[90]};
   }

    private String buildWindowTitle() {
        // Chooses between two message keys depending on whether the PLATINE_DETECTION feature is
        // enabled. The toolbar buttons check isAvailable instead.
        return Feature.PLATINE_DETECTION.isEnabled() ? Messages.get(stringTable[31]) : Messages.get(stringTable[96]);
    }

    /**
     * Creates the window and its views.
     *
     * @param app the application context
     */
    public ViewSettings(Application app, PropertyMap initialState, String sessionName, PropertyMap configuration) {
        // Assigned before anything else so that any code reached during construction that calls
        // getInstance sees this window.
        ViewSettings.instance = this;
        this.configuration = configuration;
        // Set before buildLayout because addTopmostButton copies isAlwaysOnTop into the toggle's
        // initial state.
        this.setAlwaysOnTop(false);
        this.app = app;
        this.sessionName = sessionName;
        this.initialState = initialState;
        addWindowListener(new WindowCloseHandler(this));
        addWindowFocusListener(new WindowFocusHandler3(this));
        Image icon = Toolkit.getDefaultToolkit().getImage(ResourceLocator.resolveUrl(stringTable[102]));
        this.setIconImage(icon);
        buildLayout(app);
        // Called only after buildLayout has created every table and registered every tab.
        ParameterLoader.enableRebuild();

        setTitle(buildWindowTitle());
        // Closing only hides the frame, which keeps its listener registrations alive; the hide
        // goes through the overridden setVisible, which also removes the window from the window
        // manager.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

        // pack lays out the components first, then setSize overrides the packed size with a fixed
        // 1300 by 800 and the window is centred on the application frame.
        pack();
        setSize(1300, 800);
        setLocationRelativeTo(app.getFrame());
    }

    /**
     * The secondary view must exist before buildViewTabs runs, because the status panel built
     * there receives this.secondaryView.
     */
    private void buildLayout(Application app) {
        JPanel secondaryViewPane = new JPanel(new BorderLayout(8, 8));
        secondaryViewPane.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        secondaryView = new SecondaryView(this, app, true);
        secondaryView.setMinimumSize(new Dimension(20, 20));
        // The secondary view is registered three ways: once through the ChangeListener2 cast, once
        // through its controller's overlay, and once directly.
        this.app.addListener((ChangeListener2) secondaryView);
        this.app.addListener(secondaryView.getController().getOverlay());
        this.app.addListener(secondaryView);
        AppContext2.getInstance().register(secondaryView);
        TaskFactory.register(secondaryView);
        JTabbedPane tabbedPane = buildViewTabs();

        // The top of this split is the manual view and status tabs and the bottom is the secondary
        // view; a resize weight of 0.25 gives the top a quarter of any extra height.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tabbedPane, secondaryView);
        splitPane.setDividerLocation(0.3);
        splitPane.setOneTouchExpandable(true);
        splitPane.setResizeWeight(0.25);

        secondaryViewPane.add(splitPane, stringTable[11]);

        // Every table tab is built from the current project's root item.
        Item3 root = AppContext2.getProject().getRootItem();
        tabbedPane = buildTabs(root);
        // Tables go on the left and the views on the right; the left side receives a quarter of
        // any extra width.
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, tabbedPane, secondaryViewPane);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(0.6);
        splitPane.setResizeWeight(0.25);
        JToolBar toolBar = buildToolBar();

        // Uses the add(String, Component) form, with the layout constraint strings taken from the
        // table.
        getContentPane().add(stringTable[123], toolBar);
        getContentPane().add(stringTable[6], splitPane);
    }

    /**
     * Four parallel lists indexed together: filter, ParameterLoader key, tab title and tooltip.
     * They must keep the same length and order, since the loop runs over filters.size() and reads
     * the other three at the same index.
     */
    private JTabbedPane buildTabs(Item3 root) {
        List<Predicate<AbstractShape>> filters = new ArrayList<Predicate<AbstractShape>>();
        filters.add(typeFilter);
        filters.add(typeFilterB);
        filters.add(excludeKeyFilter);
        filters.add(dualKeyFilter);
        filters.add(nameFilterB);
        filters.add(typeFilterC);

        List<String> settingsKeys = new ArrayList<String>();
        settingsKeys.add(stringTable[73]);
        settingsKeys.add(stringTable[51]);
        settingsKeys.add(stringTable[112]);
        settingsKeys.add(stringTable[89]);
        settingsKeys.add(stringTable[30]);
        settingsKeys.add(stringTable[69]);

        List<String> tabTitles = new ArrayList<String>();
        tabTitles.add(Messages.get(stringTable[8]));
        tabTitles.add(Messages.get(stringTable[27]));
        tabTitles.add(Messages.get(stringTable[36]));
        tabTitles.add(Messages.get(stringTable[17]));
        tabTitles.add(Messages.get(stringTable[70]));
        tabTitles.add(Messages.get(stringTable[43]));

        List<String> tabTips = new ArrayList<String>();
        tabTips.add(Messages.get(stringTable[55]));
        tabTips.add(Messages.get(stringTable[62]));
        tabTips.add(Messages.get(stringTable[127]));
        tabTips.add(Messages.get(stringTable[56]));
        tabTips.add(Messages.get(stringTable[24]));
        tabTips.add(Messages.get(stringTable[44]));
        JTabbedPane tabbedPane = new JTabbedPane();
        JPanel tabPanel;
        SceneTab sceneTab;

        String columnsKey;
        SearchPanel searchPanel;
        ColumnTreeModel treeModel = null;
        NodeTable table = null;
        PropertyMap columnNames = null;
        PropertyMap columnWidths = null;
        PropertyMap settings;
        ArrayList<Boolean> fieldStates = null;
        String columnTitles[] = null;
        for (int i = 0; i < filters.size(); i++) {
            Predicate<AbstractShape> filter = filters.get(i);
            columnsKey = settingsKeys.get(i);
            // Each tab is a SceneTab over its filter. It is registered with the application and
            // the hub and then initialized from the root, and its root node becomes the root of
            // the tree model below.
            sceneTab = new SceneTab(app, this, filter);
            app.registerTab(sceneTab);
            AppContext4.getHub().addListener((HubListener) sceneTab);
            sceneTab.initialize(root);
            FileNode treeItem = sceneTab.getRoot();

            // Column names, debug flag, depth, field states and settings are all looked up with
            // this tab's ParameterLoader key.
            columnTitles = ParameterLoader.getNamesByKey(columnsKey);
            boolean flag = ParameterLoader.isDebugByKey(columnsKey);
            int maxDepth = ParameterLoader.getDepthByKey(columnsKey);
            columnNames = ColumnFactory.createDefaults(columnTitles);
            columnWidths = ColumnFactory.createOptions(columnTitles);
            fieldStates = ParameterLoader.getListByKey(columnsKey);
            settings = ParameterLoader.getSettingsByKey(columnsKey);
            treeModel = new ColumnTreeModel(treeItem, columnTitles);
            treeModel.addTreeModelListener(new TreeChangeListener());
            // The table gets the tab, the model, the shared column defaults and all of the per-key
            // configuration read above.
            table = new NodeTable(sceneTab, treeModel, ParameterLoader.columnDefaults,
                                      flag, maxDepth, columnNames, columnWidths,
                                      fieldStates, settings);

            // The table is attached back to its tab before it is registered with the context.
            sceneTab.setTable(table);
            AppContext2.getInstance().register(table);
            table.setContext(this.app.getContext());

            table.setAutoCreateRowSorter(true);

            String filterColumns[] = defaultColumns;

            // If a raw column string is stored for this key, it replaces defaultColumns as the
            // search panel's columns.
            String temp = ParameterLoader.getRawByKey(columnsKey);
            if (temp != null) {
                filterColumns = temp.split("");
            }

            searchPanel = new SearchPanel(app, filterColumns);
            searchPanel.attachTable(table);

            tabPanel = new JPanel(new BorderLayout());
            tabPanel.add(searchPanel, stringTable[87]);
            tabPanel.add(new JScrollPane(table), stringTable[6]);
            // forEachItem walks this shared list, so each tab added here takes part in later
            // exports and collections.
            ParameterLoader.chains.add(sceneTab);
            // Index i keeps the title and tooltip aligned with the filter and key used for this
            // tab.
            tabbedPane.addTab(tabTitles.get(i), null, tabPanel, tabTips.get(i));
        }

        return tabbedPane;
    }

    /**
     * The manual view is tab 0 and the status panel is tab 1; selecting index 1 makes the status
     * panel the tab shown first.
     */
    private JTabbedPane buildViewTabs() {

        JTabbedPane tabbedPane = new JTabbedPane();
        configureManualView();

        tabbedPane.addTab(Messages.get(stringTable[26]), null, manualView, Messages.get(stringTable[97]));
        infoPanel = new ItemStatusPanel(null, this, this.secondaryView);
        tabbedPane.addTab(Messages.get(stringTable[95]), null, new JScrollPane(infoPanel), Messages.get(stringTable[68]));
        tabbedPane.setSelectedIndex(1);
        return tabbedPane;
    }

    /**
     * Sets up the manual view as a locked, non-animated orthographic view with the overlay, grid
     * and axes hidden. The three render modes all get the same flags, and the view's listeners are
     * registered the same way as the secondary view's.
     */
    private void configureManualView() {
        manualView = new ManualViewPanel(this, app, ViewMode.MANUAL, true, null);
        manualView.setLabel(stringTable[34]);
        manualView.setAutoRotate(false);
        manualView.setRenderMode(RenderMode.SCAN, false, true);
        manualView.setRenderMode(RenderMode.UHD, false, true);
        manualView.setRenderMode(RenderMode.SCANUHD, false, true);
        manualView.setOverlayVisible(false);
        manualView.setGridVisible(false);
        manualView.setLocked(true);
        manualView.setAxesVisible(false);
        manualView.getController().setAnimated(false);
        manualView.setMinimumSize(new Dimension(20, 20));
        manualView.setCaption(stringTable[114]);
        manualView.setTooltip(stringTable[46]);
        manualView.setAnchor(Anchor.TOP);
        app.addListener((ChangeListener2) manualView);
        manualView.getController().setShadeMode(ShadeMode.ESON);
        manualView.getController().setProjection(Projection.ORTHOGRAPHIC);
        app.addListener(manualView.getController().getOverlay());
        app.addListener(manualView);
    }

    /**
     * Package-private twin of getSelectedItem; refreshSelection reads the selection through it.
     */
    final AbstractShape getActiveItem() {
        return secondaryView != null ? secondaryView.getSelectedShape() : null;
    }

    /**
     * Shows or hides this window together with its manual and secondary views.
     * 
     * @param value  shown flag.
     */
    public void setShown(boolean value) {
        // The project is fetched on every call and passed to the manual view only when the window
        // is being shown.
        Project project = AppContext2.getProject();
        manualView.setPanelShown(value);
        if (value) {
            manualView.setProject(project);
        }
        // Goes through the overridden setVisible, so the window's window-manager registration
        // follows its visibility.
        setVisible(value);
        if (this.secondaryView != null) {
            secondaryView.setPanelShown(value);
        }
    }

    /**
     * Order from left: topmost toggle, a gap, then export, reset, zoom, redo and undo with a
     * separator after each, then a label, the hidden progress bar and a file drop area.
     */
    private JToolBar buildToolBar() {
        JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);
        addTopmostButton(toolBar);

        Dimension separatorSize = new Dimension(DEFAULT_GAP, DEFAULT_GAP);
        toolBar.addSeparator(separatorSize);

        addExportButton(toolBar);
        JToolBar.Separator sep = new JToolBar.Separator();
        toolBar.add(sep);

        addResetButton(toolBar);
        sep = new JToolBar.Separator();
        toolBar.add(sep);

        addZoomButton(toolBar);
        sep = new JToolBar.Separator();
        toolBar.add(sep);

        addRedoButton(toolBar);
        sep = new JToolBar.Separator();
        toolBar.add(sep);

        addUndoButton(toolBar);
        sep = new JToolBar.Separator();
        toolBar.add(sep);

        JLabel infoLabel = new JLabel("");
        infoLabel.setBorder(new EmptyBorder(0, 20, 0, 10));
        // The minimum size reserves room in the toolbar for the label.
        infoLabel.setMinimumSize(new Dimension(200, 30));
        toolBar.add(infoLabel);

        toolBar.add(progressDialog);
        progressDialog.setVisible(false);

        String openMessage = Messages.get(stringTable[52]);
        // Files dropped on the toolbar are passed to openFiles.
        new FileDropPanel(toolBar, ComponentUtil.coloredLabel(Color.BLUE, openMessage), true, this::openFiles);
        return toolBar;
    }

    /**
     * Each add*Button method follows the same pattern: a tooltip message key, an action bound to
     * this window, an icon path from the table, and a button enabled only when PLATINE_DETECTION
     * is available.
     */
    private void addUndoButton(JToolBar toolBar) {
        Messages tip = new Messages(stringTable[20]);
        UndoAction undoAction = new UndoAction(this, "");
        String path = stringTable[101];
        JButton btn = ButtonFactory.createButton(null, ButtonFactory.loadIcon(new String[] {path}),
                                                    stringTable[128], null, undoAction, tip, 32);
        btn.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
        toolBar.add(btn);
    }

    private void addRedoButton(JToolBar toolBar) {
        Messages tip = new Messages(stringTable[32]);
        RedoAction redoAction = new RedoAction(this, "");
        String path = stringTable[86];
        JButton btn = ButtonFactory.createButton(null, ButtonFactory.loadIcon(new String[] {path}),
                                                    stringTable[128], null, redoAction, tip, 32);
        btn.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
        toolBar.add(btn);
    }

    private void addZoomButton(JToolBar toolBar) {
        Messages tip = new Messages(stringTable[7]);
        ZoomAction zoomAction = new ZoomAction(this, "");
        String path = stringTable[116];
        JButton btn = ButtonFactory.createButton(null, ButtonFactory.loadIcon(new String[] {path}),
                                                    stringTable[100], null, zoomAction, tip, 32);
        btn.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
        toolBar.add(btn);
    }

    private void addResetButton(JToolBar toolBar) {
        Messages tip = new Messages(stringTable[111]);
        ResetAction resetAction = new ResetAction(this, "");
        String path = stringTable[12];
        JButton btn = ButtonFactory.createButton(null, ButtonFactory.loadIcon(new String[] {path}),
                                                    stringTable[128], null, resetAction, tip, 32);
        btn.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
        toolBar.add(btn);
    }

    /**
     * The export action also receives the project's root item.
     */
    private void addExportButton(JToolBar toolBar) {
        Project project = AppContext2.getProject();
        Item3 root = project.getRootItem();
        Messages tip = new Messages(stringTable[85]);
        ExportAction exportAction = new ExportAction(this, "", root);
        String path = stringTable[15];
        JButton btn = ButtonFactory.createButton(null, ButtonFactory.loadIcon(new String[] {path}),
                                                    stringTable[128], null, exportAction, tip, DEFAULT_GAP);
        btn.setEnabled(Feature.PLATINE_DETECTION.isAvailable());
        toolBar.add(btn);
    }

    /**
     * A toggle with a base icon and a second icon, kept in a field so its state can be read and
     * changed later.
     */
    private void addTopmostButton(JToolBar toolBar) {
        Messages tip = new Messages(stringTable[105]);
        TopmostAction topmostAction = new TopmostAction(this, "");
        String basePath = stringTable[93];
        String flippedPath = stringTable[130];
        topmostButton = ButtonFactory.createToggleButton(null, ButtonFactory.loadIcon(basePath, flippedPath),
                            stringTable[128], null, topmostAction, tip, DEFAULT_GAP);
        topmostButton.setSelected(this.isAlwaysOnTop());
        toolBar.add(topmostButton);
    }

    /**
     * Returns true only for YES; NO and closing the dialog both give false.
     */
    private boolean askConfirmation(String title, String message) {
        int valid = JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);

        if (valid == JOptionPane.YES_OPTION) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Exports the items chosen in a reusable options dialog. With the default radio button
     * selected, all chosen scenarios are combined into one filter and written to a single
     * timestamped file. Otherwise one file per scenario is written, next to the chosen path. On
     * success the user is offered the option to open the target folder.
     */
    final void exportDocument() {
        List<String> scenarios = null;
        File selectedFile = null;
        FileChooser fileChooser = null;
        Project project = AppContext2.getProject();

        // Created lazily and then kept, so later exports reopen the same dialog.
        if (exportSession == null) {
            exportSession = new ExportOptionsDialog(this);
        }

        // scenarios starts as null, so the dialog opens at least once. It opens again for as long
        // as the selection stays empty.
        while (CollectionUtils.isEmpty(scenarios)) {
            int result = exportSession.showDialog(this);
            // Only CANCEL_OPTION leaves the loop without a selection.
            if (result == JOptionPane.CANCEL_OPTION) {
                return;
            }

            scenarios = exportSession.getSelectedOptions();
        }

        // The start folder comes from the per-project cache. The proposed file is that folder
        // joined with the project's file name.
        Path startPath = this.resolveFolder(project);
        selectedFile = startPath.resolve(project.getFileName()).toFile();
        fileChooser = new FileChooser(startPath.toFile());
        fileChooser.setDialogTitle(Messages.get(stringTable[50]));
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        Predicate<AbstractShape> filter = null;
        int result = JOptionPane.CANCEL_OPTION;
        String prefix = "";

        if (exportSession.isDefaultRadioSelected()) {
            for (String name : scenarios) {
                if (name.equals(stringTable[98])) {
                    // The predicates are OR-chained. For example, choosing entries 98 and 48 gives
                    // nameFilterA.or(primaryTypeFilter), which accepts a shape passing either one.
                    filter = filter == null ? nameFilterA : filter.or(nameFilterA);
                } else if (name.equals(stringTable[66])) {
                    filter = filter == null ? typeFilterC : filter.or(typeFilterC);
                } else if (name.equals(stringTable[38])) {
                    filter = filter == null ? nameFilterB : filter.or(nameFilterB);
                } else if (name.equals(stringTable[48])) {
                    filter = filter == null ? primaryTypeFilter : filter.or(primaryTypeFilter);
                }
            }

            // If none of the chosen names matched a known scenario, the method returns without
            // showing a message.
            if (filter == null) {
                return;
            }

            fileChooser.setDialogTitle(Messages.get(stringTable[77]));
            fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
            result = fileChooser.showSaveDialog(this);
            if (result != JFileChooser.APPROVE_OPTION) {
                return;
            }

            selectedFile = fileChooser.getSelectedFile();
            // The chosen file's parent folder is remembered so that the next export starts there.
            this.folderByTarget.put(project, selectedFile.toPath().getParent());
            // printing is false, so every shape the filter accepts is collected.
            List<AbstractShape> list = collectItems(filter, false, null);

            if (list.isEmpty()) {
                JOptionPane.showMessageDialog(this, Messages.get(stringTable[60]));
                return;
            }

            String name = selectedFile.getAbsolutePath();
            Date now = new Date();
            SimpleDateFormat fmt = new SimpleDateFormat(stringTable[5]);
            String timeStamp = fmt.format(now);
            String suffix = FilenameUtils.getExtension(name);
            // The new name is the chosen path without its extension, followed by the current time
            // formatted with the pattern from entry 5, followed by the original extension.
            String newName = FilenameUtils.removeExtension(name) + "" + timeStamp +
                                "" + suffix;

            // The timestamped name is checked before anything is written; an invalid name is
            // reported and the export stops.
            if (!AppPaths.isValidName(newName)) {
                JOptionPane.showMessageDialog(this, stringTable[110] + newName + stringTable[67]);
                return;
            }

            // holds the error message, null on success
            prefix = Exporter.export(list, name, newName);

            // A non-null result is shown to the user as the error message.
            if (prefix != null) {
                JOptionPane.showMessageDialog(this, prefix);
            }
        } else {
            // Opens as a save dialog with the project file preselected, for the branch that writes
            // one file per scenario.
            fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
            fileChooser.setSelectedFile(selectedFile);

            result = fileChooser.showSaveDialog(this);
            if (result != JFileChooser.APPROVE_OPTION) {
                return;
            }

            selectedFile = fileChooser.getSelectedFile();
            this.folderByTarget.put(project, selectedFile.toPath().getParent());

            String basePath = fileChooser.getSelectedFile().getAbsolutePath();
            String suffix = stringTable[107];

            // The suffix is removed first so it is not doubled. If the chosen path is P plus the
            // suffix, each file becomes P, the scenario's infix, and the suffix.
            if (basePath.endsWith(suffix)) {
                basePath = basePath.substring(0, basePath.length() - suffix.length());
            }

            // Scenario names that match no branch are skipped. The first failed export shows a
            // message and stops the remaining scenarios.
            for (int i = 0; i < scenarios.size(); i++) {
                String fileName;
                String[] extensions = null;
                String scenario = stringTable[104];
                String selected = scenarios.get(i);

                if (selected.equals(stringTable[98])) {
                    fileName = basePath + stringTable[106] + suffix;
                    extensions = ParameterLoader.extensionsA;
                    filter = nameFilterA;
                } else if (selected.equals(stringTable[125])) {
                    fileName = basePath + stringTable[120] + suffix;
                    extensions = ParameterLoader.extensionsB;
                    filter = typeFilterC;
                } else if (selected.equals(stringTable[38])) {
                    fileName = basePath + stringTable[80] + suffix;
                    extensions = ParameterLoader.extensionsC;
                    filter = nameFilterB;
                } else if (selected.equals(stringTable[48])) {
                    fileName = basePath + stringTable[88] + suffix;
                    extensions = ParameterLoader.extensionsB;
                    filter = primaryTypeFilter;
                } else {
                    fileName = "";
                }

                if (fileName.equals("")) {
                    continue;
                }

                List<AbstractShape> list = collectItems(filter, false, null);
                // Each file gets its own item list, its extension set and the fixed scenario
                // string from entry 104.
                boolean state = Exporter.export(list, extensions, fileName, scenario);

                if (!state) {
                    JOptionPane.showMessageDialog(this, Messages.get(stringTable[42]));
                    return;
                }
            }
        }

        // In the per-scenario branch prefix is still the empty string it started as; in the
        // single-file branch it holds the exporter's result. If the check passes, the file is
        // logged and the user may open the containing folder.
        if ((selectedFile != null) && CollectionUtils.isBlank(prefix)) {
            Log.logger.info(stringTable[1] + selectedFile);
            Path folder = selectedFile.toPath().getParent();
            result = JOptionPane.showConfirmDialog(this, Messages.get(stringTable[74]) + folder + "\n" +
                               Messages.get(stringTable[59]), stringTable[71],
                               JOptionPane.YES_NO_OPTION);

            if (result == JOptionPane.YES_OPTION) {
                Attribute.openFolder(folder);
            } else {
                return;
            }
        } else {
            // Otherwise a fatal entry is logged and no folder prompt appears.
            Log.logger.fatal(stringTable[109]);
        }
    }

    /**
     * Visits every item of every registered tab. A shape is added when the filter accepts it and
     * either printing is false or the shape matches flag 2. A null filter collects nothing. The
     * callback is reset to 0 and then stepped once for each accepted shape that was not added.
     */
    private List<AbstractShape> collectItems(Predicate<AbstractShape> filter, boolean printing,
                                             ProgressCallback callback) {
        List<AbstractShape> list = new ArrayList<AbstractShape>();
        if (callback != null) {
            callback.setProgress(0);
        }

        Consumer<AbstractShape> action = (AbstractShape shape) -> {
            if ((filter != null) && filter.test(shape)) {
                if (!printing || shape.matchesFlag((byte)2)) {
                    list.add(shape);
                    // This return ends only the current shape's visit, so an added shape is never
                    // stepped.
                    return;
                }
                if (callback != null) {
                    callback.step();
                }
            }
        };
        forEachItem(action);
        return list;
    }

    private void forEachItem(Consumer<AbstractShape> action) {
        // Null entries in the shared tab list are skipped.
        for (SceneTab tab : ParameterLoader.chains) {
            if (tab == null) {
                continue;
            }

            tab.forEachItem(action);
        }
    }

    /**
     * Passes to importFile only those files whose lowercased extension equals entry 84, the
     * extension the image file filter also uses. An empty array does nothing.
     */
    private void openFiles(File[] files) {
        if (files.length > 0) {
            Item3 root = AppContext2.getProject().getRootItem();
            for (File file : files) {
                String fileName = file.getAbsolutePath();
                String ext = FilenameUtils.getExtension(fileName).toLowerCase();
                if (ext.equals(stringTable[84])) {
                    importFile(root, file);
                }
            }
        }
    }

    private Path resolveFolder(Calculator target) {
        AppPaths2 paths = AppPaths2.getInstance();
        // computeIfAbsent calls ensureFolder only the first time a target is seen; later calls
        // reuse the cached or remembered path.
        Path folder = folderByTarget.computeIfAbsent(target, key -> ensureFolder(target, paths));
        File dir = folder.toFile();

        // The folder is created again if it was removed after being cached. If creation fails, a
        // warning is logged but the path is still returned.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.logger.warn(stringTable[2] + folder + stringTable[82]);
            }
        }

        return folder;
    }

    /**
     * Returns the target's folder if it exists or can be created. Otherwise it logs an error,
     * shows a warning dialog and returns the path that getFolderOrFallback gives.
     */
    private Path ensureFolder(Calculator target, AppPaths2 paths) {
        File folder = paths.getFolder(target).toFile();

        if (folder.exists()) {
            return folder.toPath();
        }

        if (folder.mkdirs()) {
            return folder.toPath();
        }

        String message = stringTable[121] + folder.getAbsolutePath();
        Log.logger.error(message);
        JOptionPane.showMessageDialog(ViewSettings.getInstance(),
                                     stringTable[0] + folder.getAbsolutePath(),
                                     stringTable[22], JOptionPane.WARNING_MESSAGE);

        return paths.getFolderOrFallback(target, false);
    }

    private void importFile(Item3 root, File file) {
        Log.logger.info(stringTable[115] + file.getName());
        DataSource dataSource = new DataSource();
        String ext = file.getName().trim();

        ext = ext.substring(ext.lastIndexOf("") + 1).toLowerCase();

        // Only the two extensions in entries 25 and 72 continue to validation.
        if (!ext.equals(stringTable[25]) && !ext.equals(stringTable[72])) {
            return;
        }

        Balance balance = root.getBalanceFor(ElementType.DacElements);
        // The document reference is fetched before the balance is reset, and it is then passed to
        // the validator.
        DocumentRef doc = balance.getDocumentRef();
        balance.reset();
        FileValidator validator = new FileValidator(app, dataSource);
        // The validator writes its output into dataSource, and the dialog shows that content
        // whatever the outcome.
        boolean valid = validator.validate(file.getAbsolutePath(), doc, null);
        String title = Messages.get(stringTable[19]);
        String message = null;

        if (valid) {
            message = Messages.get(stringTable[79]);
        } else {
            message = Messages.get(stringTable[94]);
        }

        // The message key depends only on the validation result; both outcomes show the same
        // collected text.
        TextDialog dialog = new TextDialog(title, message, dataSource.getContent(), this);
        dialog.saveText(stringTable[57]);
        dialog.setVisible(true);
    }

    private void editGridSize() {
        String[] names = {Messages.get(stringTable[40]), Messages.get(stringTable[37])};
        // Both fields start from the ParameterLoader hints and are limited to the range 0 to 100.
        Integer[] values = {ParameterLoader.widthHint, ParameterLoader.heightHint};
        Integer[] minValues = {0, 0};
        Integer[] maxValues = {100, 100};
        SizeDialog dialog = new SizeDialog(Messages.get(stringTable[35]), true, "", this);
        Integer[] data = dialog.show(names, values, minValues, maxValues);

        // A null result, as on cancel, leaves both hints unchanged.
        if (data != null) {
            ParameterLoader.widthHint = data[0];
            ParameterLoader.heightHint = data[1];
        }
    }

    /**
     * Refreshes the item if it is acceptable.
     *
     * @param item  the edited item.
     */
    public void handleItemChanged(AbstractShape item) {
        // Unlike onItemUpdated, this requires isAcceptable and passes true for the third
        // refreshItem argument.
        if (item == null) {
            return;
        }
        if (item.isAcceptable()) {
            this.refreshItem(item, true, true);
        }
    }

    /**
     * Refreshes the graphic representations and info panel of a selectable item.
     *
     * @param item  the edited item.
     */
    public void onItemUpdated(AbstractShape item) {
        if (item == null) {
            return;
        }
        if (item.isSelectable()) {
            this.refreshItem(item, true, false);
        }
    }

    /**
     * Marks the item as changed, updates the secondary view if it shows
     * the item, and refreshes the info panel.
     * 
     * @param item  the item to refresh.
     * @param autoPainterMode  passed on to the secondary view.
     * @param dc  passed on to the secondary view.
     */
    public void refreshItem(AbstractShape item, boolean autoPainterMode, boolean dc) {
        // A null item skips its own update but still reaches the view and panel steps. With
        // nothing selected, the identity check below is then true, so the secondary view still
        // updates.
        if (item != null) {
            item.prepareUpdate();
            // Stamps the item as modified at the current time.
            item.setModified(new Date(), true);
            item.setHighlighted(false);
            item.notifyChange(ChangeType.RECALCULATE_SHAPE, false);
        }
        // Compares by identity, so the secondary view updates only when it shows this exact
        // object.
        if ((secondaryView != null) && (secondaryView.getSelectedShape() == item)) {
            secondaryView.updateItem(autoPainterMode, dc);
        }
        if (this.infoPanel != null) {
            this.infoPanel.refresh();
        }
    }

    /**
     * items and properties are parallel lists, and properties.get(i) is read for every item index.
     * Items with the vector option get their settings applied before the tasks are created.
     */
    public void runTasks(List<AbstractShape> items, List<PropertyMap> properties) {
        if (report != null) {
            report.clear();
            report.put(stringTable[113],
                       stringTable[92] + (new Date()).toString());
        }

        for (int i = 0; i < items.size(); i++) {
            AbstractShape item = items.get(i);
            PropertyMap params = properties.get(i);
            // The nested settings map is stored under entry 108 of the item's own property map.
            PropertyMap settings = (PropertyMap)params.get((Object)stringTable[108]);
            boolean vectorOption = params.getBoolean(stringTable[33], false);
            if (vectorOption) {
                item.applyProperties(settings, vectorOption);
            }
        }
        if (currentTask != null) {
            currentTask.dispose();
        }
        // The listener is added before execute so that every event from this run reaches
        // onTaskEvent. If the factory returns null, nothing runs and no message is shown.
        currentTask = TaskFactory.create(items, properties, sessionName, configuration, report);
        if (currentTask != null) {
            currentTask.addListener(this);
            Messages message = new Messages(stringTable[119]);
            app.showMessage(message, 0, Messages.DEFAULT_CATEGORY);
            currentTask.execute();
        }
    }

    /**
     * Keeps the items that pass the flags and builds one fresh property map per kept item.
     * includeHidden skips locked items; includeLocked keeps only GroupItem instances or items with
     * a non-zero group type.
     */
    public void prepareRows(List<AbstractShape> items, boolean includeHidden, boolean includeLocked) {
        List<AbstractShape> filtered = new ArrayList<AbstractShape>();
        List<PropertyMap> properties = new ArrayList<PropertyMap>();
        for (AbstractShape item : items) {
            boolean valid = true;
            boolean locked = item.isLocked();
            if (includeHidden && locked) {
                continue;
            }
            if (includeLocked) {
                if (item instanceof GroupItem || (item.getGroupType() != 0)) {
                    valid = true;
                } else {
                    valid = false;
                }
            }
            if (!valid) {
                continue;
            }

            filtered.add(item);
            PropertyMap params = new PropertyMap();
            params.put(stringTable[54], false);
            params.put(stringTable[126], false);
            if (item.isMultiValued()) {
                // A multi-valued item gets two indexed keys, entry 122 with "0" appended and with
                // "1" appended, both set to true. Other items get the single key from entry 75.
                for (int i = 0; i < 2; i++) {
                    params.put(stringTable[122] + i, true);
                }
            } else {
                params.put(stringTable[75], true);
            }
            params.put(stringTable[18], item.getTypeName().equals(stringTable[41]));
            // Added in the same order as filtered, so the indices line up for runTasks.
            properties.add(params);
        }
        runTasks(filtered, properties);
    }

    /**
     * Records the start time and runs the tasks for the given items.
     * 
     * @param items  the items to process.
     */
    public void refreshItems(List<AbstractShape> items) {
        // Both flags are false, so every item is kept and given a property map.
        lastExportTime = System.currentTimeMillis();
        this.prepareRows(items, false, false);
    }

    /**
     * Refreshes each selectable item of the list and reports how many
     * items were refreshed.
     *
     * @param includeHidden  skips locked items if true.
     * @param includeLocked  keeps only group items or items with a group type if true.
     */
    public void refreshEach(List<AbstractShape> items, boolean includeHidden, boolean includeLocked) {
        // Uses the same filters as prepareRows and also requires isSelectable. count holds only
        // the items that were refreshed, and the summary dialog shows it. infoPanel must already
        // exist, since it is refreshed once more after the loop.
        this.progressDialog.setVisible(true);
        progressDialog.setMessage(stringTable[13]);
        progressDialog.setIndeterminate(true);
        Log.logger.info(stringTable[129]);
        int count = 0;
        for (AbstractShape item : items) {
            boolean valid = true;
            boolean locked = item.isLocked();
            if (includeHidden && locked) {
                continue;
            }
            if (includeLocked) {
                if (item instanceof GroupItem || (item.getGroupType() != 0)) {
                    valid = true;
                } else {
                    valid = false;
                }
            }
            if (!valid || !item.isSelectable()) {
                continue;
            }
            count++;
            this.refreshItem(item, true, false);
        }
        infoPanel.refresh();
        Log.logger.info(stringTable[4]);
        // The progress bar is hidden before the modal summary dialog opens.
        this.progressDialog.setVisible(false);
        this.progressDialog.setMessage("");
        JOptionPane.showMessageDialog(this, new Messages(stringTable[61],
                                      count), Messages.get(stringTable[58]),
                                      JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    public void onTaskEvent(TaskEvent event) {
        // The event data must carry the task and the four numeric entries. A missing Integer or
        // Double entry makes the unboxing throw a NullPointerException.
        PropertyMap data = event.getData();
        TaskSequencer task = (TaskSequencer)data.get((Object)stringTable[16]);
        int processCount = (Integer)data.get((Object)stringTable[53]);
        int action = (Integer)data.get((Object)stringTable[99]);
        int stage = (Integer)data.get((Object)stringTable[91]);
        double value = (Double)data.get((Object)stringTable[28]);
        if (progressDialog != null) {
            // Action 3 queues the status show and then the hide, to run in that order on the event
            // thread. Any other action queues a view reset and then a progress update.
            if (action == 3) {
                SwingUtilities.invokeLater(new StatusShower(this));
                SwingUtilities.invokeLater(new StatusHider(this));
            } else {
                SwingUtilities.invokeLater(new ViewResetter(this));
                // The fraction becomes a whole percentage, so 0.375 becomes 37.
                SwingUtilities.invokeLater(new ProgressUpdater(this, (int)(value * 100)));
            }
        }
        // Runs on the calling thread, after the runnables are queued, and writes the value back
        // into the event data under entry 23.
        data.put(stringTable[23], value);
    }

    @Override
    /**
     * Adds this window to or removes it from the window manager and
     * shows or hides it.
     * 
     * @param state  the chosen visibility state.
     */
    public void setVisible(boolean state) {
        // Keeps the window manager's list in step with visibility; this also runs when the close
        // button hides the frame.
        if (state) {
            Application.getWindowManager().addWindow(this);
        } else {
            Application.getWindowManager().removeWindow(this);
        }
        super.setVisible(state);
    }

    @Override
    /*
     * Consumes the navigation keys while navigation mode is active.
     */
    public boolean consumesKey(KeyEvent event) {
        // Returns true only in navigation mode and only for End, Home and the four arrow keys;
        // every other key returns false.
        if (navigationMode) {
            switch (event.getKeyCode()) {
                case KeyEvent.VK_END:
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_DOWN: {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Updates both views to show the active item as the selection.
     */
    public void refreshSelection() {
        GroupItem2 selectedComponent = this.getActiveItem();
        // The set holds at most one element, the active item. The project comes from that item, or
        // from the application context when nothing is selected.
        Set selection = new HashSet();
        if (selectedComponent != null) {
            selection.add(selectedComponent);
        }
        Project project = (selectedComponent != null) ? selectedComponent.getProject() :
                          AppContext2.getProject();
        manualView.updateSelection(selection, project, false);
        // The manual view's controller is refreshed explicitly after its selection changes.
        manualView.getController().refreshView();
        if (secondaryView != null) {
            secondaryView.updateSelection(selection, project, false);
        }
    }

    /**
     * Focuses the cameras of the manual view and the secondary view on the specified item.
     * 
     * @param item  the item that will act as the camera center.
     */
    public void centerOn(AbstractShape item) {
        // The manual view is created during construction, so only the secondary view is checked
        // for null.
        manualView.getController().lookAt(item, null, true, CameraMode.LOOKAT);
        if(secondaryView != null) {
            secondaryView.getController().lookAt(item, null, true, CameraMode.LOOKAT);
        }
    }
}
